/*
 * Runs one single-player table of the card game against computer opponents. It deals the cards and
 * lets the user at seat 0 draw, reorder and discard by touch. The other seats play through timed
 * Handler steps, and each round is scored until players drop out. Partida holds the shared turn
 * state (habla for whose turn it is, fase for draw, discard or cut choice, points, and which seats
 * are still in), while Cartas holds the hands, the deck and the discard pile. Actions change those
 * two objects and then repaint through the actualiza* methods. A cut from either side goes through
 * muestraCartasCorta to terminaPartida, which scores the round and shows the standings and the
 * buttons that start a new round or leave.
 */
package ui;

import ads.InterstitialManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import config.AdConfig;

import dto.DTOjug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lista.JugsItemAdapter;
import lista.MenuItemAdapter;

import log.Cartas;
import log.Musica;
import log.Partida;

import txl.Chinchon.R;

import util.Avatares;
import util.Util;

/**
 * Seat 0 is the device user and seats 1 to NUM_JUGADORES - 1 are computer players. Opponent view
 * arrays such as atras and cfinal are indexed by seat minus one. A computer turn is a chain of
 * posted steps: actualizaHabla posts siguienteHabla, the draw posts delayRobaCarta, that calls
 * actualizaHabla again for the discard, and passing the turn starts the cycle for the next seat.
 */
public class V_Ind extends Activity {

    /**
     * Screen height and width in pixels, read once in onCreate. Every layout size and text size
     * below is a fraction of these; for example a hand card is mW*20/100 wide, which is 216 px on
     * a 1080 px wide screen.
     */
    private int mH, mW;

    private TextView tjug, tespera, tinfohabla, ttiempohabla, tnombrehabla, tinfo1, tinfo2, texito, tcorta, taccion, tresultado, tnum_desc, tnum_mazo;
    private TextView tjug1, tjug2, tjug3;
    private Button bjug1, bjug2, bjug3, bcerrar, bsi, bno, baccionCortar, baccionSeguir;
    private SharedPreferences pref;
    private Toast toast;
    private ProgressBar progreso;
    private ImageView avatar, barra, madero, mesa, icorta, logowood;
    /**
     * Floating copy of the card being dragged, plus its shadow. They are visible only while a drag
     * is under way. On release they are hidden again and the real hand slot is shown again.
     */
    private ImageView movCard, movShadow;
    private ImageView ijug1, ijug2, ijug3, ihabla, iexito;
    private RelativeLayout relhabla, relhabla1, reltermina, relexito;
    private ImageView mazoJ, cartaJ, iempty;
    /**
     * Round and match state used by all the turn logic: whose turn it is (habla), the phase
     * (fase), names, avatar indices, points, and which seats are still in the game (siguen).
     */
    private Partida part;
    /**
     * Cards for all seats. imanos[seat][slot] holds card codes, with a single-space string marking
     * an empty slot. mano mirrors seat 0 as drawable names. The object also holds the deck indices
     * and the descartes list that forms the pile.
     */
    private Cartas carts;
    /**
     * The eight hand slot views of seat 0, bound to the ids mano0 to mano7. Slot i shows the
     * drawable named by carts.mano[i].
     */
    private ImageView[] manos;
    /**
     * Per-opponent views indexed [seat - 1][slot]. atras holds the eight face-down cards shown
     * during play. cfinal holds the seven face-up cards revealed when someone cuts.
     */
    private ImageView[][] atras, cfinal;


    private ListView listaJugs;
    /**
     * dialog is reused in turn for the menu, eliminated and winner windows. dialogAvatar holds the
     * seat info window, which is open only while a seat button is held down.
     */
    private Dialog dialog, dialogAvatar;
    private Util utilidades;
    /**
     * Animations: confetti plays when a cut is announced, and confetti_termina plays when the
     * standings replace the table.
     */
    LottieAnimationView confetti, confetti_termina;
    /**
     * Replaced in onCreate from the cortar_chinchon preference. With 0, the user is offered a cut
     * with six combined cards and a computer seat may cut with six. Any other value requires seven
     * combined cards on both sides.
     */
    private static int CORTAR_CHINCHON = 0; //0 cortar con 6
    /**
     * A seat whose round total goes strictly above this value is out of the match. It is replaced
     * in onCreate from the limite_partida preference, with 50 as the default.
     */
    private static int LIMITE_PUNTOS = 50;
    /**
     * Only one countdown runs at a time: iniciaTimer cancels the previous one before it starts a
     * new one, and onDestroy cancels the last one.
     */
    private CountDownTimer countDown;
    private final Handler pasos = new Handler(); // pasos diferidos de la partida; se quitan en onDestroy
    /**
     * Set by actualizaHabla when seat 0 must act, and reset to 0 after the user discards or
     * whenever a computer seat plays. onTouchEvent accepts deck and pile taps only at 2, and
     * accepts drops on the pile only at 1.
     */
    private int activa;
    //0 - ninguna
    //1 - descarta
    //2 - robas
    private int ultimoHabla;
    /**
     * Base delay in milliseconds for computer play. A full TIEMPO passes before each computer
     * step, TIEMPO/8 (187 ms) between a computer draw and its discard phase, and TIEMPO/2 (750 ms)
     * while the cut banner stays up.
     */
    private int TIEMPO = 1500;
    /**
     * Number of seats at the table, 4 unless the num_jugs preference says otherwise. It sizes
     * Cartas, Partida and the opponent view arrays, and it bounds every seat loop in this class.
     */
    private int NUM_JUGADORES;
    /**
     * The ad settings feed the interstitial manager. The interstitial is requested one second
     * after the standings appear, and the manager is released in onDestroy.
     */
    private AdConfig adConfig;
    private InterstitialManager interstitialManager;

    /**
     * The setup order matters. Preferences come first because NUM_JUGADORES sizes Cartas and
     * Partida. init runs before adjust and initJuego because those lay out the views it finds.
     * iniciaPartida runs before iniciaCartas because dealing reads part.siguen. The view arrays
     * exist before the first repaint. If the random first seat is a computer, actualizaHabla
     * already posts its first move from here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView. After that the window runs
        // full screen with no title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.v_ind);
        // Pixel size of the default display, the base unit for every layout in this activity.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mH = displayMetrics.heightPixels;
        mW = displayMetrics.widthPixels;
        pref = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
        NUM_JUGADORES = pref.getInt("num_jugs", 4);
        utilidades = new Util(getApplicationContext());
        // Both objects are built for the seat count just read, so they must follow the num_jugs
        // lookup.
        carts = new Cartas(NUM_JUGADORES);
        part = new Partida(NUM_JUGADORES);
        CORTAR_CHINCHON = pref.getInt("cortar_chinchon", 0);
        LIMITE_PUNTOS = pref.getInt("limite_partida", 50);
        init();
        adjust();
        iniciaPartida();
        iniciaCartas();
        initJuego();
        initAtras();
        initFinal();
        initMano();
        initJugadores();
        // The random first seat needs no skipping here, because iniciaPartida has just marked
        // every seat as in the game; nuevaPartida has to skip eliminated seats instead.
        part.habla = Util.aleatorio(0, NUM_JUGADORES - 1);
        part.fase = 0;
        actualizaJuego();
        actualizaMano();
        actualizaHabla();
        actualizaAtras();
        // Loads the banner ad in the layout. The interstitial manager created next is used only
        // when a round ends.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        adConfig = new AdConfig(this);
        interstitialManager = new InterstitialManager(this, adConfig);
        // Table background chosen by the color_mesa preference: 0 gives the default image, and any
        // other value gives the blue one.
        if(pref.getInt("color_mesa",0)==0){
            mesa.setImageResource(R.drawable.mesa);
        }else{
            mesa.setImageResource(R.drawable.mesa_azul);
        }
    }

    /**
     * Game music resumes each time the activity comes to the foreground, including the first
     * start, and pauses again in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Musica.getInstance(V_Ind.this).playGame();
    }

    /**
     * Removing every pending Runnable (a null token matches all of them) stops queued computer
     * moves, banners and the delayed end screen from touching views after the activity is gone.
     * The countdown is cancelled for the same reason, before the interstitial manager is released.
     */
    @Override
    protected void onDestroy() {
        pasos.removeCallbacksAndMessages(null);
        if (countDown != null) {
            countDown.cancel();
        }
        if (interstitialManager != null) {
            interstitialManager.onDestroy();
        }
        super.onDestroy();
        Musica.getInstance(V_Ind.this).stopGame();
    }


    @Override
    public void onPause() {
        super.onPause();
        Musica.getInstance(V_Ind.this).pauseGame();
    }


    /**
     * Back opens the in-game menu instead of leaving directly. The menu key is reported as not
     * handled, and every other key is reported as handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cargaVentanaMenu();
        }
        return true;
    }


    /**
     * Drag state shared across touch events. pre_moving marks a press on a hand card,
     * last_down_pos and lastX/lastY record which card was pressed and where, and moving holds the
     * slot being dragged, or -1 when no drag is under way.
     */
    boolean pre_moving = false;
    private int moving = -1;
    int last_down_pos;
    float lastX, lastY;

