package ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import txl.Chinchon.R;

/** La parte del anfitrion que Robolectric no trae y la app necesita (la usan el arranque y los tests). */
public class Host {

	/** El MediaPlayer de Robolectric no tiene medios propios: se dan por existentes todos los de res/raw. Duran una
	 *  hora: un sonido corto en bucle dobla los mensajes del MediaPlayer de Robolectric en cada vuelta y para el looper. */
	public static void sonidos() throws IllegalAccessException {
		// Each R.raw field holds a resource id. The URI is built from the package name and that
		// id.
		for (Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://txl.Chinchon/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
	}

	/** Toca la vista con esas acciones (por defecto ACTION_DOWN y ACTION_UP) y deja correr lo que toca ya. */
	public static void toca(View v, int... acciones) {
		// With no actions given, this is a full tap: DOWN then UP at (1,1) inside the view.
		for (int a : acciones.length == 0 ? new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP} : acciones)
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, a, 1, 1, 0));
		// Runs what the touch posted before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
