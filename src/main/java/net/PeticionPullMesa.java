/*
 * Forwards a Peticion POST's body or failure to V_Mesa.respuestaPull, together with the nPeticion
 * number fixed at construction, so each answer carries its own number.
 */
package net;

import java.util.HashMap;

import ui.V_Mesa;

public class PeticionPullMesa extends Peticion {

	private V_Mesa actividad;
	private int nPeticion;

	public PeticionPullMesa(HashMap<String, String> datos, V_Mesa actividad, int nPeticion) {
		super(datos);
		this.actividad = actividad;
		this.nPeticion = nPeticion;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaPull(respuesta, fallo, nPeticion);
	}
}
