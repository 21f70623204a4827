/*
 * Robolectric tests that drive the splash and home activities with simulated touches while the
 * server object built by Servidor.paraTests answers their requests. They then check shared
 * preferences, toasts, dialogs and that server's account and room state. Each test gets a fresh
 * server in antes and seeds accounts or room occupancy on it directly. The helpers chain the UI
 * steps: open the profile, press a button, fill the dialog that opens, then wait for its loading
 * dialog to close. The splash must finish before home() builds V_Home from the intent the splash
 * started.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.simple.JSONObject;

import server.Club;
import server.Juego;
import server.Sala;
import server.Servidor;
import txl.Chinchon.R;
import util.UserRecord;
import util.Util;

/** Los trabajos de cuenta, ranking y entrada a salas de V_Splash y V_Home contra el servidor sustituto. */
@RunWith(RobolectricTestRunner.class)
public class ServidorHomeTest {

	private Context app;
	private SharedPreferences pref;
	/**
	 * Rebuilt for every test; one test replaces it with a server of a different version before
	 * building any activity.
	 */
	private Servidor srv;

	@Before
	public void antes() throws Exception {
		Host.sonidos();
		app = RuntimeEnvironment.getApplication();
		pref = app.getSharedPreferences(app.getString(R.string.pref_name), Context.MODE_PRIVATE);
		// The version passed matches Util.VERSION_CODE so the version check passes;
		// salonConVersionDistintaAbreElDialogoDeVersion uses VERSION_CODE + 1 to make it fail.
		srv = Servidor.paraTests(app.getString(R.string.host_ip), Util.VERSION_CODE);
	}

	// ---- ayudas ----

	// Arranca la app por V_Splash (invitado o, con sesion guardada, su aut) y abre el V_Home que lanza.
	private V_Home home() throws InterruptedException {
		// setup() runs the splash through its lifecycle; the wait then lasts until it finishes,
		// whether by the guest path or after its auth reply.
		V_Splash sp = Robolectric.buildActivity(V_Splash.class).setup().get();
		espera(sp::isFinishing);
		// Building V_Home from the splash's own intent passes along whatever extras the splash
		// set; siguiente also asserts that the intent targets V_Home.
		return Robolectric.buildActivity(V_Home.class, siguiente(sp, V_Home.class)).setup().get();
	}

	// Cuenta "ana" y las prefs de quien ya inicio sesion con ella.
	private Club.Cuenta anaLogada() {
		Club.Cuenta c = srv.club().alta("ana", "ana@correo.es", "clave1");
		// These prefs make the splash see a stored session: logged = 1 plus the nick and api key
		// that the server gave this account.
		pref.edit().putInt("logged", 1).putString("nombre", c.nick).putString("api_key", c.apiKey).commit();
		return c;
	}

