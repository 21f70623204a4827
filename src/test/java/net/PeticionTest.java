/*
 * Starts a local HTTP server and sends real requests through PeticionPullSalon to check what
 * Peticion puts on the wire and what it reports back. sirve records the method, Content-Type and
 * body each time it answers with a chosen code, and pide runs the request and pumps the main
 * looper until the callback fires. The callback is an anonymous V_Salon whose respuestaPull only
 * saves the body, the failure flag and the request number.
 */
package net;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ui.V_Salon;

@RunWith(RobolectricTestRunner.class)
public class PeticionTest {

	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, so volatile makes the
	 * values visible once the response has arrived.
	 */
	private volatile String recibido, cabecera, metodo;
	private String respuesta;
	/**
	 * Null means no callback has run yet; pide keeps waiting while it stays null.
	 */
	private Boolean fallo;
	private int nPeticion;

	@After
	public void para() {
		if (server != null) server.stop(0);
	}

	private String sirve(int codigo, String texto) throws Exception {
		// Port 0 lets the system pick a free port, read back from getAddress when building the
		// url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			recibido = new String(ex.getRequestBody().readAllBytes(), UTF_8);
			cabecera = ex.getRequestHeaders().getFirst("Content-Type");
			metodo = ex.getRequestMethod();
			byte[] b = texto.getBytes(UTF_8);
			ex.sendResponseHeaders(codigo, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// The context registered for "/" matches any path, so the /chin suffix only checks that a
		// path is sent without changing the answer.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/chin";
	}

	// La respuesta llega a V_Salon.respuestaPull en el hilo principal.
	private void pide(HashMap<String, String> datos, String url) throws Exception {
		respuesta = null;
		fallo = null;
		// nPeticion 3 must come back unchanged in the callback.
		new PeticionPullSalon(datos, new V_Salon() {
			@Override
			public void respuestaPull(String r, boolean f, int n) {
				respuesta = r;
				fallo = f;
				nPeticion = n;
			}
		}, 3).execute(url);
		// doInBackground runs on another thread, but onPostExecute is queued on the main looper,
		// which only moves when idle() runs it; the 20 s limit stops a test that never gets an
		// answer.
		for (long fin = System.currentTimeMillis() + 20000; fallo == null && System.currentTimeMillis() < fin; ) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void enviaElFormularioYDevuelveElCuerpo() throws Exception {
		HashMap<String, String> datos = new HashMap<String, String>();
		datos.put("service", "pull");
		// The Ñ, the ampersand and the equals sign must be percent-encoded so that they cannot
		// split the field.
		datos.put("nick", "Ñu & co=1");
		pide(datos, sirve(200, "{\"exito\":\"true\"}"));

		assertEquals("POST", metodo);
		assertTrue(cabecera, cabecera.startsWith("application/x-www-form-urlencoded"));
		// HashMap iteration order is not fixed, so the pairs are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("service=pull", "nick=%C3%91u+%26+co%3D1")),
				new HashSet<String>(Arrays.asList(recibido.split("&"))));
		assertEquals(Boolean.FALSE, fallo);
		assertEquals("{\"exito\":\"true\"}", respuesta);
		assertEquals(3, nPeticion);
	}

	@Test
	public void fallaConErrorDelServidorOSinConexion() throws Exception {
		// A 500 answer counts as a failure even though the server sends a body.
		String url = sirve(500, "error");
		pide(new HashMap<String, String>(), url);
		assertEquals(Boolean.TRUE, fallo);
		assertNull(respuesta);

		// With the server stopped the same url refuses the connection, and the IOException must
		// also end as fallo true with a null body.
		server.stop(0);
		server = null;
		pide(new HashMap<String, String>(), url);
		assertEquals(Boolean.TRUE, fallo);
		assertNull(respuesta);
	}
}
