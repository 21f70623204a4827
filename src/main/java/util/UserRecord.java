package util;

/**
 * Row of the ranking: all values come already as text (avatar is the index as sent by the server,
 * puntos is already formatted).
 */
public class UserRecord {
	public String nick;
	public String posicion;
	/**
	 * The index as text; UserItemAdapter parses it and shows a placeholder when it is not a valid
	 * index.
	 */
	public String avatar;
	public String puntos;

	public UserRecord(String nick, String posicion, String avatar, String puntos) {
		this.nick = nick;
		this.posicion = posicion;
		this.avatar = avatar;
		this.puntos = puntos;
	}
}
