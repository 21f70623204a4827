/*
 * Exercises V_Salon and V_Mesa against the in-process test server created in arranca with the
 * host_ip string and the app's version code. Each test sets up game state directly through
 * srv.juego(): players, seats, bots, hands, deck and limits. It then writes the preferences V_Home
 * would leave, opens the screens, and waits with hasta, which advances the main looper and also
 * sleeps real time so server replies can come back. Assertions compare the views with the server's
 * tables and with the saved preferences. The error tests break the session, the salon id, the
 * salon data or the network, and check which toast each screen shows as it finishes. Every
 * activity opened through abre is recorded in pantallas so cierra can tear the screens down
 * partway through a test.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.Host.toca;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.simple.JSONObject;

import server.Jugador;
import server.Mesa;
import server.Servidor;
import txl.Chinchon.R;
import util.Util;

/** Salon (V_Salon) y mesa (V_Mesa) contra el servidor de pruebas, como los une la app. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

	/**
	 * Set in arranca before each test; tests read and change its game state directly.
	 */
	Servidor srv;
	SharedPreferences pref;
	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void arranca() throws Exception {
		Host.sonidos();
		srv = Servidor.paraTests(app.getString(R.string.host_ip), Util.VERSION_CODE);
		// The same preference file the activities read, so values written here stand in for what
		// V_Home saves.
		pref = app.getSharedPreferences(app.getString(R.string.pref_name), Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------- ayudas

	/** Deja correr la app (reloj del looper y peticiones de verdad) hasta que se cumpla cond. */
	void hasta(BooleanSupplier cond) throws InterruptedException {
		// The deadline is 20 s of wall-clock time, not looper time. The condition is checked
		// first, so one that is already true returns without idling. Each round advances the
		// looper 100 ms and sleeps 5 ms so reply threads can deliver. Past the deadline the
		// assertion fails with "no llega".
		long fin = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			assertTrue("no llega", System.currentTimeMillis() < fin);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(5);
		}
	}

	/**
	 * The event goes to the activity's onTouchEvent at these coordinates, not to a view, so the
	 * activity's own hit testing decides what was touched.
	 */
	static void pulsa(Activity a, int accion, float x, float y) {
		a.onTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
	}

	static void pulsa(Activity a, View v) {
		// Touches 5 px inside the view's top-left corner. getLeft and getTop are relative to the
		// view's parent.
		pulsa(a, MotionEvent.ACTION_DOWN, v.getLeft() + 5, v.getTop() + 5);
		pulsa(a, MotionEvent.ACTION_UP, v.getLeft() + 5, v.getTop() + 5);
	}

	/**
	 * Returns the latest dialog shown anywhere in the process, which may be an already dismissed
	 * one, or null if none was shown.
	 */
	static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	/** Un jugador llega al salon 1 (o a una privada nueva) como lo pone V_Home con con_id_salon (o crear_privada). */
	Jugador llega(String nombre, int logged, boolean privada) {
		// Sends the same fields V_Home sends, through srv.responde instead of HTTP. The path gains
		// "/privada" for a private room, and the reply's uuid looks up the server-side Jugador.
		Map<String, String> d = new HashMap<String, String>();
		d.put("service", privada ? "crear_privada" : "con_id_salon");
		d.put("nombre", nombre);
		d.put("ima", "3");
		d.put("puntos", "0");
		d.put("id_salon", "1");
		d.put("logged", "" + logged);
		return srv.juego().jugador(srv.responde("/chinchon" + (privada ? "/privada" : ""), d).get("uuid").toString());
	}

	/** ... y es el de la app: las prefs que V_Home deja tras la respuesta para abrir V_Salon. */
	Jugador entra(String nombre, int logged, boolean privada) {
		Jugador j = llega(nombre, logged, privada);
		// commit writes synchronously, so the screen opened next reads these values. The pin is
		// empty unless the room is private.
		pref.edit().putString("nombre", nombre).putInt("ima", 3).putInt("logged", logged).putString("uuid", j.uuid)
				.putInt("id_salon", 1).putString("nombre_salon", "Madrid").putBoolean("esPrivada", privada)
				.putString("pin", privada ? j.sala.pin : "").commit();
		return j;
	}

	/** La actividad que abre a (espera a que la abra). */
	Intent siguiente(Activity a, Class<?> c) throws InterruptedException {
		// The one-element array lets the lambda keep the intent it fetched; fetching consumes it,
		// so the check runs on the same intent.
		Intent[] i = new Intent[1];
		hasta(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(c.getName(), i[0].getComponent().getClassName());
		return i[0];
	}

	/**
	 * Controllers of every activity opened by abre, in opening order.
	 */
	final List<ActivityController<? extends Activity>> pantallas = new ArrayList<ActivityController<? extends Activity>>();

	<T extends Activity> T abre(Class<T> c, Intent i) {
		// setup runs create, start and resume and makes the window visible before the controller
		// is recorded.
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		pantallas.add(a);
		return a.get();
	}

	V_Salon salon() {
		return abre(V_Salon.class, null);
	}

	/** Cierra las pantallas abiertas (sus ventanas harian lentos los tests siguientes). */
	void cierra() {
		// Each screen is paused, stopped and destroyed, and the list is then cleared, so a second
		// call does nothing.
		for (ActivityController<? extends Activity> a : pantallas) a.pause().stop().destroy();
		pantallas.clear();
	}

	Mesa mesa(int id) {
		// Goes through the extension's wrapper for salon 1 and looks the table up in mesas by id.
		return srv.juego().extension.salon(srv.juego().salon(1)).mesas.get(id);
	}

	/** El jugador se sienta en la mesa 3 (2 plazas) con un bot y prepara la partida: el salon abre V_Mesa, que la carga. */
	V_Mesa enMesa(int logged, Consumer<Mesa> prepara) throws Exception {
		// Ana sits at the current time in seconds, a bot is added, and prepara may then change the
		// table before V_Salon opens. The salon starts V_Mesa, which is built from that intent.
		// The wait for a deck count shows the table state has loaded.
		Jugador j = entra("Ana", logged, false);
		mesa(3).sienta(j, System.currentTimeMillis() / 1000);
		mesa(3).ponBots(1, System.currentTimeMillis() / 1000);
		prepara.accept(mesa(3));
		V_Mesa m = abre(V_Mesa.class, siguiente(salon(), V_Mesa.class));
		hasta(() -> texto(m, R.id.tnum_mazo).length() > 0);
		return m;
	}

	/** Mi mano de 7 cartas y, encima del mazo, la que robare. */
	static Consumer<Mesa> mano(String... c) {
		// Example: mano("1o", …, "12b") gives seat 0 the first seven cards and puts "12b" at index
		// 0 of mazo. The next draw then takes it, and it appears as mano7.
		return x -> {
			x.asientos[0].mano = new ArrayList<String>(Arrays.asList(c).subList(0, 7));
			x.mazo.add(0, c[7]);
		};
	}

	/** Roba del mazo, arrastra la carta robada (la octava) al descarte y pulsa Cortar o Seguir. */
	void juega(V_Mesa m, int boton) throws Exception {
		// The deck is tapped through the activity's touch handler; the discard prompt shows that
		// the draw went through.
		pulsa(m, v(m, R.id.mazoJ));
		hasta(() -> texto(m, R.id.taccion).equals(m.getString(R.string.m_eliges_tira)));
		View carta = v(m, "mano7"), pila = v(m, R.id.cartaJ);
		// The drag goes down on the eighth card, moves 80 px up, then moves to the discard pile
		// and lifts there.
		pulsa(m, MotionEvent.ACTION_DOWN, carta.getLeft() + 5, carta.getTop() + 5);
		pulsa(m, MotionEvent.ACTION_MOVE, carta.getLeft() + 5, carta.getTop() - 80);
		pulsa(m, MotionEvent.ACTION_MOVE, pila.getLeft() + 5, pila.getTop() + 5);
		pulsa(m, MotionEvent.ACTION_UP, pila.getLeft() + 5, pila.getTop() + 5);
		// The chosen button, Cortar or Seguir, only appears after the discard, and toca then sends
		// both DOWN and UP.
		hasta(() -> v(m, boton).getVisibility() == View.VISIBLE);
		toca(v(m, boton));
	}

	static String texto(Activity a, int id) {
		return texto(a.getWindow().getDecorView(), id);
	}

	/**
	 * Resolves numbered views such as "mano0" or "atras10" by name. An unknown name gives id 0,
	 * and findViewById returns null.
	 */
	static View v(Activity a, String nombre) {
		return a.findViewById(a.getResources().getIdentifier(nombre, "id", a.getPackageName()));
	}

	static View v(Activity a, int id) {
		return a.findViewById(id);
	}

	// ---------------------------------------------------------------- salon

	@Test
	public void entraDesdeHomeYVeMesasChatYConectados() throws Exception {
		// Luis joins and posts a chat line straight on the server, so when the guest arrives the
		// salon shows one message and two connected players.
		Jugador luis = llega("Luis", 1, false);
		srv.juego().extension.atiende("mens_salon", Map.of("uuid", luis.uuid, "id_salon", "1", "mensaje", "hola a todos"), false, new JSONObject());
		// Only the guest name is set; the home screen's salon button sends the real request.
		pref.edit().putString("nombre", "inv#12345").commit();
		V_Home h = abre(V_Home.class, null);
		toca(v(h, R.id.bsalon), MotionEvent.ACTION_DOWN);
		V_Salon s = abre(V_Salon.class, siguiente(h, V_Salon.class));
		ListView mesas = (ListView) v(s, R.id.listaMesas);
		// Salon 1 holds four tables; the wait ends once the list shows all of them.
		hasta(() -> mesas.getAdapter().getCount() == 4);
		assertEquals(1, ((ListView) v(s, R.id.listaChat)).getAdapter().getCount());
		assertEquals(2, ((ListView) v(s, R.id.listaCon)).getAdapter().getCount());
		assertEquals("Salón Madrid - 2 online", texto(v(s, android.R.id.content), R.id.tinfo));
		// A guest sees no points line and cannot send chat.
		assertEquals(View.GONE, v(s, R.id.tpunt).getVisibility());
		assertFalse(v(s, R.id.benviar).isEnabled());
	}

	@Test
	public void seSientaEnMesaLibre() throws Exception {
		Jugador j = entra("Ana", 1, false);
		V_Salon s = salon();
		ListView mesas = (ListView) v(s, R.id.listaMesas);
		hasta(() -> mesas.getAdapter().getCount() == 4);
		// Position 3 opens the dialog for table 3. When the player is not seated, its button reads
		// "Sentarse".
		mesas.performItemClick(null, 3, 3);
		Dialog d = dialogo();
		assertEquals("Sentarse", ((TextView) d.findViewById(R.id.bsalir)).getText());
		toca(d.findViewById(R.id.bsalir));
		// Once seated, Ana is in seat 0 and admin, the game has not started, and num_jugs reads 2
		// for this two-seat table.
		hasta(() -> mesa(3).asientoDe(j.uuid) == 0);
		hasta(() -> pref.getInt("num_jugs", 0) == 2);
		assertEquals(0, mesa(3).admin);
		assertFalse(mesa(3).enJuego);
	}

	@Test
	public void adminPoneLimiteYBotsYEmpiezaLaPartida() throws Exception {
		entra("Ana", 1, false);
		V_Salon s = salon();
		ListView mesas = (ListView) v(s, R.id.listaMesas);
		hasta(() -> mesas.getAdapter().getCount() == 4);
		mesas.performItemClick(null, 3, 3);
		toca(dialogo().findViewById(R.id.bsalir));
		hasta(() -> pref.getInt("num_jugs", 0) == 2);
		// Clicking the same table again now offers the admin options.
		mesas.performItemClick(null, 3, 3);
		toca(dialogo().findViewById(R.id.bcambiarlimite));
		// The limit starts at 100 and one plus makes it 150.
		assertEquals("100 puntos", texto(dialogo().getWindow().getDecorView(), R.id.info0));
		toca(dialogo().findViewById(R.id.tmas0));
		toca(dialogo().findViewById(R.id.baceptar));
		hasta(() -> mesa(3).limite == 150);
		mesas.performItemClick(null, 3, 3);
		// One added bot fills the second seat. The game starts, the salon opens V_Mesa, and
		// id_mesa 3 is saved.
		toca(dialogo().findViewById(R.id.bcambiarbots));
		toca(dialogo().findViewById(R.id.tmas0));
		toca(dialogo().findViewById(R.id.baceptar));
		siguiente(s, V_Mesa.class);
		assertEquals("bot", mesa(3).asientos[1].nombre);
		assertTrue(mesa(3).enJuego);
		assertEquals(3, pref.getInt("id_mesa", -1));
	}

	@Test
	public void dejaLaMesa() throws Exception {
		Jugador j = entra("Ana", 1, false);
		// Ana is seated at table 2 on the server before the salon opens.
		mesa(2).sienta(j, 0);
		V_Salon s = salon();
		ListView mesas = (ListView) v(s, R.id.listaMesas);
		hasta(() -> mesas.getAdapter().getCount() == 4);
		mesas.performItemClick(null, 2, 2);
		toca(dialogo().findViewById(R.id.bsalir));
		// Leaving empties the table and closes the dialog; opening it again offers to sit.
		hasta(() -> mesa(2).ocupados() == 0);
		hasta(() -> !dialogo().isShowing());
		mesas.performItemClick(null, 2, 2);
		assertEquals("Sentarse", ((TextView) dialogo().findViewById(R.id.bsalir)).getText());
	}

	@Test
	public void mensajeDelSalon() throws Exception {
		entra("Ana", 1, false);
		V_Salon s = salon();
		EditText mensaje = (EditText) v(s, R.id.mensaje);
		ListView chat = (ListView) v(s, R.id.listaChat);
		hasta(() -> chat.getAdapter() != null);
		// A one-letter message is refused on the device with a toast. "buenas" appears once in the
		// list and once in the server's salon chat.
		mensaje.setText("a");
		toca(v(s, R.id.benviar));
		assertEquals(app.getString(R.string.m_mensaje_invalido), toast());
		mensaje.setText("buenas");
		toca(v(s, R.id.benviar));
		hasta(() -> chat.getAdapter().getCount() == 1);
		assertEquals("buenas", texto(chat.getAdapter().getView(0, null, chat), R.id.tmensaje));
		assertEquals(1, srv.juego().extension.salon(srv.juego().salon(1)).chat.size());
	}

	@Test
	public void invitaALaPartidaPrivadaConSuPin() throws Exception {
		// In a private room tinfo shows the room's PIN. The invite button sends a chooser whose
		// text ends with that PIN.
		Jugador j = entra("Ana", 1, true);
		V_Salon s = salon();
		TextView tinfo = (TextView) v(s, R.id.tinfo);
		hasta(() -> tinfo.getText().toString().startsWith("Partida privada"));
		assertEquals("Partida privada - PIN: " + j.sala.pin, tinfo.getText().toString());
		assertEquals(View.VISIBLE, v(s, R.id.binvitar).getVisibility());
		toca(v(s, R.id.binvitar));
		Intent chooser = shadowOf(s).getNextStartedActivity();
		Intent envia = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envia.getAction());
		assertTrue(envia.getStringExtra(Intent.EXTRA_TEXT).endsWith(j.sala.pin));
	}

	@Test
	public void saleDelSalon() throws Exception {
		Jugador j = entra("Ana", 1, false);
		V_Salon s = salon();
		hasta(() -> ((ListView) v(s, R.id.listaCon)).getAdapter() != null);
		// The back key with a null event opens the exit dialog titled with the salon name.
		// Confirming finishes the screen, and the server no longer knows the player.
		s.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		assertEquals("Salón Madrid", texto(dialogo().getWindow().getDecorView(), R.id.ttitulo));
		toca(dialogo().findViewById(R.id.bsalir));
		hasta(s::isFinishing);
		assertNull(srv.juego().jugador(j.uuid));
	}

	// ---------------------------------------------------------------- mesa

	@Test
	public void mesaMuestraManoRivalMazoYTurno() throws Exception {
		// Seen by the guest at table 3 against one bot: seven own cards with the eighth slot
		// hidden, seven backs in row 0, and row 1 empty. Only one rival button shows, and there
		// are 25 cards in the deck and 1 on the discard pile. Ana is to play with a timer under 40
		// s and is asked to draw, and chat is disabled because she is a guest.
		V_Mesa m = enMesa(0, x -> {});
		for (int k = 0; k < 8; k++) assertEquals(k < 7 ? View.VISIBLE : View.INVISIBLE, v(m, "mano" + k).getVisibility());
		int atras = 0;
		for (int k = 0; k < 8; k++) atras += v(m, "atras0" + k).getVisibility() == View.VISIBLE ? 1 : 0;
		assertEquals(7, atras);
		assertEquals(View.INVISIBLE, v(m, "atras10").getVisibility());
		assertEquals(View.VISIBLE, v(m, R.id.bjug1).getVisibility());
		assertEquals(View.GONE, v(m, R.id.bjug2).getVisibility());
		assertEquals("25", texto(m, R.id.tnum_mazo));
		assertEquals("1", texto(m, R.id.tnum_desc));
		assertEquals(View.VISIBLE, v(m, R.id.cartaJ).getVisibility());
		assertEquals(m.getString(R.string.l_habla), texto(m, R.id.tinfohabla));
		assertEquals("Ana", texto(m, R.id.tnombrehabla));
		assertTrue(texto(m, R.id.ttiempohabla).matches("00:[0-3][0-9]"));
		assertEquals(m.getString(R.string.m_eliges_roba), texto(m, R.id.taccion));
		assertFalse(v(m, R.id.bchat).isEnabled());
	}

	@Test
	public void robaTiraSigueJuegaElBotYRobaDelDescarte() throws Exception {
		// Ana draws "12b" and plays on, which puts it on top of the discard pile and brings her
		// hand back to 7. The bot's discard brings the pile to 3. Tapping cartaJ takes that card
		// into her hand and leaves 2 on the pile.
		V_Mesa m = enMesa(0, mano("1o", "2o", "3o", "4o", "5c", "5e", "5b", "12b"));
		juega(m, R.id.baccionSeguir);
		hasta(() -> texto(m, R.id.tnombrehabla).equals("bot"));
		assertEquals("12b", mesa(3).descarte.get(mesa(3).descarte.size() - 1));
		assertEquals(7, mesa(3).asientos[0].mano.size());
		hasta(() -> texto(m, R.id.tnombrehabla).equals("Ana"));
		String tirada = mesa(3).descarte.get(mesa(3).descarte.size() - 1);
		assertEquals(3, mesa(3).descarte.size());
		pulsa(m, v(m, R.id.cartaJ));
		hasta(() -> texto(m, R.id.taccion).equals(m.getString(R.string.m_eliges_tira)));
		assertTrue(mesa(3).asientos[0].mano.contains(tirada));
		assertEquals(2, mesa(3).descarte.size());
	}

	@Test
	public void cortaEnsenaManosClasificacionYSigue() throws Exception {
		// A logged player who cuts sees the cut banner, the revealed hands and the ranking.
		// points_month moves from the 7 set here to 8. Answering yes deals a new round of 7 cards
		// with seat 1 to play.
		V_Mesa m = enMesa(1, mano("1o", "2o", "3o", "4o", "5c", "5e", "5b", "12b"));
		pref.edit().putLong("points_month", 7).commit();
		juega(m, R.id.baccionCortar);
		hasta(() -> v(m, R.id.tcorta).getVisibility() == View.VISIBLE);
		assertEquals(m.getString(R.string.l_corta) + "\nAna !", texto(m, R.id.tcorta));
		assertEquals(View.VISIBLE, v(m, "final00").getVisibility());
		assertEquals(-10, mesa(3).asientos[0].pjug);
		ListView jugs = (ListView) v(m, R.id.listaJugs);
		hasta(() -> jugs.getVisibility() == View.VISIBLE);
		assertEquals("Ana", texto(jugs.getAdapter().getView(0, null, jugs), R.id.tjug));
		assertEquals(m.getString(R.string.m_seguir_jugando), texto(m, R.id.tespera));
		assertEquals(8, pref.getLong("points_month", 0));	// gana la ronda quien menos puntos tiene
		toca(v(m, R.id.bsi));
		hasta(() -> jugs.getVisibility() == View.GONE);
		assertEquals(7, mesa(3).asientos[0].mano.size());
		assertEquals(1, mesa(3).habla);
	}

	@Test
	public void ganaLaPartidaOQuedaEliminado() throws Exception {
		// First, with a limit of 50 and the bot at 45, Ana cuts and wins the game; bno then leaves
		// and empties the table. Second, with Ana herself at 45, her cut ends with her eliminated:
		// she waits for players and has no continue button.
		V_Mesa m = enMesa(0, mano("1o", "2o", "3o", "4o", "5c", "5e", "5b", "12b").andThen(x -> {
			x.limite = 50;
			x.asientos[1].pjug = 45;
			x.asientos[1].mano = new ArrayList<String>(Arrays.asList("6c", "7b", "10e", "11o", "12c", "1e", "2b"));
		}));
		juega(m, R.id.baccionCortar);
		hasta(() -> dialogo() != null && texto(dialogo().getWindow().getDecorView(), R.id.tinfo).equals("Ana, " + m.getString(R.string.m_ganas_partida)));
		toca(v(m, R.id.bno));
		hasta(m::isFinishing);
		assertEquals(0, mesa(3).ocupados());
		cierra();
		V_Mesa e = enMesa(0, mano("1o", "2o", "3o", "4o", "5o", "6o", "7c", "12b").andThen(x -> {
			x.limite = 50;
			x.asientos[0].pjug = 45;
		}));
		juega(e, R.id.baccionCortar);
		hasta(() -> texto(dialogo().getWindow().getDecorView(), R.id.tinfo).equals("Ana, " + e.getString(R.string.m_estas_eliminado)));
		assertEquals(e.getString(R.string.m_esperando_jugadores), texto(e, R.id.tespera));
		assertEquals(View.INVISIBLE, v(e, R.id.bsi).getVisibility());
	}

	@Test
	public void finDeRondaSinCorte() throws Exception {
		// With habla at -1 the table goes straight to the round summary.
		V_Mesa m = enMesa(0, x -> x.habla = -1);	// nadie habla y nadie ha cortado
		ListView jugs = (ListView) v(m, R.id.listaJugs);
		hasta(() -> jugs.getVisibility() == View.VISIBLE);
	}

	@Test
	public void mesaCerradaTrasElCorteAntesDelResumen() throws Exception {
		V_Mesa m = enMesa(0, mano("1o", "2o", "3o", "4o", "5c", "5e", "5b", "12b"));
		juega(m, R.id.baccionCortar);
		hasta(() -> v(m, R.id.tcorta).getVisibility() == View.VISIBLE);
		// The screens are destroyed before the summary's delay runs out, and 7 s of looper time
		// later the summary list is still hidden.
		cierra();	// antes de los 5 s del resumen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.GONE, v(m, R.id.listaJugs).getVisibility());
	}

	@Test
	public void enMesaDeTresLasTraserasSonLasDeLosRivales() throws Exception {
		Jugador j = entra("Ana", 0, false);
		// With seat 0 marked as a bot, sienta puts Ana in seat 1, and two bots fill the three-seat
		// table.
		mesa(2).asientos[0].bot = true;	// Ana se sienta en el asiento 1
		mesa(2).sienta(j, System.currentTimeMillis() / 1000);
		mesa(2).ponBots(2, System.currentTimeMillis() / 1000);
		V_Mesa m = abre(V_Mesa.class, siguiente(salon(), V_Mesa.class));
		hasta(() -> texto(m, R.id.tnum_mazo).length() > 0);
		int[] atras = new int[3];	// por fila: 0 derecha (asiento 2), 1 arriba (nadie), 2 izquierda (asiento 0)
		for (int f = 0; f < 3; f++) for (int k = 0; k < 8; k++) atras[f] += v(m, "atras" + f + k).getVisibility() == View.VISIBLE ? 1 : 0;
		// At least 7 rather than exactly 7, since a rival can hold an eighth card.
		assertTrue(atras[0] >= 7 && atras[1] == 0 && atras[2] >= 7);
	}

	@Test
	public void chatDeLaMesaConSesion() throws Exception {
		// logged 1 enables the table chat. A one-letter message is refused with a toast, and
		// "suerte" appears once in the list and once in the table's server chat.
		V_Mesa m = enMesa(1, x -> x.habla = 1);
		assertTrue(v(m, R.id.bchat).isEnabled());
		toca(v(m, R.id.bchat));
		((EditText) dialogo().findViewById(R.id.mensaje)).setText("a");
		toca(dialogo().findViewById(R.id.baceptar));
		assertEquals(m.getString(R.string.m_mensaje_invalido), toast());
		toca(v(m, R.id.bchat));
		((EditText) dialogo().findViewById(R.id.mensaje)).setText("suerte");
		toca(dialogo().findViewById(R.id.baceptar));
		ListView chat = (ListView) v(m, R.id.listaChat);
		hasta(() -> chat.getAdapter().getCount() == 1);
		assertEquals("suerte", texto(chat.getAdapter().getView(0, null, chat), R.id.tmensaje));
		assertEquals(1, mesa(3).chat.size());
	}

	@Test
	public void mantenerAlRivalMuestraSuAvatarYPuntos() throws Exception {
		// Holding down on bjug1 shows the bot's avatar dialog with its name and "12 " (with a
		// trailing space). Lifting the finger closes it.
		V_Mesa m = enMesa(0, x -> x.asientos[1].pjug = 12);
		toca(v(m, R.id.bjug1), MotionEvent.ACTION_DOWN);
		Dialog d = dialogo();
		assertTrue(d.isShowing());
		assertEquals("bot", texto(d.getWindow().getDecorView(), R.id.tnombreavatar));
		assertEquals("12 ", texto(d.getWindow().getDecorView(), R.id.tpuntosavatar));
		toca(v(m, R.id.bjug1), MotionEvent.ACTION_UP);
		assertFalse(d.isShowing());
	}

	@Test
	public void menuConClasificacionYSalir() throws Exception {
		V_Mesa m = enMesa(0, x -> x.asientos[1].pjug = 12);
		// The back key opens the game summary, listing Ana and then the bot. Leaving finishes the
		// screen and empties table 3.
		m.onKeyUp(KeyEvent.KEYCODE_BACK, null);
		View d = dialogo().getWindow().getDecorView();
		assertEquals(m.getString(R.string.m_resumen_partida), texto(d, R.id.ttitulo));
		ListView lista = (ListView) d.findViewById(R.id.listaMenu);
		assertEquals("Ana", texto(lista.getAdapter().getView(0, null, lista), R.id.tjug));
		assertEquals("bot", texto(lista.getAdapter().getView(1, null, lista), R.id.tjug));
		toca(d.findViewById(R.id.bsalir));
		hasta(m::isFinishing);
		assertEquals(0, mesa(3).ocupados());
	}

	// ---------------------------------------------------------------- errores

	void sinRed() {
		// Changes the application's ConnectivityManager, so every screen checked afterwards sees
		// no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void salonTerminaSegunLaRespuesta() throws Exception {
		// In order: an expired session finishes the salon and turns the user into a guest; a bad
		// id_salon finishes it and keeps the login; broken salon data shows the server-off toast;
		// losing the network shows the connection toast.
		Jugador j = entra("Ana", 1, false);
		srv.juego().quita(j);	// sesion caducada: error 2, pasa a invitado
		V_Salon s = salon();
		hasta(s::isFinishing);
		assertEquals(app.getString(R.string.m_error_sesion_expirada), toast());
		assertEquals("", pref.getString("uuid", null));
		assertTrue(pref.getString("nombre", "").startsWith("invitado"));
		assertEquals(0, pref.getInt("logged", 1));
		entra("Eva", 1, false);
		pref.edit().putInt("id_salon", 9).commit();	// otro error: se cierra sin tocar la sesion
		V_Salon s2 = salon();
		hasta(s2::isFinishing);
		assertEquals(1, pref.getInt("logged", 0));
		srv.juego().salon(1).datos = "roto";	// el servidor falla (HTTP 500): tres intentos
		pref.edit().putInt("id_salon", 1).commit();
		V_Salon s3 = salon();
		hasta(s3::isFinishing);
		assertEquals(app.getString(R.string.m_servidor_off), toast());
		V_Salon s4 = salon();
		sinRed();
		hasta(s4::isFinishing);
		assertEquals(app.getString(R.string.m_conexion), toast());
	}

	@Test
	public void mesaTerminaSegunLaRespuesta() throws Exception {
		V_Mesa m = enMesa(1, x -> {});
		// Each case opens a fresh table after cierra. A player who is no longer seated finishes
		// the screen and keeps logged at 1, while a removed player gets the expired-session toast
		// and logged 0.
		mesa(3).levanta(0);	// ya no esta sentado: error 1, vuelve al salon con su sesion
		hasta(m::isFinishing);
		assertEquals(1, pref.getInt("logged", 0));
		cierra();
		V_Mesa m2 = enMesa(1, x -> {});
		Jugador j = srv.juego().jugador(pref.getString("uuid", ""));
		mesa(3).levanta(0);
		srv.juego().quita(j);	// sesion caducada: error 2
		hasta(m2::isFinishing);
		assertEquals(app.getString(R.string.m_error_sesion_expirada), toast());
		assertEquals(0, pref.getInt("logged", 1));
		cierra();
		V_Mesa m3 = enMesa(1, x -> {});
		srv.juego().salon(1).datos = "roto";
		hasta(m3::isFinishing);
		assertEquals(app.getString(R.string.m_servidor_off), toast());
		// Clears the broken salon data again so the salon opened by the next enMesa can load and
		// start V_Mesa.
		srv.juego().salon(1).datos = null;
		cierra();
		V_Mesa m4 = enMesa(1, x -> {});
		srv.juego().salon(1).datos = "roto";
		// Two seconds of looper time let a request go out before the network is cut, so the
		// failure comes from the lost connection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));	// sale la peticion y se pierde la red
		sinRed();
		hasta(m4::isFinishing);
		assertEquals(app.getString(R.string.m_conexion), toast());
	}
}
