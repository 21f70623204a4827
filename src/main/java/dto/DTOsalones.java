package dto;

/**
 * Public room ("salon") sent by the server: name, id and number of connected players.
 */
public class DTOsalones {
	public String nombre;
	public int id_salon;
	/**
	 * Count of connected players as sent by the server; it is never recomputed here.
	 */
	public int num_con;

	public DTOsalones(String nombre, int id_salon, int num_con) {
		this.nombre = nombre;
		this.id_salon = id_salon;
		this.num_con = num_con;
	}
}
