// Part of the stand-in for the game's server: a room (public "salon" or private table by PIN).
package server;

import java.util.LinkedHashMap;
import java.util.Map;

/** Un salon publico (id_salon) o una partida privada (pin). */
public class Sala {

	public final int idSalon;      // salon publico: su id; privada: -1
	public final String pin;       // privada: su PIN de 4 cifras; salon publico: null
	public final String nombre;
	/** Jugadores que estan en la sala, por uuid (en orden de llegada). */
	public final Map<String, Jugador> conectados = new LinkedHashMap<String, Jugador>();
	/** Lo que Salones guarde de la sala (sus mesas, su chat...): libre para Salones. */
	public Object datos;

	Sala(int idSalon, String pin, String nombre) {
		this.idSalon = idSalon;
		this.pin = pin;
		this.nombre = nombre;
	}

	public boolean esPrivada() {
		return pin != null;
	}
}
