// Part of the stand-in for the game's server: one table of a room and the Chinchón game played at it.
package server;

import log.Cartas;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Una mesa: asientos (jugador, bot o libre), admin, limite de puntos y la partida. La baraja de 40
 * cartas y la valoracion de las manos son las de log.Cartas. No hay hilo de tiempo: avanza() juega,
 * al llegar una peticion, un paso del bot al que le toca, el de un jugador que agoto su tiempo o el
 * reparto de la ronda siguiente.
 */
public class Mesa {

	public static final int VELOCIDAD = 1;
	public static final int CORTAR_CON = 0;	// 0: se corta con 6 cartas combinadas o 7; 1: solo con 7
	public static final int TURNO = 30, FIN = 45;	// segundos de un turno y del final de ronda (/VELOCIDAD)

	/** Un asiento: libre (sin uuid ni bot), un jugador (uuid) o un bot. */
	public static class Asiento {
		public String uuid;
		public boolean bot;
		public String nombre = "-";
		public int ima = -1;
		public long puntos = -1;	// puntos del perfil
		public int pjug;			// puntos de la partida
		public int listo;
		public List<String> mano = new ArrayList<String>();
		public List<String> fin = new ArrayList<String>();	// cartas que ensena al acabar la ronda

		public boolean libre() {
			return uuid == null && !bot;
		}
	}

	public final Asiento[] asientos;
	public int admin = -1;
	public int limite = 100;
	public boolean enJuego;
	public List<String> mazo = new ArrayList<String>();
	public List<String> descarte = new ArrayList<String>();	// la ultima es la de arriba
	public int habla = -1, fase, corta = -1, empieza = -1;
	public long tiempo;
	public String robada;
	public final LinkedList<JSONObject> chat = new LinkedList<JSONObject>();
	private final Cartas cartas = new Cartas(4);

	public Mesa(int numJugs) {
		asientos = new Asiento[numJugs];
		for (int i = 0; i < numJugs; i++) asientos[i] = new Asiento();
	}

	public int asientoDe(String uuid) {
		for (int i = 0; i < asientos.length; i++) if (uuid != null && uuid.equals(asientos[i].uuid)) return i;
		return -1;
	}

	public int ocupados() {
		int n = 0;
		for (Asiento a : asientos) if (!a.libre()) n++;
		return n;
	}

	public int bots() {
		int n = 0;
		for (Asiento a : asientos) if (a.bot) n++;
		return n;
	}

	/** Sienta al jugador en el primer asiento libre (el primero es admin); -1 si no cabe. */
	public int sienta(Jugador j, long ahora) {
		if (enJuego) return -1;
		for (int i = 0; i < asientos.length; i++) {
			if (asientos[i].libre()) {
				Asiento a = asientos[i];
				a.uuid = j.uuid;
				a.nombre = j.nombre;
				a.ima = Math.max(0, j.ima);
				a.puntos = j.puntos;
				if (admin == -1) admin = i;
				empiezaSiLlena(ahora);
				return i;
			}
		}
		return -1;
	}

	/** El admin pide n bots: se sientan o se levantan (como mucho los asientos que no son de jugadores). */
	public void ponBots(int n, long ahora) {
		if (enJuego) return;
		n = Math.max(0, Math.min(n, asientos.length - (ocupados() - bots())));
		for (int i = asientos.length - 1; i >= 0 && bots() > n; i--) if (asientos[i].bot) asientos[i] = new Asiento();
		for (int i = 0; i < asientos.length && bots() < n; i++) {
			if (asientos[i].libre()) {
				asientos[i].bot = true;
				asientos[i].nombre = "bot";
				asientos[i].ima = 40 + i;
			}
		}
		empiezaSiLlena(ahora);
	}

	/** Se va el jugador del asiento s: en partida le sustituye un bot; sin jugadores, la mesa se vacia. */
	public void levanta(int s) {
		Asiento a = asientos[s];
		if (enJuego) {
			a.uuid = null;
			a.bot = true;
			a.nombre = "bot";
			a.listo = 1;
		} else {
			asientos[s] = new Asiento();
		}
		if (admin == s) {
			admin = -1;
			for (int i = 0; i < asientos.length && admin == -1; i++) if (asientos[i].uuid != null) admin = i;
		}
		if (admin == -1) {	// no queda ningun jugador
			for (int i = 0; i < asientos.length; i++) asientos[i] = new Asiento();
			enJuego = false;
			habla = corta = empieza = -1;
			chat.clear();
		}
	}

