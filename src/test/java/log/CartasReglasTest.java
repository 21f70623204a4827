package log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Reglas de Cartas en que descansa la partida contra bots: cuantas cartas combinan (se corta con 7, o con 6), y los puntos de las sueltas. */
public class CartasReglasTest {

	private final Cartas c = new Cartas(2);

	/** Comprueba cuantas combina la mano de 7 (hueco 8 vacio) y cuanto suman las sueltas. */
	private static String[] m(String cartas) {
		// Appending " _" makes an eighth slot for a 7-card string, and it is then set to " ", the
		// empty slot. A shorter string throws here; a longer one loses its eighth card.
		String[] m = (cartas + " _").split(" ");
		m[7] = " ";
		return m;
	}

	private void mano(int combinadas, int puntos, String cartas) {
		String[] m = m(cartas);
		// The card string is also the assert message, so a failure names the hand.
		assertEquals(cartas, combinadas, c.cuantasCartasCombinaMano(m));
		// The points depend on the count just checked, so both are asserted for each hand.
		assertEquals(cartas, puntos, c.cuantosPuntosSuma(m, combinadas));
	}

	@Test
	public void cortanLasManosQueCombinanSieteOSeis() {
		mano(7, 0, "3e 10o 3o 10e 3b 10b 10c");   // trio y cuarteto
		mano(7, 0, "5e 1o 5b 2o 3o 4o 5o");       // escalera de 4 y trio del numero que la alarga
		mano(7, 0, "1e 12o 2e 11o 3e 10o 4e");    // escalera de 4 y otra de 3, del 10 al 12
		mano(6, 7, "2e 11o 2o 7c 2b 11e 11b");    // dos trios
		mano(6, 10, "1o 2o 3o 4o 5o 6o 12b");     // escalera de 6
		mano(6, 10, "1e 2e 3e 5o 6o 7o 12b");     // dos escaleras de 3
		mano(6, 10, "1e 2e 3e 3o 3b 3c 12o");     // cuarteto que comparte carta con la escalera
		mano(6, 10, "5e 7o 6e 7b 5c 7e 5b");      // trios que comparten carta con la escalera
		mano(6, 4, "3c 2o 3o 2e 2c 1o 3b");
		mano(6, 8, "3c 5b 4b 4o 5e 4c 5c");
		// The same cards as the first hand: combining all seven is not the same as a 7-card run.
		assertFalse(c.tieneEscaleraDe(7, m("3e 10o 3o 10e 3b 10b 10c")));
		// Unsorted on purpose, so the run is found whatever the card order.
		assertTrue(c.tieneEscaleraDe(7, m("4o 1o 7o 2o 5o 3o 6o")));
	}

	@Test
	public void noCortanYSumanLasSueltas() {
		mano(5, 20, "1b 2b 3b 4b 5b 12e 11o");    // escalera de 5
		mano(4, 9, "4e 4o 4b 4c 1e 2o 6b");       // cuarteto solo
		mano(3, 18, "7b 10b 11b 1e 2o 5c 12c");   // el 7 y el 10 son seguidos
		mano(3, 20, "5e 5o 5b 1c 2e 7o 12b");     // trio solo
		mano(0, 38, "1e 3o 5b 7c 10e 12o 2b");    // nada: las figuras valen 10
	}

	@Test
	public void losHuecosDeLaManoQuedanAlFinal() {
		// The cards keep their relative order; only the blanks move to the end.
		String[] huecos = {" ", " ", "carta_1o", "carta_2o", " ", "carta_5b", "carta_7c", " "};
		String[] juntas = {"carta_1o", "carta_2o", "carta_5b", "carta_7c", " ", " ", " ", " "};
		// Copies are used so huecos is still untouched for the imanos check below.
		c.mano = huecos.clone();
		c.ordenaCartasVacias();
		assertArrayEquals(juntas, c.mano);
		c.imanos = new String[][] {huecos.clone()};
		c.ordenaCartasVaciasiManos(0);
		assertArrayEquals(juntas, c.imanos[0]);
	}
}
