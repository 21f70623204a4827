/*
 * Delivers a finished Peticion POST's body or failure flag to V_Home.respuestaVersion on the UI
 * thread.
 */
package net;

import java.util.HashMap;

import ui.V_Home;

public class PeticionVersion extends Peticion {

	private V_Home actividad;

	public PeticionVersion(HashMap<String, String> datos, V_Home actividad) {
		super(datos);
		this.actividad = actividad;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaVersion(respuesta, fallo);
	}
}