    /**
     * Handles the user's input on the whole screen. A press on a hand card arms a drag, and moving
     * more than 50 px starts it. A release then either swaps two hand slots, discards onto the
     * pile, or puts the card back. Without a drag, a release on the deck or the pile draws a card
     * when activa is 2. Every branch returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean found = false;
            // Searches from the last slot down, because ajustaManoPantalla brings later slots to
            // front over earlier ones, so the card visibly on top under the finger is the one
            // found.
            for (int i = carts.numeroCartas() - 1; i >= 0 && !found; i--) {
                if (event.getY() > manos[i].getTop() && event.getY() < manos[i].getBottom() &&
                        event.getX() > manos[i].getLeft() && event.getX() < manos[i].getRight()) {
                    // Only the first card found arms the drag. The press position is kept so that
                    // the 50 px threshold in ACTION_MOVE is measured from here.
                    if (pre_moving == false) {
                        pre_moving = true;
                        last_down_pos = i;
                        lastX = event.getX();
                        lastY = event.getY();
                        found = true;
                    }
                }
            }
            if (found == false) {
                // A press off the hand during the draw phase dims the deck or the pile as touch
                // feedback. The draw itself happens only on release.
                if (activa == 2) {
                    if (event.getX() < mazoJ.getRight() && event.getX() > mazoJ.getLeft() && event.getY() > mazoJ.getTop() && event.getY() < mazoJ.getBottom()) {
                        mazoJ.setAlpha(100);
                        Musica.getInstance(V_Ind.this).soundCarta();
                    } else {
                        // The pile is hit-tested only when it holds cards, since actualizaJuego
                        // hides cartaJ when descartes is empty.
                        if (carts.descartes.size() > 0) {
                            if (event.getX() < cartaJ.getRight() && event.getX() > cartaJ.getLeft() && event.getY() > cartaJ.getTop() && event.getY() < cartaJ.getBottom()) {
                                cartaJ.setAlpha(100);
                                Musica.getInstance(V_Ind.this).soundCarta();
                            }
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Any release ends the armed press, so a tap that never moved 50 px leaves the hand as
            // it was.
            pre_moving = false;
            if (moving != -1) {
                int dst_pos = -1;
                boolean found = false;
                boolean move_to_discard = false;
                // A drop on the pile counts only in the discard phase. In any other phase found
                // stays false, and the card goes back to its slot below.
                if (event.getX() < cartaJ.getRight() && event.getX() > cartaJ.getLeft() && event.getY() > cartaJ.getTop() && event.getY() < cartaJ.getBottom()) {
                    if (activa == 1) {
                        found = true;
                        move_to_discard = true;
                    } else {
                        move_to_discard = false;
                    }
                } else {
                    // The target slot is found with the same top-down search as the press.
                    // Dropping a card on its own slot swaps it with itself.
                    for (int i = carts.numeroCartas() - 1; i >= 0 && !found; i--) {
                        if (event.getY() > manos[i].getTop() && event.getY() < manos[i].getBottom() &&
                                event.getX() > manos[i].getLeft() && event.getX() < manos[i].getRight()) {
                            dst_pos = i;
                            found = true;
                        }
                    }
                }

                // With no target, the floating copy is hidden, the original slot is shown again
                // and the drag is cleared.
                if (found == false) {
                    movCard.setVisibility(View.GONE);
                    movShadow.setVisibility(View.GONE);
                    manos[moving].setVisibility(View.VISIBLE);
                    moving = -1;
                } else {
                    // Marks the dragged slot as the selected card in Cartas. decisionJugador reads
                    // that mark, clears it and performs the discard.
                    if (move_to_discard) {
                        Musica.getInstance(V_Ind.this).soundCarta();
                        carts.setCartaSeleccionada(moving, true); //la poso en el mazo
                        movCard.setVisibility(View.GONE);
                        movShadow.setVisibility(View.GONE);
                        manos[moving].setVisibility(View.VISIBLE);
                        moving = -1;
                        decisionJugador();
                    } else {
                        Musica.getInstance(V_Ind.this).soundCarta();
                        //MUEVO DENTRO DE LA MANO
                        //cambio las cartas
                        String aux = carts.mano[moving];
                        carts.mano[moving] = carts.mano[dst_pos];
                        carts.mano[dst_pos] = aux;
                        // Swapping alone does not give the final order. Cartas rearranges mano for
                        // a move from slot moving to slot dst_pos, and the same is done to
                        // imanos[0] below, so the display names and the card codes stay slot for
                        // slot in step.
                        carts.ordenaCartasAcomoda(dst_pos, moving);
                        //cambio al numeros
                        String aux_numeros = carts.imanos[0][moving];
                        carts.imanos[0][moving] = carts.imanos[0][dst_pos];
                        carts.imanos[0][dst_pos] = aux_numeros;
                        carts.ordenaCartasAcomodaiManos(dst_pos, moving, 0);
                        movCard.setVisibility(View.GONE);
                        movShadow.setVisibility(View.GONE);
                        manos[moving].setVisibility(View.VISIBLE);
                        moving = -1;
                        // Repaints the hand from mano after the reorder.
                        actualizaMano();
                    }
                }
            } else {
                // A tap without a drag does something only in the draw phase. Both piles get full
                // opacity back, and a card is drawn from whichever pile the finger was released
                // on.
                if (activa == 2) {
                    mazoJ.setAlpha(255);
                    cartaJ.setAlpha(255);
                    if (event.getX() < mazoJ.getRight() && event.getX() > mazoJ.getLeft() && event.getY() > mazoJ.getTop() && event.getY() < mazoJ.getBottom()) {
                        // Draws from the deck for seat 0, then rebuilds every display name from
                        // the codes. An empty slot keeps the single space, and any other code c
                        // becomes the drawable name carta_c.
                        carts.robaCartaMazo(0);
                        for (int i = 0; i < 8; i++) {
                            if (carts.imanos[0][i].equals(" ")) {
                                carts.mano[i] = " ";
                            } else {
                                carts.mano[i] = "carta_" + carts.imanos[0][i];
                            }
                        }
                        // Phase 0 becomes 1 (discard). actualizaHabla then sets activa to 1, so
                        // the next drop on the pile is accepted.
                        part.fase++;
                        actualizaMano();
                        actualizaJuego();
                        actualizaHabla();
                    } else {
                        // Same flow as the deck draw, but taking the top card of the pile, and
                        // only when the pile is not empty.
                        if (carts.descartes.size() > 0) {
                            if (event.getX() < cartaJ.getRight() && event.getX() > cartaJ.getLeft() && event.getY() > cartaJ.getTop() && event.getY() < cartaJ.getBottom()) {
                                carts.robaCartaDescartes(0);
                                for (int i = 0; i < 8; i++) {
                                    if (carts.imanos[0][i].equals(" ")) {
                                        carts.mano[i] = " ";
                                    } else {
                                        carts.mano[i] = "carta_" + carts.imanos[0][i];
                                    }
                                }
                                part.fase++;
                                actualizaMano();
                                actualizaJuego();
                                actualizaHabla();
                            }
                        }
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // While dragging, the floating card follows the finger. The shadow is brought to front
            // first so the card ends up above it.
            if (moving != -1) {
                movCard.setVisibility(View.VISIBLE);
                movShadow.setVisibility(View.VISIBLE);
                movShadow.bringToFront();
                movCard.bringToFront();
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) movCard.getLayoutParams();
                // The finger sits at the horizontal center and three quarters down the card. With
                // a 216 x 326 px card and a touch at x = 500, y = 1300, the left margin is 500 -
                // 108 = 392 and the top margin is 1300 - 243 = 1057 (326 / 4 * 3 = 243 in integer
                // math).
                int posXInPhone = (int) (event.getX() - movCard.getLayoutParams().width / 2);
                int posYInPhone = (int) (event.getY() - movCard.getLayoutParams().height / 4 * 3);
                params.leftMargin = posXInPhone;
                params.rightMargin = -posXInPhone;
                params.topMargin = posYInPhone;
                params.bottomMargin = -posYInPhone;
                movCard.setLayoutParams(params);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) movShadow.getLayoutParams();

                // The shadow uses the same anchor shifted by mW/30 to the right and mH/55 down,
                // which is 36 and 34 px on a 1080 x 1920 screen.
                params2.leftMargin = mW / 30 + (int) (event.getX() - movShadow.getLayoutParams().width / 2);
                params2.rightMargin = -(int) (event.getX() - movShadow.getLayoutParams().width / 2);
                params2.topMargin = mH / 55 + (int) (event.getY() - movShadow.getLayoutParams().height / 4 * 3);
                params2.bottomMargin = -(int) (event.getY() - movShadow.getLayoutParams().height / 4 * 3);
                movShadow.setLayoutParams(params2);
            } else {
                if (pre_moving) {
                    float moved_x = Math.abs(lastX - event.getX());
                    float moved_y = Math.abs(lastY - event.getY());
                    // The drag starts only after the finger moves more than 50 px on either axis
                    // from the press, so small jitters do not lift a card. The original slot goes
                    // invisible while the floating copy shows its face.
                    if (moved_x > 50 || moved_y > 50) {
                        moving = last_down_pos;
                        movCard.setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[moving], "drawable", getPackageName())));
                        manos[last_down_pos].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        return false;
    }


/* Metodos propios*/

    private void iniciaPartida() {
        //PLAYER
        avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
        // Fills in the names and avatars for every seat. Seat 0 comes from the user's preferences.
        // Each other seat comes from the tournament preferences (nombre_jugN, ava_jugN) when
        // esTorneo is set, or otherwise from a random name and avatar in the list picked by
        // Avatares.generaGenero. Then every seat starts at 0 points and in the game.
        tjug.setText(pref.getString("nombre", "jug"));
        part.nombres[0] = pref.getString("nombre", "jug");
        part.imagenes[0] = pref.getInt("ima", 0);
        // Seats at or beyond NUM_JUGADORES are never filled; with two players only index 1 gets an
        // opponent.
        if (NUM_JUGADORES > 1) {
            if (pref.getBoolean("esTorneo", false)) {
                part.nombres[1] = pref.getString("nombre_jug1", "jug");
                part.imagenes[1] = pref.getInt("ava_jug1", 0);
            } else {
                // The name and the avatar come from matching lists, so a generated opponent's
                // picture agrees with the list its name came from. A value of 1 from generaGenero
                // selects the NOMBRE_MUJERES and ava_mujer lists.
                if (Avatares.generaGenero() == 1) { //MUJER
                    part.nombres[1] = Avatares.NOMBRE_MUJERES[Util.aleatorio(0, Avatares.NOMBRE_MUJERES.length - 1)];
                    part.imagenes[1] = Avatares.ava_mujer[Util.aleatorio(0, Avatares.ava_mujer.length - 1)];
                } else {
                    part.nombres[1] = Avatares.NOMBRE_HOMBRES[Util.aleatorio(0, Avatares.NOMBRE_HOMBRES.length - 1)];
                    part.imagenes[1] = Avatares.ava_hombre[Util.aleatorio(0, Avatares.ava_hombre.length - 1)];
                }
            }
        }
        if (NUM_JUGADORES > 2) {
            if (pref.getBoolean("esTorneo", false)) {
                part.nombres[2] = pref.getString("nombre_jug2", "jug");
                part.imagenes[2] = pref.getInt("ava_jug2", 0);
            } else {
                if (Avatares.generaGenero() == 1) { //MUJER
                    part.nombres[2] = Avatares.NOMBRE_MUJERES[Util.aleatorio(0, Avatares.NOMBRE_MUJERES.length - 1)];
                    part.imagenes[2] = Avatares.ava_mujer[Util.aleatorio(0, Avatares.ava_mujer.length - 1)];
                } else {
                    part.nombres[2] = Avatares.NOMBRE_HOMBRES[Util.aleatorio(0, Avatares.NOMBRE_HOMBRES.length - 1)];
                    part.imagenes[2] = Avatares.ava_hombre[Util.aleatorio(0, Avatares.ava_hombre.length - 1)];
                }
            }
        }
        if (NUM_JUGADORES > 3) {
            if (pref.getBoolean("esTorneo", false)) {
                part.nombres[3] = pref.getString("nombre_jug3", "jug");
                part.imagenes[3] = pref.getInt("ava_jug3", 0);
            } else {
                if (Avatares.generaGenero() == 1) { //MUJER
                    part.nombres[3] = Avatares.NOMBRE_MUJERES[Util.aleatorio(0, Avatares.NOMBRE_MUJERES.length - 1)];
                    part.imagenes[3] = Avatares.ava_mujer[Util.aleatorio(0, Avatares.ava_mujer.length - 1)];
                } else {
                    part.nombres[3] = Avatares.NOMBRE_HOMBRES[Util.aleatorio(0, Avatares.NOMBRE_HOMBRES.length - 1)];
                    part.imagenes[3] = Avatares.ava_hombre[Util.aleatorio(0, Avatares.ava_hombre.length - 1)];
                }
            }
        }
        // Resets points and the in-game flag for every seat. It runs only at the start of the
        // activity, so the scores carry across the later rounds started by nuevaPartida.
        for (int i = 0; i < NUM_JUGADORES; i++) {
            part.puntos[i] = 0;
            part.siguen[i] = true;
        }
    }


    /**
     * Builds, shuffles and deals a fresh deck through Cartas, in a fixed order: iniciaCartasInd,
     * barajaCartasInd, reparteCartaInicial, then reparteCartas given part.siguen. It then mirrors
     * seat 0's codes into mano. It is called at the start and for each new round.
     */
    private void iniciaCartas() {
        carts.iniciaCartasInd();
        carts.barajaCartasInd();
        carts.reparteCartaInicial();
        carts.reparteCartas(part.siguen);
        // Same conversion as after a draw. A single-space code stays a single space, and any other
        // code c becomes carta_c, which actualizaMano resolves as a drawable name.
        for (int i = 0; i < 8; i++) {
            if (carts.imanos[0][i].equals(" ")) {
                carts.mano[i] = " ";
            } else {
                carts.mano[i] = "carta_" + carts.imanos[0][i];
            }
        }
    }


