// Part of the stand-in for the game's server: the club (accounts, login, ranking).
package server;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Cuentas del club. Codigos de error que leen los callbacks de V_Home/V_Splash:
 * 2 datos invalidos, 3 e-mail invalido (registro), 4 clave de sesion o contraseña erronea
 * (avatar_set, change_pass, aut), 5 e-mail o nick inexistente (forgot_pass, change_pass),
 * 6 nick o e-mail en uso (registro), 7 nick o e-mail inexistente (login), 8 contraseña erronea (login).
 */
public class Club {

	public static final int MAX_NICK = 12;
	private static final Pattern PATRON_NICK = Pattern.compile("[\\p{L}\\p{N}_.-]{3," + MAX_NICK + "}");
	private static final Pattern PATRON_MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	public static class Cuenta {
		public long id;
		public String nick, mail, pass, apiKey, googleId;
		public int avatar;
		public long puntosMes, puntosTotal;
	}

	private final List<Cuenta> cuentas = new ArrayList<Cuenta>();

	/** Da de alta una cuenta (sin comprobar nada) y la devuelve. */
	public Cuenta alta(String nick, String mail, String pass) {
		Cuenta c = new Cuenta();
		c.id = cuentas.size() + 1;
		c.nick = nick;
		c.mail = mail;
		c.pass = pass;
		c.apiKey = UUID.randomUUID().toString().replace("-", "");
		cuentas.add(c);
		return c;
	}

	public Cuenta porNick(String nick) {
		for (Cuenta c : cuentas) if (c.nick.equalsIgnoreCase(nick)) return c;
		return null;
	}

	public Cuenta porMail(String mail) {
		for (Cuenta c : cuentas) if (c.mail != null && c.mail.equalsIgnoreCase(mail)) return c;
		return null;
	}

	/** servicio = la parte de la ruta tras /club/. false si no existe. */
	boolean atiende(String servicio, Map<String, String> d, JSONObject r) {
		switch (servicio) {
			case "register": registro(d.get("nick"), d.get("mail"), d.get("pass"), r); break;
			case "login": login(d.get("nick_email"), d.get("pass"), r); break;
			case "aut": aut(d.get("nick"), d.get("api_key"), r); break;
			case "gsignin": gsignin(d.get("givename"), d.get("mail"), d.get("id"), r); break;
			case "avatar_set": avatar(d.get("nick"), d.get("api_key"), d.get("num_avatar"), r); break;
			case "change_pass": cambiaPass(d.get("nick"), d.get("pass"), d.get("new_pass"), r); break;
			case "forgot_pass": recuperaPass(d.get("email"), r); break;
			case "score_list": puntuaciones("1".equals(d.get("type")), r); break;
			default: return false;
		}
		return true;
	}

	private static void fallo(JSONObject r, int error) {
		r.put("exito", false);
		r.put("error", error);
	}

	private static void ok(JSONObject r) {
		r.put("exito", true);
		r.put("error", 0);
	}

	private static boolean vacio(String s) {
		return s == null || s.isEmpty();
	}

	// Respuesta de un login (aut, login, gsignin).
	private static void sesion(Cuenta c, JSONObject r) {
		ok(r);
		r.put("api_key", c.apiKey);
		r.put("avatar", c.avatar);
		r.put("id_user", c.id);
		r.put("nick", c.nick);
		r.put("points_month", c.puntosMes);
		r.put("points_total", c.puntosTotal);
	}

	private void registro(String nick, String mail, String pass, JSONObject r) {
		if (vacio(nick) || !PATRON_NICK.matcher(nick).matches() || vacio(pass)) fallo(r, 2);
		else if (vacio(mail) || !PATRON_MAIL.matcher(mail).matches()) fallo(r, 3);
		else if (porNick(nick) != null || porMail(mail) != null) fallo(r, 6);
		else {
			alta(nick, mail, pass);
			ok(r);
		}
	}

