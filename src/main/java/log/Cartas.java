/*
 * Keeps the state of a card game over a 40-card deck whose codes are a number (1-7, 10-12)
 * followed by a suit letter, and scores hands for combinations. iniciaCartasInd builds the deck
 * and blank hands, and barajaCartasInd writes a random order into icartas as imazo indexes.
 * reparteCartaInicial and reparteCartas then deal from position indiceActual, while robaCartaMazo,
 * robaCartaDescartes, actualizaManoInd and actualizaDescartesInd move cards between deck, discard
 * pile and the hands in imanos, rebuilding the deck from the discards when it runs out. A single
 * space marks an empty slot in the deck arrays and hands. The scoring methods sort a copy of an
 * 8-slot hand by number, look for runs (same suit, consecutive ranks from traduceNumeroInd) and
 * groups of equal number, and feed queCartaDescarta, robaDeDescartes and cuantosPuntosSuma.
 */
package log;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

public class Cartas {

    /**
     * Discard pile; its last element is the top card, the one robaCartaDescartes takes and the one
     * kept aside when robaCartaMazo rebuilds the deck.
     */
    public ArrayList<String> descartes;


    /**
     * Number of cards in the current draw deck: 40 after iniciaCartasInd, and one less than the
     * discard count after robaCartaMazo rebuilds the deck. Shuffling and searching in icartas look
     * only at this many slots.
     */
    public int maxActual;
    /**
     * Next position in icartas to deal or draw; reparteCartaInicial sets it to 1 and each dealt
     * hand adds 7.
     */
    public int indiceActual;
    /**
     * Shuffled order: each slot holds an index into imazo as a decimal string, or a single space
     * while barajaCartasInd has not yet filled it.
     */
    public String[] icartas;
    /**
     * Card codes that the indexes stored in icartas point to.
     */
    public String[] imazo;
    /**
     * Eight-slot hand with its own sorting methods; a non-blank entry carries the card code from
     * character 6 on, which is what actualizaManoInd compares and dameNumero parses. Slots start
     * as null and must be filled before ordenaCartasVacias, ordenaCartasNumero or actualizaManoInd
     * read them.
     */
    public String[] mano;
    public int[] manos;
    /**
     * Hands per player, eight slots each, a single space marking an empty slot; reparteCartas
     * leaves slot 7 free for a drawn card.
     */
    public String[][] imanos;
    public ArrayList<ArrayList<String>> ibazas = new ArrayList<>();
    /**
     * Player count; sizes imanos, though reparteCartas deals to at most the first four players.
     */
    private int NUM_JUGS;


    /**
     * Selection flag for each of the eight mano slots, read and written by index through the
     * methods below.
     */
    boolean sel0,sel1,sel2,sel3,sel4,sel5,sel6,sel7;


    /**
     * The deck arrays and imanos stay null here, so iniciaCartasInd must run before any method
     * that deals, draws or reads a player's hand.
     */
    public Cartas(int num_jugs) {
        NUM_JUGS = num_jugs;
        sel0 =false; sel1 =false; sel2 =false; sel3 =false; sel4 =false; sel5 =false; sel6 =false; sel7 =false;
        mano = new String[8];
        manos = new int[num_jugs];
        indiceActual = 0;
        maxActual = 40;
        descartes = new ArrayList<String>();

    }

    /**
     * Returns the lowest selected slot, so with slots 2 and 5 selected it gives 2; -1 when none is
     * selected.
     */
    public int dameCartaSeleccionada() {
        if (sel0) return 0;
        if (sel1) return 1;
        if (sel2) return 2;
        if (sel3) return 3;
        if (sel4) return 4;
        if (sel5) return 5;
        if (sel6) return 6;
        if (sel7) return 7;
        return -1;
    }

    public boolean hayCartaSeleccionada() {
        if(sel0 || sel1 || sel2 || sel3 || sel4 || sel5 || sel6 || sel7) return true;
        return false;
    }

    public boolean getCartaSeleccionada(int n) {
        if (n == 0) return sel0;
        if (n == 1) return sel1;
        if (n == 2) return sel2;
        if (n == 3) return sel3;
        if (n == 4) return sel4;
        if (n == 5) return sel5;
        if (n == 6) return sel6;
        if (n == 7) return sel7;
        // Indexes outside 0-7 read as not selected.
        return false;
    }

    /**
     * Null slots, as left by the constructor, count as empty here just like a single space.
     */
    public int numeroCartas() {
        int n = 0;
        for (int i=0;i<8;i++) {
            if (mano[i] != null && !mano[i].equals(" ")) {
                n++;
            }
        }
        return n;
    }

    /**
     * Both a dash and a single space count as no card; a null slot would throw, so iniciaCartasInd
     * must have filled imanos first.
     */
    public int numeroCartasInd(int jug) {
        int n = 0;
        for (int i=0;i<8;i++) {
            if (!imanos[jug][i].equals("-") && !imanos[jug][i].equals(" ")) {
                n++;
            }
        }
        return n;
    }

    /**
     * An index outside 0-7 changes nothing.
     */
    public void setCartaSeleccionada(int n, boolean valor) {
        if (n == 0) sel0 = valor;
        else if (n == 1) sel1 = valor;
        else if (n == 2) sel2 = valor;
        else if (n == 3) sel3 = valor;
        else if (n == 4) sel4 = valor;
        else if (n == 5) sel5 = valor;
        else if (n == 6) sel6 = valor;
        else if (n == 7) sel7 = valor;
    }

    // Weighted value that orders cards by suit first and then by number
    public int dameNumeroPalo(String carta) {
        Log.d("YYY", "dameNumeroPalo: "+ carta);
        // Empty values return 0 before damePalo runs, because an empty string has no last
        // character to read.
        if (carta.equals(" ") || carta.equals("")) return 0;
        int aumentoPorValor = 1;
        int palo = damePalo(carta);
        if (palo == 0) aumentoPorValor = 1;
        else if (palo == 1) aumentoPorValor = 100;
        else if (palo == 2) aumentoPorValor = 2000;
        else if (palo == 3) aumentoPorValor = 30000;
        // The weights keep suits apart because numbers stop at 12: 12e scores 12, below 1o at 100;
        // 12o scores 1200, below 1b at 2000; 12b scores 24000, below 1c at 30000. Any suit letter
        // other than e, o or b is weighted 30000.
        return dameNumero(carta) * aumentoPorValor;
    }

    /**
     * Moves the card at index ffijo down to index primera and shifts the cards between them up one
     * place, swapping neighbours while walking down from the last filled index. Swaps run from
     * just below ffijo down to primera: with A B C D E, primera 1 and ffijo 3, the hand becomes A
     * D B C E. Nothing moves unless primera < ffijo <= numeroCartas()-1. The walk visits indexes
     * down to 1 only, and the index < 7 test keeps the neighbour inside the eight slots.
     */
    public void ordenaCartasAcomoda(int primera, int ffijo) {
        int numeroCartas = numeroCartas()-1;
        boolean acabar = false;
        boolean empezar = false;
        while (numeroCartas > 0 && !acabar) {
            if (numeroCartas == ffijo) {
                empezar = true;
            }
            if(empezar) {
                if(numeroCartas!= ffijo && numeroCartas < 7)
                    intercambiaCartas(mano[numeroCartas + 1],mano[numeroCartas],numeroCartas+1,numeroCartas);

            }
            if(numeroCartas == primera) acabar = true;
            numeroCartas--;
        }
    }

