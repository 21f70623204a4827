/*
 * Sends the outcome of a Peticion POST, body or failure flag, to V_Home.respuestaForgotPass once
 * it finishes.
 */
package net;

import java.util.HashMap;

import ui.V_Home;

public class PeticionForgotPass extends Peticion {

	private V_Home actividad;

	public PeticionForgotPass(HashMap<String, String> datos, V_Home actividad) {
		super(datos);
		this.actividad = actividad;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaForgotPass(respuesta, fallo);
	}
}