    /**
     * One step of a computer seat, run from the Runnable that actualizaHabla posts. In phase 0 it
     * draws and schedules the switch to phase 1. In phase 1 it discards, then either cuts or
     * passes the turn to the next seat still in the game, whose actualizaHabla continues the
     * chain.
     */
    private void siguienteHabla() {
        if (part.fase == 0) { //ROBAR
            boolean viene_descartes = false;
            // The top of the pile is offered to robaDeDescartes together with the seat's hand, and
            // its answer decides the source. With an empty pile the deck is the only option.
            if (carts.descartes.size() > 0) {
                String ultima = new String(carts.descartes.get(carts.descartes.size() - 1));
                viene_descartes = carts.robaDeDescartes(carts.imanos[part.habla], ultima);
            }
            if (viene_descartes) {
                carts.robaCartaDescartes(part.habla);
                // The pile the computer drew from stays dimmed until delayRobaCarta restores it
                // TIEMPO/8 later, so the user can see which pile was chosen.
                cartaJ.setAlpha(100);
            } else {
                carts.robaCartaMazo(part.habla);
                mazoJ.setAlpha(100);
            }
            pasos.postDelayed(new Runnable() {
                public void run() {
                    delayRobaCarta();
                }
            }, TIEMPO / 8);
        } else if (part.fase == 1) {
            //TIRAR
            String str = new String(carts.queCartaDescarta(carts.imanos[part.habla]));
            Log.d("YYY", "queCartaDescarta: " + str);
            // The chosen code leaves the hand and goes on top of the pile. The backs and the piles
            // are repainted before the cut check, so the discard shows even when a cut follows.
            carts.actualizaDescartesInd(str);
            carts.actualizaManoInd(str, part.habla);
            actualizaAtras();
            actualizaJuego();
            int num_cartas_combo = carts.cuantasCartasCombinaMano(carts.imanos[part.habla]);
            // Seven combined cards always lead to a cut.
            if (num_cartas_combo == 7) {
                muestraCartasCorta(part.habla);
            } else {
                // With the six-card rule on, a computer holding six combined cards cuts only when
                // aleatorio(0, 4) returns 2 and one more point would not pass LIMITE_PUNTOS. For
                // example, with a limit of 50 it may cut at 49 points (49 + 1 = 50), but it passes
                // at 50 (50 + 1 = 51).
                if (CORTAR_CHINCHON == 0) {
                    int pos = Util.aleatorio(0, 4);
                    if (pos == 2 && num_cartas_combo == 6 && part.puntos[part.habla] + 1 <= LIMITE_PUNTOS) {
                        muestraCartasCorta(part.habla);
                    } else {
                        // Passing the turn sets phase 0, moves to the next seat modulo
                        // NUM_JUGADORES and skips seats out of the game. The loop ends because the
                        // seat that just played is still in. actualizaHabla then starts the next
                        // turn.
                        part.fase = 0;
                        part.habla = (part.habla + 1) % NUM_JUGADORES;
                        while (!part.siguen[part.habla]) {
                            part.habla = (part.habla + 1) % NUM_JUGADORES;
                        }
                        actualizaHabla();
                        actualizaAtras();
                        actualizaJuego();
                    }
                } else {
                    part.fase = 0;
                    part.habla = (part.habla + 1) % NUM_JUGADORES;
                    while (!part.siguen[part.habla]) {
                        part.habla = (part.habla + 1) % NUM_JUGADORES;
                    }
                    actualizaHabla();
                    actualizaAtras();
                    actualizaJuego();
                }
            }
        }
    }


    /**
     * Second half of a computer draw. It restores both piles and moves to phase 1, and the repaint
     * through actualizaHabla posts the discard step after another TIEMPO.
     */
    private void delayRobaCarta() {
        cartaJ.setAlpha(255);
        mazoJ.setAlpha(255);
        part.fase = 1;
        actualizaHabla();
        actualizaAtras();
        actualizaJuego();
    }


    /**
     * Performs the user's discard once a drop on the pile has marked a card. It strips the
     * six-character carta_ prefix with substring(6), so carta_c gives code c, and moves that card
     * from the hand onto the pile. It then either offers the cut-or-continue choice or passes the
     * turn. Outside phase 1, or without a marked card, nothing happens.
     */
    private void decisionJugador() {
        if (part.fase == 1) { //TIRAR
            if (carts.hayCartaSeleccionada()) {
                String str = carts.mano[carts.dameCartaSeleccionada()].substring(6);
                // The mark is spent here: after a cut no computer turn clears it before the next round.
                carts.setCartaSeleccionada(carts.dameCartaSeleccionada(), false);
                carts.actualizaDescartesInd(str);
                carts.actualizaManoInd(str, 0);
                // No further touch counts until the turn or the choice is resolved. In phase 2
                // actualizaHabla leaves activa at 0, so only the two buttons act.
                activa = 0;
                // part.habla is 0 here, because activa is 1 only on seat 0's discard turn, so this
                // counts the user's own hand.
                int num_cartas_combo = carts.cuantasCartasCombinaMano(carts.imanos[part.habla]);
                // Seven combined cards, or six when CORTAR_CHINCHON is 0, open phase 2 with the
                // cut and continue buttons. The choice then arrives through decisionJugador(int).
                if (num_cartas_combo == 7) {
                    part.fase = 2;
                    baccionCortar.setVisibility(View.VISIBLE);
                    baccionSeguir.setVisibility(View.VISIBLE);
                    taccion.setText(getString(R.string.m_eliges_seguir));
                } else {
                    if (CORTAR_CHINCHON == 0) {
                        if (num_cartas_combo == 6) {
                            part.fase = 2;
                            baccionCortar.setVisibility(View.VISIBLE);
                            baccionSeguir.setVisibility(View.VISIBLE);
                            taccion.setText(getString(R.string.m_eliges_seguir));
                        } else {
                            // Otherwise the turn passes to the next seat still in the game, in
                            // phase 0.
                            part.fase = 0;
                            part.habla = (part.habla + 1) % 4;
                            while (!part.siguen[part.habla]) {
                                part.habla = (part.habla + 1) % 4;
                            }
                        }
                    } else {
                        part.fase = 0;
                        part.habla = (part.habla + 1) % 4;
                        while (!part.siguen[part.habla]) {
                            part.habla = (part.habla + 1) % 4;
                        }
                    }
                }
                // After a pass, this repaint starts the next seat's turn. In phase 2 it only
                // refreshes the views while the buttons wait.
                actualizaHabla();
                actualizaMano();
                actualizaAtras();
                actualizaJuego();
            }
        }
    }


    /**
     * Handles the cut and continue buttons. It acts only in phase 2, so any tap after the choice
     * has been made does nothing. A decision of 0 passes the turn as a discard without a cut
     * would, and 1 makes the current seat cut.
     */
    private void decisionJugador(int decision) {
        if (part.fase == 2) {
            baccionCortar.setVisibility(View.GONE);
            baccionSeguir.setVisibility(View.GONE);
            activa = 0;
            if (decision == 0) { //sigue
                part.habla = (part.habla + 1) % 4;
                while (!part.siguen[part.habla]) {
                    part.habla = (part.habla + 1) % 4;
                }
                part.fase = 0;
                actualizaHabla();
                actualizaMano();
                actualizaAtras();
                actualizaJuego();
            } else if (decision == 1) { //corta
                muestraCartasCorta(part.habla);
            }
        }
    }


    /**
     * Announces a cut by seat num_jug and ends the round. It shows a banner over the seat for a
     * computer, the cutter's name and avatar with confetti and a sound, and hides the table
     * controls. Each opponent still in the game then shows its hand face up. Finally it calls
     * terminaPartida, which scores and, after a delay, replaces this screen with the standings.
     */
    private void muestraCartasCorta(int num_jug) {
        // Seat 0 has no seat label, so cartelCorto is used only for computer seats. The text also
        // differs: l_cortas for the user and l_corta for the others.
        if (num_jug != 0) {
            cartelCorto(num_jug);
        }
        if (num_jug == 0) {
            tcorta.setText(getString(R.string.l_cortas) + "\n" + part.nombres[0] + " !");
        } else if (num_jug == 1) {
            tcorta.setText(getString(R.string.l_corta) + "\n" + part.nombres[1] + " !");
        } else if (num_jug == 2) {
            tcorta.setText(getString(R.string.l_corta) + "\n" + part.nombres[2] + " !");
        } else if (num_jug == 3) {
            tcorta.setText(getString(R.string.l_corta) + "\n" + part.nombres[3] + " !");
        }
        if (num_jug == 0) {
            icorta.setImageResource(Avatares.getAvatar(part.imagenes[0]));
        } else if (num_jug == 1) {
            icorta.setImageResource(Avatares.getAvatar(part.imagenes[1]));
        } else if (num_jug == 2) {
            icorta.setImageResource(Avatares.getAvatar(part.imagenes[2]));
        } else if (num_jug == 3) {
            icorta.setImageResource(Avatares.getAvatar(part.imagenes[3]));
        }
        // From here on the round is over: the piles, counters, turn panel and seat buttons are
        // hidden until nuevaPartida shows them again.
        confetti.setVisibility(View.VISIBLE);
        confetti.playAnimation();
        Musica.getInstance(V_Ind.this).soundExito();
        tcorta.setVisibility(View.VISIBLE);
        icorta.setVisibility(View.VISIBLE);
        bjug1.setVisibility(View.GONE);
        bjug2.setVisibility(View.GONE);
        bjug3.setVisibility(View.GONE);
        ijug1.setVisibility(View.GONE);
        ijug2.setVisibility(View.GONE);
        ijug3.setVisibility(View.GONE);
        taccion.setVisibility(View.GONE);
        tnum_desc.setVisibility(View.GONE);
        tnum_mazo.setVisibility(View.GONE);
        mazoJ.setVisibility(View.GONE);
        cartaJ.setVisibility(View.GONE);
        iempty.setVisibility(View.GONE);
        relhabla.setVisibility(View.GONE);
        // Rows of atras and cfinal belong to seat row + 1. The backs are hidden for every
        // opponent, but the faces are revealed only for seats still in, so an eliminated seat
        // shows no cards.
        for (int i = 0; i < NUM_JUGADORES - 1; i++) {
            for (int j = 0; j < 8; j++) {
                atras[i][j].setVisibility(View.GONE);
            }
            if (part.siguen[i + 1] == true) {
                actualizaFinal(i + 1);
            }
        }
        terminaPartida();
    }


    /**
     * Shows the cut label next to the cutting computer's seat for TIEMPO/2 (750 ms). All three
     * labels get the text and are brought to front, but only the cutter's label is made visible.
     * The posted Runnable hides all three.
     */
    private void cartelCorto(int num_jug) {
        if (num_jug == 1) {
            tjug1.setVisibility(View.VISIBLE);
        } else if (num_jug == 2) {
            tjug2.setVisibility(View.VISIBLE);
        } else if (num_jug == 3) {
            tjug3.setVisibility(View.VISIBLE);
        }
        tjug1.setText(getString(R.string.l_corto) + "!");
        tjug2.setText(getString(R.string.l_corto) + "!");
        tjug3.setText(getString(R.string.l_corto) + "!");
        tjug1.bringToFront();
        tjug2.bringToFront();
        tjug3.bringToFront();
        pasos.postDelayed(new Runnable() {
            public void run() {
                tjug1.setVisibility(View.GONE);
                tjug2.setVisibility(View.GONE);
                tjug3.setVisibility(View.GONE);
            }
        }, TIEMPO / 2);
    }


    /**
     * Applies the round's score to each seat still in. Seven combined cards subtract 50 when
     * tieneEscaleraDe(7) holds and 10 otherwise. Any other hand adds what cuantosPuntosSuma
     * returns for the hand and its combined count. A seat whose total then goes above
     * LIMITE_PUNTOS is out; with a limit of 50, 45 + 6 = 51 eliminates a seat, while a total of
     * exactly 50 stays in.
     */
    private void calculaPuntosPartida() {
        for (int i = 0; i < NUM_JUGADORES; i++) {
            // The count is taken for every seat, but it is used only for seats still in.
            int num_cartas = carts.cuantasCartasCombinaMano(carts.imanos[i]);
            if (part.siguen[i]) {
                if (num_cartas == 7) {
                    if (carts.tieneEscaleraDe(7, carts.imanos[i])) {
                        part.puntos[i] -= 50;
                    } else {
                        part.puntos[i] -= 10;
                    }
                } else {
                    part.puntos[i] += carts.cuantosPuntosSuma(carts.imanos[i], num_cartas);
                }
                if (part.puntos[i] > LIMITE_PUNTOS) {
                    part.siguen[i] = false;
                }
            }
        }
    }


