package log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PartidaTest {

	// Sigue quien no pasa del limite (igualarlo no elimina); la partida sigue mientras queden dos.
	@Test
	public void eliminaAQuienPasaDelLimite() {
		Partida p = new Partida(3);
		p.limite_puntos = 100;
		// Player 1 goes past the limit by one; player 2 sits exactly on it.
		p.puntos = new int[]{50, 101, 100};
		p.actualizaSiguen();
		assertArrayEquals(new boolean[]{true, false, true}, p.siguen);
		assertEquals(2, p.numQuedanSiguen());
		assertTrue(p.quedanSiguen());

		// Changing puntos alone does nothing until actualizaSiguen runs again.
		p.puntos[2] = 120;
		p.actualizaSiguen();
		assertEquals(1, p.numQuedanSiguen());
		// A single remaining player ends the game, since quedanSiguen needs at least two.
		assertFalse(p.quedanSiguen());
	}
}
