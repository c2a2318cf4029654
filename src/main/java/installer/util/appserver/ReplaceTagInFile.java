package installer.util.appserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * easy way to replace a tag in a file by content of another file
 * 
 * exits with 1 on error
 */
public class ReplaceTagInFile {

    static final String ENCODING = "UTF-8";

	public static void main(String[] args) {

		if(args.length != 3) {
			System.out.println("Usage: replace a tag in file  by the content of  a another file");
			System.out.println(" java " + ReplaceTagInFile.class.getName() + " File_to_update File_with_content_to_insert Tag_to_replace");
			System.exit(1);
		}
		
		try {
			//existence of file to update ?
			File test_file_to_update = new File(args[0]);
			if(!test_file_to_update.exists() || !test_file_to_update.isFile()) {
				System.out.println("Error: the file (" + args[0] + ") does not exist or not a file.");
				System.exit(1);
			}
			
			//existence of file with content to insert ?
			File test_file_content = new File(args[1]);
			if(!test_file_content.exists() || !test_file_content.isFile()) {
				System.out.println("Error: the file (" + args[1] + ") does not exist or not a file.");
				System.exit(1);
			}
			
			//tag to replace not empty ?
			String tag = args[2];
			if ( null == tag || tag.isEmpty() ){
				System.out.println("Error: the tag to replace is empty");
				System.exit(1);
			}
        	
        	//replace tag by content of file			
			test_file_to_update.setWritable(true);
			String line;
			File temp_file = new File(args[0]+".tmp");
            try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(test_file_to_update), ENCODING)) ;
                   BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp_file), ENCODING) ) ) {
            
                while (null != (line = br.readLine())) {
                   // The whole line is replaced, not only the tag: "x=@TAG@;" is swapped for the
                   // inserted content and its surrounding text is dropped. The content file is
                   // reopened for each matching line, so two tagged lines get two copies.
                   if(line.contains(tag) ) {
                		System.out.println("tag [" + tag + "] found in file: " + test_file_to_update);
                		System.out.println("replacing it with content of file: " + test_file_content);
                		try (BufferedReader br2 = new BufferedReader( new InputStreamReader(new FileInputStream(test_file_content), ENCODING)) )   {   
                		   while( null != (line = br2.readLine())) {
                		    bw.write(line+"\n");
                		   }
                		} 
                	}
                	else {
                		bw.write(line+"\n");
                	}
                }       
            }
			// The temporary file replaces the original by deleting the original first and then
			// renaming the temporary file onto its path.
			test_file_to_update.delete();
			temp_file.renameTo(test_file_to_update);
			test_file_to_update.setReadable(true,true);
        	}
        catch (IOException e) {
        		System.out.println(e);
        		System.exit(1);
        }
    }

}