    /**
     * Scores the round and records a win for the user. After 5000 ms it swaps the table for the
     * standings and the continue prompt, and one second after that it asks for an interstitial.
     * The first delay leaves the revealed hands and the cut banner on screen.
     */
    private void terminaPartida() {
        calculaPuntosPartida();
        boolean player_win = true;
        //gana el jugador si nadie tiene menos puntos
        for (int i = 0; i < NUM_JUGADORES; i++) {
            // Compares the points of seat part.id_jug against every other seat, eliminated ones
            // included. A tie keeps player_win true; 12 against 12 still counts as a win.
            if (player_win && part.id_jug != i) {
                if (part.puntos[part.id_jug] > part.puntos[i]) {
                    player_win = false;
                }
            }
        }
        // A win adds one to the stored puntos_ind counter. commit writes it synchronously, before
        // the delayed screen appears.
        if (player_win) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("puntos_ind", pref.getInt("puntos_ind", 0) + 1);
            editor.commit();
        }
        pasos.postDelayed(new Runnable() {
            public void run() {
                confetti_termina.setVisibility(View.VISIBLE);
                confetti_termina.playAnimation();
                confetti_termina.bringToFront();
                // Hides all eight hand slots and, for each opponent, all eight backs. The cfinal
                // rows have only seven views, so index 7 is skipped for them.
                for (int i = 0; i < 8; i++) {
                    manos[i].setVisibility(View.INVISIBLE);
                    if (NUM_JUGADORES > 1) {
                        atras[0][i].setVisibility(View.INVISIBLE);
                    }
                    if (NUM_JUGADORES > 2) {
                        atras[1][i].setVisibility(View.INVISIBLE);
                    }
                    if (NUM_JUGADORES > 3) {
                        atras[2][i].setVisibility(View.INVISIBLE);
                    }
                    if (i != 7) {
                        if (NUM_JUGADORES > 1) {
                            cfinal[0][i].setVisibility(View.INVISIBLE);
                        }
                        if (NUM_JUGADORES > 2) {
                            cfinal[1][i].setVisibility(View.INVISIBLE);
                        }
                        if (NUM_JUGADORES > 3) {
                            cfinal[2][i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
                if (NUM_JUGADORES > 1) {
                    bjug1.setVisibility(View.GONE);
                }
                if (NUM_JUGADORES > 2) {
                    bjug2.setVisibility(View.GONE);
                }
                if (NUM_JUGADORES > 3) {
                    bjug3.setVisibility(View.GONE);
                }
                if (NUM_JUGADORES > 1) {
                    ijug1.setVisibility(View.GONE);
                }
                if (NUM_JUGADORES > 2) {
                    ijug2.setVisibility(View.GONE);
                }
                if (NUM_JUGADORES > 3) {
                    ijug3.setVisibility(View.GONE);
                }
                taccion.setVisibility(View.GONE);
                icorta.setVisibility(View.GONE);
                tcorta.setVisibility(View.GONE);
                confetti.setVisibility(View.GONE);
                bsi.setVisibility(View.VISIBLE);
                bno.setVisibility(View.VISIBLE);
                listaJugs.setVisibility(View.VISIBLE);
                tresultado.setVisibility(View.VISIBLE);
                tespera.setVisibility(View.VISIBLE);
                tespera.setText(getString(R.string.m_seguir_jugando));
                reltermina.setVisibility(View.VISIBLE);
                // Fills the standings list shown with the buttons. bsi then calls nuevaPartida,
                // and bno leaves the match or shows the final dialog.
                recargaJugadoresTermina();
                pasos.postDelayed(new Runnable() {
                    public void run() {
                        // Muestra el interstitial con comprobación aleatoria
                        interstitialManager.showInterstitialWithRandomCheck();
                    }
                }, 1000);
            }
        }, 5000);
    }


    /**
     * Starts the next round when the user chose to continue. If seat 0 is out it shows the
     * eliminated dialog. If quedanSiguen returns false it shows the winner dialog for seat 0.
     * Otherwise it restores the seats, hides the standings and redeals. Points and eliminations
     * carry over; only the hands and the views are reset.
     */
    private void nuevaPartida() {
        if (part.siguen[0] == false) {
            cargaVentanaEliminado(0);
        } else {
            if (part.quedanSiguen() == false) {
                cargaVentanaGanador(0);
            } else {
                //nueva partida:
                // visibilizo jugadores
                if (NUM_JUGADORES > 1) {
                    bjug1.setVisibility(View.VISIBLE);
                }
                if (NUM_JUGADORES > 2) {
                    bjug2.setVisibility(View.VISIBLE);
                }
                if (NUM_JUGADORES > 3) {
                    bjug3.setVisibility(View.VISIBLE);
                }
                if (NUM_JUGADORES > 1) {
                    ijug1.setVisibility(View.VISIBLE);
                }
                if (NUM_JUGADORES > 2) {
                    ijug2.setVisibility(View.VISIBLE);
                }
                if (NUM_JUGADORES > 3) {
                    ijug3.setVisibility(View.VISIBLE);
                }

                //invisible listaJugadores
                listaJugs.setVisibility(View.GONE);
                tresultado.setVisibility(View.GONE);
                tespera.setVisibility(View.GONE);

                //invisible ganador
                tresultado.setVisibility(View.GONE);
                listaJugs.setVisibility(View.GONE);

                reltermina.setVisibility(View.GONE);
                confetti_termina.setVisibility(View.GONE);

                //inicia el juego otra vez
                iniciaCartas();
                // The same init sequence as in onCreate, re-run so that view sizes, positions and
                // rotated images are rebuilt for the new hands and the remaining seats.
                initJuego();
                initAtras();
                initFinal();
                initMano();
                initJugadores();

                // A random first seat, then advanced to the next seat still in the game. Seat 0 is
                // known to be in at this point, so the loop ends.
                part.habla = Util.aleatorio(0, NUM_JUGADORES - 1);
                while (!part.siguen[part.habla]) {
                    part.habla = (part.habla + 1) % NUM_JUGADORES;
                }

                // Each round starts in the draw phase. The repaints below post the first computer
                // move when a computer seat starts.
                part.fase = 0;

                actualizaJuego();
                actualizaMano();
                actualizaHabla();
                actualizaAtras();
            }
        }
    }


    /**
     * Lays out the middle of the table for a round: the drag copy at hand-card size, the deck and
     * the pile side by side with counters above them, the action prompt, the confetti areas and
     * the cut banner. It runs at the start and again for each new round, rebuilding the layout
     * params from mW and mH each time.
     */
    private void initJuego() {
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");     //normal

        movCard = (ImageView) findViewById(R.id.movCard);
        movShadow = (ImageView) findViewById(R.id.movShadow);
        // Same 20 % by 17 % size as a hand card in ajustaManoPantalla, so the dragged copy matches
        // the card it lifts.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);
        movCard.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);
        movShadow.setLayoutParams(params2);
        movCard.setVisibility(View.INVISIBLE);
        movShadow.setVisibility(View.INVISIBLE);


        iempty = (ImageView) findViewById(R.id.iempty);
        mazoJ = (ImageView) findViewById(R.id.mazoJ);
        cartaJ = (ImageView) findViewById(R.id.cartaJ);

        // The deck takes 30 % by 22 % of the screen. On a 1080 x 1920 screen its top margin is
        // 1920/6 + 1920/25 = 320 + 76 = 396 px and its left margin is 1080/7 + 1080/22 = 154 + 49
        // = 203 px.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(mW * 30 / 100, mH * 22 / 100);
        lp1.topMargin = +mH / 6 + mH / 25;
        lp1.leftMargin = mW / 7 + mW / 22;
        mazoJ.setLayoutParams(lp1);

        // The pile sits to the right of the deck with an mW/25 gap. iempty gets identical params,
        // so it occupies the same spot as the pile.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(mW * 30 / 100, mH * 22 / 100);
        lp2.addRule(RelativeLayout.RIGHT_OF, mazoJ.getId());
        lp2.topMargin = +mH / 6 + mH / 25;
        lp2.leftMargin = mW / 25;
        cartaJ.setLayoutParams(lp2);

        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(mW * 30 / 100, mH * 22 / 100);
        lp3.addRule(RelativeLayout.RIGHT_OF, mazoJ.getId());
        lp3.topMargin = +mH / 6 + mH / 25;
        lp3.leftMargin = mW / 25;
        iempty.setLayoutParams(lp3);

        mazoJ.setVisibility(View.VISIBLE);
        cartaJ.setVisibility(View.VISIBLE);
        iempty.setVisibility(View.VISIBLE);

        taccion = (TextView) findViewById(R.id.taccion);

        tnum_mazo = (TextView) findViewById(R.id.tnum_mazo);
        tnum_desc = (TextView) findViewById(R.id.tnum_desc);

        RelativeLayout.LayoutParams params_a = new RelativeLayout.LayoutParams(taccion.getLayoutParams());
        params_a.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_a.topMargin = mH / 2 - mH / 20;
        taccion.setLayoutParams(params_a);
        // Text sizes are raw pixels at 6 % of the width, 64 px on a 1080 px screen. With
        // COMPLEX_UNIT_PX the size follows the screen width and ignores the system font scale.
        taccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        taccion.setVisibility(View.VISIBLE);
        taccion.setTypeface(type);

        // The cut confetti covers two thirds of the width and half the height, starting just below
        // the bar.
        RelativeLayout.LayoutParams params_b = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 2);
        params_b.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_b.addRule(RelativeLayout.BELOW, barra.getId());
        confetti.setLayoutParams(params_b);
        confetti.setVisibility(View.GONE);

        // confetti_termina copies the table's size from mesa and sits below the bar, covering the
        // whole table area.
        RelativeLayout.LayoutParams params_c = new RelativeLayout.LayoutParams(mesa.getLayoutParams());
        params_c.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_c.addRule(RelativeLayout.BELOW, barra.getId());
        confetti_termina.setLayoutParams(params_c);
        confetti_termina.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params_ic = new RelativeLayout.LayoutParams(taccion.getLayoutParams());
        params_ic.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_ic.topMargin = mH / 4;
        icorta.setLayoutParams(params_ic);

        // The cut text sits just under the cutter's avatar and is centered so that the two-line
        // text stays aligned.
        RelativeLayout.LayoutParams params_tc = new RelativeLayout.LayoutParams(taccion.getLayoutParams());
        params_tc.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_tc.addRule(RelativeLayout.BELOW, icorta.getId());
        params_tc.topMargin = mH / 80;
        tcorta.setLayoutParams(params_tc);
        tcorta.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tcorta.setTypeface(type);
        tcorta.setGravity(Gravity.CENTER);

        // ***************** MAZO
        RelativeLayout.LayoutParams params_mazo = new RelativeLayout.LayoutParams(mW * 30 / 100, tnum_mazo.getLayoutParams().height);
        // The counters sit just above their piles: mH/6 - mH/100 gives a top margin of 301 px on a
        // 1920 px screen, against 396 px for the piles.
        params_mazo.topMargin = +mH / 6 - mH / 100;
        params_mazo.leftMargin = mW / 7 + mW / 22;
        tnum_mazo.setLayoutParams(params_mazo);
        tnum_mazo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tnum_mazo.setVisibility(View.VISIBLE);
        tnum_mazo.setGravity(Gravity.CENTER);
        tnum_mazo.setTypeface(type);
        // ******************* DESC
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(mW * 30 / 100, tnum_desc.getLayoutParams().height);
        params1.addRule(RelativeLayout.RIGHT_OF, tnum_mazo.getId());
        params1.topMargin = mH / 6 - mH / 100;
        params1.leftMargin = mW / 25;
        tnum_desc.setLayoutParams(params1);
        tnum_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tnum_desc.setVisibility(View.VISIBLE);
        tnum_desc.setGravity(Gravity.CENTER);
        tnum_desc.setTypeface(type);
    }


    /**
     * Binds the face-down card views by generated ids atras<row><slot>; row 1, slot 5 gives
     * atras15. It stacks them per opponent: seat 1 down the right edge, seat 2 across the top,
     * seat 3 down the left edge. Side columns start at 45 % of the height and rise by
     * (mH*11/100)/3 per card, 70 px on 1920. The top row starts at 70 % of the width and moves
     * left by (mW*19/100)/3, 68 px on 1080.
     */
    private void initAtras() {
        atras = new ImageView[NUM_JUGADORES - 1][8];
        for (int j = 0; j < NUM_JUGADORES - 1; j++) {
            for (int i = 0; i < 8; i++) {
                atras[j][i] = (ImageView) findViewById(getResources().getIdentifier("atras" + j + i, "id", getPackageName()));
            }
        }
        if (NUM_JUGADORES > 1) {
            int sumX = 0;
            for (int i = 0; i < 8; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 6 / 100, mH * 7 / 100);
                params.topMargin = mH * 45 / 100 - sumX;
                // Right-aligned by hand: the left margin is the screen width minus the card width.
                params.leftMargin = mW - mW * 6 / 100;
                atras[0][i].setLayoutParams(params);
                sumX += (mH * 11 / 100) / 3;
                atras[0][i].setVisibility(View.VISIBLE);
            }
        }
        if (NUM_JUGADORES > 2) {
            int sumX = 0;
            for (int i = 0; i < 8; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 12 / 100, mH * 4 / 100);
                params.topMargin = mH * 6 / 100;
                params.leftMargin = mW * 70 / 100 - sumX;
                atras[1][i].setLayoutParams(params);
                sumX += (mW * 19 / 100) / 3;
                atras[1][i].setVisibility(View.VISIBLE);
            }
        }
        if (NUM_JUGADORES > 3) {
            int sumX = 0;
            for (int i = 0; i < 8; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 6 / 100, mH * 7 / 100);
                params.topMargin = mH * 45 / 100 - sumX;
                // No left margin is set, so seat 3's column sits against the left edge.
                atras[2][i].setLayoutParams(params);
                sumX += (mH * 11 / 100) / 3;
                atras[2][i].setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Binds and places the seven face-up views per opponent (ids final<row><slot>), each one
     * beside its seat's row of backs and hidden until a cut. Each view gets a rotated image of the
     * carta_1o drawable from giraCarta; actualizaFinal later replaces it with the seat's real
     * cards.
     */
    private void initFinal() {
        cfinal = new ImageView[NUM_JUGADORES - 1][7];
        for (int j = 0; j < NUM_JUGADORES - 1; j++) {
            for (int i = 0; i < 7; i++) {
                cfinal[j][i] = (ImageView) findViewById(getResources().getIdentifier("final" + j + i, "id", getPackageName()));
            }
        }
        if (NUM_JUGADORES > 1) {
            int sumX = 0;
            for (int i = 0; i < 7; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 18 / 100, mH * 8 / 100);
                params.topMargin = mH * 42 / 100 - sumX;
                params.leftMargin = mW - mW * 24 / 100;
                cfinal[0][i].setLayoutParams(params);
                sumX += (mH * 11 / 100) / 3;
                cfinal[0][i].setVisibility(View.INVISIBLE);
                cfinal[0][i].setAlpha(255);
                cfinal[0][i].setBackgroundColor(Color.TRANSPARENT);
                giraCarta(cfinal[0][i], 0, "carta_" + "1o");
            }
        }
        if (NUM_JUGADORES > 2) {
            int sumX = 0;
            for (int i = 0; i < 7; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 12 / 100, mH * 10 / 100);
                params.topMargin = mH * 8 / 100;
                params.leftMargin = mW * 63 / 100 - sumX;
                cfinal[1][i].setLayoutParams(params);
                sumX += (mW * 19 / 100) / 3;
                cfinal[1][i].setVisibility(View.INVISIBLE);
                cfinal[1][i].setAlpha(255);
                cfinal[1][i].setBackgroundColor(Color.TRANSPARENT);
                giraCarta(cfinal[1][i], 1, "carta_" + "1o");
            }
        }
        if (NUM_JUGADORES > 3) {
            int sumX = 0;
            for (int i = 0; i < 7; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 18 / 100, mH * 8 / 100);
                params.topMargin = mH * 42 / 100 - sumX;
                // 24 % of the width minus the 18 % card width leaves a 6 % margin from the left
                // edge: 259 - 194 = 65 px on a 1080 px screen.
                params.leftMargin = mW * 24 / 100 - (mW * 18 / 100);
                cfinal[2][i].setLayoutParams(params);
                sumX += (mH * 11 / 100) / 3;
                cfinal[2][i].setVisibility(View.INVISIBLE);
                cfinal[2][i].setAlpha(255);
                cfinal[2][i].setBackgroundColor(Color.TRANSPARENT);
                giraCarta(cfinal[2][i], 2, "carta_" + "1o");
                cfinal[2][i].bringToFront();
            }
            // The first loop leaves slot 6 on top. Bringing slots 6 down to 0 to front again
            // reverses that, so slot 0 ends up topmost in seat 3's column.
            for (int i = 6; i >= 0; i--) {
                cfinal[2][i].bringToFront();
            }
        }
    }


    /**
     * Binds the eight hand views by the ids mano0 to mano7. Their positions are set later by
     * ajustaManoPantalla.
     */
    private void initMano() {
        manos = new ImageView[8];
        for (int i = 0; i < 8; i++) {
            manos[i] = (ImageView) findViewById(getResources().getIdentifier("mano" + i, "id", getPackageName()));
        }
    }


    /**
     * Shows the seat button and the avatar for each opponent that exists. Seats already out are
     * hidden but keep their space. It runs each round, so eliminations from the previous round
     * show.
     */
    private void initJugadores() {
        //ACTUALIZO JUGADORES
        if (NUM_JUGADORES > 1) {
            bjug1.setVisibility(View.VISIBLE);
            ijug1.setVisibility(View.VISIBLE);
            ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1]));
        }
        if (NUM_JUGADORES > 2) {
            bjug2.setVisibility(View.VISIBLE);
            ijug2.setVisibility(View.VISIBLE);
            ijug2.setImageResource(Avatares.getAvatar(part.imagenes[2]));
        }
        if (NUM_JUGADORES > 3) {
            bjug3.setVisibility(View.VISIBLE);
            ijug3.setVisibility(View.VISIBLE);
            ijug3.setImageResource(Avatares.getAvatar(part.imagenes[3]));
        }
        if (NUM_JUGADORES > 1 && part.siguen[1] == false) {
            bjug1.setVisibility(View.INVISIBLE);
            ijug1.setVisibility(View.INVISIBLE);
        }
        if (NUM_JUGADORES > 2 && part.siguen[2] == false) {
            bjug2.setVisibility(View.INVISIBLE);
            ijug2.setVisibility(View.INVISIBLE);
        }
        if (NUM_JUGADORES > 3 && part.siguen[3] == false) {
            bjug3.setVisibility(View.INVISIBLE);
            ijug3.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Loads seat 0's hand from mano by resource name for the first numeroCartas slots, then lays
     * the slots out for that count.
     */
    private void actualizaMano() {
        for (int i = 0; i < carts.numeroCartas(); i++) {
            manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable", getPackageName())));
            manos[i].setVisibility(View.VISIBLE);
        }
        ajustaManoPantalla(carts.numeroCartas());
    }


    /**
     * Repaints the deck and the pile. It restores full opacity after any dimming from a press,
     * shows the top discard, picks a deck image for how far indiceActual has advanced, and updates
     * both counters.
     */
    private void actualizaJuego() {
        //GESTIONO MAZO DESCARTES
        mazoJ.setAlpha(255);
        cartaJ.setAlpha(255);
        if (carts.descartes.size() > 0) {
            iempty.setVisibility(View.VISIBLE);
            cartaJ.setVisibility(View.VISIBLE);
            cartaJ.setImageResource(getResources().getIdentifier("carta_" + carts.descartes.get(carts.descartes.size() - 1), "drawable", getPackageName()));
        } else {
            cartaJ.setVisibility(View.GONE);
        }
        //GESTIONO EL ESTADO DEL MAZO DE ROBAR
        if (carts.maxActual == 40) {
            if (carts.indiceActual > 38) {
                mazoJ.setImageResource(R.drawable.mazo_3);
            } else if (carts.indiceActual > 36) {
                mazoJ.setImageResource(R.drawable.mazo_2);
            } else if (carts.indiceActual > 34) {
                mazoJ.setImageResource(R.drawable.mazo_1);
            } else {
                mazoJ.setImageResource(R.drawable.mazo_0);
            }
        } else {
            // In the other branch, with maxActual 30 for example, index 3 gives mazo_0, 10 gives
            // mazo_1, 28 gives mazo_2 and 29 gives mazo_3. Index 30 or more hides the deck.
            if (carts.indiceActual < 6) {
                mazoJ.setImageResource(R.drawable.mazo_0);
                mazoJ.setVisibility(View.VISIBLE);
            } else if (carts.indiceActual < carts.maxActual - 3) {
                mazoJ.setImageResource(R.drawable.mazo_1);
                mazoJ.setVisibility(View.VISIBLE);
            } else if (carts.indiceActual < carts.maxActual - 1) {
                mazoJ.setImageResource(R.drawable.mazo_2);
                mazoJ.setVisibility(View.VISIBLE);
            } else if (carts.indiceActual == carts.maxActual - 1) {
                mazoJ.setImageResource(R.drawable.mazo_3);
                mazoJ.setVisibility(View.VISIBLE);
            } else {
                mazoJ.setVisibility(View.GONE);
            }
        }

        //NUMERO DESCARTES
        tnum_desc.setText("" + carts.descartes.size());
        //NUMERO DE CARTAS EN EL MAZO
        tnum_mazo.setText("" + (carts.maxActual - carts.indiceActual));
    }


    /**
     * Shows whose turn it is and drives that turn. For seat 0 it sets activa from the phase and
     * shows the prompt. For any other seat it clears a leftover selection, blocks input and posts
     * siguienteHabla after TIEMPO. Each call for a computer seat therefore queues exactly one
     * step.
     */
    private void actualizaHabla() {
        relhabla.setVisibility(View.VISIBLE);
        tinfohabla.setVisibility(View.VISIBLE);
        tnombrehabla.setVisibility(View.VISIBLE);
        ihabla.setVisibility(View.VISIBLE);
        // The countdown text is shown only on computer turns.
        if (part.habla != 0) {
            ttiempohabla.setVisibility(View.VISIBLE);
        } else {
            ttiempohabla.setVisibility(View.INVISIBLE);
        }

        tinfohabla.setText(getString(R.string.l_habla));
        tnombrehabla.setText(part.nombres[part.habla]);
        // An avatar index of -1 shows the sombra placeholder image instead.
        if (part.imagenes[part.habla] != -1) {
            ihabla.setImageResource(Avatares.getAvatar(part.imagenes[part.habla]));
        } else {
            ihabla.setImageResource(R.drawable.sombra);
        }
        // Starts a 4-second countdown from 00:03; iniciaTimer cancels any previous one first.
        ttiempohabla.setText("00:03");
        iniciaTimer(0, 4);
        if (part.habla == 0) {
            // In phase 2 neither branch runs, so activa stays 0 and the prompt that
            // decisionJugador set for the cut choice stays on screen.
            if (part.fase == 0) {
                taccion.setVisibility(View.VISIBLE);
                taccion.setText(getString(R.string.m_eliges_roba));
                activa = 2; //roba
            } else if (part.fase == 1) {
                taccion.setVisibility(View.VISIBLE);
                taccion.setText(getString(R.string.m_eliges_tira));
                activa = 1; //tira
            }
        } else {
            //si habla un robot no queda nada seleccionado
            if (carts.hayCartaSeleccionada()) {
                carts.setCartaSeleccionada(carts.dameCartaSeleccionada(), false);
            }
            activa = 0;
            taccion.setVisibility(View.GONE);
            pasos.postDelayed(new Runnable() {
                public void run() {
                    if (part.habla != -1) {
                        siguienteHabla();
                    }
                }
            }, TIEMPO);
        }
    }


    /**
     * Repaints the opponents' backs. All backs are made visible first. Then, per seat, the surplus
     * backs are hidden for its current card count, the current computer seat's button is
     * highlighted, and seats out of the game lose all their backs.
     */
    private void actualizaAtras() {
        for (int i = 0; i < NUM_JUGADORES - 1; i++) {
            for (int j = 0; j < 8; j++) {
                atras[i][j].setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i < 8; i++) {
            if (NUM_JUGADORES > 1) {
                atras[0][i].setVisibility(View.VISIBLE);
            }
            if (NUM_JUGADORES > 2) {
                atras[1][i].setVisibility(View.VISIBLE);
            }
            if (NUM_JUGADORES > 3) {
                atras[2][i].setVisibility(View.VISIBLE);
            }
            bjug1.setBackgroundResource(R.drawable.vjug);
            bjug2.setBackgroundResource(R.drawable.vjug);
            bjug3.setBackgroundResource(R.drawable.vjug);
        }
        // numeroCartasInd is asked for seats 1 to 3, while actualizaNumeroAtras takes the row
        // index, seat minus one.
        if (NUM_JUGADORES > 1) {
            actualizaNumeroAtras(0, carts.numeroCartasInd(1));
        }
        if (NUM_JUGADORES > 2) {
            actualizaNumeroAtras(1, carts.numeroCartasInd(2));
        }
        if (NUM_JUGADORES > 3) {
            actualizaNumeroAtras(2, carts.numeroCartasInd(3));
        }
        // Seat 0 has no seat button, so only a computer turn highlights one. The other buttons
        // were reset to vjug above.
        if (part.habla != 0) {
            if (part.habla == 1) {
                bjug1.setBackgroundResource(R.drawable.vjug_sel);
            } else if (part.habla == 2) {
                bjug2.setBackgroundResource(R.drawable.vjug_sel);
            } else if (part.habla == 3) {
                bjug3.setBackgroundResource(R.drawable.vjug_sel);
            }
        }
        // Runs after the count-based hiding, so a seat that is out shows no backs whatever its
        // count.
        if (NUM_JUGADORES > 1 && part.siguen[1] == false) {
            for (int j = 0; j < 8; j++) {
                atras[0][j].setVisibility(View.INVISIBLE);
            }
        }
        if (NUM_JUGADORES > 2 && part.siguen[2] == false) {
            for (int j = 0; j < 8; j++) {
                atras[1][j].setVisibility(View.INVISIBLE);
            }
        }
        if (NUM_JUGADORES > 3 && part.siguen[3] == false) {
            for (int j = 0; j < 8; j++) {
                atras[2][j].setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Reveals seat i's hand in row i - 1. The codes are arranged by ordenaCartasVacias and then
     * ordenaCartasNumero, and each view gets the rotated card image from giraCarta. With a count
     * of 7, actualizaNumeroFinal hides nothing and shifts the row by 0.
     */
    private void actualizaFinal(int i) {
        for (int k = 0; k < 7; k++) {
            cfinal[i - 1][k].setVisibility(View.VISIBLE);
        }
        for (int k = 0; k < 7; k++) {
            cfinal[i - 1][k].setVisibility(View.VISIBLE);
            cfinal[i - 1][k].setAlpha(255);
            cfinal[i - 1][k].setBackgroundColor(Color.TRANSPARENT);
        }
        String[] nuevo = carts.ordenaCartasVacias(carts.imanos[i]);
        nuevo = carts.ordenaCartasNumero(nuevo);

        for (int k = 0; k < 7; k++) {
            Log.d("YYY", "actualizaFinal: " + "carta_" + nuevo[k]);
            cfinal[i - 1][k].setImageResource(getResources().getIdentifier("carta_" + nuevo[k], "drawable", getPackageName()));
            // The setImageResource above is immediately replaced by the rotated bitmap, so the
            // face matches the orientation of the seat's row.
            giraCarta(cfinal[i - 1][k], i - 1, "carta_" + nuevo[k]);
            cfinal[i - 1][k].setVisibility(View.VISIBLE);
        }
        actualizaNumeroFinal(i - 1, 7);
    }


    /**
     * Hides face-up views from slot 6 down to slot num_cartas and shifts the row by the number of
     * missing cards. Side rows move up by a sixth of the card height per missing card, and the top
     * row moves left by a quarter of the card width. For example, 5 cards in a side row 153 px
     * high hide slots 6 and 5 and lower the top margin by 25 * 2 = 50 px. The margins are changed
     * from their current values, so each call shifts the row again.
     */
    private void actualizaNumeroFinal(int jug, int num_cartas) {
        int dif_cartas = 7 - num_cartas;
        for (int i = 7 - 1; i >= num_cartas; i--) {
            cfinal[jug][i].setVisibility(View.INVISIBLE);
        }
        if (jug == 0) {
            for (int i = 0; i < 7; i++) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cfinal[0][i].getLayoutParams();
                params.topMargin -= (cfinal[0][i].getLayoutParams().height / 6) * dif_cartas;
                cfinal[0][i].setLayoutParams(params);
            }
        } else if (jug == 1) {
            for (int i = 0; i < 7; i++) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cfinal[1][i].getLayoutParams();
                params.leftMargin -= (cfinal[1][i].getLayoutParams().width / 4) * dif_cartas;
                cfinal[1][i].setLayoutParams(params);
            }
        } else if (jug == 2) {
            for (int i = 0; i < 7; i++) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cfinal[2][i].getLayoutParams();
                params.topMargin -= (cfinal[2][i].getLayoutParams().height / 6) * dif_cartas;
                cfinal[2][i].setLayoutParams(params);
            }
        }
    }


    /**
     * Only counts of 8 and 7 are laid out here; seat 0 holds one of these two counts around its
     * draw and discard.
     */
    private void ajustaManoPantalla(int num_cartas) {
        //coloca la mano con 8 o con 7 cartas
        if (num_cartas == 8) {
            // Eight cards overlap at steps of (mW*34/100)/3, which is 122 px on 1080, so the last
            // card starts at 854 and ends at 1070. Seven cards use (mW*40/100)/3 = 144 px steps
            // and end exactly at 864 + 216 = 1080.
            int sumX = 0;
            for (int i = 0; i < num_cartas; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);
                params.topMargin = mH * 60 / 100;
                params.leftMargin = sumX;
                manos[i].setLayoutParams(params);
                sumX += (mW * 34 / 100) / 3;
                // Bringing each slot to front in order puts higher slots above lower ones, which
                // the top-down search in onTouchEvent depends on.
                manos[i].bringToFront();
                manos[i].setVisibility(View.VISIBLE);
            }
        } else if (num_cartas == 7) {
            int sumX = 0;
            for (int i = 0; i < num_cartas; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);
                params.topMargin = mH * 60 / 100;
                params.leftMargin = sumX;
                manos[i].setLayoutParams(params);
                sumX += (mW * 40 / 100) / 3;
                manos[i].bringToFront();
                manos[i].setVisibility(View.VISIBLE);
            }
            // With seven cards the eighth slot is hidden. Any other count leaves the slots as they
            // were.
            manos[7].setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Same image refresh as actualizaMano, without repositioning the slots.
     */
    private void actualizaCartasMano() {
        for (int i = 0; i < carts.numeroCartas(); i++) {
            manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier(carts.mano[i], "drawable", getPackageName())));
            manos[i].setVisibility(View.VISIBLE);
        }
    }


    /**
     * Hides 8 - num_cartas backs, alternating between the two ends so that the visible run stays
     * centered. For example, 7 cards hide slot 0, 6 cards hide slots 0 and 7, and 5 cards hide
     * slots 0, 7 and 1. A count of 8 or more hides nothing. The method only hides, so
     * actualizaAtras shows all backs first.
     */
    private void actualizaNumeroAtras(int jug, int num_cartas) {
        int dif_cartas = 8 - num_cartas;
        int pos_arr = 7;
        int pos_abj = 0;
        for (int i = 0; i < dif_cartas; i++) {
            if (i % 2 == 0) {
                atras[jug][pos_abj].setVisibility(View.INVISIBLE);
                pos_abj++;
            } else {
                atras[jug][pos_arr].setVisibility(View.INVISIBLE);
                pos_arr--;
            }
        }
    }


    /**
     * Builds the standings: one row per seat, with the user's flag 0 and 1 for the others, sorted
     * in ascending order of points so the lowest score comes first. The rows go to JugsItemAdapter
     * together with the limit and the screen size.
     */
    private void recargaJugadoresTermina() {
        ArrayList<DTOjug> arr = new ArrayList<DTOjug>();
        arr.add(new DTOjug(part.nombres[0], part.imagenes[0], "", 0, part.puntos[0]));
        for (int i = 1; i < NUM_JUGADORES; i++) {
            arr.add(new DTOjug(part.nombres[i], part.imagenes[i], "", 1, part.puntos[i]));
        }
        Collections.sort(arr, new Comparator<DTOjug>() {
            public int compare(DTOjug o1, DTOjug o2) {
                return o1.puntos - o2.puntos;
            }
        });

        JugsItemAdapter adaptador = new JugsItemAdapter(V_Ind.this, R.layout.lista_jugadores, arr, LIMITE_PUNTOS, mH, mW);
        listaJugs.setAdapter(adaptador);
    }


    /**
     * Decodes the drawable named id and sets a rotated copy on img_jug. Row 0 (right side) gets
     * -90 degrees, row 1 (top) gets -180, row 2 (left) gets 90, and any other value -90. For the
     * quarter turns the resulting bitmap has its width and height swapped relative to the source.
     */
    public void giraCarta(ImageView img_jug, int jug, String id) {
        int grados = -90;
        if (jug == 0) {
            grados = -90;
        } else if (jug == 1) {
            grados = -180;
        } else if (jug == 2) {
            grados = 90;
        }
        Bitmap src = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(id, "drawable", getPackageName()));
        Matrix m = new Matrix();
        m.reset();
        m.postRotate(grados, img_jug.getWidth(), img_jug.getHeight());
        img_jug.setImageBitmap(Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true));
    }


    /**
     * Timer
     */
    private void iniciaTimer(int valor, final int max) {
        // Counts down (max - valor) seconds into ttiempohabla with one tick per second. The
        // previous timer is cancelled first, so two timers never write the label at once. The text
        // pads only one digit, so it reads as a clock only below 10 seconds.
        if (countDown != null) {
            countDown.cancel();
        }
        countDown = new CountDownTimer((max - valor) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down by integer division; for example 3999 ms left
                // shows 00:03.
                long segundos = millisUntilFinished / 1000;
                //Y estableces los valores en los TextView
                if (segundos >= 0) {
                    ttiempohabla.setText("00:0" + segundos);
                }
            }

            // Nothing happens at zero: turns advance through the posted steps, not through this
            // timer.
            public void onFinish() {
            }
        }.start();
    }


