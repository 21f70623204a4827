// Part of the stand-in for the game's server: extension point for the lobby and table services.
package server;

import org.json.simple.JSONObject;

import java.util.Map;

/**
 * Servicios del salon (status_salon, mens_salon, con_mesa, desc_mesa, desc_salon) y de la mesa
 * (quien_habla, decision_jug, mens_mesa, termina_partida). Juego le pasa todo service que no es suyo.
 * Hay un Salones por Juego: se crea de nuevo al reiniciar el servidor.
 */
public class Salones {

	protected final Juego juego;

	public Salones(Juego juego) {
		this.juego = juego;
	}

	/**
	 * Atiende service con los datos del formulario (privada: la ruta acaba en "/privada") y rellena
	 * resp ("exito", "error" y lo demas). Por ahora ningun servicio: exito false, error 1.
	 */
	public void atiende(String service, Map<String, String> datos, boolean privada, JSONObject resp) {
		resp.put("exito", false);
		resp.put("error", 1);
	}
}
