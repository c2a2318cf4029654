package installer.util.appserver;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * generate template conf for ReverseProxy
 */
public class GenerateRPTemplate {

	/**
	 * Argument order: output file, public port, CAS webapp, backend host, CAS port, no-CAS webapp,
	 * no-CAS port, dashboard domain. No value is checked; each is copied verbatim into the
	 * directives.
	 */
	public static void main(String[] args) {
		
		File conf = null ;
		
		if(args.length > 0) {
			conf = new File(args[0]);
		}
		else {
			System.err.println("Missing input: output conf file");
			System.exit(1);
		}

		String X3DCSMA_Port_Str = null;
		if(args.length > 1) {
			X3DCSMA_Port_Str = args[1];
		}
		else {
			System.err.println("Missing input: X3DCSMA_port");
			System.exit(1);
		}

		String X3DCSMA_WebappnameCAS = null;
		if(args.length > 2) {
			X3DCSMA_WebappnameCAS = args[2];
		}
		else {
			System.err.println("Missing input: X3DCSMA_webappnameCAS");
			System.exit(1);
		}

		String X3DCSMA_MCS_Hostname = null;
		if(args.length > 3) {
			X3DCSMA_MCS_Hostname = args[3];
		}
		else {
			System.err.println("Missing input: X3DCSMA_MCS_hostname");
			System.exit(1);
		}

		String X3DCSMA_MCS_Port_CAS = null;
		if(args.length > 4) {
			X3DCSMA_MCS_Port_CAS = args[4];
		}
		else {
			System.err.println("Missing input: X3DCSMA_portCAS");
			System.exit(1);
		}

		String X3DCSMA_WebappnameNoCAS = null;
		if(args.length > 5) {
			X3DCSMA_WebappnameNoCAS = args[5];
		}
		else {
			System.err.println("Missing input: X3DCSMA_webappnameNoCAS");
			System.exit(1);
		}

		String X3DCSMA_MCS_Port_NoCAS = null;
		if(args.length > 6) {
			X3DCSMA_MCS_Port_NoCAS = args[6];
		}
		else {
			System.err.println("Missing input: X3DCSMA_portNoCAS");
			System.exit(1);
		}

		String X3DCSMA_DashboardDomain = null;
		if(args.length > 7) {
			X3DCSMA_DashboardDomain = args[7];
		}
		else {
			System.err.println("Missing input: X3DCSMA_DashboardDomain");
			System.exit(1);
		}

		//OPEN FILE & WRITE DATA
		int error=0;
		PrintWriter pw = null ;
		try {
                        //DELETE EXISTING FILE
    			if(conf.exists()) {
           			 conf.delete();
       			}
       			
                        //INIT FILE
                        pw = new PrintWriter(new FileWriter(conf));
    			
                        //WRITE LOCATION WEBAPP CAS
			//START LOCATION /webappname
			pw.println("<Location /" + X3DCSMA_WebappnameCAS + ">");
			pw.println("");
			
			
			// mod_deflate compresses responses of these MIME types; the second block repeats the
			// same list unchanged.
			pw.println("AddOutputFilterByType DEFLATE text/plain");
		    pw.println("AddOutputFilterByType DEFLATE text/xml");
		    pw.println("AddOutputFilterByType DEFLATE text/html");
		    pw.println("AddOutputFilterByType DEFLATE text/css");
		    pw.println("AddOutputFilterByType DEFLATE application/xml");
		    pw.println("AddOutputFilterByType DEFLATE application/x-javascript");
		    pw.println("AddOutputFilterByType DEFLATE application/javascript");
		    pw.println("AddOutputFilterByType DEFLATE image/svg+xml");
		    pw.println("AddOutputFilterByType DEFLATE application/json");
		    pw.println("AddOutputFilterByType DEFLATE application/ds-json");
		    pw.println("AddOutputFilterByType DEFLATE text/javascript");
		    pw.println("AddOutputFilterByType DEFLATE application/xhtml+xml");
		    pw.println("AddOutputFilterByType DEFLATE application/rss+xml");
		    pw.println("AddOutputFilterByType DEFLATE application/atom+xml");
		    pw.println("AddOutputFilterByType DEFLATE application/x-font-ttf");

			pw.println("");
			
			//SET X-FORWARDED headers
			pw.println("RequestHeader set X-Forwarded-Proto \"https\"");
			pw.println("RequestHeader set X-Forwarded-Port \"" + X3DCSMA_Port_Str + "\"");
			pw.println("");
			
			//PROXYPASS FOR CAS
			pw.println("ProxyPass http://" + X3DCSMA_MCS_Hostname + ":" + X3DCSMA_MCS_Port_CAS +"/" + X3DCSMA_WebappnameCAS);
			pw.println("ProxyPassReverse http://" + X3DCSMA_MCS_Hostname + ":" + X3DCSMA_MCS_Port_CAS +"/" + X3DCSMA_WebappnameCAS);
			pw.println("");
			
			
			//MANAGE CORS
			pw.println("# Cross-origin resource sharing (CORS)");
			pw.println("SetEnvIf Origin \"^http(s):\\/\\/(.+\\.)?("+  X3DCSMA_DashboardDomain  +")(:\\d{1,5})?$\" origin_is=$0" );
			// setifempty leaves alone any header the backend already returned. Allow-Origin is
			// added only when origin_is was set, so other origins get no CORS grant.
			pw.println("Header setifempty Access-Control-Allow-Origin %{origin_is}e env=origin_is");
			pw.println("Header setifempty Access-Control-Allow-Credentials \"true\"");
			pw.println("Header setifempty Access-Control-Allow-Methods \"GET, POST, OPTIONS, HEAD, PUT, DELETE, PATCH\"");
			pw.println("Header setifempty Access-Control-Allow-Headers \"accept,x-requested-method,origin,x-requested-with,x-request,x-request-id,cache-control,content-type,last-modified,x-utc-offset,SecurityContext,X-DS-CSRFTOKEN,keep-alive,DS-API-Version,DS-Client-Step-Name,DS-Request-ID,ENO_CSRF_TOKEN,SecurityToken,DS-Change-Authoring-Context,DS-Configuration-Authoring-Context,DS-Bookmark-WorkUnder\"");
			pw.println("Header setifempty Access-Control-Expose-Headers \"DS-Request-ID,X-DS-CSRFTOKEN,X-3DComment-Has-Moderation-Rights,ENO_CSRF_TOKEN\"");
			// Lets browsers cache the preflight result for 600 seconds.
			pw.println("Header setifempty Access-Control-Max-Age \"600\"");
			
			//END LOCATION /webappnameCAS
			pw.println("</Location>");
			pw.println("");
			pw.println("");
			
		
			//WRITE LOCATION WEBAPP NOCAS
			//START LOCATION /webappname
			pw.println("<Location /" + X3DCSMA_WebappnameNoCAS + ">");
			pw.println("");
			
			pw.println("AddOutputFilterByType DEFLATE text/plain");
			pw.println("AddOutputFilterByType DEFLATE text/xml");
			pw.println("AddOutputFilterByType DEFLATE text/html");
			pw.println("AddOutputFilterByType DEFLATE text/css");
			pw.println("AddOutputFilterByType DEFLATE application/xml");
			pw.println("AddOutputFilterByType DEFLATE application/x-javascript");
			pw.println("AddOutputFilterByType DEFLATE application/javascript");
			pw.println("AddOutputFilterByType DEFLATE image/svg+xml");
			pw.println("AddOutputFilterByType DEFLATE application/json");
			pw.println("AddOutputFilterByType DEFLATE application/ds-json");
			pw.println("AddOutputFilterByType DEFLATE text/javascript");
			pw.println("AddOutputFilterByType DEFLATE application/xhtml+xml");
			pw.println("AddOutputFilterByType DEFLATE application/rss+xml");
			pw.println("AddOutputFilterByType DEFLATE application/atom+xml");
			pw.println("AddOutputFilterByType DEFLATE application/x-font-ttf");
                        

			pw.println("");
			
			//REVERSE PROXY
			pw.println("ProxyPass http://" + X3DCSMA_MCS_Hostname + ":" + X3DCSMA_MCS_Port_NoCAS +"/" + X3DCSMA_WebappnameNoCAS  );
			pw.println("ProxyPassReverse http://" + X3DCSMA_MCS_Hostname + ":" + X3DCSMA_MCS_Port_NoCAS +"/" + X3DCSMA_WebappnameNoCAS );
			pw.println("");
			
			//MANAGE CORS
                        pw.println("# Cross-origin resource sharing (CORS)");
                        pw.println("SetEnvIf Origin \"^http(s):\\/\\/(.+\\.)?("+  X3DCSMA_DashboardDomain  +")(:\\d{1,5})?$\" origin_is=$0" );
                        // "always" makes mod_headers apply the value to error responses as well as
                        // to successful ones.
                        pw.println("Header always setifempty Access-Control-Allow-Origin %{origin_is}e env=origin_is");
                        pw.println("Header setifempty Access-Control-Allow-Credentials \"true\"");
                        pw.println("Header setifempty Access-Control-Allow-Methods \"GET, POST, OPTIONS, HEAD, PUT, DELETE, PATCH\"");
                        pw.println("Header setifempty Access-Control-Allow-Headers \"accept,x-requested-method,origin,x-requested-with,x-request,x-request-id,cache-control,content-type,last-modified,x-utc-offset,SecurityContext,X-DS-CSRFTOKEN,keep-alive,DS-API-Version,DS-Client-Step-Name,DS-Request-ID,ENO_CSRF_TOKEN,SecurityToken,DS-Change-Authoring-Context,DS-Configuration-Authoring-Context,DS-Bookmark-WorkUnder\"");
                        pw.println("Header setifempty Access-Control-Expose-Headers \"DS-Request-ID,X-DS-CSRFTOKEN,X-3DComment-Has-Moderation-Rights,ENO_CSRF_TOKEN\"");
                        pw.println("Header setifempty Access-Control-Max-Age \"600\"");
                        // Vary: Origin is added only to GET responses, so caches keep a separate
                        // copy of each one per origin.
                        pw.println("Header setifempty Vary \"Origin\" \"expr=%{REQUEST_METHOD} == 'GET'\"");
                        
			//END LOCATION /webappnameNoCAS
			pw.println("</Location>");
			pw.println();       
         
		}
		catch (Exception e) {
			e.printStackTrace();
			error=1;
		}
		finally {
			if (pw != null) {
				pw.close();
			}
			// Exiting inside finally happens after close, so the file is flushed before the code
			// is returned.
			System.exit(error);
		}
	
		
	}

}
