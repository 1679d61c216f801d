package velroro.whileconnect.session;

import velroro.whileconnect.visible.ErrorFrame;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class Check {
	
	/**
	 * Checks if the session is still valid for the given uuid(player)
	 * @param session_id
	 * @param uuid
	 * @return the error message if the session is invalid, null if the session is valid or ERROR if there's another error
	 */
	public static String check(UUID session_id, UUID uuid){
		try {
			URL url = new URL("http://chat-server.example/chat/session-check.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			PrintStream ps = new PrintStream(conn.getOutputStream());
			ps.print("session-id="+session_id.toString());
			ps.print("&uuid="+uuid.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// The reply is one line with escaped "\n" sequences, which become real line breaks
			// here.
			String result = reader.readLine().replace("\\n", "\n");
			reader.close();
			ps.close();
			// A reply starting with "Error" is passed back as is. "false" means the session is
			// dead, so the stored account file is removed. Any other reply counts as valid.
			if(result.startsWith("Error")){
				return result;
			}else if(result.equals("false")){
				File dir = new File("settings");
				dir.mkdirs();
				
				File f = new File("settings/account.txt");
				if(f.exists()){
					f.delete();
				}
				
				return result;
			}else{
				return null;
			}
		} catch (MalformedURLException ex){ 
			ErrorFrame.createMessage("URL not found", ex);
			ex.printStackTrace();
		} catch (IOException ex){ 
			ErrorFrame.createMessage("Exception", ex);
			ex.printStackTrace();
		}
		
		// Reached only after an exception has already been shown in an error frame.
		return "ERROR";
	}

}