    /**
     * Same walk on imanos[jug]; the starting index still comes from numeroCartas(), the
     * filled-slot count of mano rather than of the player's hand.
     */
    public void ordenaCartasAcomodaiManos(int primera, int ffijo, int jug) {
        int numeroCartas = numeroCartas()-1;
        boolean acabar = false;
        boolean empezar = false;
        while (numeroCartas > 0 && !acabar) {
            if (numeroCartas == ffijo) {
                empezar = true;
            }
            if(empezar) {
                if(numeroCartas!= ffijo && numeroCartas < 7)
                    intercambiaCartasiManos(imanos[jug][numeroCartas + 1],imanos[jug][numeroCartas],numeroCartas+1,numeroCartas,jug);

            }
            if(numeroCartas == primera) acabar = true;
            numeroCartas--;
        }
    }


    /**
     * Packs the cards of mano to the front in their existing order and leaves the single-space
     * slots at the back; every slot must be non-null.
     */
    public void ordenaCartasVacias() {
        for (int i=0;i<7;i++) {
            int j = i+1;
            if (mano[i].equals(" ")) {
                while (j < 8) {
                    if (!mano[j].equals(" ")) {
                        // The swap leaves slot j blank because intercambiaCartas writes its first
                        // argument, the blank from slot i, into slot j.
                        intercambiaCartas(mano[i],mano[j],i,j);
                        // The next empty slot is i + 1 (every slot up to j is empty now), so the
                        // next card found goes there.
                        i++;
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Same order-keeping packing for imanos[jug], in place.
     */
    public void ordenaCartasVaciasiManos(int jug) {
        for (int i=0;i<7;i++) {
            int j = i+1;
            if (imanos[jug][i].equals(" ")) {
                while (j < 8) {
                    if (!imanos[jug][j].equals(" ")) {
                        intercambiaCartasiManos(imanos[jug][i],imanos[jug][j],i,j,jug);
                        i++;
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Exchange sort by card number, ascending: each filled slot is compared with every later
     * filled slot and swapped when larger. Blank slots are skipped on both sides and keep their
     * positions, and suits are not compared.
     */
    public void ordenaCartasNumero() {
        for (int i=0;i<7;i++) {
            int j = i+1;
            if (!mano[i].equals(" ")) {
                while (j < 8) {
                    if (!mano[j].equals(" ") && dameNumero(mano[i]) > dameNumero(mano[j])) {
                        // After a swap mano[i] holds the smaller card, so the rest of this pass
                        // compares against it.
                        intercambiaCartas(mano[i],mano[j],i,j);
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Same exchange sort keyed by dameNumeroPalo, which groups cards by suit in the order e, o, b,
     * then any other letter, and by number inside a suit.
     */
    public void ordenaCartasNumeroPalo() {
        for (int i=0;i<7;i++) {
            int j = i+1;
            if (!mano[i].equals(" ")) {
                while (j < 8) {
                    if (!mano[j].equals(" ") && dameNumeroPalo(mano[i]) > dameNumeroPalo(mano[j])) {
                        intercambiaCartas(mano[i],mano[j],i,j);
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Slot p2 receives codigo1, not the old content of slot p1, so callers pass mano[p1] as
     * codigo1; codigo2 is not read.
     */
    public void intercambiaCartas(String codigo1, String codigo2, int p1, int p2) {
        mano[p1] = mano[p2];
        mano[p2] = codigo1;
    }

    /**
     * Same contract as intercambiaCartas, applied to imanos[jug].
     */
    public void intercambiaCartasiManos(String codigo1, String codigo2, int p1, int p2, int jug) {
        imanos[jug][p1] = imanos[jug][p2];
        imanos[jug][p2] = codigo1;
    }



    /**
     * Resets deck, discard pile and every player's hand. barajaCartasInd needs the blank icartas
     * slots written here to know which positions are left to fill.
     */
    public void iniciaCartasInd() {
        indiceActual = 0;
        maxActual = 40;
        descartes = new ArrayList<String>();
        icartas = new String[40];
        imazo = new String[40];
        imanos = new String[NUM_JUGS][8];
        // 40-card deck: number followed by the suit letter
        imazo[0] = "1e";
        imazo[1] = "1o";
        imazo[2] = "1b";
        imazo[3] = "1c";
        imazo[4] = "2e";
        imazo[5] = "2o";
        imazo[6] = "2b";
        imazo[7] = "2c";
        imazo[8] = "3e";
        imazo[9] = "3o";
        imazo[10] = "3b";
        imazo[11] = "3c";
        imazo[12] = "4e";
        imazo[13] = "4o";
        imazo[14] = "4b";
        imazo[15] = "4c";
        imazo[16] = "5e";
        imazo[17] = "5o";
        imazo[18] = "5b";
        imazo[19] = "5c";
        imazo[20] = "6e";
        imazo[21] = "6o";
        imazo[22] = "6b";
        imazo[23] = "6c";
        imazo[24] = "7e";
        imazo[25] = "7o";
        imazo[26] = "7b";
        imazo[27] = "7c";
        imazo[28] = "10e";
        imazo[29] = "10o";
        imazo[30] = "10b";
        imazo[31] = "10c";
        imazo[32] = "11e";
        imazo[33] = "11o";
        imazo[34] = "11b";
        imazo[35] = "11c";
        imazo[36] = "12e";
        imazo[37] = "12o";
        imazo[38] = "12b";
        imazo[39] = "12c";
        // Blank slots mark shuffle positions not yet filled.
        icartas[0] = " ";
        icartas[1] = " ";
        icartas[2] = " ";
        icartas[3] = " ";
        icartas[4] = " ";
        icartas[5] = " ";
        icartas[6] = " ";
        icartas[7] = " ";
        icartas[8] = " ";
        icartas[9] = " ";
        icartas[10] = " ";
        icartas[11] = " ";
        icartas[12] = " ";
        icartas[13] = " ";
        icartas[14] = " ";
        icartas[15] = " ";
        icartas[16] = " ";
        icartas[17] = " ";
        icartas[18] = " ";
        icartas[19] = " ";
        icartas[20] = " ";
        icartas[21] = " ";
        icartas[22] = " ";
        icartas[23] = " ";
        icartas[24] = " ";
        icartas[25] = " ";
        icartas[26] = " ";
        icartas[27] = " ";
        icartas[28] = " ";
        icartas[29] = " ";
        icartas[30] = " ";
        icartas[31] = " ";
        icartas[32] = " ";
        icartas[33] = " ";
        icartas[34] = " ";
        icartas[35] = " ";
        icartas[36] = " ";
        icartas[37] = " ";
        icartas[38] = " ";
        icartas[39] = " ";
        // Every slot of every hand starts blank, so huecoVacio and the counting methods never meet
        // null.
        for (int j = 0; j < NUM_JUGS; j++) {
            for (int i = 0; i < 8; i++) {
                imanos[j][i] = " ";
            }
        }
    }

    /**
     * Fills the first maxActual slots of icartas with a random permutation of 0..maxActual-1 by
     * rejection: a random index is drawn and inserted only if it is not yet present, until no
     * blank slot remains. With maxActual 40 every imazo index appears once. After a rebuild with
     * maxActual 11, indexes 0-10 fill slots 0-10. With maxActual 0 there is nothing to check and
     * the loop does not run.
     */
    public void barajaCartasInd() {
        int numCartas = maxActual;
        while (quedanHuecosInd()) {
            int x = new Random().nextInt(numCartas);
            if (!yaEstaCartaInd(x))
                insertaCartaInd(x);
        }
    }

    /**
     * The card at shuffled position 0 starts the discard pile, so reparteCartas deals from
     * position 1 on. barajaCartasInd must have filled icartas first, since parseInt cannot read a
     * blank.
     */
    public void reparteCartaInicial() {
        descartes.add(imazo[Integer.parseInt(icartas[0])]);
        indiceActual = 1;
    }

    /**
     * siguen[p] says whether player p takes part; each taking part gets 7 cards in turn, and slot 7
     * is left empty for the card they will draw.
     */
    public void reparteCartas(boolean[] siguen) {
        // Each dealing block reads seven consecutive shuffled positions from indiceActual on;
        // after reparteCartaInicial, four taking part receive positions 1-28 and indiceActual ends
        // at 29.
        int i2 = 0;

        // Player 0 is tested without a NUM_JUGS check, so siguen needs at least one entry; later
        // players are skipped when NUM_JUGS is too small.
        if (siguen[0]) {
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[0][i2] = imazo[Integer.parseInt(icartas[i])];
                i2++;
            }
            indiceActual +=7;
            imanos[0][7] = " ";
        }
        i2 = 0;
        if (NUM_JUGS > 1 && siguen[1]) {
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[1][i2] = imazo[Integer.parseInt(icartas[i])];
                i2++;
            }
            indiceActual +=7;
            imanos[1][7] = " ";
        }
        i2 = 0;
        if (NUM_JUGS > 2 && siguen[2]) {
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[2][i2] = imazo[Integer.parseInt(icartas[i])];
                i2++;
            }
            indiceActual +=7;
            imanos[2][7] = " ";
        }
        i2 = 0;
        if (NUM_JUGS > 3 && siguen[3]) {
            for (int i = indiceActual; i < indiceActual + 7; i++) {
                imanos[3][i2] = imazo[Integer.parseInt(icartas[i])];
                i2++;
            }
            indiceActual +=7;
            imanos[3][7] = " ";
        }
    }

    /**
     * Writes x into the first blank slot among the first maxActual, then sets i to maxActual so
     * the loop ends after one write; with no blank slot nothing changes.
     */
    public void insertaCartaInd(int x) {
        int i = 0;
        while (i<maxActual) {
            if (icartas[i].equals(" ")) {
                icartas[i] = x + "";
                i = maxActual;
            }
            i++;
        }
    }

    /**
     * Linear search of the first maxActual slots for x in decimal text form, the same form
     * insertaCartaInd writes.
     */
    public boolean yaEstaCartaInd(int x) {
        boolean encontrada = false;
        int i = 0;
        while (i<maxActual && !encontrada) {
            if (icartas[i].equals(x + "")) {
                encontrada = true;
            }
            i++;
        }
        return encontrada;
    }

    /**
     * True while any of the first maxActual slots is still blank; barajaCartasInd uses this as its
     * stop condition.
     */
    public boolean quedanHuecosInd() {
        boolean encontrada = false;
        int i = 0;
        while (i<maxActual && !encontrada) {
            if (icartas[i].equals(" ")) {
                encontrada = true;
            }
            i++;
        }
        return encontrada;
    }

    public void robaCartaMazo(int jug) {
        Log.d("YYY", "robaCartaMazo: "+ imazo[Integer.parseInt(icartas[indiceActual])]);
        // The drawn card goes into the slot huecoVacio picks, the highest blank one.
        imanos[jug][huecoVacio(jug)] = imazo[Integer.parseInt(icartas[indiceActual])];
        indiceActual++;
        // Deck exhausted: reshuffle the discards, keeping the top one on the pile
        if (indiceActual == maxActual) {
            // All discards but the top become the new deck. With 12 discards, maxActual becomes
            // 11, imazo[0..10] takes the first 11 discards, and the list restarts holding only the
            // former top card.
            maxActual = descartes.size() - 1;
            indiceActual = 0;
            String ultima = descartes.get(descartes.size() - 1);
            // Both arrays are rebuilt blank before refilling, so barajaCartasInd treats every slot
            // below maxActual as unfilled and indexes only the discards copied into imazo.
            icartas = new String[40];
            imazo = new String[40];
            for (int k = 0; k < 40; k++) {
                imazo[k] = " ";
                icartas[k] = " ";
            }
            for (int i2 = 0; i2 < maxActual; i2++) {
                imazo[i2] = descartes.get(i2);
            }
            descartes = new ArrayList<String>();
            descartes.add(ultima);
            // Shuffling uses the new maxActual, so icartas slots from maxActual on stay blank.
            barajaCartasInd();
        }
    }

    /**
     * Moves the top discard, the list's last element, into the player's hand and removes it from
     * the pile; the pile must hold at least one card.
     */
    public void robaCartaDescartes(int jug) {
        Log.d("YYY", "robaCartaDescartes: "+ descartes.get(descartes.size() - 1));
        imanos[jug][huecoVacio(jug)] = descartes.get(descartes.size() - 1);
        descartes.remove(descartes.size() - 1);
    }

    /**
     * Returns the highest blank slot index, because the loop keeps overwriting pos: with slots 6
     * and 7 blank it gives 7. If no slot is blank the answer is still 7, so a draw into a full
     * hand replaces the card in slot 7.
     */
    public int huecoVacio(int j) {
        int pos = 7;
        for (int i = 0; i < 8; i++) {
            if(imanos[j][i].equals(" ")) {
                pos = i;
            }
        }
        return pos;
    }

    /**
     * Blanks every slot of player j holding carta and packs the hand. For player 0 it also blanks
     * the mano entries whose text from character 6 equals the code. The blank test comes first
     * because substring(6) on a one-character blank would throw.
     */
    public void actualizaManoInd(String carta, int j) {
        for (int i=0;i<8;i++) {
            if (imanos[j][i].equals(carta)) {
                imanos[j][i] = " ";
            }
        }
        ordenaCartasVaciasiManos(j);
        if (j == 0) {
            for (int i=0;i<8;i++) {
                if (!mano[i].equals(" ") && mano[i].substring(6).equals(carta)) {
                    mano[i] = " ";
                }
            }
            ordenaCartasVacias();
        }
    }

    /**
     * Appends, so carta becomes the new top card that robaCartaDescartes takes next.
     */
    public void actualizaDescartesInd(String carta) {
        descartes.add(carta);
    }

    /**
     * Scores how many cards can be combined into runs (same suit, consecutive ranks) and groups of
     * equal number, returning 7, 6, 5, 4, 3 or 0. Runs of 7 and 6 score directly; for runs of 5, 4
     * and 3 it asks whether a group also fits, so a run of five plus three cards of its first or
     * last rank scores 7. The hand is copied, packed and sorted by number first, so the caller's
     * array is unchanged and every helper sees number order.
     */
    public int cuantasCartasCombinaMano(String[] mano) {
        mano = ordenaCartasVacias(mano);
        mano = ordenaCartasNumero(mano);
        int posible = 7;
        // tieneEscaleraDe also matches runs longer than asked, so the tests must go from long to
        // short.
        if (!tieneEscaleraDe(7,mano)) {
            posible = 6;
            if (!tieneEscaleraDe(6,mano)) {
                if (!tieneEscaleraDe(5, mano)) {
                    if (!tieneEscaleraDe(4,mano)) {
                        if (tieneEscaleraDe(3,mano)) {
                            // The branches test, in order: groups of three or four that avoid each
                            // run card's exact number and suit; a second run outside this run's
                            // range; a group of four of one of the run's ranks; and finally any
                            // group of three.
                            int primerN = damePrimerNumeroTieneEscaleraDe(3,mano);
                            int segundoN = dameSegundoNumeroTieneEscaleraDe(3,mano);
                            int ultimoN = dameUltimoNumeroTieneEscaleraDe(3,mano);
                            int pal = damePaloTieneEscaleraDe(3,mano);
                            if (tieneCuantasIguales(4,mano,primerN,pal) && tieneCuantasIguales(4,mano,segundoN,pal) && tieneCuantasIguales(4,mano,ultimoN,pal)) {
                                posible = 7;
                            } else if ((tieneCuantasIguales(3,mano,primerN,pal) && tieneCuantasIguales(3,mano,segundoN,pal) && tieneCuantasIguales(3,mano,ultimoN,pal)) ||
                                    tieneEscaleraDe(3, mano, pal, primerN, ultimoN) || tieneCuantasIguales(4, mano, primerN) ||
                                    tieneCuantasIguales(4, mano, segundoN) || tieneCuantasIguales(4, mano, ultimoN)) {
                                posible = 6;
                            } else if (!tieneCuantasIguales(3, mano)) {
                                posible = 3;
                            } else if (tieneCuantasIguales(3, mano, dameNumeroTieneCuantasIguales(3, mano), pal) || tieneDosTrios(mano)) {
                                posible = 6;
                            } else {
                                posible = 3;
                            }
                        } else if (tieneCuantasIguales(4,mano)) {
                            int res = dameNumeroTieneCuantasIguales(4,mano);
                            if (tieneCuantasIguales(3,mano,res,-1)) posible = 7;
                            else posible = 4;
                        } else if (tieneCuantasIguales(3,mano)) {
                            int res = dameNumeroTieneCuantasIguales(3,mano);
                            if (tieneCuantasIguales(3,mano,res,-1)) posible = 6;
                            else posible = 3;
                        } else {
                            // No run of three and no group of three leaves nothing combined.
                            posible = 0;
                        }
                    } else {
                        // These ranks come from traduceNumeroInd (0-9), the scale every helper
                        // compares on, so 7 and 10 count as neighbours.
                        int primerN = damePrimerNumeroTieneEscaleraDe(4,mano);
                        int ultimoN = dameUltimoNumeroTieneEscaleraDe(4,mano);
                        int segundoN = dameSegundoNumeroTieneEscaleraDe(4,mano);
                        int penultimoN = damePenultimoNumeroTieneEscaleraDe(4,mano);
                        int pal = damePaloTieneEscaleraDe(4,mano);
                        // Seven when a second run of three lies outside this run's range in its
                        // suit, when the first or last rank has four cards, or when groups of
                        // three avoiding each of the four run cards exist; six when the first or
                        // last rank has three cards.
                        if (tieneEscaleraDe(3,mano,pal,primerN,ultimoN) || tieneCuantasIguales(4,mano, primerN) || tieneCuantasIguales(4,mano, ultimoN) ||
                                ((tieneCuantasIguales(3,mano,primerN,pal) && tieneCuantasIguales(3,mano,segundoN,pal) &&
                                        tieneCuantasIguales(3,mano,penultimoN,pal) && tieneCuantasIguales(3,mano,ultimoN,pal)))) {
                            posible = 7;
                        } else if (tieneCuantasIguales(3,mano,primerN) || tieneCuantasIguales(3,mano,ultimoN)) {
                            posible = 6;
                        } else {
                            posible = 4;
                        }
                    }
                } else {
                    // For a run of five: three cards of its first or last rank give 7, of its
                    // second or next-to-last rank give 6, and none give 5.
                    int primerN = damePrimerNumeroTieneEscaleraDe(5,mano);
                    int ultimoN = dameUltimoNumeroTieneEscaleraDe(5,mano);
                    int segundoN = dameSegundoNumeroTieneEscaleraDe(5,mano);
                    int penultimoN = damePenultimoNumeroTieneEscaleraDe(5,mano);
                    if (tieneCuantasIguales(3,mano,primerN) || tieneCuantasIguales(3,mano,ultimoN)) {
                        posible = 7;
                    } else if (tieneCuantasIguales(3,mano,segundoN) || tieneCuantasIguales(3,mano,penultimoN)) {
                        posible = 6;
                    } else {
                        posible = 5;
                    }
                }
            }
        }
        return posible;
    }

    /**
     * Returns the combined cards themselves, packed from slot 0, through a decision tree parallel
     * to cuantasCartasCombinaMano. Unused slots are blank when no combination is found and null in
     * arrays built by the vuelca helpers.
     */
    private String[] dameCartasCombinaMano(String[] mano) {
        String[] res = new String[8];
        for (int i=0;i<8;i++) {
            res[i] = " ";
        }
        mano = ordenaCartasVacias(mano);
        mano = ordenaCartasNumero(mano);
        // A run of seven, and runs of five or four with a matching group, return every card of the
        // hand through vuelcaManoCombinada.
        if (tieneEscaleraDe(7,mano)) {
            res = vuelcaManoCombinada(mano);
        } else {
            if (tieneEscaleraDe(6,mano)) {
                res = vuelcaEscaleraDe(6,mano);
            } else {
                if (tieneEscaleraDe(5,mano)) {
                    int primerN = damePrimerNumeroTieneEscaleraDe(5,mano);
                    int ultimoN = dameUltimoNumeroTieneEscaleraDe(5,mano);
                    int segundoN = dameSegundoNumeroTieneEscaleraDe(5,mano);
                    int penultimoN = damePenultimoNumeroTieneEscaleraDe(5,mano);
                    if (tieneCuantasIguales(3,mano,primerN)) {
                        res = vuelcaManoCombinada(mano);
                    } else if (tieneCuantasIguales(3,mano,ultimoN)) {
                        res = vuelcaManoCombinada(mano);
                    } else if (tieneCuantasIguales(3,mano,segundoN)) {
                        // With the group on an inner rank of the run, estado 0 builds a three-card
                        // run avoiding the group's rank and then appends the group.
                        res = vuelcaManoTrioEscalera(mano,0);
                    } else if (tieneCuantasIguales(3,mano,penultimoN)) {
                        res = vuelcaManoTrioEscalera(mano,0);
                    } else {
                        res = vuelcaEscaleraDe(5,mano);
                    }
                } else {
                    if (tieneEscaleraDe(4,mano)) {
                        int primerN = damePrimerNumeroTieneEscaleraDe(4,mano);
                        int ultimoN = dameUltimoNumeroTieneEscaleraDe(4,mano);
                        int segundoN = dameSegundoNumeroTieneEscaleraDe(4,mano);
                        int penultimoN = damePenultimoNumeroTieneEscaleraDe(4,mano);
                        int pal = damePaloTieneEscaleraDe(4,mano);
                        if (tieneEscaleraDe(3,mano, pal, primerN, ultimoN)) {
                            res = vuelcaManoCombinada(mano);
                        } else if (tieneCuantasIguales(4,mano,primerN)) {
                            res = vuelcaManoCombinada(mano);
                        } else if (tieneCuantasIguales(4,mano,ultimoN)) {
                            res = vuelcaManoCombinada(mano);
                        } else if (tieneCuantasIguales(3,mano,primerN,pal) &&
                                tieneCuantasIguales(3,mano,segundoN,pal) &&
                                tieneCuantasIguales(3,mano,penultimoN,pal) &&
                                tieneCuantasIguales(3,mano,ultimoN,pal)) {
                            res = vuelcaManoCombinada(mano);
                        } else if (tieneCuantasIguales(3,mano,primerN)) {
                            res = vuelcaManoTrioEscalera(mano,0);
                        } else if (tieneCuantasIguales(3,mano,ultimoN)) {
                            res = vuelcaManoTrioEscalera(mano,0);
                        } else {
                            res = vuelcaEscaleraDe(4,mano);
                        }
                    } else {
                        if (tieneEscaleraDe(3,mano)) {
                            int primerN = damePrimerNumeroTieneEscaleraDe(3,mano);
                            int segundoN = dameSegundoNumeroTieneEscaleraDe(3,mano);
                            int ultimoN = dameUltimoNumeroTieneEscaleraDe(3,mano);
                            int pal = damePaloTieneEscaleraDe(3,mano);
                            if (tieneCuantasIguales(4,mano,primerN,pal) && tieneCuantasIguales(4,mano,segundoN,pal) && tieneCuantasIguales(4,mano,ultimoN,pal)) {
                                res = vuelcaManoCombinada(mano);
                            } else if (tieneCuantasIguales(3,mano,primerN,pal) && tieneCuantasIguales(3,mano,segundoN,pal) && tieneCuantasIguales(3,mano,ultimoN,pal)) {
                                // estado 1 keeps a three-card run that may use the group's rank
                                // and adds up to three group cards not already in it.
                                res = vuelcaManoTrioEscalera(mano,1);
                            } else if (tieneEscaleraDe(3, mano, pal, primerN, ultimoN)) {
                                res = vuelcaEscaleras(mano);
                            } else if (tieneCuantasIguales(4, mano, primerN)) {
                                res = vuelcaManoTrioEscalera(mano,1);
                            } else if (tieneCuantasIguales(4, mano, segundoN)) {
                                res = vuelcaManoTrioEscalera(mano,1);
                            } else if (tieneCuantasIguales(4, mano, ultimoN)) {
                                res = vuelcaManoTrioEscalera(mano,1);
                            } else if (!tieneCuantasIguales(3, mano)) {
                                res = vuelcaEscaleraDe(3, mano);
                            } else {
                                // nt3ci is the rank of the last exactly-three group found. A group
                                // of another rank yields two groups; otherwise only that group's
                                // cards are returned.
                                int nt3ci = dameNumeroTieneCuantasIguales(3, mano);
                                if (tieneCuantasIguales(3, mano, nt3ci, pal)) {
                                    res = vuelcaManoTrioEscalera(mano,1);
                                } else if (tieneCuantasIgualesDistintas(3, mano, nt3ci)) {
                                    res = vuelcaManoTrios(mano);
                                } else {
                                    res = vuelcaParejaDe(nt3ci, 3, mano);
                                }
                            }
                        } else {
                            // Without any run: four of a rank plus another group of three returns
                            // the whole hand, otherwise just the four. A lone group of three
                            // becomes two groups or one the same way.
                            if (tieneCuantasIguales(4,mano)) {
                                int nt3ci = dameNumeroTieneCuantasIguales(4,mano);
                                if (tieneCuantasIguales(3,mano,nt3ci,-1)) {
                                    res = vuelcaManoCombinada(mano);
                                } else {
                                    res = vuelcaParejaDe(nt3ci, 4, mano);
                                }
                            } else {
                                if (tieneCuantasIguales(3,mano)) {
                                    int nt3ci = dameNumeroTieneCuantasIguales(3,mano);
                                    if (tieneCuantasIguales(3,mano,nt3ci,-1)) {
                                        res = vuelcaManoTrios(mano);
                                    } else {
                                        res = vuelcaParejaDe(nt3ci, 3, mano);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Picks the discard that leaves the highest cuantasCartasCombinaMano score: each filled slot
     * of a sorted copy is blanked in turn, scored, and the copy restored. Because the test is >=,
     * a tie goes to the later card in number order. A hand with no cards returns an empty string.
     */
    public String queCartaDescarta(String[] mano) {
        mano = ordenaCartasVacias(mano);
        mano = ordenaCartasNumero(mano);
        String[] arrOriginal = copiaArray(mano,8);

        String descartada = "";
        int combinadas = 0;
        for (int i=0;i<8;i++) {
            String descarte = mano[i];
            if (!descarte.equals(" ")) {
                mano[i] = " ";
                int comb = cuantasCartasCombinaMano(mano);
                if (comb >= combinadas) {
                    combinadas = comb;
                    descartada = descarte;
                }
            }
            // Restoring from arrOriginal undoes the blanking before the next slot is tried.
            mano = copiaArray(arrOriginal,8);
        }
        return descartada;
    }

    /**
     * True when putting cartaDescartes in place of any one of slots 0-6 of the sorted hand scores
     * strictly more than the hand as it is; an equal score returns false. Slot 7, blank in a
     * packed seven-card hand, is never replaced.
     */
    public boolean robaDeDescartes(String[] mano, String cartaDescartes) {
        mano = ordenaCartasVacias(mano);
        mano = ordenaCartasNumero(mano);
        String[] arrOriginal = copiaArray(mano,8);

        int combinadas = cuantasCartasCombinaMano(arrOriginal);
        int nuevasCombinadas = 0;
        for (int i=0;i<7;i++) {
            mano[i] = cartaDescartes;
            int comb = cuantasCartasCombinaMano(mano);
            if (comb >= nuevasCombinadas) {
                nuevasCombinadas = comb;
            }
            mano = copiaArray(arrOriginal,8);
        }
        if (nuevasCombinadas > combinadas) return true;
        return false;
    }

    /**
     * Sums the points of cards left out of combinations: each card of mano matching none of the
     * first combinadas entries from dameCartasCombinaMano counts its number, with 10, 11 and 12
     * counting 10 each. Loose 3b and 11c give 3 + 10 = 13.
     */
    public int cuantosPuntosSuma(String[] mano, int combinadas) {
        int puntos = 0;
        String[] manoCombinadas = dameCartasCombinaMano(mano);
        String[] manoSueltas = new String[8];
        for (int i=0;i<8;i++) {
            manoSueltas[i] = " ";
        }
        int ns = 0;
        for (int i=0;i<8;i++) {
            if (!mano[i].equals(" ")) {
                boolean enCombinado = false;
                for (int k=0; k<combinadas && !enCombinado; k++) {
                    // A combined card counts only if it is among the first combinadas entries;
                    // mano must hold no nulls; an empty (null) combined slot matches nothing.
                    if (mano[i].equals(manoCombinadas[k])) enCombinado = true;
                }
                if (!enCombinado) {
                    manoSueltas[ns] = mano[i];
                    ns++;
                }
            }
        }
        // manoSueltas is packed from slot 0, so slots after the last loose card are blank and add
        // nothing.
        for (int i=0;i<7;i++) {
            if (!manoSueltas[i].equals(" ")) puntos += traduceNumeroSuma(dameNumero(manoSueltas[i]));
        }
        return puntos;
    }

    /**
     * Copies the first tam references into a new array, so swaps on the copy leave the source
     * array's order unchanged.
     */
    private String[] copiaArray(String[] mano, int tam) {
        String[] res = new String[tam];
        for (int i=0;i<tam;i++) {
            res[i] = mano[i];
        }
        return res;
    }

    /**
     * Reads the number before the suit letter. Codes shorter than six characters are parsed except
     * their last character, so 10c gives 10; longer entries, such as those in mano, are parsed
     * from character 6 up to the one before last. A single space gives 0. An empty string reaches
     * subSequence(0, -1) and throws, which is why dameNumeroPalo checks for it first.
     */
    public int dameNumero(String codigo) {
        if (codigo.equals(" ")) {
            return 0;
        } else if (codigo.length() < 6) {
            return Integer.parseInt((String) codigo.subSequence(0,codigo.length()-1));
        } else {
            return Integer.parseInt((String) codigo.subSequence(6,codigo.length()-1));
        }
    }

    /**
     * Suit index from the last character: e gives 0, o 1, b 2, and any other character gives 3,
     * including the single space of an empty slot.
     */
    public int damePalo(String codigo) {
        if (codigo.charAt(codigo.length()-1) == 'e') {
            return 0;
        } else if (codigo.charAt(codigo.length()-1) == 'o') {
            return 1;
        } else if (codigo.charAt(codigo.length()-1) == 'b') {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Packs a copy of the hand with blanks at the back and returns the copy. Unlike the
     * no-argument version, it does not advance i after a swap, so each later card passes through
     * slot i and card order can change: blank, A, B becomes B, A, blank. Every caller sorts by
     * number right after, so only the packing matters.
     */
    public String[] ordenaCartasVacias(String[] mano) {
        mano = copiaArray(mano,8);
        for (int i=0;i<7;i++) {
            int j = i+1;
            if (mano[i].equals(" ")) {
                while (j < 8) {
                    if (!mano[j].equals(" ")) {
                        mano = intercambiaCartas(mano[i],mano[j],i,j,mano);
                    }
                    j++;
                }
            }
        }
        return  mano;
    }

    /**
     * Same ascending exchange sort as ordenaCartasNumero(), done on a copy that is returned.
     */
    public String[] ordenaCartasNumero(String[] mano) {
        mano = copiaArray(mano,8);
        for (int i=0;i<7;i++) {
            int j = i+1;
            if (!mano[i].equals(" ")) {
                while (j < 8) {
                    if (!mano[j].equals(" ") && dameNumero(mano[i]) > dameNumero(mano[j])) {
                        mano = intercambiaCartas(mano[i],mano[j],i,j,mano);
                    }
                    j++;
                }
            }
        }
        return  mano;
    }

    /**
     * Swaps in place and returns the same array; as in the field version, codigo1 must be the
     * current content of slot p1.
     */
    public String[] intercambiaCartas(String codigo1, String codigo2, int p1, int p2, String[] mano) {
        mano[p1] = mano[p2];
        mano[p2] = codigo1;
        return mano;
    }

    /**
     * Each start i in 0-5 follows the greedy walk of tieneEscaleraDe; the result is the first rank
     * of the last start whose run is exactly cuantos long, or 0 if none is. For sorted 3o 4o 5o,
     * ranks 2, 3, 4, a call with 3 returns 2. The array must already be packed and sorted, since
     * this helper does not sort.
     */
    private int damePrimerNumeroTieneEscaleraDe(int cuantos, String[] arr) {
        int numeroEscalera = 0;
        for (int i=0;i<6;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int numeroAnterior = num;
            int consecutivas = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                numeroEscalera = numeroAnterior;
            }
        }
        return numeroEscalera;
    }

    /**
     * Same walk; numeroAnterior follows each extension, so the rank of the run's last card comes
     * back, 4 in the 3o 4o 5o example.
     */
    private int dameUltimoNumeroTieneEscaleraDe(int cuantos, String[] arr) {
        int numeroEscalera = 0;
        for (int i=0;i<6;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int numeroAnterior = 0;
            int consecutivas = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    numeroAnterior = traduceNumeroInd(dameNumero(arr[j]));
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                numeroEscalera = numeroAnterior;
            }
        }
        return numeroEscalera;
    }

    /**
     * Same walk recording only the first extension (u counts extensions), so the run's second rank
     * is returned: 3 for 3o 4o 5o.
     */
    private int dameSegundoNumeroTieneEscaleraDe(int cuantos, String[] arr) {
        int numeroEscalera = 0;
        for (int i=0;i<6;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int numeroAnterior = 0;
            int u = 0;
            int consecutivas = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    if (u == 0) {
                        numeroAnterior = num;
                    }
                    u++;
                    consecutivas++;
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                numeroEscalera = numeroAnterior;
            }
        }
        return numeroEscalera;
    }

    /**
     * Records the rank reached after cuantos - 2 extensions, the next-to-last card of a run of
     * cuantos: for a run of four with ranks 2-5 that is 4.
     */
    private int damePenultimoNumeroTieneEscaleraDe(int cuantos, String[] arr) {
        int numeroEscalera = 0;
        for (int i=0;i<6;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int numeroAnterior = 0;
            int consecutivas = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                    if (consecutivas == cuantos - 2) {
                        numeroAnterior = num;
                    }
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                numeroEscalera = numeroAnterior;
            }
        }
        return numeroEscalera;
    }

    /**
     * Suit of the last start whose run is exactly cuantos long; the default 0 is also the code for
     * e.
     */
    private int damePaloTieneEscaleraDe(int cuantos, String[] arr) {
        int palo = 0;
        for (int i=0;i<6;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int consecutivas = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                palo = pal;
            }
        }
        return palo;
    }

    /**
     * For each start i in 0-5, counts the cards from i to the end that share its rank, and returns
     * the rank of the last start counting exactly cuantos, or 0. In a sorted hand a group of four
     * counts 4, 3, 2 and 1 from its successive cards, so a call with 3 returns its rank too.
     */
    private  int dameNumeroTieneCuantasIguales(int cuantos, String[] arr) {
        int numero = 0;
        for (int i=0;i<6;i++) {
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int iguales = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num == traduceNumeroInd(dameNumero(arr[j]))) {
                    iguales++;
                }
            }
            iguales++;
            if (iguales == cuantos) {
                numero = num;
            }
        }
        return numero;
    }

    /**
     * Same count over starts 0-6, except starts of rank excepto are not counted, so it finds a
     * group of exactly cuantos of another rank; vuelcaManoTrios uses it for the second group.
     */
    private int dameNumeroTieneCuantasIguales(int cuantos, String[] arr, int excepto) {
        int numero = 0;
        for (int i=0;i<7;i++) {
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int iguales = 0;
            if (num != excepto) {
                int j = i;
                while (j < 7) {
                    j++;
                    if (num == traduceNumeroInd(dameNumero(arr[j]))) {
                        iguales++;
                    }
                }
            }
            iguales++;
            if (iguales == cuantos) {
                numero = num;
            }
        }
        return numero;
    }

    /**
     * Works on its own packed, sorted copy. From each start i in 0-5, a later card joins when its
     * rank is one above the last added and its suit matches, which relies on number order. Ranks
     * come from traduceNumeroInd, so 5c 6c 7c 10c is a run of four. The match is exact, but a
     * longer run also holds a later start whose run is exactly cuantos long, so for cuantos of 3
     * or more any run at least that long is found.
     */
    public boolean tieneEscaleraDe(int cuantos, String[] arr) {
        arr = ordenaCartasVacias(arr);
        arr = ordenaCartasNumero(arr);
        boolean encuentra = false;
        for (int i=0;i<6 && !encuentra;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int consecutivas = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                encuentra = true;
            }
        }
        return encuentra;
    }

    // Looks for a run that does not reuse cards of the given run (palo, primerNum..ultimoNum)
    private boolean tieneEscaleraDe(int cuantos, String[] arr, int palo, int primerNum, int ultimoNum) {
        boolean encuentra = false;
        for (int i=0;i<6 && !encuentra;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            boolean rompeSerie = false;
            int consecutivas = 0;
            int j = i;
            while (!rompeSerie && j < 7) {
                j++;
                // The range test uses the last rank added: a start card in suit palo with rank
                // inside primerNum..ultimoNum breaks the walk at once with length 1, and a walk
                // whose last card enters that range is reset the same way on its next step.
                if (pal == palo && (num >= primerNum && num <= ultimoNum)) {
                    rompeSerie = true;
                    consecutivas = 0;
                }else if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                encuentra = true;
            }
        }
        return encuentra;
    }

    /**
     * True if some start i in 0-5 has exactly cuantos cards of its rank from i to the end; on a
     * sorted hand larger groups also match, since a group of four counts 3 from its second card.
     */
    private boolean tieneCuantasIguales(int cuantos, String[] arr) {
        boolean encuentra = false;
        for (int i=0;i<6 && !encuentra;i++) {
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int j = i;
            int iguales = 1;
            while (j < 7) {
                j++;
                if (num == traduceNumeroInd(dameNumero(arr[j]))) {
                    iguales++;
                }
            }
            if (iguales == cuantos) {
                encuentra = true;
            }
        }
        return encuentra;
    }

    /**
     * Only starts of rank excepto are counted; every other start keeps a count of 1. For cuantos
     * of 2 or more the result says whether rank excepto has at least cuantos cards: sorted ranks
     * 2, 4, 4, 4 with excepto 4 count 3 from the first 4.
     */
    private boolean tieneCuantasIguales(int cuantos, String[] arr, int excepto) {
        boolean encuentra = false;
        for (int i=0;i<6 && !encuentra;i++) {
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int j = i;
            int iguales = 1;
            while (j < 7 && num == excepto) {
                j++;
                if (num == traduceNumeroInd(dameNumero(arr[j]))) {
                    iguales++;
                }
            }
            if (iguales == cuantos) {
                encuentra = true;
            }
        }
        return encuentra;
    }

    /**
     * With excepto2 of -1, starts of rank excepto are skipped, so it asks for a group of cuantos
     * of any other rank. Otherwise excepto and excepto2 name one card by rank and suit; starts on
     * that card stay at 1 and the card is never counted, so it asks for a group of cuantos of any
     * rank that does not use it.
     */
    private boolean tieneCuantasIguales(int cuantos, String[] arr, int excepto, int excepto2) {
        boolean encuentra = false;
        if (excepto2 == -1) {
            for (int i=0;i<6 && !encuentra;i++) {
                int num = traduceNumeroInd(dameNumero(arr[i]));
                int j = i;
                int iguales = 1;
                while (j < 7 && num != excepto) {
                    j++;
                    if (num == traduceNumeroInd(dameNumero(arr[j])) && excepto != num) {
                        iguales++;
                    }
                }
                if (iguales == cuantos) {
                    encuentra = true;
                }
            }
        } else {
            for (int i = 0; i < 6 && !encuentra; i++) {
                int num = traduceNumeroInd(dameNumero(arr[i]));
                int pal = damePalo(arr[i]);
                int j = i;
                int iguales = 1;
                while (j < 7 && !(num == excepto && pal == excepto2)) {
                    j++;
                    if (num == traduceNumeroInd(dameNumero(arr[j])) && !(num == excepto && damePalo(arr[j]) == excepto2)) {
                        iguales++;
                    }
                }
                if (iguales == cuantos) {
                    encuentra = true;
                }
            }
        }
        return encuentra;
    }

    /**
     * Same as the excepto2 = -1 form of tieneCuantasIguales: a group of cuantos cards of any rank
     * other than excepto.
     */
    private boolean tieneCuantasIgualesDistintas(int cuantos, String[] arr, int excepto) {
        boolean encuentra = false;
        for (int i=0;i<6 && !encuentra;i++) {
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int j = i;
            int iguales = 1;
            while (j < 7 && num != excepto) {
                j++;
                if (num == traduceNumeroInd(dameNumero(arr[j]))) {
                    iguales++;
                }
            }
            if (iguales == cuantos) {
                encuentra = true;
            }
        }
        return encuentra;
    }

    /**
     * Two groups of three: one anywhere, and another whose rank differs from the last
     * exactly-three rank reported by dameNumeroTieneCuantasIguales.
     */
    private boolean tieneDosTrios(String[] arr) {
        return tieneCuantasIguales(3,arr) && tieneCuantasIgualesDistintas(3,arr,dameNumeroTieneCuantasIguales(3,arr));
    }

    /**
     * Builds the first run of exactly cuantos cards in which no card has rank saltar, trying
     * starts 0-6; the start card goes in slot 0, each extension in the next slot, and the
     * remaining slots stay null.
     */
    private String[] vuelcaEscaleraDe(int cuantos, String[] arr, int saltar) {
        String[] arrl = new String[8];
        boolean encuentra = false;
        for (int i=0;i<7 && !encuentra;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            int consecutivas = 0;
            if (num != saltar) {
                arrl = new String[8];
                arrl[0] = arr[i];
                int j = i;
                while (j < 7) {
                    j++;
                    if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && saltar != traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                        num = traduceNumeroInd(dameNumero(arr[j]));
                        consecutivas++;
                        arrl[consecutivas] = arr[j];
                    }
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                encuentra = true;
            }
        }
        return arrl;
    }

    /**
     * Returns the cards of the first run exactly cuantos long, with the slots after it null. Every
     * caller here first checks tieneEscaleraDe with the same length, so a run is there to find.
     */
    private String[] vuelcaEscaleraDe(int cuantos, String[] arr) {
        String[] arrl = new String[8];
        boolean encuentra = false;
        for (int i=0;i<7 && !encuentra;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            arrl = new String[8];
            arrl[0] = arr[i];
            int consecutivas = 0;
            int j = i;
            while (j < 7) {
                j++;
                if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                    arrl[consecutivas] = arr[j];
                }
            }
            consecutivas++;
            if (consecutivas == cuantos) {
                encuentra = true;
            }
        }
        return arrl;
    }

    /**
     * Collects, in hand order, at most cuantos cards of rank numero into a new array; the slots
     * after them are null.
     */
    private String[] vuelcaParejaDe(int numero, int cuantos, String[] arr) {
        String[] arrl = new String[8];
        int consecutivas = 0;
        for (int i=0;i<8;i++) {
            if (!arr[i].equals(" ") && numero == traduceNumeroInd(dameNumero(arr[i])) && consecutivas < cuantos) {
                arrl[consecutivas] = arr[i];
                consecutivas++;
            }
        }
        return arrl;
    }

    /**
     * estado 0: the three-card run avoids the group's rank num3, and every card of that rank
     * follows from slot 3. estado 1: the run may use that rank, and at most three group cards not
     * already in it go to slots 3-5. Any other estado returns an all-null array.
     */
    private String[] vuelcaManoTrioEscalera(String[] arr, int estado) {
        String[] arrl = new String[8];
        if (estado == 0) {
            int num3 = dameNumeroTieneCuantasIguales(3,arr);
            arrl = vuelcaEscaleraDe(3,arr, num3);
            int consecutivas = 3;
            for (int i=0;i<8;i++) {
                if (!arr[i].equals(" ") && num3 == traduceNumeroInd(dameNumero(arr[i]))) {
                    arrl[consecutivas] = arr[i];
                    consecutivas++;
                }
            }
        } else if (estado == 1) {
            int num3 = dameNumeroTieneCuantasIguales(3,arr);
            arrl = vuelcaEscaleraDe(3,arr);
            int consecutivas = 3;
            for (int i=0;i<8;i++) {
                if (consecutivas < 6) {
                    // A group card already in the run is not taken twice.
                    if (!arr[i].equals(" ") && num3 == traduceNumeroInd(dameNumero(arr[i])) && !java.util.Arrays.asList(arrl).contains(arr[i])) {
                        arrl[consecutivas] = arr[i];
                        consecutivas++;
                    }
                }
            }
        }
        return arrl;
    }

    /**
     * Three cards of the first group's rank in slots 0-2, then every card of the second group's
     * rank from slot 3.
     */
    private String[] vuelcaManoTrios(String[] arr) {
        int numero = dameNumeroTieneCuantasIguales(3,arr);
        String[] arrl = vuelcaParejaDe(numero, 3, arr);
        int consecutivas = 3;
        int numero2 = dameNumeroTieneCuantasIguales(3,arr,numero);
        for (int i=0;i<8;i++) {
            if (!arr[i].equals(" ") && numero2 == traduceNumeroInd(dameNumero(arr[i]))) {
                arrl[consecutivas] = arr[i];
                consecutivas++;
            }
        }
        return arrl;
    }

    /**
     * Puts the first run of three in slots 0-2, then looks for a second three-card run with the
     * same range test as the five-argument tieneEscaleraDe, copying its cards into slots 3-5 of
     * the array returned by vuelcaEscaleraDe.
     */
    private String[] vuelcaEscaleras(String[] arr) {
        String[] arrl = new String[8];
        String[] escalera = vuelcaEscaleraDe(3,arr);
        int primero = traduceNumeroInd(dameNumero(escalera[0]));
        int ultimo = traduceNumeroInd(dameNumero(escalera[2]));
        int palo = damePalo(escalera[0]);
        boolean encuentra = false;
        for (int i=0;i<7 && !encuentra;i++) {
            int pal = damePalo(arr[i]);
            int num = traduceNumeroInd(dameNumero(arr[i]));
            arrl = new String[8];
            arrl[0] = arr[i];
            int consecutivas = 0;
            boolean rompe = false;
            int j = i;
            while (!rompe && j < 7) {
                j++;
                if (pal == palo && (num >= primero && num <= ultimo)) {
                    rompe = true;
                    consecutivas = 0;
                } else if (num+1 == traduceNumeroInd(dameNumero(arr[j])) && pal == damePalo(arr[j])) {
                    num = traduceNumeroInd(dameNumero(arr[j]));
                    consecutivas++;
                    arrl[consecutivas] = arr[j];
                }
            }
            // Two extensions mean a run of three cards.
            if (consecutivas == 2) {
                encuentra = true;
            }
        }
        escalera[3] = arrl[0];
        escalera[4] = arrl[1];
        escalera[5] = arrl[2];
        return escalera;
    }

    /**
     * Packs every non-blank card of arr to the front of a new array; the remaining slots stay
     * null.
     */
    private String[] vuelcaManoCombinada(String[] arr) {
        String[] arrl = new String[8];
        int x = 0;
        for (int i=0;i<8;i++) {
            if (!arr[i].equals(" ")) {
                arrl[x] = arr[i];
                x++;
            }
        }
        return arrl;
    }

    // Maps card numbers 1-7, 10, 11, 12 to consecutive ranks 0-9; an empty card gives -1
    public static int traduceNumeroInd(int n) {
        // Closing the gap between 7 and 10 makes runs treat them as adjacent; any value not
        // listed, such as 8, 9 or a number above 12, falls through to 9.
        if(n==0) return -1;
        else if(n==1) return 0;
        else if(n==2) return 1;
        else if(n==3) return 2;
        else if(n==4) return 3;
        else if(n==5) return 4;
        else if(n==6) return 5;
        else if(n==7) return 6;
        else if(n==10) return 7;
        else if(n==11) return 8;
        else return 9;
    }

    /**
     * Point value of a card number: 1-7 count their face value, 10-12 count 10 each, and the 0 of
     * an empty slot counts 0.
     */
    public int traduceNumeroSuma(int n) {
        if (n < 8) return n;
        else return 10;
    }
}
