/*
 * Holds one chat entry. Which fields are filled depends on its Type: player messages carry sender
 * UUID, name and text, and server messages carry only text.
 */
package velroro.whileconnect.utils;

import java.util.UUID;

public class Chatmessage {
	
	public static enum Type {
		PLAYERMESSAGE, SERVERMESSAGE
	}
	private Type type;
	
	private UUID uuid;
	private String name;
	private String message;

	public Type getType(){
		return type;
	}
	
	
	public UUID getUuid(){
		return uuid;
	}
	
	
	public String getName(){
		return name;
	}
	
	
	public String getMessage(){
		return message;
	}
	
	/**
	 * 
	 * @param type
	 * @param args in: uuid, name, message || in: message
	 */
	public Chatmessage(Type type, Object[] args){
		this.type = type;
		// PLAYERMESSAGE casts args[0..2] to UUID, String and String. SERVERMESSAGE reads only
		// args[0] and leaves uuid and name null. A wrong element type throws ClassCastException.
		switch (type) {
		case PLAYERMESSAGE:
			uuid = (UUID) args[0];
			name = (String) args[1];
			message = (String) args[2];
			break;
		case SERVERMESSAGE:
			message = (String) args[0];
			break;
		default:
			break;
		}
	}

}
