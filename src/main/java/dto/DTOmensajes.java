package dto;

/**
 * Chat message: who wrote it, their avatar index (-1 = none) and the text.
 */
public class DTOmensajes {
	public String nombre;
	/**
	 * Test for -1 first, because Avatares.getAvatar(-1) returns avatar 0 rather than nothing.
	 */
	public int avatar;
	public String mensaje;

	public DTOmensajes(String nombre, int avatar, String mensaje) {
		this.nombre = nombre;
		this.avatar = avatar;
		this.mensaje = mensaje;
	}
}
