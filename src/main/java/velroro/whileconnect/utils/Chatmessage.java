package velroro.whileconnect.utils;

import java.util.UUID;

public class Chatmessage {
	
	public static enum Type {
		PLAYERMESSAGE, SERVERMESSAGE
	}
	private Type t;
	
	private UUID u;
	private String n;
	private String m;

	public Type getType(){
		return t;
	}
	
	
	public UUID getUuid(){
		return u;
	}
	
	
	public String getName(){
		return n;
	}
	
	
	public String getMessage(){
		return m;
	}
	
	/**
	 * 
	 * @param t
	 * @param args in: uuid, name, message || in: message
	 */
	public Chatmessage(Type t, Object[] args){
		this.t = t;
		switch (t) {
		case PLAYERMESSAGE:
			u = (UUID) args[0];
			n = (String) args[1];
			m = (String) args[2];
			break;
		case SERVERMESSAGE:
			m = (String) args[0];
			break;
		default:
			break;
		}
	}

}
