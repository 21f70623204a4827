// Stand-in for the game's server (club accounts, rooms and private tables), which can't be had here.
// Plain Java: the JDK's com.sun.net.httpserver and org.json.simple. It keeps in memory what the requests
// build and answers from it. Paths as in strings.xml: /club/<servicio> and SRV_PATH (+ "/privada").
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Servidor HTTP. Cada peticion es un POST form-urlencoded (UTF-8); cada respuesta un objeto JSON
 * que siempre lleva "error". Las peticiones se atienden de una en una.
 */
public class Servidor {

	public static final int PUERTO = 8080;
	public static final String SRV_PATH = "/chinchon";
	public static final String CLUB_PATH = "/club/";

	private static final String PARA_TESTS = "server.Servidor.para";
	private static Servidor deTests;

	private HttpServer http;
	private int versionCode;
	private Club club;
	private Juego juego;

	public Servidor(int versionCode) {
		reinicia(versionCode);
	}

	/** java server.Servidor [version_code [host]]: escucha en host:8080 (por defecto util.Util.VERSION_CODE y 127.0.0.1). */
	public static void main(String[] args) throws IOException {
		int vc = args.length > 0 ? Integer.parseInt(args[0]) : util.Util.VERSION_CODE;
		String host = args.length > 1 ? args[1] : "127.0.0.1";
		Servidor s = new Servidor(vc);
		s.arranca(host, PUERTO);
		System.out.println("Servidor de Chinchon en http://" + host + ":" + PUERTO + " (version_code " + vc + ")");
	}

	/**
	 * Para los tests: arranca el servidor en host:8080 una vez y, en cada llamada, borra su estado y
	 * anuncia versionCode. Devuelve el servidor. Cada sandbox de Robolectric carga sus propias clases:
	 * la que llama para antes el servidor de otra (guardado en las propiedades del sistema) y arranca el suyo.
	 */
	public static Servidor paraTests(String host, int versionCode) throws IOException {
		synchronized (System.getProperties()) {
			if (deTests == null || deTests.http == null) {
				Object otro = System.getProperties().get(PARA_TESTS);
				if (otro instanceof Runnable) ((Runnable) otro).run();
				if (deTests == null) deTests = new Servidor(versionCode);
				deTests.arranca(host, PUERTO);
				final Servidor s = deTests;
				System.getProperties().put(PARA_TESTS, (Runnable) s::para);
			}
		}
		deTests.reinicia(versionCode);
		return deTests;
	}

	/** Escucha en host:puerto (puerto 0: uno libre). Devuelve el puerto. */
	public int arranca(String host, int puerto) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, puerto), 0);
		http.createContext("/", this::atiende);
		http.start();
		return http.getAddress().getPort();
	}

	public void para() {
		if (http != null) http.stop(0);
		http = null;
	}

	/** Borra cuentas, salas y mesas; a partir de ahora anuncia versionCode. */
	public synchronized void reinicia(int versionCode) {
		this.versionCode = versionCode;
		club = new Club();
		juego = new Juego();
	}

	public synchronized Club club() {
		return club;
	}

	public synchronized Juego juego() {
		return juego;
	}

	/** Atiende una peticion: ruta + datos del formulario -> respuesta JSON (null si la ruta no existe). */
	public synchronized JSONObject responde(String ruta, Map<String, String> datos) {
		JSONObject resp = new JSONObject();
		if (ruta.startsWith(CLUB_PATH)) {
			if (!club.atiende(ruta.substring(CLUB_PATH.length()), datos, resp)) return null;
		} else if (ruta.equals(SRV_PATH) || ruta.equals(SRV_PATH + "/privada")) {
			juego.atiende(datos.get("service"), datos, ruta.endsWith("/privada"), versionCode, resp);
		} else {
			return null;
		}
		if (!resp.containsKey("error")) resp.put("error", 0);
		return resp;
	}

	private void atiende(HttpExchange ex) throws IOException {
		int codigo = 200;
		byte[] cuerpo;
		try {
			JSONObject resp = responde(ex.getRequestURI().getPath(), formulario(ex.getRequestBody()));
			if (resp == null) codigo = 404;
			cuerpo = (resp == null ? "" : resp.toJSONString()).getBytes("UTF-8");
		} catch (RuntimeException e) {
			e.printStackTrace();
			codigo = 500;
			cuerpo = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
		OutputStream os = ex.getResponseBody();
		os.write(cuerpo);
		os.close();
	}

	// clave1=valor1&clave2=valor2 -> mapa
	private static Map<String, String> formulario(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
		Map<String, String> datos = new HashMap<String, String>();
		for (String par : new String(bos.toByteArray(), "UTF-8").split("&")) {
			if (par.isEmpty()) continue;
			int i = par.indexOf('=');
			String clave = i < 0 ? par : par.substring(0, i);
			String valor = i < 0 ? "" : par.substring(i + 1);
			datos.put(URLDecoder.decode(clave, "UTF-8"), URLDecoder.decode(valor, "UTF-8"));
		}
		return datos;
	}
}
