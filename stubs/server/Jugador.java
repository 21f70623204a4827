// Part of the stand-in for the game's server: a player connected to a room.
package server;

/** Un jugador conectado, con lo que mando al entrar (nombre, ima, puntos, logged). */
public class Jugador {

	public final String uuid;
	public String nombre;
	public int ima;
	public long puntos;
	public boolean logged;
	/** Sala en la que esta (null si salio). */
	public Sala sala;

	Jugador(String uuid) {
		this.uuid = uuid;
	}
}
