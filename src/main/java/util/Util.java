package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * Utilidades comunes: conexion, numeros aleatorios, formatos y puntuacion guardada.
 */
public class Util {

	// Version de la app; V_Home la compara con el version_code que devuelve el servidor.
	public static final int VERSION_CODE = 1;

	/**
	 * A single Random shared by every caller of aleatorio.
	 */
	private static final Random rnd = new Random();

	private static final Pattern PATRON_MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	private Context contexto;

	public Util(Context ctx) {
		this.contexto = ctx;
	}

	public boolean isOnline() {
		return isOnline(contexto);
	}

	// Hay una red activa y conectada.
	public static boolean isOnline(Context ctx) {
		// A null context or a missing ConnectivityManager counts as offline instead of throwing.
		if (ctx == null) return false;
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	// Numero aleatorio entre min y max, ambos incluidos.
	public static int aleatorio(int min, int max) {
		// Equal or reversed bounds return min; for example, aleatorio(5, 3) gives 5.
		if (max <= min) return min;
		return min + rnd.nextInt(max - min + 1);
	}

	// 1000000 -> "1.000.000"
	public static String bigNumberFormat(long n) {
		String s = Long.toString(n);
		// The minus sign is removed first so no dot follows it; for example, -1234 becomes
		// "-1.234". Working on the text also handles Long.MIN_VALUE.
		boolean negativo = s.startsWith("-");
		if (negativo) s = s.substring(1);
		StringBuilder sb = new StringBuilder();
		int cont = 0;
		for (int i = s.length() - 1; i >= 0; i--) {
			// Built from the last digit backwards, with a dot before every third digit.
			if (cont > 0 && cont % 3 == 0) sb.append('.');
			sb.append(s.charAt(i));
			cont++;
		}
		if (negativo) sb.append('-');
		return sb.reverse().toString();
	}

	// Codigo corto para los nombres de invitado ("inv#" + codigo): 5 cifras.
	public static String generaCodigo() {
		// Always five digits, from 10000 to 99999 inclusive.
		return "" + aleatorio(10000, 99999);
	}

	public static boolean validMail(String mail) {
		if (mail == null) return false;
		// Surrounding spaces are ignored, and null is never valid.
		return PATRON_MAIL.matcher(mail.trim()).matches();
	}

	// true si el sonido esta desactivado o la app no esta en primer plano.
	public static boolean soundInBackGroundOrDisabled(boolean disabled) {
		if (disabled) return true;
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		// Fills info with the importance of this app's own process.
		ActivityManager.getMyMemoryState(info);
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	// Puntuacion actual del jugador: los puntos del mes guardados al hacer login.
	public long puntuacionActual(SharedPreferences pref) {
		return pref.getLong("points_month", 0);
	}

	// Suma la ronda ganada (un punto) a los puntos del mes y a los totales.
	public void actualizaPuntuacionActual(SharedPreferences pref) {
		SharedPreferences.Editor editor = pref.edit();
		// Both counters start at 0 if missing. apply() updates memory at once and writes to disk
		// in the background.
		editor.putLong("points_month", pref.getLong("points_month", 0) + 1);
		editor.putLong("points_total", pref.getLong("points_total", 0) + 1);
		editor.apply();
	}
}