	private void login(String nickMail, String pass, JSONObject r) {
		if (vacio(nickMail) || vacio(pass)) { fallo(r, 2); return; }
		Cuenta c = nickMail.contains("@") ? porMail(nickMail) : porNick(nickMail);
		if (c == null) fallo(r, 7);
		else if (!pass.equals(c.pass)) fallo(r, 8);
		else sesion(c, r);
	}

	private void aut(String nick, String apiKey, JSONObject r) {
		Cuenta c = vacio(nick) ? null : porNick(nick);
		if (c == null || !c.apiKey.equals(apiKey)) fallo(r, 4);
		else sesion(c, r);
	}

	// Busca la cuenta por el id de Google, si no por el e-mail (y la enlaza); si no, la crea.
	private void gsignin(String nombre, String mail, String id, JSONObject r) {
		if (vacio(id) || vacio(mail) || !PATRON_MAIL.matcher(mail).matches()) { fallo(r, 2); return; }
		Cuenta c = null;
		for (Cuenta x : cuentas) if (id.equals(x.googleId)) c = x;
		if (c == null) c = porMail(mail);
		if (c == null) c = alta(nickLibre(nombre), mail, null);
		c.googleId = id;
		sesion(c, r);
	}

	// Nick valido y libre a partir del nombre de Google ("jugador" si no vale).
	private String nickLibre(String nombre) {
		String base = nombre == null ? "" : nombre.replaceAll("[^\\p{L}\\p{N}_.-]", "");
		if (base.length() < 3) base = "jugador";
		if (base.length() > MAX_NICK - 3) base = base.substring(0, MAX_NICK - 3);
		String nick = base;
		for (int i = 1; porNick(nick) != null; i++) nick = base + i;
		return nick;
	}

	private void avatar(String nick, String apiKey, String num, JSONObject r) {
		Cuenta c = vacio(nick) ? null : porNick(nick);
		if (c == null || !c.apiKey.equals(apiKey)) { fallo(r, 4); return; }
		int n;
		try { n = Integer.parseInt(num); } catch (NumberFormatException e) { n = -1; }
		if (n < 0) { fallo(r, 2); return; }
		c.avatar = n;
		ok(r);
		r.put("num_avatar", n);
	}

	private void cambiaPass(String nick, String pass, String nueva, JSONObject r) {
		if (vacio(nick) || vacio(pass) || vacio(nueva)) { fallo(r, 2); return; }
		Cuenta c = porNick(nick);
		if (c == null) fallo(r, 5);
		else if (!pass.equals(c.pass)) fallo(r, 4);
		else {
			c.pass = nueva;
			ok(r);
		}
	}

	// No se puede mandar un correo: la contraseña nueva se escribe en la consola del servidor.
	private void recuperaPass(String mail, JSONObject r) {
		if (vacio(mail) || !PATRON_MAIL.matcher(mail).matches()) { fallo(r, 2); return; }
		Cuenta c = porMail(mail);
		if (c == null) { fallo(r, 5); return; }
		c.pass = UUID.randomUUID().toString().substring(0, 8);
		System.out.println("Correo a " + c.mail + ": contraseña nueva de " + c.nick + ": " + c.pass);
		ok(r);
	}

	private void puntuaciones(final boolean mes, JSONObject r) {
		List<Cuenta> orden = new ArrayList<Cuenta>(cuentas);
		Collections.sort(orden, new Comparator<Cuenta>() {
			public int compare(Cuenta a, Cuenta b) {
				return Long.compare(mes ? b.puntosMes : b.puntosTotal, mes ? a.puntosMes : a.puntosTotal);
			}
		});
		JSONArray lista = new JSONArray();
		for (Cuenta c : orden) {
			JSONObject o = new JSONObject();
			o.put("nick", c.nick);
			o.put("avatar", c.avatar);
			o.put("points", mes ? c.puntosMes : c.puntosTotal);
			lista.add(o);
		}
		ok(r);
		r.put("list", lista);
	}
}
