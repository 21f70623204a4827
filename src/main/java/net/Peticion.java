package net;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Peticion POST al servidor. Envia el mapa de datos (form-urlencoded, UTF-8) a la url que se pasa
 * a execute y, en el hilo de la interfaz, llama a respuesta(cuerpo, false) o, si falla (error de
 * red, timeout o codigo distinto de 2xx), a respuesta(null, true).
 */
public abstract class Peticion extends AsyncTask<String, Void, String> {

	/**
	 * Both timeouts are in milliseconds (10 s each), and reaching either one ends in
	 * respuesta(null, true).
	 */
	private static final int TIMEOUT_CONEXION = 10000;
	private static final int TIMEOUT_LECTURA = 10000;

	private HashMap<String, String> datos;
	/**
	 * Set on the background thread and read in onPostExecute, which AsyncTask runs after
	 * doInBackground returns.
	 */
	private boolean fallo = false;

	protected Peticion(HashMap<String, String> datos) {
		this.datos = datos;
	}

	protected abstract void respuesta(String respuesta, boolean fallo);

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection con = null;
		try {
			// Encoded before connecting so the exact byte length is known for fixed-length
			// streaming.
			byte[] cuerpo = codifica(datos).getBytes("UTF-8");

			// Only urls[0] is used; calling execute with no URL throws, and that is caught and
			// reported as fallo.
			con = (HttpURLConnection) new URL(urls[0]).openConnection();
			con.setConnectTimeout(TIMEOUT_CONEXION);
			con.setReadTimeout(TIMEOUT_LECTURA);
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// This must equal the number of bytes written below, otherwise the write throws an
			// IOException.
			con.setFixedLengthStreamingMode(cuerpo.length);

			OutputStream os = con.getOutputStream();
			try {
				os.write(cuerpo);
				os.flush();
			} finally {
				os.close();
			}

			// Any status outside 200..299 is a failure, and its body is never read.
			int codigo = con.getResponseCode();
			if (codigo < 200 || codigo > 299) {
				fallo = true;
				return null;
			}

			InputStream is = con.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = is.read(buf)) != -1) bos.write(buf, 0, n);
				return new String(bos.toByteArray(), "UTF-8");
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// IOException (sin red, timeout...) o cualquier otro error: siempre se avisa con fallo.
			fallo = true;
			return null;
		} finally {
			// Runs on every path, including the early return for a non-2xx status.
			if (con != null) con.disconnect();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the UI thread; result is null whenever fallo is true.
		if (fallo) respuesta(null, true);
		else respuesta(result, false);
	}

	// clave1=valor1&clave2=valor2; un valor null se envia vacio.
	private static String codifica(HashMap<String, String> datos) throws java.io.UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		// A null map sends an empty body of length 0.
		if (datos == null) return "";
		for (Map.Entry<String, String> e : datos.entrySet()) {
			// Null keys are skipped, and the order of the pairs follows HashMap iteration.
			if (e.getKey() == null) continue;
			if (sb.length() > 0) sb.append('&');
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
