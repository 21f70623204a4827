package log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CartasTest {

	// Cartas que combinan (escaleras del mismo palo, el 7 seguido del 10; trios) y puntos de las sueltas.
	@Test
	public void combinaYCuentaLasSueltas() {
		Cartas c = new Cartas(2);
		String[] escaleraYTrio = {"10e", "2o", "6e", "5b", "2b", "7e", "2c", " "};
		assertEquals(6, c.cuantasCartasCombinaMano(escaleraYTrio));
		// Only one loose card remains and it counts 5 points.
		assertEquals(5, c.cuantosPuntosSuma(escaleraYTrio, 6));

		String[] nada = {"1e", "3o", "5b", "7c", "10e", "12o", "4b", " "};
		assertEquals(0, c.cuantasCartasCombinaMano(nada));
		// The same hand as in CartasReglasTest but with 4b instead of 2b: 38 + 2 = 40.
		assertEquals(40, c.cuantosPuntosSuma(nada, 0));

		// Seven cards of one suit, unsorted, with 7 followed by 10: all seven combine and add 0
		// points.
		String[] chinchon = {"12c", "5c", "4c", "7c", "6c", "10c", "11c", " "};
		assertEquals(7, c.cuantasCartasCombinaMano(chinchon));
		assertEquals(0, c.cuantosPuntosSuma(chinchon, 7));
	}
}
