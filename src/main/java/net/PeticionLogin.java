/*
 * Delivers the body or failure of a Peticion POST to V_Home.respuestaLogin, unchanged, once the
 * request ends.
 */
package net;

import java.util.HashMap;

import ui.V_Home;

public class PeticionLogin extends Peticion {

	private V_Home actividad;

	public PeticionLogin(HashMap<String, String> datos, V_Home actividad) {
		super(datos);
		this.actividad = actividad;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaLogin(respuesta, fallo);
	}
}
