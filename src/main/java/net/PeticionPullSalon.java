/*
 * Forwards a Peticion POST's body or failure to V_Salon.respuestaPull, together with the nPeticion
 * number fixed at construction, so each answer carries its own number.
 */
package net;

import java.util.HashMap;

import ui.V_Salon;

public class PeticionPullSalon extends Peticion {

	private V_Salon actividad;
	private int nPeticion;

	public PeticionPullSalon(HashMap<String, String> datos, V_Salon actividad, int nPeticion) {
		super(datos);
		this.actividad = actividad;
		this.nPeticion = nPeticion;
	}

	@Override
	protected void respuesta(String respuesta, boolean fallo) {
		actividad.respuestaPull(respuesta, fallo, nPeticion);
	}
}
