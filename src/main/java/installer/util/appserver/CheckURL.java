/*
 * Validates a URL given on the command line against checks chosen by a verifier string, writes the
 * findings as key=value lines under a [RESULT] header to an output file, and exits with a code
 * that stands for the single recorded error. Everything runs in order inside main: argument and
 * environment checks, the whitespace test, the scheme test, parsing with java.net.URL, then the
 * path, no-URI and host-name tests. Each of these tests may overwrite the error set by an earlier
 * one. Setting DSY_NO_URL_VALIDATION, or a container build with a "${"-prefixed URL, still writes
 * the file but forces exit code 0.
 */
package installer.util.appserver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CheckURL {

	/**
	 * Expects three arguments in this order: the URL, the verifier and the result file path.
	 */
	public static void main(String[] args) {
        int exitcode=0;
        int check_hostname=0;
        int check_path=0;
        int check_nouri=0;
        // These defaults are written to the result file unchanged whenever the URL never reaches
        // parsing, for example when it has no http or https scheme.
        String hostname = "myhostname" ;
        String subdomain ="mysubdomain" ;
        String path = "myapplication" ;
        // Holds one code only, and later checks overwrite earlier ones, so with PATH and HOST both
        // failing the file reports WRONG_HOST.
        String error = "NO_ERROR" ;
        int port=-1;
        int is3DDashboardUrl=0;
        boolean goodTrailing = false;
        boolean good_url = false;
        boolean good_path = true;
        boolean good_hostname=true;
        boolean good_nouri=true;
        String NO_URI_CHECK = System.getenv("DSY_NO_URL_VALIDATION");
        int doCheck = 1;

        // Any non-empty value turns off the exit code mapping at the end.
        if( null != NO_URI_CHECK && NO_URI_CHECK.length() > 0 ) {
            doCheck = 0;
        }

       
        String[] schemes = {"http://","https://"};
                  
        // With validation off, a call with the wrong argument count ends quietly with 0 instead of
        // reaching the usage errors below; with validation on, more than three arguments pass and
        // the extras are ignored.
        if(args.length != 3 && doCheck == 0) {
            System.exit(exitcode);
        }

    String url =null;
    if(args.length > 0) {
        url = args[0];       
    }
    else {
        System.err.println("Missing input: URL");
        System.exit(1);
    }

    String verifier = null;
    if(args.length > 1) {
        verifier = args[1];
    }
    else {
        System.err.println("Missing input: verifier");
        System.exit(1);
    }

    File result = null ;
    if(args.length > 2) {
     result = new File(args[2]);    
     // Only a result path containing this file name adds the MEPREFERENCES_URL line to the output.
     if ( result.getAbsolutePath().contains("URLChecker_3DDashboardURL.txt") ){
        is3DDashboardUrl=1;
     }
    }
    else {
        System.err.println("Missing input: output file");
        System.exit(1);
    }
    
    // for container if $DASHBOARD_URL is called with '${DS_SERVICE_NAME}.${DASHBOARD_DOMAIN}'
    // the checkurl.jar does not work because it does not translate these variables...
    // so in container mode---> we don't check dashboard url !!
    String DS_CONTAINER_BUILD = System.getenv("DS_CONTAINER_BUILD");
    // DS_CONTAINER_BUILD stays in scope for the dollar check in the unparsed branch further down.
    if( null != DS_CONTAINER_BUILD && DS_CONTAINER_BUILD.length() > 0 && url.startsWith("${") ){
            doCheck = 0;
    }

    
    // Tokens are split on "_" and each flag is matched by substring, so "HOST_PATH" enables the
    // host and path checks, a single token "HOSTPATH" does the same, and unknown tokens are
    // ignored.
    StringTokenizer st = new StringTokenizer(verifier,"_") ;
    
    while (st.hasMoreElements()) {
    String token = st.nextToken() ;
    if (token.contains("HOST")) {
        check_hostname=1;
    }
    if (token.contains("PATH")) {
        check_path=1;
    }
    if (token.contains("NOURI")) {
        check_nouri=1;
    }
    }
    
    /*VERIFY IF THERE IS NO TRAILING SPACES*/
    if (url.length() ==  url.trim().length() ) {
        goodTrailing = true;
    }

    /*VERIFY URL*/
    for(String scheme : schemes){
        if (url.startsWith(scheme)){
            good_url = true;
            break;
        }
    }
    
    if(goodTrailing) {

        if (good_url) {
        try {
                URL u = new URL(url);
                hostname = u.getHost();
                path = u.getPath();
                port = u.getPort();
                // An absent port becomes the scheme default, 80 for http or 443 for https, so PORT
                // is never -1 once parsing succeeds.
                if(port==-1) {port = u.getDefaultPort();}
                System.out.println("host: "+hostname);
                System.out.println("port: "+port);
                System.out.println("path: "+path);

                /*REMOVE TRAILING AND LEADING SLASHES*/
                if(path.length() > 0) {
                    // Trailing slashes go first, then leading ones, and each loop stops at one
                    // character: "/app/" becomes "app", while "/" and "//" both end as "/".
                    while (path.charAt(path.length()-1) == '/' && path.length() > 1) {
                        path = path.substring(0,path.length()-1) ;
                    }
                    while (path.charAt(0) == '/' && path.length() > 1) {
                        path = path.substring(1,path.length()) ;
                    }
                }
                
                
                /*TEST URL PATH ==> PATH CHECK*/
                if(check_path != 0) {
                    if (path.length() == 0 || path.contains("/")  ) {
                    error = "WRONG_PATH";
                    good_path = false;
                    }
                }
               
                /*TEST URL PATH -- NO URI */
                if(check_nouri != 0) {
                // This test runs after the PATH test, so with both flags a non-root path reports
                // URI_DETECTED; an empty path or "/" passes.
                if (path.length() > 0) {
                    if(path.length() != 1 || !path.equals("/")  ) {
                    error = "URI_DETECTED";
                    good_nouri = false;
                    } 
                }
                } 
               
                /*TEST HOST NAME ==> HOST NAME CHECK*/
                Pattern VALID_HOSTNAME_REGEX =
                Pattern.compile("(?=^.{4,253}$)(^((?!-)[a-zA-Z0-9-]{1,63}(?<!-)\\.)+[a-zA-Z0-9]{1,63}$)");
                // The pattern needs 4 to 253 characters, at least one dot, labels of 1 to 63
                // letters, digits or inner hyphens, and a last label without hyphens; "localhost"
                // fails because it has no dot.
                Matcher m = VALID_HOSTNAME_REGEX.matcher(hostname);
                subdomain=hostname;
                // A host that fails the pattern counts as an error only when HOST was requested;
                // subdomain then stays equal to the host.
                if ( !m.find())  {
                    if(check_hostname != 0) {
                        good_hostname = false;
                        error = "WRONG_HOST";
                    }
                }
                else if (hostname.length() - hostname.replace(".","").length() > 1) {
                    // With two or more dots the first label is dropped, so "srv.corp.example.com"
                    // gives "corp.example.com"; with exactly one dot the whole host is kept.
                    subdomain = hostname.substring(hostname.indexOf('.')+1,hostname.length());
                    System.out.println("subdomain="+subdomain);
                }
                else {
                    System.out.println("subdomain="+subdomain);
                }
            } 
        catch (MalformedURLException ex) {
            // A URL that java.net.URL rejects is wrong; the other fields keep their defaults.
            Logger.getLogger(CheckURL.class.getName()).log(Level.SEVERE, null, ex);
            good_url = false;
            error = "WRONG_URL";
        }
        }        
        else {
            // In a container build a URL such as "$HOST" without braces gets its own code, 8.
            // "${...}" URLs land on WRONG_URL but exit 0, because doCheck was cleared earlier.
            if ( null != DS_CONTAINER_BUILD && DS_CONTAINER_BUILD.length() > 0 && url.startsWith("$") && !url.startsWith("${") ) {
                    error = "WRONG_URL_DOLLAR_BUT_NOBRACE";    
            }
            else { 
             error = "WRONG_URL";
            }
        }
    }
    else {
        error = "TRAILING_SPACES";
    }
   
   
   //CREATE RESULT FILE FOR SCRIPT USE
   PrintWriter pw = null;
   try {
              // The file is written even when checks fail, so the calling script can read
              // HOSTNAME, PORT and the other keys alongside ERROR.
              pw = new PrintWriter(new FileWriter(result));
              pw.println("[RESULT]");
              pw.println("CHECK_TRAILING_SPACES="+goodTrailing);
              pw.println("CHECK_URL="+good_url);
              pw.println("CHECK_PATH="+good_path);
              pw.println("CHECK_HOST="+good_hostname);
              pw.println("CHECK_NOURI="+good_nouri);
              pw.println("HOSTNAME="+hostname);
              pw.println("PATH="+path);
              pw.println("PORT="+port);
              pw.println("SUBDOMAIN="+subdomain);
              pw.println("ERROR="+error);
              //CHECK IF THIS IS dashboard URL TO CREATE Mepreferences URL in result file
              if (is3DDashboardUrl != 0)
              {
                URL BMS = null;
                
                //CREATE BMS URL WITH PROTOCOL , HOSTNAME, PORT AND PATH=/mepreferences

                //IF PORT=443 (DEFAULT PORT FOR HTTPS PROTOCOL) DON'T ADD THE PORT IN BMS URL
                if(port != 443)
                {
                BMS = new URL("https",hostname,port,"/mepreferences");
                }
                else
                {
                BMS = new URL("https",hostname,-1,"/mepreferences");    
                }
                pw.println("MEPREFERENCES_URL="+BMS.toString());
              }
   }
   catch (IOException e) {
            e.printStackTrace();
   }
   finally {
            if (pw != null) {
                pw.close();
            }
          }

    //IF CHECK IS ENABLED --> RETURN AN EXIT CODE WHICH CORRESPONDS TO THE ERROR
    if(doCheck != 0)
    {
        // Exit codes 1 to 5 and 8 identify the failed check; NO_ERROR and any other value give 0.
        switch (error) {
            case "WRONG_URL" :
                exitcode=1;
                break;
            case "WRONG_HOST" :
                exitcode=2;
                break;
            case "WRONG_PATH" :
                exitcode=3;
                break;
            case "URI_DETECTED" :
                exitcode=4;
                break;
            case "TRAILING_SPACES" :
                exitcode=5;
                break;
            case "WRONG_URL_DOLLAR_BUT_NOBRACE" :
                exitcode=8;
                break;
            case "NO_ERROR" :
                exitcode=0;
                break;
            default :
                exitcode=0;
        }
    }

    System.out.println("error:"+error);
    System.out.println("exitcode:"+exitcode);
    // This exit comes after the result file is closed, so the file is complete when the caller
    // sees the code.
    System.exit(exitcode);
    }
     
}
