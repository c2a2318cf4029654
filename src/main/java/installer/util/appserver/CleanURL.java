/*
 * Strips the web application name, a trailing slash and a default :443 port from a service URL,
 * then writes URL, FULLURL, PROTOCOL, PORT, HOST and PATH lines under [RESULT] to a result file.
 * isContainerMode, called several times from main, chooses between two paths. Outside a container
 * build, the second argument names the webapp to cut off. In a container build there is no webapp
 * argument, and the input may also be a "$" variable form, which is split by regular expressions
 * instead of being parsed. The process exits 0 whether or not parsing succeeded, so callers must
 * read the file to learn the outcome.
 */
package installer.util.appserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CleanURL {

  
   /**
	 * 
	 * @return true if in container build mode
	 */
    private static boolean isContainerMode() {
        boolean isContainerMode = false;
       
        String DS_CONTAINER_BUILD = System.getenv("DS_CONTAINER_BUILD");
        if( null != DS_CONTAINER_BUILD && (DS_CONTAINER_BUILD.length() > 0) ) {
            isContainerMode = true;
        }

        return isContainerMode;
    }

    
	public static void main(String[] args) {
		
		PrintWriter pw = null ;
		String url = null;
		String fullurl=null ;
		String protocol = null ;
		String host = null ;
		String port_string=null;
		String entered_url;
		// Initial values reach the result file when nothing parses: PORT=443, PATH empty, and the
		// other keys written as "null".
		String path = "";
		int port = 443;
	    // Stays empty except for "$" inputs with a variable port; while it is empty, the numeric
	    // port is printed and written instead.
	    port_string="";
		
		int nbargs = 3;
		if( isContainerMode() )
		{
			//IN CONTAINER BUILD MODE --> WE DON'T USE WEBAPP NAME (SKIP 2ND ARGS)
			nbargs = 2;
		}
		
	// A wrong argument count prints usage and exits 0, leaving any earlier result file untouched.
	if (args.length != nbargs){
            System.out.println("Usage: clean the URL passed as input (remove webapp) and write the cleaned URL");
            System.out.println(" java " + CleanURL.class.getName()+" https://myservice.mydomain:port Webapp ResultFilePath");
            System.exit(0);
	}
	
	//get url
        entered_url=args[0];

	//get web application name
	String webapp ="";

	int currentarg=1;
	File result;

	//get result file
	
	if( !isContainerMode() )
	{
		webapp =  args[1];
		currentarg++;
	}
 
	// The result path is args[1] in container mode and args[2] otherwise.
	result = new File(args[currentarg]);	
	
	//create URL object and write cleaned URL to file if WITHOUT WEBAPPNAME is correct
	try {
            if( !isContainerMode() )
            {

		// URI.create throws an unchecked IllegalArgumentException on bad syntax, caught below
		// beside MalformedURLException.
		URL u = URI.create(entered_url).toURL();
                //remove webapp name (with or without a trailing /)
                if (entered_url.endsWith("/"+webapp)) {
                    url =  entered_url.substring(0,entered_url.length()-webapp.length());
                    }
                else {
                    if (entered_url.endsWith("/"+webapp+"/")) {
                        url =  entered_url.substring(0,entered_url.length()-(webapp.length()+1));
                    }
                    else { url =  entered_url;}
                }
                //remove last char if it's a /
                if (url.endsWith("/")) {
                    url =  url.substring(0,url.length()-1);
                }
                // A :443 is removed only when it ends the cleaned string, so a port followed by a
                // remaining path stays.
                if(url.endsWith(":443")) {
                    url = url.replace(":443", "");
                }
                
                // Protocol, host, port and path come from the parsed input, not from the cleaned
                // string, so PATH keeps the webapp: "/app/" is written as "app".
                protocol = u.getProtocol();
                host = u.getHost();
                port = u.getPort();
                
                if(port==-1) {
                    port = u.getDefaultPort();
                }
               
                path = u.getPath();
                // Outside container mode, FULLURL is the same as the cleaned URL.
                fullurl=url;
            }
            else
            {
                // Only inputs starting with "https" or "$" are handled. Anything else, such as an
                // http URL, leaves the fields at their initial values.
                if( entered_url.startsWith("https")  )
                {
                        //remove last char if it's a /
                        if (entered_url.endsWith("/")) {
                                entered_url =  entered_url.substring(0,entered_url.length()-1);
                        }

                        //case for 443 port ---, we remove in URL if specified (as it's the default port)
                        if (entered_url.contains(":443")) {
                            entered_url = entered_url.replaceFirst(":443(?=/|$)", "");
                        }

                        URL u = URI.create(entered_url).toURL();
                        protocol = u.getProtocol();
                        host = u.getHost();
                        port = u.getPort();  

                        if(port==-1) {
                        port = u.getDefaultPort();
                        }
                        path = u.getPath();
                        fullurl=entered_url;

                        //remove path from url
                        url = entered_url.substring(0,entered_url.length()-path.length());
                }

                if (entered_url.startsWith("$")){
                    //remove last char if it's a /
                    if (entered_url.endsWith("/")) {
                        entered_url =  entered_url.substring(0,entered_url.length()-1);
                    }
                    fullurl=entered_url;
                    protocol="https"; //a URL given as a variable is considered https
                    // case host:port/webapp
                    Pattern VALID_HOSTNAME_REGEX_PORT_WEBAPP = Pattern.compile("(\\$.*):(\\$.*)/(\\$.*)");
                    // Each group must begin with "$". For example, "${H}:${P}/${W}" gives host
                    // "${H}", port text "${P}", path "${W}" and clean URL "${H}:${P}". The
                    // patterns are tried from most to least specific.
                    Matcher m = VALID_HOSTNAME_REGEX_PORT_WEBAPP.matcher(entered_url);
                    if (m.matches()) {
                        host = m.group(1);
                        port_string=m.group(2);
                        path = m.group(3);
                        url=host+":"+port_string;
                    }
                    else {
                    // case host/webapp
                        Pattern VALID_HOSTNAME_REGEX_WEBAPP = Pattern.compile("(\\$.*)/(\\$.*)");
                        m = VALID_HOSTNAME_REGEX_WEBAPP.matcher(entered_url);
                        if (m.matches()) {
                            host = m.group(1);
                            port = 443; //no port given --> port = 443 (https)
                            path = m.group(2);  
                            url=host;
                        }
                        else {
                            //case only host:port given
                            Pattern VALID_HOSTNAME_REGEX_PORT = Pattern.compile("(\\$.*):(\\$.*)");
                            m = VALID_HOSTNAME_REGEX_PORT.matcher(entered_url);

                            if (m.matches()) {
                                host = m.group(1);
                                port_string=m.group(2);
                                path = "";
                                url=host+":"+port_string;
                            }
                            else {
                                //case only host given
                                Pattern VALID_HOSTNAME_REGEX = Pattern.compile("(\\$.*)");
                                m = VALID_HOSTNAME_REGEX.matcher(entered_url);
                                if (m.matches()) {
                                    host = m.group(1);
                                    port = 443; // Protocol is not given so we consider it is https
                                    path = "";
                                    url=host;
                                }
                            }
                        }

                    }
                }
                // Only the container branch echoes the parsed values to stdout.
                System.out.println("protocol= "+protocol);
                System.out.println("host= "+host);
                if(port_string.isEmpty()){
                    System.out.println("port= "+port);
                }
                else {
                    System.out.println("port= "+port_string);
                }
                System.out.println("path= "+path);
                System.out.println("cleanurl= "+url);
                System.out.println("fullurl= "+fullurl);
            }
	}
	catch(MalformedURLException | IllegalArgumentException e) {
		System.err.println(e.getMessage());
	}

	//create result file
	if(result.exists()) {
            result.delete();
	}
	
	result.setReadable(true,false);
	result.setWritable(true);
	result.setExecutable(true,false);
	  try {
              pw = new PrintWriter(new FileWriter(result));
              pw.println("[RESULT]");
              pw.println("URL="+url);
              pw.println("FULLURL="+fullurl);
              pw.println("PROTOCOL="+protocol);
              if(port_string.isEmpty()){
                  pw.println("PORT="+port);
              }
              else {
                  pw.println("PORT="+port_string);
              }
              pw.println("HOST="+host);
              // All slashes are stripped from PATH, so "/app/" gives "app" and "/a/b" gives "ab".
              pw.println("PATH="+path.replace("/", ""));

             
            }
            catch (IOException e) {
                    // A write failure is only reported on stderr, and the exit status stays 0.
                    System.err.println(e.getMessage());
                }
            finally {
                if (null != pw) {pw.close();}
            }   
			//success
            System.exit(0);
	}
}
