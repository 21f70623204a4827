package dto;

/**
 * Player of a lobby or table list (connected players, table players, end of game).
 */
public class DTOjug {
	public String nombre;
	public int ima;
	public int listo;
	public int puntos;

	/**
	 * The third argument (always "" at the call sites) is not read by anybody, so it is not kept.
	 */
	public DTOjug(String nombre, int ima, String uuid, int listo, int puntos) {
		// Only four of the five arguments are stored, and puntos stays a raw int.
		this.nombre = nombre;
		this.ima = ima;
		this.listo = listo;
		this.puntos = puntos;
	}
}
