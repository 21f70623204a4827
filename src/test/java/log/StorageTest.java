/*
 * Checks that Storage writes gold, the player, tournaments and match lists to Android preferences
 * and reads them back equal through a separate Storage instance. Each value is read through new
 * Storage(ctx), so it must come from the preferences and not from the object that stored it. Reads
 * for an id that was never saved must report empty, for example tournament 8 next to tournament 7.
 */
package log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import dto.JugadorDto;
import dto.PartidoDto;
import dto.TorneoDto;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides an Application context whose preferences Storage can read and write without
 * a device.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	// Cada dato se lee de las preferencias (instancia nueva) tal como se guardo.
	@Test
	public void oroJugadorTorneoYPartidosVuelvenIguales() {
		Context ctx = RuntimeEnvironment.getApplication();
		Storage s = new Storage(ctx);

		// With nothing saved the gold starts at 500, and buying is allowed exactly at that amount
		// but not one above it.
		assertEquals(500L, s.getOro());
		assertTrue(s.puedeComprarTicket(500));
		assertFalse(s.puedeComprarTicket(501));
		// 3000000000 is beyond the int range, so the value has to round-trip as a long.
		s.setOro(3000000000L);
		assertEquals(3000000000L, new Storage(ctx).getOro());

		assertTrue(s.getJugador().empty);
		// The name mixes a non-ASCII letter, double quotes and braces; it must come back
		// unchanged, both alone and inside a saved match.
		String nombre = "Ñu \"el\" {1}";
		s.setJugador(new JugadorDto(nombre, 185));
		JugadorDto j = new Storage(ctx).getJugador();
		assertFalse(j.empty);
		assertEquals(nombre, j.name);
		assertEquals(185, j.avatar);

		assertTrue(s.getTorneo(7).empty);
		// The assertions below fix the argument order as id, blocked, en_curso, rating,
		// best_result, retry.
		s.setTorneo(new TorneoDto(7, false, true, 3, "1 / 2", 2), 7);
		TorneoDto t = new Storage(ctx).getTorneo(7);
		assertFalse(t.empty);
		assertEquals(7, t.id_torneo);
		assertFalse(t.blocked);
		assertTrue(t.en_curso);
		assertEquals(3, t.rating);
		assertEquals("1 / 2", t.best_result);
		assertEquals(2, t.retry);
		assertTrue(s.getTorneo(8).empty);

		assertTrue(s.getPartidos(7).isEmpty());
		ArrayList<PartidoDto> lst = new ArrayList<PartidoDto>();
		JugadorDto otro = new JugadorDto("Luisa", 12);
		// Two matches with different ids, types, player counts and prizes; reading them back must
		// keep their order in the list.
		lst.add(new PartidoDto(0, true, "1 / 2", j, otro, otro, otro, 2, true, 500));
		lst.add(new PartidoDto(1, false, "FINAL", j, otro, otro, new JugadorDto("Paco", 7), 4, false, 800));
		s.setPartidos(lst, 7);
		ArrayList<PartidoDto> leidos = new Storage(ctx).getPartidos(7);
		assertEquals(2, leidos.size());
		PartidoDto p0 = leidos.get(0), p1 = leidos.get(1);
		assertFalse(p0.empty);
		assertEquals(0, p0.id_partido);
		assertTrue(p0.end);
		assertTrue(p0.gana);
		assertEquals("1 / 2", p0.tipo);
		assertEquals(nombre, p0.jug0.name);
		assertEquals("Luisa", p0.jug1.name);
		assertEquals(2, p0.num_jugs);
		assertEquals(500, p0.premio);
		assertEquals(1, p1.id_partido);
		assertFalse(p1.end);
		assertFalse(p1.gana);
		assertEquals("FINAL", p1.tipo);
		assertEquals("Paco", p1.jug3.name);
		assertEquals(7, p1.jug3.avatar);
		assertEquals(4, p1.num_jugs);
		assertEquals(800, p1.premio);
		assertTrue(s.getPartidos(8).isEmpty());
	}
}
