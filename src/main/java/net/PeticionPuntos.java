/*
 * Hands the body or failure flag of a finished Peticion POST to V_Home.respuestaPuntos on the UI
 * thread.
 */
package net;

import java.util.HashMap;

import ui.V_Home;

public class PeticionPuntos extends Peticion {

	private V_Home actividad;

	public PeticionPuntos(HashMap<String, String> datos, V_Home actividad) {
		super(datos);
		this.actividad = actividad;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaPuntos(respuesta, fallo);
	}
}
