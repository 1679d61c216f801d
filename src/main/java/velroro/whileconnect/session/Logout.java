/*
 * Ends a session by posting the URL-encoded email and the session key to a session-logout endpoint
 * and reading one reply line. A reply starting with "Error" is returned as it is. Any other reply
 * deletes settings/account.txt and returns null. "ERROR" is returned after a connection or I/O
 * failure has been shown in an ErrorFrame.
 */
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
import java.net.URLEncoder;
import java.util.UUID;

public class Logout {
	
	/**
	 * Kills a session on server
	 * @param email
	 * @param sessionkey
	 * @return the error message if unsuccessful, null if successful or ERROR if there's another error
	 */
	public static String logout(String email, UUID sessionkey){
		try {
			URL url = new URL("http://chat-server.example/chat/session-logout.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			PrintStream ps = new PrintStream(conn.getOutputStream());
			ps.print("email="+URLEncoder.encode(email, "UTF-8"));
			// The UUID's text form is hex digits and hyphens, so it goes into the form body
			// without encoding.
			ps.print("&session_key="+sessionkey.toString());
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String result = reader.readLine().replace("\\n", "\n");
			reader.close();
			ps.close();
			if(result.startsWith("Error")){
				return result;
			}else{
				File dir = new File("settings");
				dir.mkdirs();
				
				File f = new File("settings/account.txt");
				// The account file is removed only after a non-error reply, so a failed logout
				// keeps it.
				if(f.exists()){
					f.delete();
				}
				
				return null;
			}
		} catch (MalformedURLException ex){ 
			ErrorFrame.createMessage("URL not found", ex);
			ex.printStackTrace();
		} catch (IOException ex){ 
			ErrorFrame.createMessage("Exception", ex);
			ex.printStackTrace();
		}
		
		return "ERROR";
	}

}
