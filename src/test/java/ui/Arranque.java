package ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Arranca la app como lo hace Android: la actividad lanzadora del manifiesto, sus esperas y cada
 * actividad que abre, guardando una captura de cada pantalla en target/screens/. El servidor de
 * juego sustituto (stubs/server) escucha mientras tanto en host_ip:8080.
 * No es un test (surefire no lo coge por su nombre): mvn -B -ntp test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque {

	@Test
	public void arranca() throws Exception {
		Host.sonidos();
		// The substitute server has to be listening on host_ip before the launcher activity sends
		// its first request.
		server.Servidor.paraTests(RuntimeEnvironment.getApplication().getString(txl.Chinchon.R.string.host_ip), util.Util.VERSION_CODE);
		File dir = new File("target/screens");
		dir.mkdirs();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("txl.Chinchon");
		// The loop ends when a screen starts no other activity. n numbers the captures in launch
		// order.
		for (int n = 1; intent != null; n++) {
			Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Runs the main-looper work that is already posted, so the capture shows the screen
			// after it settles.
			shadowOf(Looper.getMainLooper()).idle();
			captura(a.getWindow().getDecorView(), new File(dir, n + "-" + a.getClass().getSimpleName() + ".png"));
			// Moves the looper clock 2 s so delayed launches fire before the next started activity
			// is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			intent = shadowOf(a).getNextStartedActivity();
			System.out.println("Pantalla " + n + ": " + a.getClass().getName() + (intent == null ? "" : " -> " + intent.getComponent().getClassName()));
		}
	}

	static void captura(View v, File f) throws Exception {
		// The decor view must already be laid out: a zero width or height makes createBitmap
		// throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
