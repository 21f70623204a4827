package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;

import dto.DTOjug;
import log.Cartas;
import log.Partida;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import txl.Chinchon.R;
import util.Util;

/** La partida rapida contra bots (V_Ind) abierta como la abre V_Home, jugada con toques en sus vistas. */
@RunWith(RobolectricTestRunner.class)
public class V_IndTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Mode 0 is MODE_PRIVATE. These are the prefs that V_Ind reads at start-up.
	 */
	private final SharedPreferences pref = ctx.getSharedPreferences(ctx.getString(R.string.pref_name), 0);
	private V_Ind a;

	@Before
	public void sonidos() throws Exception {
		Host.sonidos();
	}

	/** Lo que escribe V_Home al aceptar la partida rapida, y la actividad que arranca. Sin musica: el MediaPlayer de
	 *  Robolectric en bucle dobla sus mensajes en cada vuelta y tras unos 20 s simulados el looper ya no avanza. */
	private void abre(int jugadores, int limite) {
		// commit() writes synchronously, so the values are in place before the activity is built.
		pref.edit().putInt("num_jugs", jugadores).putInt("limite_partida", limite).putBoolean("esTorneo", false).putBoolean("music_on", false).commit();
		a = Robolectric.buildActivity(V_Ind.class).setup().get();
		// Lets the posted start-up work run before the bots' hands are rigged.
		espera(100);
		// Manos de bots sin dos cartas de un numero ni de un palo cercanas: ningun bot corta antes del primer turno del jugador.
		for (int j = 1; j < jugadores; j++) reparte(j, BOTS[j - 1]);
	}

	/**
	 * One row per bot seat, 1 to 3. The 7 cards per row match a dealt hand.
	 */
	private static final String[][] BOTS = {{"1o", "4b", "7c", "11e", "2c", "5o", "10b"},
			{"2o", "5b", "11c", "3c", "6o", "12b", "10e"}, {"1c", "4c", "10c", "2b", "6b", "3o", "11o"}};

	private void espera(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * getDeclaredField only finds fields declared in c itself, so the declaring class is passed
	 * in. Pass null as o for a static field.
	 */
	private Object campo(Object o, Class<?> c, String nombre) {
		try {
			Field f = c.getDeclaredField(nombre);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private Cartas carts() {
		return (Cartas) campo(a, V_Ind.class, "carts");
	}

	private Partida part() {
		return (Partida) campo(a, V_Ind.class, "part");
	}

	private View v(int id) {
		return a.findViewById(id);
	}

	private View mano(int i) {
		// The slots mano0 to mano7 are looked up by resource name.
		return v(a.getResources().getIdentifier("mano" + i, "id", a.getPackageName()));
	}

	/** Un toque a la ventana de la actividad en (x, y) de la ventana: lo que no toma ninguna vista llega a onTouchEvent. */
	private void toca(int accion, float x, float y) {
		// The coordinates are relative to the window. Each event is followed by 50 ms of looper
		// time, so the handlers run before the next event.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, accion, x, y, 0));
		espera(50);
	}

	/** Un punto de la parte visible de la vista: las cartas de la mano se solapan por la derecha. */
	private float[] punto(View vista) {
		int[] l = new int[2];
		vista.getLocationInWindow(l);
		// This point is at most 10 px from the left edge. For a card 80 px wide that is x = left +
		// 10, clear of the next card that covers its right side.
		return new float[]{l[0] + Math.min(10, vista.getWidth() / 2), l[1] + vista.getHeight() / 2};
	}

	private void pulsa(View vista) {
		float[] p = punto(vista);
		toca(MotionEvent.ACTION_DOWN, p[0], p[1]);
		toca(MotionEvent.ACTION_UP, p[0], p[1]);
	}

	private void arrastra(View desde, View hasta) {
		float[] p = punto(desde), q = punto(hasta);
		toca(MotionEvent.ACTION_DOWN, p[0], p[1]);
		// A first move 60 px up from the start, before going to the target.
		toca(MotionEvent.ACTION_MOVE, p[0], p[1] - 60);
		toca(MotionEvent.ACTION_MOVE, q[0], q[1]);
		toca(MotionEvent.ACTION_UP, q[0], q[1]);
	}

	/** Un boton con escucha de toques: la accion va en ACTION_UP. */
	private void boton(View b) {
		// (5, 5) is in the button's own coordinates.
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		espera(50);
	}

	private boolean turno(int mensaje) {
		TextView t = (TextView) v(R.id.taccion);
		return t.getVisibility() == View.VISIBLE && t.getText().toString().equals(a.getString(mensaje));
	}

	private void esperaTurno() {
		// Up to 40 waits of 500 ms, 20 s of simulated time.
		for (int i = 0; i < 40 && !turno(R.string.m_eliges_roba); i++) espera(500);
		assertTrue(turno(R.string.m_eliges_roba));
	}

	/** Pone esas cartas en la mano del asiento, cambiandolas por las que habia alli donde estuvieran (mazo, manos, monton). */
	private void reparte(int jug, String... cartas) {
		Cartas c = carts();
		// Each card is swapped with the one already in that slot, so the 40 cards stay unique.
		for (int i = 0; i < cartas.length; i++) cambia(c, c.imanos[jug][i], cartas[i]);
		// Seat 0's view array is always rebuilt, even when another seat is rigged, because a swap
		// may have moved its cards. " " marks an empty slot.
		for (int i = 0; i < 8; i++) c.mano[i] = c.imanos[0][i].equals(" ") ? " " : "carta_" + c.imanos[0][i];
	}

	private void cambia(Cartas c, String x, String y) {
		// copyOf copies only the outer array, so the swaps change c's own hands and deck.
		String[][] todas = Arrays.copyOf(c.imanos, c.imanos.length + 1);
		todas[c.imanos.length] = c.imazo;
		for (String[] arr : todas) for (int i = 0; i < arr.length; i++) arr[i] = arr[i].equals(x) ? y : arr[i].equals(y) ? x : arr[i];
		c.descartes.replaceAll(s -> s.equals(x) ? y : s.equals(y) ? x : s);
	}

	private String cima() {
		return carts().descartes.get(carts().descartes.size() - 1);
	}

	/** En su turno el jugador tiene 1e-6e y 12c, roba del monton la carta dada y tira la del hueco dado. */
	private void juegaConEscalera(String monton, int tira) {
		esperaTurno();
		reparte(0, "1e", "2e", "3e", "4e", "5e", "6e", "12c");
		for (int j = 1; j < part().siguen.length; j++) if (part().siguen[j]) reparte(j, BOTS[j - 1]);
		// The discard top is swapped for the wanted card. Tapping cartaJ then draws it into slot
		// 7.
		cambia(carts(), cima(), monton);
		pulsa(v(R.id.cartaJ));
		assertEquals(monton, carts().imanos[0][7]);
		arrastra(mano(tira), v(R.id.cartaJ));
	}

	/** Sigue a la ronda siguiente, con los bots que quedan sin cartas que combinen. */
	private void nuevaRonda() {
		boton(v(R.id.bsi));
		for (int j = 1; j < part().siguen.length; j++) if (part().siguen[j]) reparte(j, BOTS[j - 1]);
	}

	/** Chinchon del jugador (1e-7e): corta y la ronda acaba. */
	private void cortaRonda() {
		// Slots 0 to 5 hold 1e to 6e, slot 6 holds 12c and slot 7 the drawn 7e. Throwing slot 6
		// leaves 1e to 7e.
		juegaConEscalera("7e", 6);
		assertEquals(View.VISIBLE, v(R.id.baccionCortar).getVisibility());
		boton(v(R.id.baccionCortar));
	}

	/** El dialogo del final de la partida (ganador o eliminado): su boton cierra la partida. */
	private void aceptaFinal(int titulo) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(titulo) + "!", ((TextView) d.findViewById(R.id.ttitulo)).getText().toString());
		boton(d.findViewById(R.id.baceptar));
		assertTrue(a.isFinishing());
	}

	@Test
	public void abreConDosTresYCuatroJugadores() {
		for (int n = 2; n <= 4; n++) {
			abre(n, 50);
			int[] asientos = {R.id.bjug1, R.id.bjug2, R.id.bjug3};
			for (int j = 1; j < 4; j++) assertEquals(j < n ? View.VISIBLE : View.GONE, v(asientos[j - 1]).getVisibility());
			// 40 cards minus 1 face-up discard minus 7 per player. For example 3 players leave 40
			// - 1 - 21 = 18.
			assertEquals("" + (40 - 1 - 7 * n), ((TextView) v(R.id.tnum_mazo)).getText().toString());
			assertEquals("1", ((TextView) v(R.id.tnum_desc)).getText().toString());
			// Slot 7 stays hidden until a card is drawn.
			for (int i = 0; i < 8; i++) assertEquals(i < 7 ? View.VISIBLE : View.INVISIBLE, mano(i).getVisibility());
		}
	}

	@Test
	public void robaDelMazoYTiraArrastrandoAlMonton() {
		abre(2, 50);
		esperaTurno();
		TextView mazo = (TextView) v(R.id.tnum_mazo);
		int quedan = Integer.parseInt(mazo.getText().toString());
		pulsa(v(R.id.mazoJ));
		assertEquals(8, carts().numeroCartas());
		assertEquals("" + (quedan - 1), mazo.getText().toString());
		assertTrue(turno(R.string.m_eliges_tira));
		// The card is read before the drag, because the drag empties its slot.
		String tirada = carts().imanos[0][2];
		arrastra(mano(2), v(R.id.cartaJ));
		assertEquals(tirada, cima());
		assertEquals(7, carts().numeroCartas());
		assertFalse(Arrays.asList(carts().imanos[0]).contains(tirada));
		// After the throw the turn passes to seat 1.
		assertEquals(1, part().habla);
	}

	@Test
	public void losBotsJueganSuTurno() {
		abre(2, 50);
		esperaTurno();
		pulsa(v(R.id.mazoJ));
		arrastra(mano(7), v(R.id.cartaJ));
		assertEquals(R.drawable.vjug_sel, shadowOf(v(R.id.bjug1).getBackground()).getCreatedFromResId());
		// After 1700 ms the bot has drawn (8 cards, 8 backs shown). After another 1600 ms it has
		// thrown.
		espera(1700);
		assertEquals(8, carts().numeroCartasInd(1));
		int dorsos = 0;
		for (int i = 0; i < 8; i++) if (v(a.getResources().getIdentifier("atras0" + i, "id", a.getPackageName())).getVisibility() == View.VISIBLE) dorsos++;
		assertEquals(8, dorsos);
		espera(1600);
		assertEquals(7, carts().numeroCartasInd(1));
		assertTrue(turno(R.string.m_eliges_roba));
	}

	@Test
	public void reordenaLaManoArrastrando() {
		abre(2, 50);
		String[] antes = carts().mano.clone();
		// Llevada a la izquierda sobre el hueco 1, la carta queda tras el.
		arrastra(mano(5), mano(1));
		// The card from slot 5 lands after slot 1. Slots 2 to 4 shift right and slot 7 stays
		// empty.
		String[] despues = {antes[0], antes[1], antes[5], antes[2], antes[3], antes[4], antes[6], " "};
		assertArrayEquals(despues, carts().mano);
		for (int i = 0; i < 7; i++) assertEquals(despues[i], "carta_" + carts().imanos[0][i]);
	}

	@Test
	public void conSeisCombinadasPuedeSeguir() {
		abre(2, 50);
		// The drawn 12o is thrown back, leaving 1e to 6e combined and the loose 12c.
		juegaConEscalera("12o", 7);
		assertEquals(View.VISIBLE, v(R.id.baccionSeguir).getVisibility());
		boton(v(R.id.baccionSeguir));
		assertEquals(View.GONE, v(R.id.baccionCortar).getVisibility());
		assertEquals(1, part().habla);
		espera(3500);
		assertTrue(turno(R.string.m_eliges_roba));
	}

	@Test
	public void alCortarSeVenLasManosSeSumanLosPuntosYSeSigue() throws Exception {
		abre(3, 50);
		cortaRonda();
		assertEquals(View.VISIBLE, v(R.id.tcorta).getVisibility());
		assertEquals(View.GONE, v(R.id.mazoJ).getVisibility());
		for (String fila : new String[]{"final0", "final1"})
			for (int i = 0; i < 7; i++) assertEquals(View.VISIBLE, v(a.getResources().getIdentifier(fila + i, "id", a.getPackageName())).getVisibility());
		// The player cut with chinchon and gets -50.
		assertArrayEquals(new int[]{-50, 39, 46}, part().puntos);
		assertEquals(1, pref.getInt("puntos_ind", 0));
		// The end-of-round panel shows only after 5000 ms.
		espera(5000);
		assertEquals(View.VISIBLE, v(R.id.reltermina).getVisibility());
		ListView lista = (ListView) v(R.id.listaJugs);
		assertEquals(3, lista.getAdapter().getCount());
		assertEquals(-50, ((DTOjug) lista.getAdapter().getItem(0)).puntos);
		// La siguiente ronda la empieza el jugador (Util.aleatorio(0, 2), rnd.nextInt(3), saca 0): tira la carta que
		// arrastra, no la que marco al cortar.
		Random r = (Random) campo(null, Util.class, "rnd");
		// Finds the first seed whose first nextInt(3) is 0 and sets it on Util's shared Random, so
		// the next round opens with seat 0.
		for (long s = 0; ; s++) if (new Random(s).nextInt(3) == 0) { r.setSeed(s); break; }
		boton(v(R.id.bsi));
		assertEquals(0, part().habla);
		assertEquals(View.GONE, v(R.id.reltermina).getVisibility());
		pulsa(v(R.id.mazoJ));
		String tirada = carts().imanos[0][7];
		arrastra(mano(7), v(R.id.cartaJ));
		assertEquals(tirada, cima());
	}

	@Test
	public void salirTrasLaRonda() {
		abre(2, 50);
		cortaRonda();
		espera(5000);
		boton(v(R.id.bno));
		assertTrue(a.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void pasarElLimiteEliminaYQuienQuedaGana() {
		abre(3, 40);
		cortaRonda();
		// With a limit of 40, seat 2 (46) is out and seat 1 (39) goes on.
		assertArrayEquals(new boolean[]{true, true, false}, part().siguen);
		espera(5000);
		nuevaRonda();
		// An eliminated seat is INVISIBLE, not GONE, so the layout keeps its place.
		assertEquals(View.INVISIBLE, v(R.id.bjug2).getVisibility());
		cortaRonda();
		espera(5000);
		boton(v(R.id.bsi));
		aceptaFinal(R.string.l_enhorabuena);
	}

	@Test
	public void eliminadoAlSalir() {
		abre(2, 5);
		juegaConEscalera("10o", 7);
		boton(v(R.id.baccionCortar));
		// 10 points is over the limit of 5, so leaving after this round ends the game as
		// eliminated.
		assertEquals(10, part().puntos[0]);
		espera(5000);
		boton(v(R.id.bno));
		aceptaFinal(R.string.l_eliminado);
	}

	@Test
	public void atrasMuestraLaClasificacionYSale() {
		abre(4, 50);
		cortaRonda();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		ListView lista = (ListView) d.findViewById(R.id.listaMenu);
		int[] puntos = new int[4];
		for (int i = 0; i < 4; i++) puntos[i] = ((DTOjug) lista.getAdapter().getItem(i)).puntos;
		// The standings are listed from lowest to highest points.
		assertArrayEquals(new int[]{-50, 36, 39, 46}, puntos);
		boton(d.findViewById(R.id.bsalir));
		assertTrue(a.isFinishing());
	}

	@Test
	public void mantenerUnRivalMuestraSuAvatarYPuntos() {
		abre(4, 50);
		View b = v(R.id.bjug2);
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(part().nombres[2], ((TextView) d.findViewById(R.id.tnombreavatar)).getText().toString());
		// The points text ends with a space.
		assertEquals("0 ", ((TextView) d.findViewById(R.id.tpuntosavatar)).getText().toString());
		b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertFalse(d.isShowing());
	}

	/** Una partida entera: el jugador roba del mazo, tira la carta que tiraria un bot (una vez de cada tres, otra al azar:
	 *  si todos guardan lo que combinan, la ronda puede no acabar) y corta cuando puede. */
	@Test
	public void partidaEnteraContraBots() {
		abre(3, 50);
		Random azar = new Random(5);
		Dialog fin = null;
		// At most 5000 steps of 1 s simulated each. The loop ends as soon as a dialog is showing.
		for (int paso = 0; paso < 5000 && fin == null; paso++) {
			espera(1000);
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) fin = d;
			else if (v(R.id.reltermina).getVisibility() == View.VISIBLE) boton(v(R.id.bsi));
			else if (v(R.id.baccionCortar).getVisibility() == View.VISIBLE) boton(v(R.id.baccionCortar));
			else if (turno(R.string.m_eliges_roba)) pulsa(v(R.id.mazoJ));
			else if (turno(R.string.m_eliges_tira)) {
				String[] m = carts().imanos[0];
				// One throw in three is random. If every hand kept what it combines, the round
				// might never end.
				arrastra(mano(azar.nextInt(3) == 0 ? azar.nextInt(8) : Arrays.asList(m).indexOf(carts().queCartaDescarta(m))), v(R.id.cartaJ));
			}
		}
		assertNotNull(fin);
		// The title depends on whether seat 0 is still in the game.
		aceptaFinal(part().siguen[0] ? R.string.l_enhorabuena : R.string.l_eliminado);
	}
}
