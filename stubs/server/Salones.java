// Part of the stand-in for the game's server: the lobby and table services of a room.
package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Servicios del salon (status_salon, mens_salon, con_mesa, desc_mesa, desc_salon) y de la mesa
 * (quien_habla, decision_jug, mens_mesa, termina_partida). Juego le pasa todo service que no es suyo.
 * Cada sala guarda en sala.datos su Salon: las mesas (el indice es el id_mesa) y el chat.
 * Error 2: uuid desconocido (sesion caducada); 3: sala desconocida; 1: no esta sentado en esa mesa.
 * Una negativa corriente (mesa llena, jugada que no vale) responde exito true sin cambiar nada.
 */
public class Salones {

	public static final int[] PLAZAS = {4, 4, 3, 2};	// asientos de las mesas de cada sala
	public static final int MAX_CHAT = 20;

	/** Lo de una sala: sus mesas y su chat (el mas nuevo primero). */
	public static class Salon {
		public final List<Mesa> mesas = new ArrayList<Mesa>();
		public final LinkedList<JSONObject> chat = new LinkedList<JSONObject>();
	}

	protected final Juego juego;

	public Salones(Juego juego) {
		this.juego = juego;
	}

	public Salon salon(Sala sala) {
		if (sala.datos == null) {
			Salon s = new Salon();
			for (int p : PLAZAS) s.mesas.add(new Mesa(p));
			sala.datos = s;
		}
		return (Salon) sala.datos;
	}

	public void atiende(String service, Map<String, String> datos, boolean privada, JSONObject resp) {
		Jugador j = juego.jugador(datos.get("uuid"));
		Sala sala = juego.sala(datos, privada);
		if (j == null || sala == null) {
			resp.put("exito", false);
			resp.put("error", j == null ? 2 : 3);
			return;
		}
		Salon salon = salon(sala);
		long ahora = System.currentTimeMillis() / 1000;
		int idMesa = -1, asiento = -1;
		for (int i = 0; i < salon.mesas.size() && asiento == -1; i++) {
			asiento = salon.mesas.get(i).asientoDe(j.uuid);
			if (asiento != -1) idMesa = i;
		}
		Mesa mia = idMesa == -1 ? null : salon.mesas.get(idMesa);
		resp.put("exito", true);
		resp.put("error", 0);
		if ("status_salon".equals(service)) {
			if (mia != null && mia.admin == asiento) {
				if (!mia.enJuego) mia.limite = Math.max(50, Math.min(500, entero(datos.get("limite_puntos"))));
				mia.ponBots(entero(datos.get("bots")), ahora);
			}
			lobby(sala, j, resp);
		} else if ("mens_salon".equals(service)) {
			habla(salon.chat, j, datos.get("mensaje"));
			resp.put("mensajes", lista(salon.chat));
		} else if ("con_mesa".equals(service)) {
			int id = entero(datos.get("id_mesa"));
			if (mia == null && id >= 0 && id < salon.mesas.size()) salon.mesas.get(id).sienta(j, ahora);
			lobby(sala, j, resp);
		} else if ("desc_mesa".equals(service) || "desc_salon".equals(service)) {
			if (mia != null) mia.levanta(asiento);
			if ("desc_salon".equals(service)) juego.quita(j);
			else lobby(sala, j, resp);
		} else {	// servicios de la mesa
			Mesa m = salon.mesas.get(Math.max(0, Math.min(salon.mesas.size() - 1, entero(datos.get("id_mesa")))));
			if (m != mia || !m.enJuego) {
				resp.put("exito", false);
				resp.put("error", 1);
				return;
			}
			if ("decision_jug".equals(service)) m.decide(asiento, datos.get("decision"), entero(datos.get("fase")), ahora);
			else if ("mens_mesa".equals(service)) habla(m.chat, j, datos.get("mensaje"));
			else if ("termina_partida".equals(service) && "1".equals(datos.get("otra"))) m.confirma(asiento);
			if (!"decision_jug".equals(service)) m.avanza(ahora);
			m.estado(asiento, ahora, resp);
		}
	}

	// mesas, mensajes, conectados y estado/id_jug (la mesa y el asiento del jugador, o -1)
	private void lobby(Sala sala, Jugador j, JSONObject r) {
		Salon salon = salon(sala);
		JSONArray mesas = new JSONArray(), conectados = new JSONArray();
		int estado = -1, idJug = -1;
		for (int i = 0; i < salon.mesas.size(); i++) {
			mesas.add(salon.mesas.get(i).json());
			int s = salon.mesas.get(i).asientoDe(j.uuid);
			if (s != -1) {
				estado = i;
				idJug = s;
			}
		}
		for (Jugador c : sala.conectados.values()) {
			JSONObject o = new JSONObject();
			o.put("nombre", c.nombre);
			o.put("ima", Math.max(0, c.ima));
			conectados.add(o);
		}
		r.put("mesas", mesas);
		r.put("mensajes", lista(salon.chat));
		r.put("conectados", conectados);
		r.put("estado", estado);
		r.put("id_jug", idJug);
	}

	// Un mensaje de mas de una letra entra el primero en el chat
	private static void habla(LinkedList<JSONObject> chat, Jugador j, String mensaje) {
		if (mensaje == null || mensaje.length() < 2) return;
		JSONObject o = new JSONObject();
		o.put("nombre", j.nombre);
		o.put("ima", Math.max(0, j.ima));
		o.put("mensaje", mensaje);
		chat.addFirst(o);
		while (chat.size() > MAX_CHAT) chat.removeLast();
	}

	private static JSONArray lista(List<JSONObject> chat) {
		JSONArray a = new JSONArray();
		a.addAll(chat);
		return a;
	}

	private static int entero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
