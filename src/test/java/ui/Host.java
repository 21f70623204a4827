package ui;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import txl.Chinchon.R;

/** La parte del anfitrion que Robolectric no trae y la app necesita (la usan el arranque y los tests). */
public class Host {

	/** El MediaPlayer de Robolectric no tiene medios propios: se dan por existentes todos los de res/raw. Duran una
	 *  hora: un sonido corto en bucle dobla los mensajes del MediaPlayer de Robolectric en cada vuelta y para el looper. */
	public static void sonidos() throws IllegalAccessException {
		for (Field f : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://txl.Chinchon/" + f.getInt(null)),
					new ShadowMediaPlayer.MediaInfo(3600000, 0));
		}
	}
}