/* Inicializa controles*/

    private void init() {
        // Finds every view that is used across rounds and wires up the buttons. Each button
        // listener swaps to a pressed image and plays a tap sound on press, acts on release, and
        // returns false.
        iniciaToast();
        confetti = (LottieAnimationView) findViewById(R.id.confetti);
        confetti_termina = (LottieAnimationView) findViewById(R.id.confetti_termina);
        progreso = (ProgressBar) findViewById(R.id.progreso);
        relhabla = (RelativeLayout) findViewById(R.id.relhabla);
        relhabla1 = (RelativeLayout) findViewById(R.id.relhabla1);
        reltermina = (RelativeLayout) findViewById(R.id.reltermina);
        relexito = (RelativeLayout) findViewById(R.id.relexito);
        listaJugs = (ListView) findViewById(R.id.listaJugs);

        tjug = (TextView) findViewById(R.id.tjug);
        tespera = (TextView) findViewById(R.id.tespera);
        tresultado = (TextView) findViewById(R.id.tresultado);
        tinfohabla = (TextView) findViewById(R.id.tinfohabla);
        ttiempohabla = (TextView) findViewById(R.id.ttiempohabla);
        tnombrehabla = (TextView) findViewById(R.id.tnombrehabla);
        tjug1 = (TextView) findViewById(R.id.tjug1);
        tjug2 = (TextView) findViewById(R.id.tjug2);
        tjug3 = (TextView) findViewById(R.id.tjug3);
        tinfo1 = (TextView) findViewById(R.id.tinfo1);
        tinfo2 = (TextView) findViewById(R.id.tinfo2);
        texito = (TextView) findViewById(R.id.texito);
        tcorta = (TextView) findViewById(R.id.tcorta);

        madero = (ImageView) findViewById(R.id.madero);
        ijug1 = (ImageView) findViewById(R.id.ijug1);
        ijug2 = (ImageView) findViewById(R.id.ijug2);
        ijug3 = (ImageView) findViewById(R.id.ijug3);
        mesa = (ImageView) findViewById(R.id.mesa);
        avatar = (ImageView) findViewById(R.id.avatar);
        barra = (ImageView) findViewById(R.id.barra);
        ihabla = (ImageView) findViewById(R.id.ihabla);
        iexito = (ImageView) findViewById(R.id.iexito);
        icorta = (ImageView) findViewById(R.id.icorta);
        logowood = (ImageView) findViewById(R.id.logowood);


        bsi = (Button) findViewById(R.id.bsi);
        // The continue button after a round: nuevaPartida either starts the next round or shows
        // the final dialog.
        bsi.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    bsi.setBackgroundResource(R.drawable.boton_verde_rect);
                    nuevaPartida();
                }
                return false;
            }
        });

        bno = (Button) findViewById(R.id.bno);
        bno.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    bno.setBackgroundResource(R.drawable.boton_rojo_rect);
                    // The stop button after a round. It shows the eliminated or winner dialog when
                    // the match is decided. Otherwise a tournament records last_result_torneo as
                    // 0, and the activity finishes with a fade.
                    if (part.siguen[0] == false) {
                        cargaVentanaEliminado(0);
                    } else {
                        if (part.quedanSiguen() == false) {
                            cargaVentanaGanador(0);
                        } else {
                            if (pref.getBoolean("esTorneo", false)) {
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putInt("last_result_torneo", 0);
                                editor.commit();
                            }
                            finish();
                            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                        }
                    }
                }
                return false;
            }
        });

        baccionSeguir = (Button) findViewById(R.id.baccionSeguir);
        baccionSeguir.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect);
                    decisionJugador(0);
                }
                return false;
            }
        });
        // The cut and continue buttons stay hidden until decisionJugador opens phase 2.
        baccionSeguir.setVisibility(View.GONE);
        baccionCortar = (Button) findViewById(R.id.baccionCortar);
        baccionCortar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect);
                    decisionJugador(1);
                }
                return false;
            }
        });
        baccionCortar.setVisibility(View.GONE);

        bjug1 = (Button) findViewById(R.id.bjug1);
        bjug1.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    // The seat shown is counted from part.id_jug: bjug1 shows id_jug + 1, bjug2
                    // shows id_jug + 2 and bjug3 shows id_jug + 3, wrapping after 3. For example,
                    // id_jug 2 gives seats 3, 0 and 1.
                    if (part.id_jug == 0) {
                        cargaVentanaAvatar(1);
                    } else if (part.id_jug == 1) {
                        cargaVentanaAvatar(2);
                    } else if (part.id_jug == 2) {
                        cargaVentanaAvatar(3);
                    } else if (part.id_jug == 3) {
                        cargaVentanaAvatar(0);
                    }
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    // The release closes the dialog that the press opened, so the seat info shows
                    // only while the button is held.
                    dialogAvatar.cancel();
                }
                return false;
            }
        });

        bjug2 = (Button) findViewById(R.id.bjug2);
        bjug2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    if (part.id_jug == 0) {
                        cargaVentanaAvatar(2);
                    } else if (part.id_jug == 1) {
                        cargaVentanaAvatar(3);
                    } else if (part.id_jug == 2) {
                        cargaVentanaAvatar(0);
                    } else if (part.id_jug == 3) {
                        cargaVentanaAvatar(1);
                    }
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    dialogAvatar.cancel();
                }
                return false;
            }
        });

        bjug3 = (Button) findViewById(R.id.bjug3);
        bjug3.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    if (part.id_jug == 0) {
                        cargaVentanaAvatar(3);
                    } else if (part.id_jug == 1) {
                        cargaVentanaAvatar(0);
                    } else if (part.id_jug == 2) {
                        cargaVentanaAvatar(1);
                    } else if (part.id_jug == 3) {
                        cargaVentanaAvatar(2);
                    }
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    dialogAvatar.cancel();
                }
                return false;
            }
        });

        // The close button opens the same menu as the back key.
        bcerrar = (Button) findViewById(R.id.bcerrar);
        bcerrar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    bcerrar.setBackgroundResource(R.drawable.bred_box_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    bcerrar.setBackgroundResource(R.drawable.bred_box);
                    cargaVentanaMenu();
                }
                return false;
            }
        });

    }


    /**
     * Called once from onCreate after init, since it sets params on the views that init found.
     * initJuego lays out the views that change each round.
     */
    private void adjust() {
        // Sizes every static view from the screen size in pixels; text sizes are in pixels too,
        // so the text scales with the width.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");     //normal
        Typeface type_norm = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); //normal
        Typeface type_neg = Typeface.createFromAsset(getAssets(), "fonts/Comix.ttf");

        // Header: the user's avatar at a ninth of the width with the name to its right, and the
        // close button at the right edge, a twelfth of the width wide.
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(mW / 9, mH / 14);
        params5.leftMargin = mW / 80;
        avatar.setLayoutParams(params5);
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
        params7.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        params7.leftMargin = mW / 50;
        params7.topMargin = mH / 80;
        tjug.setLayoutParams(params7);
        tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tjug.setTypeface(type);

        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(mW / 12, mH / 18);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.topMargin = mH / 140;
        params3.rightMargin = mW / 60;
        bcerrar.setLayoutParams(params3);
        bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 7 / 100);
        bcerrar.setTypeface(type);
        bcerrar.setPadding(0, 0, 0, mH / 100);


        // Vertical bands: the bar is mH/14 high, the table below it is mH - mH/3 + mH/30 high
        // (1920 - 640 + 64 = 1344 px on a 1920 px screen), and the wood strip below the table is
        // mH/3 high.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH / 14);
        barra.setLayoutParams(params);

        RelativeLayout.LayoutParams param0 = new RelativeLayout.LayoutParams(mW, mH - (mH / 3) + (mH / 30));
        param0.addRule(RelativeLayout.BELOW, barra.getId());
        mesa.setLayoutParams(param0);

        RelativeLayout.LayoutParams param00 = new RelativeLayout.LayoutParams(mW, mH / 3);
        param00.addRule(RelativeLayout.BELOW, mesa.getId());
        madero.setLayoutParams(param00);


        RelativeLayout.LayoutParams param1 = new RelativeLayout.LayoutParams(mW / 7, mH / 18);
        param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        param1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        param1.bottomMargin = mH / 80;
        logowood.setLayoutParams(param1);


        // The continue prompt sits under the standings list, which itself starts mH/8 below the
        // bar.
        RelativeLayout.LayoutParams params8 = new RelativeLayout.LayoutParams(tespera.getLayoutParams());
        params8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params8.addRule(RelativeLayout.BELOW, listaJugs.getId());
        params8.topMargin = mH / 40;
        tespera.setLayoutParams(params8);
        tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tespera.setTypeface(type);

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(tresultado.getLayoutParams());
        params9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params9.addRule(RelativeLayout.BELOW, barra.getId());
        params9.topMargin = mH / 30;
        tresultado.setLayoutParams(params9);
        tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tresultado.setTypeface(type);

        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 4 + (mH / 50));
        params10.addRule(RelativeLayout.BELOW, barra.getId());
        params10.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params10.topMargin = mH / 8;
        listaJugs.setLayoutParams(params10);


        // The turn panel sits under the table at two thirds of the width and is a third wide. The
        // speaker's avatar, the turn text, the timer and the name are placed inside it.
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(mW / 3, mH / 8);
        params11.leftMargin = mW / 3 * 2;
        params11.addRule(RelativeLayout.BELOW, mesa.getId());
        relhabla.setLayoutParams(params11);

        RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(mW / 3, mH / 8);
        relhabla1.setLayoutParams(params12);
        RelativeLayout.LayoutParams params9i = new RelativeLayout.LayoutParams(mW / 10, mW / 10);
        params9i.leftMargin = mW / 60;
        params9i.topMargin = mH / 80;
        ihabla.setLayoutParams(params9i);
        ihabla.setVisibility(View.INVISIBLE);


        RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(mW / 3, tinfohabla.getLayoutParams().height);
        params13.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
        params13.leftMargin = mW / 60;
        tinfohabla.setLayoutParams(params13);
        tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
        tinfohabla.setVisibility(View.INVISIBLE);
        tinfohabla.setTypeface(type);


        RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(mW / 3, ttiempohabla.getLayoutParams().height);
        params14.addRule(RelativeLayout.BELOW, tinfohabla.getId());
        params14.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
        params14.leftMargin = mW / 60;
        params14.topMargin = mH / 80;
        ttiempohabla.setLayoutParams(params14);
        ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
        ttiempohabla.setVisibility(View.INVISIBLE);
        ttiempohabla.setTypeface(type);

        RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(mW / 3, tnombrehabla.getLayoutParams().height);
        params15.addRule(RelativeLayout.BELOW, ihabla.getId());
        params15.leftMargin = mW / 60;
        tnombrehabla.setLayoutParams(params15);
        tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
        tnombrehabla.setVisibility(View.INVISIBLE);
        tnombrehabla.setTypeface(type);

        // Cut and continue share the left two thirds under the table, each mW/3*2/2 wide, which is
        // 360 px on 1080.
        RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(mW / 3 * 2 / 2, mH / 8);
        params16.addRule(RelativeLayout.BELOW, mesa.getId());
        baccionCortar.setLayoutParams(params16);
        baccionCortar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        baccionCortar.setTypeface(type);
        baccionCortar.setPadding(0, 0, 0, mH / 60);
        RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(mW / 3 * 2 / 2, mH / 8);
        params17.addRule(RelativeLayout.BELOW, mesa.getId());
        params17.addRule(RelativeLayout.RIGHT_OF, baccionCortar.getId());
        baccionSeguir.setLayoutParams(params17);
        baccionSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        baccionSeguir.setTypeface(type);
        baccionSeguir.setPadding(0, 0, 0, mH / 60);
        // Opponent seats: seat 1 at the right edge mH/12 below the bar, seat 2 at mW/8 from the
        // left just below the bar, and seat 3 at the left edge mH/3 below the bar. Each label
        // tjugN sits beside its button and carries the cut banner.
        RelativeLayout.LayoutParams params1p = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params1p.addRule(RelativeLayout.BELOW, barra.getId());
        params1p.topMargin = (mH / 12);
        params1p.leftMargin = (mW - (mW / 8));
        bjug1.setLayoutParams(params1p);
        RelativeLayout.LayoutParams params1p1 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params1p1.addRule(RelativeLayout.BELOW, barra.getId());
        params1p1.topMargin = (mH / 12);
        params1p1.leftMargin = (mW - (mW / 8));
        ijug1.setLayoutParams(params1p1);
        RelativeLayout.LayoutParams params1t = new RelativeLayout.LayoutParams(mW / 4, mW / 8);
        params1t.addRule(RelativeLayout.BELOW, barra.getId());
        params1t.leftMargin = mW - (mW / 4 + mW / 8);
        params1t.topMargin = (mH / 12);
        tjug1.setLayoutParams(params1t);
        tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tjug1.setGravity(Gravity.CENTER);
        tjug1.setTypeface(type);
        RelativeLayout.LayoutParams params2p = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params2p.addRule(RelativeLayout.BELOW, barra.getId());
        params2p.leftMargin = mW / 8;
        bjug2.setLayoutParams(params2p);


        RelativeLayout.LayoutParams params2p1 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params2p1.addRule(RelativeLayout.BELOW, barra.getId());
        params2p1.leftMargin = mW / 8;
        ijug2.setLayoutParams(params2p1);

        RelativeLayout.LayoutParams params1p2 = new RelativeLayout.LayoutParams(mW / 4, mW / 8);
        params1p2.addRule(RelativeLayout.BELOW, barra.getId());
        params1p2.addRule(RelativeLayout.RIGHT_OF, bjug2.getId());
        tjug2.setLayoutParams(params1p2);
        tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tjug2.setGravity(Gravity.CENTER);
        tjug2.setTypeface(type);

        RelativeLayout.LayoutParams params3p = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params3p.addRule(RelativeLayout.BELOW, barra.getId());
        params3p.topMargin = (mH / 3);
        bjug3.setLayoutParams(params3p);
        RelativeLayout.LayoutParams params3p1 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params3p1.addRule(RelativeLayout.BELOW, barra.getId());
        params3p1.topMargin = (mH / 3);
        ijug3.setLayoutParams(params3p1);
        RelativeLayout.LayoutParams params1p3 = new RelativeLayout.LayoutParams(mW / 4, mW / 8);
        params1p3.addRule(RelativeLayout.BELOW, barra.getId());
        params1p3.addRule(RelativeLayout.RIGHT_OF, bjug3.getId());
        params1p3.topMargin = (mH / 3);
        tjug3.setLayoutParams(params1p3);
        tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        tjug3.setGravity(Gravity.CENTER);
        tjug3.setTypeface(type);


        RelativeLayout.LayoutParams params15_1 = new RelativeLayout.LayoutParams(mW / 14, mW / 14);
        params15_1.addRule(RelativeLayout.BELOW, barra.getId());
        params15_1.topMargin = (mW / 40);
        params15_1.leftMargin = (mW / 40);
        progreso.setLayoutParams(params15_1);
        progreso.setVisibility(View.GONE);

        // The panel holding bsi and bno sits under the continue prompt and stays hidden until
        // terminaPartida shows it.
        RelativeLayout.LayoutParams params24 = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 4);
        params24.addRule(RelativeLayout.BELOW, tespera.getId());
        params24.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params24.topMargin = mW / 40;
        reltermina.setLayoutParams(params24);
        reltermina.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params18 = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 12);
        bsi.setLayoutParams(params18);
        bsi.setPadding(0, 0, 0, mH / 60);
        bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        bsi.setTypeface(type);
        RelativeLayout.LayoutParams params19 = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 12);
        params19.addRule(RelativeLayout.RIGHT_OF, bsi.getId());
        params19.leftMargin = mW / 25;
        bno.setLayoutParams(params19);
        bno.setPadding(0, 0, 0, mH / 60);
        bno.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        bno.setTypeface(type);


        RelativeLayout.LayoutParams params188 = new RelativeLayout.LayoutParams(tinfo1.getLayoutParams());
        params188.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params188.topMargin = +mH / 4;
        tinfo1.setLayoutParams(params188);
        tinfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 8 / 100);
        tinfo1.setTypeface(type_neg);
        tinfo1.setGravity(Gravity.CENTER);
        tinfo1.setVisibility(View.GONE);
        // A vertical gradient for tinfo1's text, running over the first 250 px from the top and
        // clamped beyond that.
        LinearGradient textShader = new LinearGradient(0, 0, 0, 250,
                new int[]{Color.parseColor("#AE8913"), Color.parseColor("#FFEEB5")}, new float[]{0, 1}, Shader.TileMode.CLAMP);
        tinfo1.getPaint().setShader(textShader);
        RelativeLayout.LayoutParams params189 = new RelativeLayout.LayoutParams(tinfo2.getLayoutParams());
        params189.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params189.topMargin = +mH / 4;
        tinfo2.setLayoutParams(params189);
        tinfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 8 / 100);
        tinfo2.setTypeface(type_neg);
        tinfo2.setGravity(Gravity.CENTER);
        tinfo2.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params20 = new RelativeLayout.LayoutParams(mW / 2, mW / 8);
        params20.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params20.addRule(RelativeLayout.BELOW, tinfo2.getId());
        relexito.setLayoutParams(params20);
        relexito.setGravity(Gravity.CENTER);
        relexito.setVisibility(View.GONE);


        RelativeLayout.LayoutParams params21 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        iexito.setLayoutParams(params21);
        RelativeLayout.LayoutParams params22 = new RelativeLayout.LayoutParams(texito.getLayoutParams());
        params22.addRule(RelativeLayout.RIGHT_OF, iexito.getId());
        params22.topMargin = +mH / 75;
        texito.setLayoutParams(params22);
        texito.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 8 / 100);
        texito.setTypeface(type);


        // Keeps the header above the table views that were laid out after it.
        barra.bringToFront();
        avatar.bringToFront();
        tjug.bringToFront();
        avatar.bringToFront();
        bcerrar.bringToFront();
    }


    /**
     * Carga de las ventanas
     */
    private void cargaVentanaAvatar(int id_pant) {
        // Opens a small dialog with seat id_pant's avatar, name and points. A new dialog is built
        // on each press and closed by the seat button's release.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");     //normal
        dialogAvatar = new Dialog(V_Ind.this, R.style.cust_dialog);
        dialogAvatar.setContentView(R.layout.dialog_avatar_partida);
        ImageView fondo = (ImageView) dialogAvatar.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams paramsfo = new RelativeLayout.LayoutParams(mW / 4 * 3, mH / 7);
        fondo.setLayoutParams(paramsfo);

        ImageView iava = (ImageView) dialogAvatar.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mH / 9, mH / 9);
        params.topMargin = mH / 80;
        params.leftMargin = mW / 60;
        iava.setLayoutParams(params);
        iava.setImageResource(Avatares.getAvatar(part.imagenes[id_pant]));

        TextView tnombre = (TextView) dialogAvatar.findViewById(R.id.tnombreavatar);
        RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(tnombre.getLayoutParams());
        paramst.topMargin = mH / 75;
        paramst.leftMargin = mW / 50;
        paramst.addRule(RelativeLayout.RIGHT_OF, iava.getId());
        tnombre.setLayoutParams(paramst);
        tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 7 / 100);
        tnombre.setText(part.nombres[id_pant]);
        tnombre.setTypeface(type);
        TextView tpuntos = (TextView) dialogAvatar.findViewById(R.id.tpuntosavatar);
        RelativeLayout.LayoutParams paramspo = new RelativeLayout.LayoutParams(tpuntos.getLayoutParams());
        paramspo.addRule(RelativeLayout.BELOW, tnombre.getId());
        paramspo.addRule(RelativeLayout.RIGHT_OF, iava.getId());
        paramspo.leftMargin = mW / 50;
        paramspo.topMargin = mH / 100;
        tpuntos.setLayoutParams(paramspo);
        tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        // Points use the grouping separators of the default locale, so 1234 can show as 1,234.
        tpuntos.setText(String.format("%,d", part.puntos[id_pant]) + " ");
        tpuntos.setTypeface(type);

        ImageView iamarraco = (ImageView) dialogAvatar.findViewById(R.id.amarraco);
        RelativeLayout.LayoutParams paramsiama = new RelativeLayout.LayoutParams(mH / 32, mH / 32);
        paramsiama.addRule(RelativeLayout.BELOW, tnombre.getId());
        paramsiama.addRule(RelativeLayout.RIGHT_OF, tpuntos.getId());
        paramsiama.topMargin = mH / 60;
        iamarraco.setLayoutParams(paramsiama);
        dialogAvatar.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialogAvatar.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialogAvatar.show();
    }


    /**
     * In-game menu with a round summary: every seat's name, avatar, part.listos flag and points,
     * sorted from the lowest points, plus a button that leaves the match. Leaving cancels the
     * dialog, records a tournament loss when esTorneo is set, and finishes the activity.
     */
    private void cargaVentanaMenu() {
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");     //normal
        dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_menu_mesa);
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams fondo_params = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 2 + (mH / 75));
        fondo.setLayoutParams(fondo_params);

        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params_t = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params_t.topMargin = mH / 50;
        params_t.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params_t);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        ttitulo.setTypeface(type);

        ttitulo.setText(getString(R.string.m_resumen_partida));

        ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
        RelativeLayout.LayoutParams params_jug = new RelativeLayout.LayoutParams(mW / 2, mH / 4 + mH / 30);
        params_jug.topMargin = mH / 12;
        params_jug.leftMargin = mW / 11;
        listaMenu.setLayoutParams(params_jug);

        final Button bsesion = (Button) dialog.findViewById(R.id.bsalir);
        RelativeLayout.LayoutParams paramsbt = new RelativeLayout.LayoutParams(mW / 2, mH / 10);
        paramsbt.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsbt.addRule(RelativeLayout.BELOW, listaMenu.getId());
        paramsbt.topMargin = mH / 60;
        bsesion.setLayoutParams(paramsbt);
        bsesion.setPadding(0, 0, 0, mH / 60);
        bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        bsesion.setTypeface(type);
        bsesion.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
                    dialog.cancel();
                    // A tournament records 0 as the last result whenever the user leaves from this
                    // menu.
                    if (pref.getBoolean("esTorneo", false)) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("last_result_torneo", 0);
                        editor.commit();
                    }
                    finish();
                    overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                }
                return false;
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        ArrayList<DTOjug> arr = new ArrayList<DTOjug>();
        for (int i = 0; i < NUM_JUGADORES; i++) {
            arr.add(new DTOjug(part.nombres[i], part.imagenes[i], "", part.listos[i], part.puntos[i]));
        }
        Collections.sort(arr, new Comparator<DTOjug>() {
            public int compare(DTOjug o1, DTOjug o2) {
                return o1.puntos - o2.puntos;
            }
        });
        MenuItemAdapter adaptador = new MenuItemAdapter(V_Ind.this, R.layout.lista_menu, arr, LIMITE_PUNTOS, mH, mW);
        listaMenu.setAdapter(adaptador);
        dialog.show();
    }


    /**
     * Tells seat jug that it is out. The dialog cannot be dismissed with back, so the only way on
     * is the accept button, which records last_result_torneo 0 in a tournament and finishes the
     * activity.
     */
    private void cargaVentanaEliminado(int jug) {
        Typeface cctype = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");     //normal
        Typeface cctype_norm = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); //normal
        dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_eliminado);
        dialog.setCancelable(false);
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams fondo_params = new RelativeLayout.LayoutParams(mW / 4 * 3, mH / 7 * 2);
        fondo.setLayoutParams(fondo_params);

        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params_t = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params_t.topMargin = mH / 50;
        params_t.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params_t);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 8 / 100);
        ttitulo.setTypeface(cctype);
        ttitulo.setText(getString(R.string.l_eliminado) + "!");

        ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams paramstit = new RelativeLayout.LayoutParams(mH / 12, mH / 12);
        paramstit.addRule(RelativeLayout.BELOW, ttitulo.getId());
        paramstit.topMargin = mH / 80;
        paramstit.leftMargin = mW / 60;
        imagenavatar.setLayoutParams(paramstit);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[jug]));

        TextView tinfogana = (TextView) dialog.findViewById(R.id.tinfo);
        RelativeLayout.LayoutParams params_tiiii = new RelativeLayout.LayoutParams(tinfogana.getLayoutParams());
        params_tiiii.addRule(RelativeLayout.BELOW, ttitulo.getId());
        params_tiiii.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
        params_tiiii.topMargin = mH / 40;
        params_tiiii.leftMargin = mW / 20;
        tinfogana.setLayoutParams(params_tiiii);
        tinfogana.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
        tinfogana.setText(part.nombres[jug] + ", " + getString(R.string.m_estas_eliminado));
        tinfogana.setTypeface(cctype_norm);


        final Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams paramsbt = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 11);
        paramsbt.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsbt.addRule(RelativeLayout.BELOW, imagenavatar.getId());
        paramsbt.topMargin = mH / 120;
        baceptar.setLayoutParams(paramsbt);
        baceptar.setPadding(0, 0, 0, mH / 60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        baceptar.setTypeface(cctype);
        baceptar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                    dialog.cancel();
                    if (pref.getBoolean("esTorneo", false)) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("last_result_torneo", 0);
                        editor.commit();
                    }
                    finish();
                    overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                }
                return false;
            }
        });
        dialog.show();
    }


    /**
     * Same layout as the eliminated dialog, with a congratulation for seat ganador. It also cannot
     * be dismissed with back. Its accept button records last_result_torneo as 1 instead of 0 in a
     * tournament and finishes the activity.
     */
    private void cargaVentanaGanador(int ganador) {
        Typeface cctype = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");     //normal
        Typeface cctype_norm = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); //normal
        dialog = new Dialog(V_Ind.this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_ganador);
        dialog.setCancelable(false);
        ImageView fondo = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams fondo_params = new RelativeLayout.LayoutParams(mW / 4 * 3, mH / 7 * 2);
        fondo.setLayoutParams(fondo_params);

        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams params_t = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        params_t.topMargin = mH / 50;
        params_t.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(params_t);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 8 / 100);
        ttitulo.setTypeface(cctype);

        ttitulo.setText(getString(R.string.l_enhorabuena) + "!");

        ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams paramstit = new RelativeLayout.LayoutParams(mH / 12, mH / 12);
        paramstit.addRule(RelativeLayout.BELOW, ttitulo.getId());
        paramstit.topMargin = mH / 80;
        paramstit.leftMargin = mW / 60;
        imagenavatar.setLayoutParams(paramstit);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[ganador]));

        TextView tinfogana = (TextView) dialog.findViewById(R.id.tinfo);
        RelativeLayout.LayoutParams params_tiiii = new RelativeLayout.LayoutParams(tinfogana.getLayoutParams());
        params_tiiii.addRule(RelativeLayout.BELOW, ttitulo.getId());
        params_tiiii.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
        params_tiiii.topMargin = mH / 40;
        params_tiiii.leftMargin = mW / 20;
        tinfogana.setLayoutParams(params_tiiii);
        tinfogana.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
        tinfogana.setText(part.nombres[ganador] + ", " + getString(R.string.m_ganas_partida));
        tinfogana.setTypeface(cctype_norm);

        final Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams paramsbt = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 11);
        paramsbt.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsbt.addRule(RelativeLayout.BELOW, imagenavatar.getId());
        paramsbt.topMargin = mH / 120;
        baceptar.setLayoutParams(paramsbt);
        baceptar.setPadding(0, 0, 0, mH / 60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
        baceptar.setTypeface(cctype);
        baceptar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {//ACTION_DOWN
                    Musica.getInstance(V_Ind.this).soundTap();
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                } else if (action == MotionEvent.ACTION_UP) {//ACTION_UP
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                    dialog.cancel();
                    if (pref.getBoolean("esTorneo", false)) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt("last_result_torneo", 1);
                        editor.commit();
                    }
                    finish();
                    overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                }
                return false;
            }
        });
        dialog.show();
    }


    /**
     * TOAST SIMPLE
     **/
    private void cargaToast(String text) {
        // Shows text on the shared toast, using a custom layout at full width and a twelfth of the
        // screen height. Because the same Toast object is reused, iniciaToast must have run first.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");     //normal

        View layout = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast));
        TextView textView = (TextView) layout.findViewById(R.id.text);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(mW, mH / 12));
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTypeface(type);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 5 / 100);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Creates the single toast used by cargaToast, placed at the top of the screen with the short
     * duration. init calls this before anything else.
     */
    private void iniciaToast() {
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
    }
}
