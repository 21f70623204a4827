/*
 * Drives the tournament screens under Robolectric against the real Storage, Torneos and shared
 * preferences, checking list rows, entry payment, match launch and the win or loss outcome. Each
 * test starts from new singletons and a player "Ana" with avatar 7. The helpers chain lista,
 * entra, abreTorneo and juega. A match is played by tapping the newest row, keeping the started
 * Intent, writing the result into preferences and cycling pause and resume so V_Torneo picks it
 * up. The last three tests check Torneos and Storage rules without any screen.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.Host.toca;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import dto.PartidoDto;

import java.lang.reflect.Field;
import java.util.ArrayList;

import log.Musica;
import log.Storage;
import log.Torneos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import txl.Chinchon.R;

import util.Avatares;

/** Torneos: V_Torneos y V_Torneo como los une la app; el resultado de V_Ind llega por las preferencias. */
@RunWith(RobolectricTestRunner.class)
public class V_TorneosTest {

	private Context ctx;
	private SharedPreferences pref;
	private Storage storage;
	private ActivityController<V_Torneos> cLista;

	@Before
	public void setUp() throws Exception {
		// Clears each class's static "instance" field by reflection, so every test builds new
		// Musica, Storage and Torneos singletons and no gold, tournaments or matches carry over
		// from an earlier test.
		for (Class<?> c : new Class<?>[]{Musica.class, Storage.class, Torneos.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Host.sonidos();
		ctx = RuntimeEnvironment.getApplication();
		pref = ctx.getSharedPreferences(ctx.getString(R.string.pref_name), Context.MODE_PRIVATE);
		// Header data the screens read: the name "Ana" and avatar 7, which
		// listaMuestraCabeceraTorneosYBloqueo checks in tjug and avatar.
		pref.edit().putString("nombre", "Ana").putInt("ima", 7).commit();
		storage = Storage.getInstance(ctx);
	}

	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	private static int imagen(View raiz, int id) {
		// Compares the resource id the drawable was created from, read through Robolectric's
		// shadow, because the Drawable object itself cannot be compared with an R.drawable id.
		return shadowOf(((ImageView) raiz.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Fila pos de la lista de la actividad (V_Torneos o V_Torneo). */
	private static View fila(android.app.Activity a, int pos) {
		// Runs pending main-looper work so the ListView has laid out its rows; getChildAt counts
		// from the first visible row, hence the subtraction.
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = a.findViewById(R.id.lista);
		return l.getChildAt(pos - l.getFirstVisiblePosition());
	}

	private V_Torneos lista() {
		// The first call builds and starts V_Torneos; later calls pause and resume that same
		// instance so its resume step redraws from storage, and cLista keeps it reachable for
		// later checks.
		if (cLista == null) cLista = Robolectric.buildActivity(V_Torneos.class).setup();
		else cLista.pause().resume();
		return cLista.get();
	}

	/** Toca el botón de la fila del torneo id y acepta la entrada; devuelve el Intent lanzado. */
	private Intent entra(int id) {
		V_Torneos a = lista();
		toca(fila(a, id).findViewById(R.id.baccion));
		toca(ShadowDialog.getLatestDialog().findViewById(R.id.baceptar));
		// Gives null when no activity was started, which sinOroSuficienteAvisaYNoCobra relies on.
		return shadowOf(a).getNextStartedActivity();
	}

	private ActivityController<V_Torneo> abreTorneo(int id) {
		return Robolectric.buildActivity(V_Torneo.class, entra(id)).setup();
	}

	/** Juega el partido más reciente en V_Ind y vuelve con el resultado que V_Ind escribe. */
	private Intent juega(ActivityController<V_Torneo> c, int resultado) {
		toca(fila(c.get(), 0).findViewById(R.id.baccion));
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		// The result must be written before pause and resume so the resumed V_Torneo reads it;
		// these tests pass 1 for a won match and 0 for a lost one.
		pref.edit().putInt("last_result_torneo", resultado).commit();
		c.pause().resume();
		return i;
	}

	@Test
	public void listaMuestraCabeceraTorneosYBloqueo() {
		// Tournament 0 gets a best result of "1 / 2" that is not a won final, so row 0 shows it
		// and tournament 1 stays blocked.
		Torneos.getInstance(ctx).actualizaTorneo(0, 0, "1 / 2", false);
		V_Torneos a = lista();
		assertEquals("Ana", texto(a.getWindow().getDecorView(), R.id.tjug));
		// With no setOro call, gold starts at 500; later tests build on that figure.
		assertEquals("500", texto(a.getWindow().getDecorView(), R.id.tcoins));
		assertEquals(Avatares.getAvatar(7), imagen(a.getWindow().getDecorView(), R.id.avatar));
		View f0 = fila(a, 0), f1 = fila(a, 1);
		assertEquals(R.drawable.torneo_0, imagen(f0, R.id.itorneo));
		assertEquals("2/4 x 50 ", texto(f0, R.id.tpartidos));
		assertEquals(" Gratis ", texto(f0, R.id.tticket));
		assertEquals(" 500 ", texto(f0, R.id.tpremio_oro));
		assertEquals("Mejor resultado: 1 / 2", texto(f0, R.id.tinfo));
		assertEquals(View.GONE, f0.findViewById(R.id.vblocked).getVisibility());
		assertEquals("3/4 x 50 ", texto(f1, R.id.tpartidos));
		assertEquals(" 400 ", texto(f1, R.id.tticket));
		assertEquals(" 800 ", texto(f1, R.id.tpremio_oro));
		assertEquals(View.VISIBLE, f1.findViewById(R.id.vblocked).getVisibility());
		// A blocked row's button opens no entry dialog.
		toca(f1.findViewById(R.id.baccion));
		assertNull(ShadowDialog.getLatestDialog());
		ListView l = a.findViewById(R.id.lista);
		assertEquals("", texto(l.getAdapter().getView(1, f0, l), R.id.tinfo));	// la fila reciclada no guarda el resultado del 0
	}

	@Test
	public void entrarPagaLaEntradaYAbreV_Torneo() {
		Torneos.getInstance(ctx).actualizaTorneo(0, 0, "FINAL", true);
		storage.setOro(1000);
		V_Torneos a = lista();
		toca(fila(a, 1).findViewById(R.id.baccion));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(" 400 ", texto(d.getWindow().getDecorView(), R.id.tticket));
		// Opening the dialog does not charge; gold only drops on baceptar, 1000 − 400 = 600.
		assertEquals(1000, storage.getOro());
		toca(d.findViewById(R.id.baceptar));
		assertEquals(600, storage.getOro());
		assertEquals("600", texto(a.getWindow().getDecorView(), R.id.tcoins));
		assertEquals(V_Torneo.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// sel_torneo records the chosen tournament index, here 1.
		assertEquals(1, pref.getInt("sel_torneo", -1));
	}

	@Test
	public void sinOroSuficienteAvisaYNoCobra() {
		Torneos.getInstance(ctx).actualizaTorneo(0, 0, "FINAL", true);
		storage.setOro(399);
		// 399 is one short of the 400 entry, so nothing starts and entra returns null.
		assertNull(entra(1));
		assertEquals(ctx.getString(R.string.m_no_money), texto(ShadowToast.getLatestToast().getView(), R.id.text));
		assertEquals(399, storage.getOro());
		assertFalse(storage.getTorneo(1).en_curso);
	}

	@Test
	public void torneoEnCursoContinuaSinPagarOtraVez() {
		Torneos.getInstance(ctx).actualizaTorneo(0, 0, "FINAL", true);
		storage.setOro(1000);
		// After paying once the row reads "Continuar" and starts V_Torneo with no dialog, so gold
		// stays at 600.
		entra(1);
		View f1 = fila(lista(), 1);
		assertEquals("Continuar", texto(f1, R.id.baccion));
		toca(f1.findViewById(R.id.baccion));
		assertEquals(V_Torneo.class.getName(), shadowOf(cLista.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(600, storage.getOro());
	}

	@Test
	public void partidoSeJuegaEnV_IndConSusJugadoresYLimite() {
		// A won final in tournament 1 is what unblocks tournament 2.
		Torneos.getInstance(ctx).actualizaTorneo(1, 0, "FINAL", true);
		storage.setOro(600);
		ActivityController<V_Torneo> c = abreTorneo(2);
		View cab = c.get().getWindow().getDecorView();
		assertEquals("4/4 x 50", texto(cab, R.id.tpartidos));
		assertEquals(R.drawable.torneo_2, imagen(cab, R.id.ilogo_torneo));
		View f0 = fila(c.get(), 0);
		assertEquals("1 / 8", texto(f0, R.id.ttipo));
		assertEquals(Avatares.getAvatar(7), imagen(f0, R.id.ijug0));
		// The player is stored as jug0 of the first match; jug1 to jug3 are opponents whose names
		// and avatars go to V_Ind through preferences.
		PartidoDto p = storage.getPartidos(2).get(0);
		assertEquals("Ana", p.jug0.name);
		Intent i = juega(c, -1);
		assertEquals(V_Ind.class.getName(), i.getComponent().getClassName());
		assertEquals(4, pref.getInt("num_jugs", 0));
		assertEquals(50, pref.getInt("limite_partida", 0));
		assertTrue(pref.getBoolean("esTorneo", false));
		assertEquals(0, pref.getInt("last_pos_torneo", -1));
		assertEquals(p.jug1.name, pref.getString("nombre_jug1", null));
		assertEquals(p.jug3.name, pref.getString("nombre_jug3", null));
		assertEquals(p.jug2.avatar, pref.getInt("ava_jug2", -1));
	}

	@Test
	public void partidoGanadoSuma100YAbreElSiguiente() {
		ActivityController<V_Torneo> c = abreTorneo(0);
		juega(c, 1);
		// 500 + 100 for the win = 600.
		assertEquals(600, storage.getOro());
		assertEquals("600", texto(c.get().getWindow().getDecorView(), R.id.tcoins));
		// A win adds the next match; the new "1 / 4" is row 0, and the won match moves to row 1
		// with a check mark.
		assertEquals(2, storage.getPartidos(0).size());
		assertEquals("1 / 4", texto(fila(c.get(), 0), R.id.ttipo));
		assertEquals(R.drawable.check, imagen(fila(c.get(), 1), R.id.icheck));
		// The latest dialog is the dismissed entry dialog, so an ordinary win shows no end dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void finalGanadaPagaPremioYDesbloqueaElSiguiente() {
		ActivityController<V_Torneo> c = abreTorneo(0);
		// Four wins take tournament 0 through 1 / 8, 1 / 4, 1 / 2 and FINAL.
		for (int k = 0; k < 4; k++) juega(c, 1);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(ctx.getString(R.string.l_enhorabuena), texto(d.getWindow().getDecorView(), R.id.titulo));
		assertEquals(" + 500 ", texto(d.getWindow().getDecorView(), R.id.tpremio));
		// Only the first three wins pay 100 each; winning the final pays the 500 prize instead:
		// 500 + 300 + 500 = 1300.
		assertEquals(500 + 300 + 500, storage.getOro());
		View f1 = fila(lista(), 1);
		assertEquals(View.GONE, f1.findViewById(R.id.vblocked).getVisibility());
		assertTrue(f1.findViewById(R.id.baccion).isEnabled());
		assertEquals("Mejor resultado: FINAL", texto(fila(cLista.get(), 0), R.id.tinfo));
	}

	@Test
	public void partidoPerdidoTerminaElTorneo() {
		ActivityController<V_Torneo> c = abreTorneo(0);
		// A loss pays nothing, adds no further match and closes the tournament; the list then
		// offers "Jugar" again and the best result is the lost round.
		juega(c, 0);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(ctx.getString(R.string.l_elimninado), texto(d.getWindow().getDecorView(), R.id.titulo));
		assertEquals(500, storage.getOro());
		assertEquals(R.drawable.cross, imagen(fila(c.get(), 0), R.id.icheck));
		assertEquals(1, storage.getPartidos(0).size());
		assertFalse(storage.getTorneo(0).en_curso);
		View f0 = fila(lista(), 0);
		assertEquals("Jugar", texto(f0, R.id.baccion));
		assertEquals("Mejor resultado: 1 / 8", texto(f0, R.id.tinfo));
	}

	@Test
	public void masOroVeElAnuncioYSuma200() {
		V_Torneos a = lista();
		// The RewardedAd stub grants its reward inside show, so gold goes from 500 to 700 with no
		// waiting.
		toca(a.findViewById(R.id.bmonedas));
		assertEquals(700, storage.getOro());
		assertEquals("700", texto(a.getWindow().getDecorView(), R.id.tcoins));
		assertEquals("+ 200 Monedas!", texto(ShadowToast.getLatestToast().getView(), R.id.text));
	}

	// Reglas de log.Torneos y log.Storage en que se apoyan los trabajos.

	@Test
	public void desbloqueoAbreLosAnterioresYSoloLaFinalGanadaAbreElSiguiente() {
		Torneos t = Torneos.getInstance(ctx);
		// Tournament 4 has a won final and 5 only reached "1 / 4", so 0 to 5 are open and 6 onward
		// stay blocked; the list holds at least 30 tournaments.
		t.actualizaTorneo(4, 0, "FINAL", true);
		t.actualizaTorneo(5, 0, "1 / 4", false);
		ArrayList<dto.ListTorneoDto> l = t.getListaTorneos();
		for (int i = 0; i <= 5; i++) assertFalse("torneo " + i, l.get(i).blocked);
		for (int i = 6; i < 30; i++) assertTrue("torneo " + i, l.get(i).blocked);
	}

	@Test
	public void etiquetasDePartidos() {
		Torneos t = Torneos.getInstance(ctx);
		t.nuevoTorneo(0);
		// Each inserted match takes the next round label; the first label depends on the
		// tournament index, as the cases for 0, 24 and 27 show.
		for (int k = 0; k < 3; k++) t.insertaNuevoPartido(0);
		String[] esperadas = {"1 / 8", "1 / 4", "1 / 2", "FINAL"};
		for (int k = 0; k < 4; k++) assertEquals(esperadas[k], storage.getPartidos(0).get(k).tipo);
		t.nuevoTorneo(24);
		assertEquals("FINAL", storage.getPartidos(24).get(0).tipo);
		t.nuevoTorneo(27);
		assertEquals("1 / 512", storage.getPartidos(27).get(0).tipo);
	}

	@Test
	public void oroIgualAlPrecioAlcanzaParaLaEntrada() {
		// Gold equal to the price is enough; one coin more is refused.
		storage.setOro(400);
		assertTrue(storage.puedeComprarTicket(400));
		assertFalse(storage.puedeComprarTicket(401));
	}
}