	private void empiezaSiLlena(long ahora) {
		if (ocupados() < asientos.length) return;
		enJuego = true;
		empieza = -1;
		for (Asiento a : asientos) a.pjug = 0;
		reparte(ahora);
	}

	public boolean sigue(int s) {
		return asientos[s].pjug <= limite;
	}

	private int siguiente(int s) {
		for (int k = 1; k <= asientos.length; k++) {
			int i = (s + k) % asientos.length;
			if (sigue(i)) return i;
		}
		return s;
	}

	/** Baraja, da 7 cartas a cada asiento que sigue y abre el descarte; empieza el siguiente del anterior. */
	private void reparte(long ahora) {
		cartas.iniciaCartasInd();
		mazo = new ArrayList<String>(Arrays.asList(cartas.imazo));
		Collections.shuffle(mazo);
		descarte = new ArrayList<String>();
		descarte.add(mazo.remove(0));
		for (int i = 0; i < asientos.length; i++) {
			Asiento a = asientos[i];
			a.mano = new ArrayList<String>();
			a.fin = new ArrayList<String>();
			a.listo = a.bot ? 1 : 0;
			if (sigue(i)) for (int k = 0; k < 7; k++) a.mano.add(mazo.remove(0));
		}
		empieza = siguiente(empieza);
		habla = empieza;
		fase = 0;
		corta = -1;
		tiempo = ahora;
	}

	/** Juega lo que toca sin que nadie decida: un paso de bot, un jugador sin tiempo o la ronda siguiente. */
	public void avanza(long ahora) {
		if (!enJuego) return;
		if (habla == -1) {
			boolean listos = false;
			for (int i = 0; i < asientos.length; i++) {
				if (asientos[i].uuid != null && sigue(i)) {
					listos = asientos[i].listo == 1;
					if (!listos) break;
				}
			}
			if (listos || ahora - tiempo >= FIN / VELOCIDAD) {
				int quedan = 0;
				for (int i = 0; i < asientos.length; i++) if (sigue(i)) quedan++;
				if (quedan <= 1) for (Asiento a : asientos) a.pjug = 0;	// partida acabada: otra
				reparte(ahora);
			}
		} else if (asientos[habla].bot || ahora - tiempo >= TURNO / VELOCIDAD) {
			boolean bot = asientos[habla].bot;
			if (fase == 0) decide(habla, "mazo", 0, ahora);
			else if (fase == 1) decide(habla, robada, 1, ahora);
			else decide(habla, bot && combinadas(asientos[habla].mano) == 7 ? "corta" : "seguir", 2, ahora);
		}
	}

	/** Aplica la decision del asiento s en la fase f; false si no le toca o no vale. */
	public boolean decide(int s, String decision, int f, long ahora) {
		if (!enJuego || s != habla || f != fase || decision == null) return false;
		Asiento a = asientos[s];
		if (fase == 0) {
			if (decision.equals("mazo")) {
				if (mazo.isEmpty() && descarte.size() > 1) {	// se baraja el descarte menos la de arriba
					mazo = new ArrayList<String>(descarte.subList(0, descarte.size() - 1));
					descarte = new ArrayList<String>(descarte.subList(descarte.size() - 1, descarte.size()));
					Collections.shuffle(mazo);
				}
				if (mazo.isEmpty()) return false;
				robada = mazo.remove(0);
			} else if (decision.equals("desc") && !descarte.isEmpty()) {
				robada = descarte.remove(descarte.size() - 1);
			} else {
				return false;
			}
			a.mano.add(robada);
			fase = 1;
		} else if (fase == 1) {
			if (!a.mano.remove(decision)) return false;
			descarte.add(decision);
			if (puedeCortar(a.mano)) fase = 2;
			else pasaTurno();
		} else if (decision.equals("seguir")) {
			pasaTurno();
		} else if (decision.equals("corta") && puedeCortar(a.mano)) {
			terminaRonda(s);
		} else {
			return false;
		}
		tiempo = ahora;
		return true;
	}

