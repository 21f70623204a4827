package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import dto.ListTorneoDto;
import dto.TorneoDto;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TorneosTest {

	private Context ctx;

	// Los singletons sobreviven entre tests: se vacian para leer las preferencias de esta aplicacion.
	@Before
	public void limpia() throws Exception {
		// Both classes keep a static field named instance; clearing it makes getInstance build a
		// fresh object on this test's application, otherwise state left by an earlier test would
		// leak in.
		for (Class<?> c : new Class<?>[]{Storage.class, Torneos.class}) {
			java.lang.reflect.Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		ctx = RuntimeEnvironment.getApplication();
	}

	// Solo el primero empieza libre; ganar uno libera el siguiente; uno libre libera los anteriores.
	@Test
	public void desbloqueaTorneos() {
		Torneos tor = Torneos.getInstance(ctx);
		ArrayList<ListTorneoDto> l = tor.getListaTorneos();
		assertFalse(l.get(0).blocked);
		assertTrue(l.get(1).blocked);
		// proximoBlocked gives the index of the first locked tournament, 1 while only the first is
		// free.
		assertEquals(1, tor.proximoBlocked());

		// Winning tournament 0 unlocks tournament 1 and saves rating 3 in Storage, so the first
		// locked one becomes 2.
		tor.actualizaTorneo(0, 3, "FINAL", true);
		assertEquals(2, tor.proximoBlocked());
		assertEquals(3, Storage.getInstance(ctx).getTorneo(0).rating);
		// A result without a win leaves the next tournament locked.
		tor.actualizaTorneo(1, 1, "1 / 2", false);
		assertEquals(2, tor.proximoBlocked());

		// Saving tournament 5 as unlocked directly in Storage makes the list treat tournaments 0
		// to 5 as free, so 6 is the first locked one.
		Storage.getInstance(ctx).setTorneo(new TorneoDto(5, false, false, 0, "-", 1), 5);
		l = tor.getListaTorneos();
		for (int i = 0; i <= 5; i++) assertFalse(l.get(i).blocked);
		assertTrue(l.get(6).blocked);
		assertEquals(6, tor.proximoBlocked());
	}
}
