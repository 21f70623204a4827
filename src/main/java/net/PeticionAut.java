/*
 * Hands the outcome of a Peticion POST, the body or the failure flag, to V_Splash.respuestaAut on
 * the UI thread.
 */
package net;

import java.util.HashMap;

import ui.V_Splash;

public class PeticionAut extends Peticion {

	private V_Splash actividad;

	public PeticionAut(HashMap<String, String> datos, V_Splash actividad) {
		super(datos);
		this.actividad = actividad;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaAut(respuesta, fallo);
	}
}