	private void pasaTurno() {
		habla = siguiente(habla);
		fase = 0;
	}

	private boolean puedeCortar(List<String> mano) {
		int n = combinadas(mano);
		return n == 7 || (n == 6 && CORTAR_CON == 0);
	}

	private String[] ocho(List<String> mano) {
		String[] arr = new String[8];
		Arrays.fill(arr, " ");
		for (int i = 0; i < mano.size() && i < 8; i++) arr[i] = mano.get(i);
		return arr;
	}

	public int combinadas(List<String> mano) {
		return cartas.cuantasCartasCombinaMano(ocho(mano));
	}

	/** Corta el asiento c: se ensenan las manos y cada asiento que sigue suma sus puntos (7 combinadas restan). */
	private void terminaRonda(int c) {
		for (int i = 0; i < asientos.length; i++) {
			Asiento a = asientos[i];
			if (!sigue(i)) continue;
			a.fin = new ArrayList<String>(a.mano);
			String[] arr = ocho(a.mano);
			int n = cartas.cuantasCartasCombinaMano(arr);
			if (n == 7) a.pjug -= cartas.tieneEscaleraDe(7, arr) ? 50 : 10;
			else a.pjug += cartas.cuantosPuntosSuma(arr, n);
		}
		corta = c;
		habla = -1;
		fase = 0;
	}

	/** El jugador del asiento s quiere otra ronda. */
	public void confirma(int s) {
		if (habla == -1) asientos[s].listo = 1;
	}

	/** La mesa para la lista del salon. */
	public JSONObject json() {
		JSONObject o = new JSONObject();
		JSONArray jugs = new JSONArray();
		for (Asiento a : asientos) {
			JSONObject j = new JSONObject();
			j.put("nombre", a.nombre);
			j.put("ima", a.ima);
			j.put("puntos", a.bot ? -1 : a.puntos);
			jugs.add(j);
		}
		o.put("num", ocupados());
		o.put("num_bots", bots());
		o.put("num_jugs", asientos.length);
		o.put("num_velocidad", VELOCIDAD);
		o.put("admin", admin);
		o.put("cortar_con", CORTAR_CON);
		o.put("limite_puntos", limite);
		o.put("jugadores", jugs);
		return o;
	}

	/** El estado de la partida visto desde el asiento s (quien_habla, decision_jug, mens_mesa, termina_partida). */
	public void estado(int s, long ahora, JSONObject r) {
		JSONArray mano = new JSONArray(), manos = new JSONArray(), jugs = new JSONArray(), puntos = new JSONArray(), finales = new JSONArray();
		for (String c : ocho(asientos[s].mano)) mano.add(carta(c));
		for (Asiento a : asientos) {
			JSONObject o = new JSONObject();
			o.put("num", a.mano.size());
			manos.add(o);
			o = new JSONObject();
			o.put("nombre", a.nombre);
			o.put("ima", a.ima);
			o.put("puntos", a.puntos);
			o.put("listo", a.listo);
			jugs.add(o);
			o = new JSONObject();
			o.put("pjug", a.pjug);
			puntos.add(o);
			JSONArray fin = new JSONArray();
			for (String c : a.fin) fin.add(carta(c));
			finales.add(fin);
		}
		JSONArray mensajes = new JSONArray();
		mensajes.addAll(chat);
		r.put("mensajes", mensajes);
		r.put("mano", mano);
		r.put("carta_descarte", descarte.isEmpty() ? " " : descarte.get(descarte.size() - 1));
		r.put("manos", manos);
		r.put("jugadores", jugs);
		r.put("puntos", puntos);
		r.put("finales", finales);
		r.put("tiempo", tiempo);
		r.put("tserver", ahora);
		r.put("id_jugador", s);
		r.put("num_velocidad", VELOCIDAD);
		r.put("limite_puntos", limite);
		r.put("num_mazo", mazo.size());
		r.put("num_desc", descarte.size());
		r.put("habla", habla);
		r.put("corta", corta);
		r.put("fase", fase);
	}

	private static JSONObject carta(String c) {
		JSONObject o = new JSONObject();
		o.put("carta", c);
		return o;
	}
}
