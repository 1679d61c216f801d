/*
 * Logs in by posting the email and password as a URL-encoded form body to a session-login endpoint
 * and reading one reply line. A reply starting with "Error" is returned unchanged. Any other reply
 * is split on commas into session key, player UUID and name, stored in Main's shared fields and a
 * new Player, and also written to settings/account.txt. The method returns null on success, and
 * "ERROR" when the connection or I/O fails, after showing the exception in an ErrorFrame.
 */
package velroro.whileconnect.session;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Player;
import velroro.whileconnect.visible.ErrorFrame;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;

public class Login {
	
	/**
	 * Tries to login with given parameters.
	 * @param email
	 * @param passwd
	 * @return the error message if the login was unsuccessful, null if it was successful or ERROR if there's another error
	 */
	public static String login(String email, String passwd){
		try {
			URL url = new URL("http://chat-server.example/chat/session-login.php");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			PrintStream ps = new PrintStream(conn.getOutputStream());
			// URLEncoder keeps characters such as & and = inside the values from breaking up the
			// form fields.
			ps.print("email="+URLEncoder.encode(email, "UTF-8"));
			ps.print("&passwd="+URLEncoder.encode(passwd, "UTF-8"));
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			// Only the first reply line is read, and each two-character sequence backslash-n in it
			// becomes a real line break.
			String result = reader.readLine().replace("\\n", "\n");
			reader.close();
			ps.close();
			if(result.startsWith("Error")){
				return result;
			}else{
				// The reply is read as "sessionKey,uuid,name": infos[0] becomes the session key,
				// infos[1] the player UUID and infos[2] the name.
				String[] infos = result.split(",");
				Main.sessionkey = UUID.fromString(infos[0]);
				Main.email = email;
				UUID uuid = UUID.fromString(infos[1]);
				String name = infos[2];
				
				// The location is null here, so the Player constructor skips its ground test.
				Main.p = new Player(uuid, name, null);
				
				File dir = new File("settings");
				dir.mkdirs();
				
				File f = new File("settings/account.txt");
				if(!f.exists()){
					f.createNewFile();
				}
				
				// FileWriter truncates the file, so the file then holds only
				// "email,sessionKey,uuid,name" from this login.
				FileWriter fwriter = new FileWriter("settings/account.txt");
				BufferedWriter writer = new BufferedWriter(fwriter);
				writer.write(email+","+result);
				
				writer.close();
				fwriter.close();
				
				return null;
			}
		} catch (MalformedURLException ex){ 
			ErrorFrame.createMessage("URL not found", ex);
			ex.printStackTrace();
		} catch (IOException ex){ 
			ErrorFrame.createMessage("Exception", ex);
			ex.printStackTrace();
		}
		
		// Reached only after one of the catch blocks has run.
		return "ERROR";
	}

}
