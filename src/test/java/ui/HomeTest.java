/*
 * Drives the app as a guest with no server, along the real chain from splash to home. Before each
 * test the splash is built, the main looper runs 600 ms of simulated time, and V_Home is built
 * from the intent the splash started. Each test then works the home screen through touches and
 * checks three kinds of result: the dialogs it shows, the intents it starts (read through
 * siguiente) and the values it saves in the preference file the test reads. The helpers send
 * touches through Host.toca, which idles the looper after each dispatch, so every assertion sees
 * the screen after it has handled the touch.
 */
package ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.Host.toca;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import config.AdConfig;
import txl.Chinchon.R;
import util.Avatares;

/** Trabajos de V_Splash y V_Home de un invitado sin servidor, por la cadena real splash -> home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * Set again by arranca before every test; the splash is kept so the first test can check that
	 * it finished.
	 */
	private V_Splash splash;
	private V_Home home;
	/**
	 * The same file the activities write, opened by R.string.pref_name, so tests can read what a
	 * screen stored.
	 */
	private SharedPreferences pref;

	@Before
	public void arranca() throws Exception {
		// Registers every res/raw sound with Robolectric's MediaPlayer before any activity is
		// built, because setup may already load them.
		Host.sonidos();
		splash = Robolectric.buildActivity(V_Splash.class).setup().get();
		// The test expects the splash to have started its next activity within 600 ms of looper
		// time; if it had not, the intent on the next line would be null.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent i = shadowOf(splash).getNextStartedActivity();
		// Home gets the splash's own intent, so any extras it carries arrive as they would on a
		// device.
		home = Robolectric.buildActivity(V_Home.class, i).setup().get();
		pref = home.getSharedPreferences(home.getString(R.string.pref_name), Context.MODE_PRIVATE);
	}

	/**
	 * Each press is a DOWN followed by an UP, and the looper is idled after each one; a count of 0
	 * sends nothing.
	 */
	private static void pulsa(View v, int veces) {
		for (int n = 0; n < veces; n++) {
			toca(v, MotionEvent.ACTION_DOWN);
			toca(v, MotionEvent.ACTION_UP);
		}
	}

	/**
	 * The cast needs a TextView or a subclass such as Button; a wrong id makes findViewById return
	 * null and the call fails.
	 */
	private static String texto(View raiz, int id) {
		return ((TextView) raiz.findViewById(id)).getText().toString();
	}

	/**
	 * Removes and returns the oldest intent home has started that no earlier call took, or null;
	 * calling it once per action pairs each intent with the action that started it.
	 */
	private Intent siguiente() {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void elSplashLlevaAlInvitadoAHomeConNombreInv() {
		assertTrue(splash.isFinishing());
		// A guest name is "inv#" plus exactly five digits, for example "inv#04217". The default of
		// -1 for logged would show that the key was never written.
		assertTrue(pref.getString("nombre", "").matches("inv#\\d{5}"));
		assertEquals(0, pref.getInt("logged", -1));
		assertEquals(pref.getString("nombre", ""), texto(home.getWindow().getDecorView(), R.id.tnombre));
	}

	@Test
	public void lasTresPestanasCambian() {
		// Touching vtoca0 shows the user panel, vtoca1 the ranking panel and vcentral the play
		// panel again; the previous panel becomes INVISIBLE, not GONE.
		View play = home.findViewById(R.id.rel_play), user = home.findViewById(R.id.rel_user), rank = home.findViewById(R.id.rel_rank);
		assertEquals(View.VISIBLE, play.getVisibility());
		// Only ACTION_DOWN is sent, so these areas react when the finger goes down.
		toca(home.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, user.getVisibility());
		assertEquals(View.INVISIBLE, play.getVisibility());
		toca(home.findViewById(R.id.vtoca1), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, rank.getVisibility());
		assertEquals(View.INVISIBLE, user.getVisibility());
		toca(home.findViewById(R.id.vcentral), MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.INVISIBLE, rank.getVisibility());
	}

	@Test
	public void partidaRapidaGuardaJugadoresYPuntosYAbreVInd() {
		toca(home.findViewById(R.id.brapida), MotionEvent.ACTION_DOWN);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The counts are clamped. Three pluses from 2 players end at 4, not 5. Points move in
		// steps of 50 between 50 and 500, so ten minuses from 500 end at 50, and one plus from
		// there gives the 100 that is saved.
		pulsa(d.findViewById(R.id.tmenos0), 1);
		assertEquals("2 jugadores", texto(d, R.id.info0));
		pulsa(d.findViewById(R.id.tmas0), 3);
		assertEquals("4 jugadores", texto(d, R.id.info0));
		pulsa(d.findViewById(R.id.tmas1), 10);
		assertEquals("500 puntos", texto(d, R.id.info1));
		pulsa(d.findViewById(R.id.tmenos1), 10);
		assertEquals("50 puntos", texto(d, R.id.info1));
		pulsa(d.findViewById(R.id.tmas1), 1);
		// Accept saves the player count, the points limit and esTorneo false, then starts V_Ind.
		pulsa(d.findViewById(R.id.baceptar), 1);
		assertEquals(4, pref.getInt("num_jugs", 0));
		assertEquals(100, pref.getInt("limite_partida", 0));
		assertFalse(pref.getBoolean("esTorneo", true));
		Intent i = siguiente();
		assertEquals(V_Ind.class.getName(), i.getComponent().getClassName());
		// Masking keeps only the SINGLE_TOP bit, so other flags on the intent do not affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Test
	public void elInvitadoCambiaDeAvatar() {
		toca(home.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		toca(home.findViewById(R.id.vcuadro), MotionEvent.ACTION_DOWN);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		GridView grid = dialogo.findViewById(R.id.grid);
		// With a null view and id 0 the call still reaches the grid's item listener with position
		// 7. The choice is checked only after bcerrar has closed the dialog.
		grid.performItemClick(null, 7, 0);
		pulsa(dialogo.findViewById(R.id.bcerrar), 1);
		assertFalse(dialogo.isShowing());
		assertEquals(7, pref.getInt("ima", 0));
		ImageView avatar = home.findViewById(R.id.avatar);
		// Checks the resource the avatar drawable was created from against Avatares' entry for
		// index 7, so the test follows that table rather than a fixed id.
		assertEquals(Avatares.getAvatar(7), shadowOf(avatar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void ajustesCambianMusicaSonidoYColorDeMesa() {
		toca(home.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		pulsa(home.findViewById(R.id.bajustes), 1);
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Each button toggles. One press turns music and sound off and changes the table colour
		// from 0 to 1; a second press on music and on table puts both back.
		pulsa(d.findViewById(R.id.bmusica), 1);
		pulsa(d.findViewById(R.id.bsonido), 1);
		pulsa(d.findViewById(R.id.bmesa), 1);
		assertFalse(pref.getBoolean("music_on", true));
		assertFalse(pref.getBoolean("sound_on", true));
		assertEquals(1, pref.getInt("color_mesa", 0));
		// The expected labels are built from the app's own strings, with " OFF" or the colour name
		// appended.
		assertEquals(home.getString(R.string.l_music) + " OFF", texto(d, R.id.bmusica));
		assertEquals(home.getString(R.string.l_color) + " " + home.getString(R.string.l_azul), texto(d, R.id.bmesa));
		pulsa(d.findViewById(R.id.bmusica), 1);
		pulsa(d.findViewById(R.id.bmesa), 1);
		assertTrue(pref.getBoolean("music_on", false));
		assertEquals(0, pref.getInt("color_mesa", 1));
	}

	@Test
	public void compartirEnviaElSelectorDeActionSend() {
		toca(home.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		pulsa(home.findViewById(R.id.bcompartir), 1);
		Intent i = siguiente();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT.
		Intent envio = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals("text/plain", envio.getType());
		// The subject only has to contain the guest's name, whatever text surrounds it.
		assertTrue(envio.getStringExtra(Intent.EXTRA_SUBJECT).contains(pref.getString("nombre", "?")));
		assertEquals(home.getString(R.string.m_share_body), envio.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void valorarMasJuegosYAnuncioAbrenSusEnlaces() {
		toca(home.findViewById(R.id.vtoca0), MotionEvent.ACTION_DOWN);
		pulsa(home.findViewById(R.id.bvalora), 1);
		Intent valora = siguiente();
		pulsa(home.findViewById(R.id.bjuegos), 1);
		Intent juegos = siguiente();
		toca(home.findViewById(R.id.adClasico), MotionEvent.ACTION_DOWN);
		Intent anuncio = siguiente();
		// All three links are ACTION_VIEW intents with market URIs; they are compared in the order
		// they were started.
		for (Intent i : new Intent[] {valora, juegos, anuncio}) assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=acme.Chinchon", valora.getDataString());
		assertEquals("market://search?q=pub:Acme", juegos.getDataString());
		assertEquals("market://details?id=com.acme.clasicos", anuncio.getDataString());
	}

	@Test
	public void sinRedUnaPeticionMuestraElAvisoDeConexion() {
		// With no active network the app's connectivity check fails, so the request is never sent.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		toca(home.findViewById(R.id.bsalon), MotionEvent.ACTION_DOWN);
		// The warning is a custom toast whose view holds R.id.text, and no activity is started.
		assertEquals(home.getString(R.string.m_conexion), texto(ShadowToast.getLatestToast().getView(), R.id.text));
		assertNull(siguiente());
	}

	@Test
	public void torneosAbreVTorneos() {
		toca(home.findViewById(R.id.btorneos), MotionEvent.ACTION_DOWN);
		Intent i = siguiente();
		assertEquals(V_Torneos.class.getName(), i.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	@Test
	public void laConfiguracionDeAnunciosSeDescargaYSinRedQuedanLosValoresPorDefecto() throws Exception {
		// The test sleeps real time, so the config fetch is not bound to the looper clock. The
		// loop polls up to 250 times, 20 ms each (about 5 s), and idles the looper each time so
		// posted callbacks can run, until an "AdConfig" log appears.
		for (int n = 0; n < 250 && ShadowLog.getLogsForTag("AdConfig").isEmpty(); n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// With no server the first log is the fetch error, nothing is stored, and a new AdConfig
		// returns its default constants.
		assertTrue(ShadowLog.getLogsForTag("AdConfig").get(0).msg.startsWith("Error fetching config"));
		assertFalse(pref.contains("admob_percentage"));
		AdConfig ac = new AdConfig(home);
		assertEquals(AdConfig.DEFAULT_ADMOB_PERCENTAGE, ac.getAdmobPercentage());
		assertEquals(AdConfig.DEFAULT_TRIGGER_VALUE, ac.getTriggerValue());
	}
}
