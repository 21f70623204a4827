// Part of the stand-in for the game's server: the game service (rooms and private tables).
package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Servicio de juego (SRV_PATH y SRV_PATH + "/privada", campo "service"): version_code, con_id_salon,
 * crear_privada y con_privada. Los demas servicios van a Salones. Error 1: salon lleno (con_id_salon,
 * crear_privada) o PIN desconocido (con_privada); error 3: salon desconocido.
 */
public class Juego {

	public static final int MAX_SALON = 100;
	private static final String[] NOMBRES = {"Madrid", "Sevilla", "Valencia"};

	private final List<Sala> salones = new ArrayList<Sala>();
	private final Map<String, Sala> privadas = new LinkedHashMap<String, Sala>();
	private final Map<String, Jugador> jugadores = new HashMap<String, Jugador>();
	private final Random rnd = new Random();
	public final Salones extension;

	public Juego() {
		for (int i = 0; i < NOMBRES.length; i++) salones.add(new Sala(i + 1, null, NOMBRES[i]));
		extension = new Salones(this);
	}

	/** Los salones publicos, en el orden de version_code. */
	public List<Sala> salones() {
		return salones;
	}

	public Sala salon(int idSalon) {
		for (Sala s : salones) if (s.idSalon == idSalon) return s;
		return null;
	}

	public Sala privada(String pin) {
		return pin == null ? null : privadas.get(pin);
	}

	/** La sala de una peticion: por "pin" si privada, si no por "id_salon" (null si no existe). */
	public Sala sala(Map<String, String> datos, boolean privada) {
		if (privada) return privada(datos.get("pin"));
		try {
			return salon(Integer.parseInt(datos.get("id_salon")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public Jugador jugador(String uuid) {
		return uuid == null ? null : jugadores.get(uuid);
	}

	/** Saca al jugador de su sala y lo olvida. */
	public void quita(Jugador j) {
		if (j.sala != null) j.sala.conectados.remove(j.uuid);
		j.sala = null;
		jugadores.remove(j.uuid);
	}

	void atiende(String service, Map<String, String> d, boolean privada, int versionCode, JSONObject r) {
		if ("version_code".equals(service)) {
			r.put("exito", true);
			r.put("error", 0);
			r.put("version_code", versionCode);
			JSONArray lista = new JSONArray();
			for (Sala s : salones) {
				JSONObject o = new JSONObject();
				o.put("nombre", s.nombre);
				o.put("id_salon", s.idSalon);
				o.put("num_con", s.conectados.size());
				lista.add(o);
			}
			r.put("salones", lista);
		} else if ("con_id_salon".equals(service)) {
			Sala s = sala(d, false);
			if (s == null) fallo(r, 3);
			else entra(s, d, r);
			if (s != null) r.put("id_salon", s.idSalon);
		} else if ("crear_privada".equals(service)) {
			if (privadas.size() >= 9000) { fallo(r, 1); return; }
			String pin;
			do pin = "" + (1000 + rnd.nextInt(9000)); while (privadas.containsKey(pin));
			Sala s = new Sala(-1, pin, "PIN " + pin);
			privadas.put(pin, s);
			entra(s, d, r);
			r.put("pin", pin);
		} else if ("con_privada".equals(service)) {
			Sala s = privada(d.get("pin"));
			if (s == null) fallo(r, 1);
			else entra(s, d, r);
			if (s != null) r.put("pin", s.pin);
		} else {
			extension.atiende(service, d, privada, r);
		}
	}

	private static void fallo(JSONObject r, int error) {
		r.put("exito", false);
		r.put("error", error);
	}

	// Pone al jugador (el de su uuid, o uno nuevo) en la sala; responde uuid.
	private void entra(Sala s, Map<String, String> d, JSONObject r) {
		Jugador j = jugador(d.get("uuid"));
		if (s.conectados.size() >= MAX_SALON && (j == null || j.sala != s)) { fallo(r, 1); return; }
		if (j == null) {
			j = new Jugador(UUID.randomUUID().toString());
			jugadores.put(j.uuid, j);
		}
		if (j.sala != null) j.sala.conectados.remove(j.uuid);
		j.nombre = d.get("nombre");
		j.ima = entero(d.get("ima"));
		j.puntos = entero(d.get("puntos"));
		j.logged = "1".equals(d.get("logged"));
		j.sala = s;
		s.conectados.put(j.uuid, j);
		r.put("exito", true);
		r.put("error", 0);
		r.put("uuid", j.uuid);
	}

	private static int entero(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