	private static void evento(View v, int accion) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; point (1, 1) lies inside the view, so a view that
		// checks bounds still takes the event.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, accion, 1, 1, 0));
	}

	// Pulsar y soltar (vistas que actuan en ACTION_UP).
	private static void toca(View v) {
		evento(v, MotionEvent.ACTION_DOWN);
		evento(v, MotionEvent.ACTION_UP);
	}

	private static void espera(BooleanSupplier cond) throws InterruptedException {
		// At most 500 rounds of 20 ms real sleep plus 20 ms of looper time, about 10 s: the sleep
		// gives other threads time to finish a request, and idling runs the callbacks posted back
		// to the main thread.
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Fails the test if the condition is still false after the last round.
		assertTrue("no llego la respuesta", cond.getAsBoolean());
	}

	// Espera a que la peticion que abrio el dialogo de carga tenga respuesta.
	private static void esperaCarga() throws InterruptedException {
		// The dialog is captured before waiting; reading the latest dialog inside the lambda could
		// pick up a dialog opened later.
		Dialog carga = ShadowDialog.getLatestDialog();
		espera(() -> !carga.isShowing());
	}

	private static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	private static void escribe(Dialog d, int id, String texto) {
		((EditText) d.findViewById(id)).setText(texto);
	}

	private static String toast() {
		// Returns null when no toast has been shown; otherwise the text is read from the toast
		// view through the app's R.id.text.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private String s(int id) {
		return app.getString(id);
	}

	// Abre el dialogo del club desde el perfil de un invitado.
	private Dialog club(V_Home h) {
		// vtoca0 reacts to ACTION_DOWN alone, unlike the buttons that toca presses and releases.
		evento(h.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		toca(h.findViewById(R.id.biniciar));
		return dialogo();
	}

	private Dialog login(V_Home h, String nickMail, String pass) throws InterruptedException {
		// The login button in the club dialog opens a second dialog, which then becomes the latest
		// one.
		toca(club(h).findViewById(R.id.blogin));
		Dialog d = dialogo();
		escribe(d, R.id.nombremail, nickMail);
		escribe(d, R.id.pass, pass);
		toca(d.findViewById(R.id.bentrar));
		esperaCarga();
		return d;
	}

	private Dialog registro(V_Home h, String nick, String mail, String pass) throws InterruptedException {
		toca(club(h).findViewById(R.id.bregister));
		Dialog d = dialogo();
		escribe(d, R.id.nombre, nick);
		escribe(d, R.id.mail, mail);
		// The repeat field gets the same mail, so the form passes its mail confirmation.
		escribe(d, R.id.repeat_mail, mail);
		escribe(d, R.id.pass, pass);
		toca(d.findViewById(R.id.bentrar));
		esperaCarga();
		return d;
	}

	/**
	 * No wait inside: a mismatched repeat is refused with a toast and no request, so callers wait
	 * only when a request is sent.
	 */
	private Dialog cambiaPass(V_Home h, String vieja, String nueva, String repite) {
		evento(h.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		toca(h.findViewById(R.id.bpass));
		Dialog d = dialogo();
		escribe(d, R.id.ori_pass, vieja);
		escribe(d, R.id.new_pass, nueva);
		escribe(d, R.id.repeat_new_pass, repite);
		toca(d.findViewById(R.id.bcambiar));
		return d;
	}

	private Dialog recupera(V_Home h, String mail) throws InterruptedException {
		toca(club(h).findViewById(R.id.blogin));
		// tolvido also acts on press and replaces the login dialog with the recovery one.
		evento(dialogo().findViewById(R.id.tolvido), MotionEvent.ACTION_DOWN);
		Dialog d = dialogo();
		escribe(d, R.id.mail, mail);
		toca(d.findViewById(R.id.brecuperar));
		esperaCarga();
		return d;
	}

	// Perfil -> cuadro del avatar -> elige el avatar n -> cerrar.
	private Dialog avatar(V_Home h, int n) throws InterruptedException {
		evento(h.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		evento(h.findViewById(R.id.vcuadro), MotionEvent.ACTION_DOWN);
		Dialog d = dialogo();
		((GridView) d.findViewById(R.id.grid)).performItemClick(null, n, n);
		toca(d.findViewById(R.id.bcerrar));
		// Closing sends the avatar change, so the wait covers that request.
		esperaCarga();
		return d;
	}

	private String tinfo(Dialog d) {
		return ((TextView) d.findViewById(R.id.tinfo)).getText().toString();
	}

	// Un jugador mas en un salon o en una privada, como lo pone V_Home.
	private JSONObject entra(String ruta, String service, String clave, String valor) {
		// Builds the same form V_Home sends, with service, the guest nick inv#1 and one extra key,
		// and hands it to the server without going through the UI.
		Map<String, String> d = new HashMap<String, String>();
		d.put("service", service);
		d.put("nombre", "inv#1");
		d.put(clave, valor);
		return srv.responde(ruta, d);
	}

	private static Intent siguiente(Activity a, Class<?> clase) {
		// getNextStartedActivity removes the intent it returns, so a later call gives the next one
		// or null, as the assertNull checks rely on.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(clase.getName(), i.getComponent().getClassName());
		return i;
	}

	// ---- V_Splash ----

	@Test
	public void splashEntraConElUsuarioGuardado() throws Exception {
		Club.Cuenta c = anaLogada();
		// Set after sign-up so the splash's auth reply carries 42 monthly points and avatar 7 into
		// points_month and ima.
		c.puntosMes = 42;
		c.avatar = 7;
		V_Home h = home();
		assertEquals(1, pref.getInt("logged", 0));
		assertEquals(42, pref.getLong("points_month", 0));
		assertEquals(7, pref.getInt("ima", 0));
		assertEquals("ana", ((TextView) h.findViewById(R.id.tnombre)).getText().toString());
	}

	@Test
	public void splashVuelveAInvitadoSiAutFalla() throws Exception {
		anaLogada();
		// The server doesn't know this key, so auth fails and the app falls back to a guest whose
		// name begins with inv#.
		pref.edit().putString("api_key", "caducada").commit();
		V_Home h = home();
		assertEquals(0, pref.getInt("logged", 1));
		assertTrue(pref.getString("nombre", "").startsWith("inv#"));
		assertEquals(View.VISIBLE, h.findViewById(R.id.biniciar).getVisibility());
	}

	@Test
	public void splashSinConfirmacionDelServidorConservaLaSesion() throws Exception {
		anaLogada();
		// With no active network the splash has no server reply, and the stored session must
		// survive.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		V_Home h = home();
		assertEquals(1, pref.getInt("logged", 0));
		assertEquals("ana", ((TextView) h.findViewById(R.id.tnombre)).getText().toString());
		// Only create() is run; respuestaAut is then fed a non-JSON body directly, and it must
		// still go on to V_Home and keep the nick.
		V_Splash sp = Robolectric.buildActivity(V_Splash.class).create().get();
		sp.respuestaAut("<html>502 Bad Gateway</html>", false);	// no es la respuesta JSON del servidor
		siguiente(sp, V_Home.class);
		assertEquals("ana", pref.getString("nombre", ""));
	}

	// ---- cuenta ----

	@Test
	public void registroMuestraValidarMail() throws Exception {
		V_Home h = home();
		registro(h, "pepe", "pepe@correo.es", "clave1");
		assertEquals(s(R.string.m_usuario_registrado), toast());
		assertEquals(s(R.string.m_validar), tinfo(dialogo()));
		assertTrue(dialogo().isShowing());
		assertNotNull(srv.club().porMail("pepe@correo.es"));
		// Registration alone doesn't log in; the dialog stays open showing the mail validation
		// message.
		assertEquals(0, pref.getInt("logged", 0));
	}

	@Test
	public void loginConNickOConMail() throws Exception {
		Club.Cuenta c = srv.club().alta("ana", "ana@correo.es", "clave1");
		c.puntosTotal = 300;
		V_Home h = home();
		Dialog d = login(h, "ana", "clave1");
		assertFalse(d.isShowing());
		assertEquals(1, pref.getInt("logged", 0));
		assertEquals(300, pref.getLong("points_total", 0));
		assertEquals("ana", ((TextView) h.findViewById(R.id.tnombre)).getText().toString());
		assertEquals(View.VISIBLE, h.findViewById(R.id.bcerrar).getVisibility());

		// Closing the session sets logged back to 0; logging in again by mail must still store the
		// nick, not the mail.
		toca(h.findViewById(R.id.bcerrar));
		assertEquals(0, pref.getInt("logged", 1));
		login(h, "ana@correo.es", "clave1");
		assertEquals("ana", pref.getString("nombre", ""));
		assertEquals(1, pref.getInt("logged", 0));
	}

	@Test
	public void recuperarPass() throws Exception {
		Club.Cuenta c = srv.club().alta("ana", "ana@correo.es", "clave1");
		Dialog d = recupera(home(), "ana@correo.es");
		assertEquals(s(R.string.m_pass_cambiada), toast());
		assertFalse(d.isShowing());
		// Recovery replaces the stored password, so it no longer equals clave1.
		assertFalse("clave1".equals(c.pass));
	}

	@Test
	public void cambiarPass() throws Exception {
		Club.Cuenta c = anaLogada();
		V_Home h = home();
		// nueva1 against nueva2 fails the repeat check, leaving the server's password unchanged.
		cambiaPass(h, "clave1", "nueva1", "nueva2");
		assertEquals(s(R.string.m_error_mismatch_pass), toast());
		assertEquals("clave1", c.pass);

		Dialog d = cambiaPass(h, "clave1", "nueva1", "nueva1");
		esperaCarga();
		assertEquals(s(R.string.m_pass_cambiada), toast());
		assertFalse(d.isShowing());
		assertEquals("nueva1", c.pass);
	}

	@Test
	public void cambiarAvatarLogado() throws Exception {
		Club.Cuenta c = anaLogada();
		Dialog d = avatar(home(), 5);
		assertEquals(5, c.avatar);
		assertEquals(5, pref.getInt("ima", 0));
		assertFalse(d.isShowing());
	}

	@Test
	public void googleSignInYCerrarSesion() throws Exception {
		V_Home h = home();
		// The sign-in button starts an activity for result; the test then answers it with
		// RESULT_OK and a Google id, given name and email.
		club(h).findViewById(R.id.sign_in_button).performClick();
		Intent pedida = shadowOf(h).getNextStartedActivityForResult().intent;
		Intent data = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-77")
				.putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, "Lola").putExtra(GoogleSignIn.EXTRA_EMAIL, "lola@gmail.com");
		shadowOf(h).receiveResult(pedida, Activity.RESULT_OK, data);
		esperaCarga();
		// The account is looked up by mail because the nick it got is read from the server, not
		// chosen by the test.
		Club.Cuenta c = srv.club().porMail("lola@gmail.com");
		assertEquals("g-77", c.googleId);
		assertEquals(c.nick, pref.getString("nombre", ""));
		assertTrue(pref.getBoolean("gsign", false));
		assertEquals(1, pref.getInt("logged", 0));
		// Password change is disabled for an account that signed in with Google.
		assertFalse(h.findViewById(R.id.bpass).isEnabled());

		toca(h.findViewById(R.id.bcerrar));
		assertEquals(0, pref.getInt("logged", 1));
		assertFalse(pref.getBoolean("gsign", true));
		// Logging out also clears the Google sign-in, so no last signed-in account remains.
		assertNull(GoogleSignIn.getLastSignedInAccount(h));
		assertEquals(View.VISIBLE, h.findViewById(R.id.biniciar).getVisibility());
	}

	// ---- ranking ----

	@Test
	public void rankingMensualEHistorico() throws Exception {
		// Monthly points put luis first (9 against 5), while total points put ana first (1200
		// against 800), so the two lists disagree on the leader.
		srv.club().alta("ana", "ana@correo.es", "x").puntosMes = 5;
		srv.club().alta("luis", "luis@correo.es", "x").puntosMes = 9;
		srv.club().porNick("ana").puntosTotal = 1200;
		srv.club().porNick("luis").puntosTotal = 800;
		V_Home h = home();
		// vtoca1 opens the ranking on press and loads the monthly list.
		evento(h.findViewById(R.id.vtoca1), MotionEvent.ACTION_DOWN);
		esperaCarga();
		ListView lista = h.findViewById(R.id.lista);
		assertEquals("luis", ((UserRecord) lista.getAdapter().getItem(0)).nick);

		toca(h.findViewById(R.id.bhist));
		esperaCarga();
		ListAdapter a = lista.getAdapter();
		assertEquals(2, a.getCount());
		UserRecord primero = (UserRecord) a.getItem(0);
		assertEquals("ana", primero.nick);
		assertEquals("1", primero.posicion);
		// Points come back as a grouped string in the default locale, for example "1,200" for 1200
		// in an English locale.
		assertEquals(String.format("%,d", 1200), primero.puntos);
	}

	// ---- salas ----

	@Test
	public void salonConVersionDistintaAbreElDialogoDeVersion() throws Exception {
		// This server reports version VERSION_CODE + 1, so pressing the salon shows the version
		// dialog and no activity starts.
		srv = Servidor.paraTests(app.getString(R.string.host_ip), Util.VERSION_CODE + 1);
		V_Home h = home();
		evento(h.findViewById(R.id.bsalon), MotionEvent.ACTION_DOWN);
		esperaCarga();
		assertEquals(s(R.string.m_version), tinfo(dialogo()));
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void salonEntraEnElMasLleno() throws Exception {
		// Two guests in salon 1 and one in salon 3 make salon 1 the fullest, so the app should
		// choose it.
		entra(Servidor.SRV_PATH, "con_id_salon", "id_salon", "1");
		entra(Servidor.SRV_PATH, "con_id_salon", "id_salon", "1");
		entra(Servidor.SRV_PATH, "con_id_salon", "id_salon", "3");
		V_Home h = home();
		evento(h.findViewById(R.id.bsalon), MotionEvent.ACTION_DOWN);
		// Two requests run one after another, each under its own loading dialog: the version
		// check, then the entry into the salon.
		esperaCarga();
		esperaCarga();
		siguiente(h, V_Salon.class);
		assertEquals(1, pref.getInt("id_salon", 0));
		assertEquals(srv.juego().salon(1).nombre, pref.getString("nombre_salon", ""));
		// The uuid kept in prefs is the key under which the salon lists this client.
		assertTrue(srv.juego().salon(1).conectados.containsKey(pref.getString("uuid", "")));
		assertFalse(pref.getBoolean("esPrivada", true));
	}

	// Menu de partida privada -> bcrear o bunir (tras la comprobacion de version).
	private void privada(V_Home h, int boton) throws InterruptedException {
		// bprivada acts on press and opens the private-game menu holding bcrear and bunir.
		evento(h.findViewById(R.id.bprivada), MotionEvent.ACTION_DOWN);
		toca(dialogo().findViewById(boton));
		esperaCarga();
	}

	@Test
	public void crearPartidaPrivada() throws Exception {
		V_Home h = home();
		privada(h, R.id.bcrear);
		esperaCarga();
		siguiente(h, V_Salon.class);
		// The PIN saved in prefs is what names the created room on the server.
		Sala s = srv.juego().privada(pref.getString("pin", ""));
		assertNotNull(s);
		assertTrue(s.conectados.containsKey(pref.getString("uuid", "")));
		assertTrue(pref.getBoolean("esPrivada", false));
	}

	// Une por PIN: un PIN existente entra; uno desconocido da "Partida no encontrada"; vacio no pide nada.
	@Test
	public void unirsePorPin() throws Exception {
		// Another guest creates the room straight on the server; its PIN comes from the JSON
		// reply.
		String pin = entra(Servidor.SRV_PATH + "/privada", "crear_privada", "uuid", "").get("pin").toString();
		V_Home h = home();
		privada(h, R.id.bunir);
		Dialog d = dialogo();
		escribe(d, R.id.mensaje, pin);
		toca(d.findViewById(R.id.baceptar));
		esperaCarga();
		siguiente(h, V_Salon.class);
		assertEquals(pin, pref.getString("pin", ""));
		// The creator plus this client makes two players in the room.
		assertEquals(2, srv.juego().privada(pin).conectados.size());

		// Whichever of 1000 and 1001 is not the created PIN; only one private room exists, so it
		// can't be found.
		String otro = pin.equals("1000") ? "1001" : "1000";
		privada(h, R.id.bunir);
		d = dialogo();
		escribe(d, R.id.mensaje, otro);
		toca(d.findViewById(R.id.baceptar));
		esperaCarga();
		assertEquals("Partida no encontrada", toast());
		assertNull(shadowOf(h).getNextStartedActivity());

		// With an empty PIN the dialog just closes: no loading dialog opens, so the latest dialog
		// is still the same one.
		privada(h, R.id.bunir);
		d = dialogo();
		toca(d.findViewById(R.id.baceptar));
		assertFalse(d.isShowing());
		assertSame(d, dialogo());
	}

	// ---- errores que distinguen los callbacks ----

	@Test
	public void erroresDeCuenta() throws Exception {
		srv.club().alta("ana", "ana@correo.es", "clave1");
		V_Home h = home();
		login(h, "ana", "mala");
		assertEquals(s(R.string.m_error_wrong_pass), toast());
		login(h, "nadie", "clave1");
		assertEquals(s(R.string.m_error_emailnick_inexistentes), toast());
		assertEquals(0, pref.getInt("logged", 0));

		registro(h, "ana", "otra@correo.es", "clave1");
		assertEquals(s(R.string.m_error_emailnick_en_uso), toast());
		// The nick a# is refused with the invalid-nick message, not the nick-in-use one.
		registro(h, "a#", "otra@correo.es", "clave1");
		assertEquals(s(R.string.m_error_nick_invalido), toast());

		recupera(h, "nadie@correo.es");
		assertEquals(s(R.string.m_error_emailnick_inexistentes), toast());
	}

	@Test
	public void erroresDeSesion() throws Exception {
		Club.Cuenta c = anaLogada();
		V_Home h = home();
		cambiaPass(h, "mala", "nueva1", "nueva1");
		esperaCarga();
		assertEquals(s(R.string.m_error_wrong_pass), toast());

		// The server's key for ana changes, so the avatar request made with the key in prefs gets
		// a session-expired answer, which logs the client out and leaves the avatar at 0.
		c.apiKey = "otra";
		avatar(h, 3);
		assertEquals(s(R.string.m_error_sesion_expirada), toast());
		assertEquals(0, pref.getInt("logged", 1));
		assertEquals(0, c.avatar);
	}

	@Test
	public void salonLleno() throws Exception {
		// Salon 2 gets Juego.MAX_SALON players, making it the fullest; entry is then refused with
		// the full-salon toast and no activity starts.
		for (int i = 0; i < Juego.MAX_SALON; i++) entra(Servidor.SRV_PATH, "con_id_salon", "id_salon", "2");
		V_Home h = home();
		evento(h.findViewById(R.id.bsalon), MotionEvent.ACTION_DOWN);
		esperaCarga();
		esperaCarga();
		assertEquals(s(R.string.m_salon_lleno), toast());
		assertNull(shadowOf(h).getNextStartedActivity());
	}
}
