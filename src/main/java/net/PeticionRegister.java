/*
 * Passes the outcome of a Peticion POST, body or failure flag, to V_Home.respuestaRegister without
 * changing it.
 */
package net;

import java.util.HashMap;

import ui.V_Home;

public class PeticionRegister extends Peticion {

	private V_Home actividad;

	public PeticionRegister(HashMap<String, String> datos, V_Home actividad) {
		super(datos);
		this.actividad = actividad;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaRegister(respuesta, fallo);
	}
}
