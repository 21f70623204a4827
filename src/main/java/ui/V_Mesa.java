/*
 * Runs one multiplayer card table screen: it polls a game server every two seconds, redraws the
 * table from the JSON state each reply carries, and turns the local player's touches into queued
 * requests. A single Handler loop in pull() carries all traffic; PROX_PETICION picks what the next
 * tick sends (0 state poll, 1 play decision, 2 chat message, 3 leave table, 4 end-of-game answer,
 * -1 stop), and every reply lands in respuestaPull, which resets the code and re-arms the loop.
 * Touch handlers pass decisions and messages to the deferred request through SharedPreferences
 * keys. actualizaEstadoMesa compares each JSON section's text with the last one seen, re-renders
 * only what changed, and treats a turn holder of -1 as the end of a round: final hands first, the
 * results screen five seconds later. Opponents are drawn relative to the local seat, with seats
 * id_jug+1, +2 and +3 (mod 4) on the right, top and left.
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
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;

import config.AdConfig;

import dto.DTOjug;
import dto.DTOmensajes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import lista.ChatItemAdapter;
import lista.JugsItemAdapter;
import lista.MenuItemAdapter;

import log.Cartas;
import log.Musica;
import log.Partida;

import net.PeticionPullMesa;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Chinchon.R;

import util.Avatares;
import util.Util;

public class V_Mesa extends Activity {

    /**
     * ip, DOMINIO and SRV_CHIN are static, so every instance shares them; onCreate rebuilds all
     * three from string resources, and that reload is what stops the private-table suffix from
     * being appended twice when the screen is opened again.
     */
    static String ip;
    static String DOMINIO;
    static String SRV_CHIN;
    /**
     * Delay in milliseconds that pull() waits before every request of any kind; the very first
     * poll, started from onCreate, goes out without it.
     */
    static int TIEMPO_PULL = 2000;

    /**
     * True while a round is being played. It goes false when the end of a round is detected or
     * after the continue answer is confirmed, and true again once a turn holder appears. It gates
     * recargaJuego, the opponent buttons in recargaJugadores and the refresh of the results list.
     */
    private boolean jugando;
    /**
     * Private-table flag read from esPrivada: it adds /privada to the service path and makes every
     * request send pin instead of id_salon.
     */
    private boolean PRIV;
    private Partida part;
    private Cartas carts;
    private Dialog dialog;
    /**
     * Seat count from num_jugs, 4 when absent; comparisons against 2 and 3 throughout the class
     * decide whether the third and fourth seats are drawn at all.
     */
    private int NUM_JUGADORES;
    /**
     * Failed replies in a row while the device is online; any successful reply sets it back to 0,
     * and the third failure in a row closes the screen.
     */
    private int ERROR_COUNT;
    /**
     * Code for the request the next pull() tick sends: 0 poll, 1 decision, 2 chat, 3 leave, 4
     * end-of-game answer, -1 stop, and any other value also ends the loop. Touch handlers write 1
     * to 4, respuestaPull writes 0 back after a confirmed request, and onStop, onDestroy and every
     * closing path write -1.
     */
    private int PROX_PETICION;
    /**
     * Turn holder and phase from the last reply that changed them. Both start at -1, so the first
     * reply reaches actualizaHabla unless the server itself reports -1 for both.
     */
    private int ultimoHabla, ultimaFase;
    private SharedPreferences pref;
    /**
     * Goes false once the polling loop stops posting runnables; onResume reads it to decide
     * between starting a new loop and letting the running one carry on.
     */
    private boolean PULL_ACTIVO;
    /**
     * Raw JSON text of each section as last rendered. Starting them at an empty string makes the
     * first reply redraw everything, since a JSON array never serializes to an empty string (an
     * empty one is "[]").
     */
    private String ultimaMano, ultimaManos, ultimoJuego, ultimoChat, ultimoJugs, ultimoPuntos;
    private Util utilidades;
    /**
     * mH and mW are the display height and width in pixels and the base of every size and margin
     * in this class. activa says what card input may do: 0 nothing, 1 drop a hand card on the
     * discard or use baccion, 2 take from mazoJ or cartaJ.
     */
    private int mH, mW, activa;
    private Dialog dialogAvatar;
    private Toast toast;
    /**
     * Limits the winner or eliminated dialog to one showing; recargaJuego clears it on each update
     * while the local player is still in, so a later end screen can show a dialog again.
     */
    private boolean informado;
    /**
     * Turn countdown; iniciaTimer cancels the previous one before creating another, so at most one
     * ticks at a time, and onDestroy cancels the last one.
     */
    private CountDownTimer countDown;
    /**
     * Pile counts from the previous update, -1 until the first one arrives; recargaJuego compares
     * against them to dim a pile that just lost cards.
     */
    private int oldNumMazo, oldNumDesc;
    private InterstitialManager interstitialManager;
    private final Handler finRonda = new Handler(); // resumen y anuncio del final de ronda; se quitan en onDestroy
    private AdConfig adConfig;
    /**
     * The first onResume arrives right after onCreate, which has already started polling, so
     * onResume uses this flag to skip restarting the loop that one time.
     */
    private boolean primeraEjecucion = false; // Flag to track first execution

    LottieAnimationView confetti;
    LottieAnimationView confetti_termina;
    private Button bjug1, bsi, bno, bchat, baccion, bjug2, bjug3, bcerrar, baccionCortar, baccionSeguir;
    private ImageView barra, mesa, madero, ihabla, avatar, ijug1, ijug2, ijug3, iempty, iexito, cartaJ, mazoJ, icorta, movCard, movShadow;
    /**
     * atras holds three rows of eight opponent card backs and cfinal three rows of seven slots for
     * opponents' final hands; row 0 is the right side, row 1 the top and row 2 the left, as the
     * margins in initAtras and initFinal place them.
     */
    private ImageView[][] atras, cfinal;
    /**
     * The local hand's eight slots; after ajustaManoPantalla runs, higher indexes are drawn above
     * lower ones, which the touch scan in onTouchEvent depends on.
     */
    private ImageView [] manos;
    private RelativeLayout relexito, relhabla, relhabla1, reltermina;
    private ProgressBar progreso;
    private TextView tjug, tpunt, taccion, tnum_mazo, tnum_desc, tespera, tresultado, ttiempohabla,
            tinfohabla, tnombrehabla, tjug1, tjug2, tjug3, tinfo1, texito, tinfo2, tcorta;
    private ListView listaChat;
    private ListView listaJugs;

    // Variables para gestión de arrastre
    float lastX, lastY;
    /**
     * Hand index under the finger at ACTION_DOWN; it becomes the dragged card only once the finger
     * has moved far enough in ACTION_MOVE.
     */
    int last_down_pos;
    /**
     * True from an ACTION_DOWN on a hand card until the next ACTION_UP; a second DOWN during that
     * time does not replace the recorded card.
     */
    boolean pre_moving = false;
    /**
     * Index of the hand card being dragged, or -1 when no drag is in progress; ACTION_UP always
     * sets it back to -1 after placing the card.
     */
    private int moving = -1;

    /**
     * Builds the screen, resets all polling and change-detection state, reads the session from
     * preferences and sends the first poll at once. Server host and path are loaded fresh on each
     * creation.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ip = getString(R.string.host_ip);
        // Requests go to DOMINIO + SRV_CHIN, the host from resources on port 8080 followed by the
        // service path.
        DOMINIO = "http://" + ip + ":8080";
        SRV_CHIN = getString(R.string.srv_path);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.v_mesa);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Every layout computation below works in these raw pixel sizes, so they must be read
        // before adjust and the init methods run.
        mH = metrics.heightPixels;
        mW = metrics.widthPixels;

        activa = 0;
        ERROR_COUNT = 0;
        jugando = true;
        PULL_ACTIVO = true;
        informado = false;
        oldNumMazo = -1;
        oldNumDesc = -1;
        PROX_PETICION = 0;
        ultimoHabla = -1;
        ultimaFase = -1;
        ultimaMano = ultimaManos = ultimoJuego = ultimoChat = ultimoJugs = ultimoPuntos = "";

        // init binds the views and must run first: adjust and initJuego size views it looked up
        // (barra, mesa, confetti, icorta, tcorta), and initFinal, initAtras and initMano fill the
        // arrays that the touch and render code index.
        init();
        adjust();
        initJuego();
        initFinal();
        initAtras();
        initMano();

        // Preferences carry the session sent with every request (uuid, id_mesa, and id_salon or
        // pin) as well as the decision and message parked for deferred requests.
        pref = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);

        utilidades = new Util(getApplicationContext());

        PRIV = false;
        if (pref.getBoolean("esPrivada", false)) {
            PRIV = true;
        }
        // SRV_CHIN was just reloaded from resources, so the suffix is added once per creation.
        if (PRIV) {
            SRV_CHIN += "/privada";
        }

        NUM_JUGADORES = pref.getInt("num_jugs", 4);
        // Both models are sized by the seat count; which seat is local is only known after the
        // first reply sets part.id_jug.
        carts = new Cartas(NUM_JUGADORES);
        part = new Partida(NUM_JUGADORES);
        avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
        tjug.setText(pref.getString("nombre", "jug"));
        // Score shown with grouping separators, for example 12345 as 12,345 in an English locale.
        tpunt.setText(String.format("%,d", utilidades.puntuacionActual(pref)));

        // Starts the polling loop; from here on each reply re-arms it through pull().
        peticionPull();

        // Inicializar anuncios
        adConfig = new AdConfig(this);
        interstitialManager = new InterstitialManager(this, adConfig);

        // Guest sessions (logged 0) hide the score and disable chat; actualizaHabla toggles chat
        // only for logged users, so it stays off for guests.
        if (pref.getInt("logged", 0) == 0) {
            tpunt.setVisibility(View.GONE);
            bchat.setEnabled(false);
            bchat.setBackgroundResource(R.drawable.bgray);
        }

        // Table image preference: 0 or absent picks the default table, any other value the blue
        // one.
        if (pref.getInt("color_mesa", 0) == 0) {
            mesa.setImageResource(R.drawable.mesa);
        } else {
            mesa.setImageResource(R.drawable.mesa_azul);
        }
    }

    /**
     * Setting -1 lets a request already sent finish, but the following pull() then marks
     * PULL_ACTIVO false and posts nothing; a runnable already posted does the same when it fires.
     */
    @Override
    public void onStop() {
        PROX_PETICION = -1;
        super.onStop();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Menu returns false so the system handles it; Back opens the table menu instead of
        // closing the screen, and every other key is reported as handled.
        if ((keyCode == KeyEvent.KEYCODE_MENU)) {
            return false;
        }else if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            cargaVentanaMenu();
        }
        return true;
    }

    @Override
    protected void onResume() {
        // After the first resume, a loop that died while stopped is restarted; if it is still
        // alive a reply may still be pending and will re-arm it, so only the code is set back to 0
        // to avoid running two loops. Avatar and name are re-read from preferences so values
        // changed while this screen was stopped show up.
        if (primeraEjecucion) {
            // Si el PULL no está activo, lo activamos de nuevo
            if (!PULL_ACTIVO) {
                PULL_ACTIVO = true;
                PROX_PETICION = 0; // Reiniciar la próxima petición
                peticionPull(); // Empezar el pull de nuevo
            } else {
                PROX_PETICION = 0; // Asegurarnos de que siga funcionando después de pausar
            }

            // Actualizar el avatar y el nombre de usuario al volver
            avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
            tjug.setText(pref.getString("nombre", "jug"));
        } else {
            primeraEjecucion = true;
        }

        super.onResume();
        Musica.getInstance(this).playGame();
    }

    @Override
    protected void onDestroy() {
        // Stopping the countdown and clearing finRonda removes the pending terminaPartida and
        // interstitial runnables along with the timer ticks.
        if (countDown != null) {
            countDown.cancel();
        }
        finRonda.removeCallbacksAndMessages(null);
        if (interstitialManager != null) {
            interstitialManager.onDestroy();
        }
        // Stops polling the same way onStop does; the next pull() call or posted tick ends the
        // loop.
        PROX_PETICION = -1;
        super.onDestroy();
        Musica.getInstance(this).stopGame();
    }

    @Override
    public void onPause() {
        super.onPause();
        Musica.getInstance(this).pauseGame();
    }

    //-----MANEJO DE LOS EVENTOS SOBRE LA PANTALLA-----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling is skipped while a decision is queued or waiting for its reply (code
        // 1), so the hand cannot change under a move the server has not confirmed yet. Hits are
        // found by comparing coordinates with each view's bounds by hand, and the method always
        // returns false.
        if (PROX_PETICION != 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Scanning from the last card down picks the topmost card where cards overlap,
                // because ajustaManoPantalla brings higher indexes to the front. Example: with
                // slots 3 and 4 both under the finger, slot 4 is chosen.
                int j = carts.numeroCartas() - 1;
                boolean clickOn = false;
                while (j >= 0 && !clickOn) {
                    if (event.getY() > manos[j].getTop() && event.getY() < manos[j].getBottom()) {
                        if (event.getX() > manos[j].getLeft() && event.getX() < manos[j].getRight()) {
                            // Only the first DOWN of a press is recorded; until ACTION_UP clears
                            // pre_moving, another DOWN keeps the earlier candidate and position.
                            if (!pre_moving) {
                                pre_moving = true;
                                last_down_pos = j;
                                lastX = event.getX();
                                lastY = event.getY();
                                clickOn = true;
                            }
                        }
                    }
                    j--;
                }

                // While drawing is allowed and no hand card was hit, pressing a pile dims it and
                // plays the card sound as feedback only; the draw itself is decided on ACTION_UP.
                // The discard counts only while num_desc is above 0.
                if (!clickOn && activa == 2) {
                    if (event.getX() < mazoJ.getRight() && event.getX() > mazoJ.getLeft() && event.getY() > mazoJ.getTop() && event.getY() < mazoJ.getBottom()) {
                        // ImageView alpha runs from 0 to 255; 100 is about 40 percent opacity, the
                        // dim value used throughout this class, and 255 restores full opacity.
                        mazoJ.setAlpha(100);
                        Musica.getInstance(this).soundCarta();
                    } else if (part.num_desc > 0 && event.getX() < cartaJ.getRight() && event.getX() > cartaJ.getLeft() && event.getY() > cartaJ.getTop() && event.getY() < cartaJ.getBottom()) {
                        cartaJ.setAlpha(100);
                        Musica.getInstance(this).soundCarta();
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clearing pre_moving here ends the press whether or not a drag started, so the
                // next DOWN can record a new card.
                pre_moving = false;

                // A drag ends in one of three ways: over cartaJ while activa is 1 the card is
                // discarded, over another hand card the two swap places, and anywhere else the
                // card returns to its slot.
                if (moving != -1) {
                    int j = carts.numeroCartas() - 1;
                    boolean clickOn = false;
                    int clickedUpPos = -1;
                    boolean cartaDecision = false;
                    // The discard area is tested before hand cards; a drop on cartaJ while
                    // discarding is not allowed leaves clickOn false, so the card simply returns.
                    if (event.getX() < cartaJ.getRight() && event.getX() > cartaJ.getLeft() && event.getY() > cartaJ.getTop() && event.getY() < cartaJ.getBottom()) {
                        if (activa == 1) {
                            clickOn = true;
                            cartaDecision = true;
                        }
                    } else {
                        // Same top-down scan as ACTION_DOWN; a hidden view keeps its bounds, so
                        // dropping on the dragged card's own empty slot matches it and the swap
                        // leaves the hand as it was.
                        while (j >= 0 && !clickOn) {
                            if (event.getY() > manos[j].getTop() && event.getY() < manos[j].getBottom()) {
                                if (event.getX() > manos[j].getLeft() && event.getX() < manos[j].getRight()) {
                                    clickOn = true;
                                    clickedUpPos = j;
                                }
                            }
                            j--;
                        }
                    }
                    if (!clickOn) { // Si en el momento del UP no es sobre ninguna carta, que vuelva a su sitio
                        movCard.setVisibility(View.GONE);
                        movShadow.setVisibility(View.GONE);
                        manos[moving].setVisibility(View.VISIBLE);
                        moving = -1;
                    } else {
                        if (cartaDecision) { // Mueve la carta sobre el descarte
                            Musica.getInstance(this).soundCarta();
                            // Marking the dragged card as selected lets dameCartaSeleccionada
                            // return its index for the lines that follow.
                            carts.setCartaSeleccionada(moving, true);
                            movCard.setVisibility(View.GONE);
                            movShadow.setVisibility(View.GONE);
                            manos[moving].setVisibility(View.VISIBLE);
                            moving = -1;
                            // substring(6) drops the six-character carta_ prefix, so a card held
                            // as carta_X is sent as X.
                            String carta = carts.mano[carts.dameCartaSeleccionada()].substring(6);
                            // The choice is parked in preferences and accionDecision sets code 1,
                            // so the next pull() tick runs peticionDecision, which reads decision
                            // and fase back from there.
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("decision", carta);
                            editor.putInt("fase", 1);
                            editor.commit();
                            accionDecision();
                            // The card appears on the discard and leaves the hand at once, before
                            // the server answers; the next change in the mano array redraws the
                            // hand from server data.
                            cartaJ.setImageResource(getResources().getIdentifier((carts.mano[carts.dameCartaSeleccionada()]), "drawable", getPackageName()));
                            manos[carts.dameCartaSeleccionada()].setVisibility(View.INVISIBLE);
                        } else { // Mueve una carta sobre la mano
                            Musica.getInstance(this).soundCarta();
                            // Example: dragging slot 2 onto slot 5 exchanges carts.mano[2] and
                            // carts.mano[5], then ordenaCartasAcomoda receives both indexes; every
                            // held slot is redrawn from carts.mano and the row is laid out again.
                            String temp = carts.mano[moving];
                            carts.mano[moving] = carts.mano[clickedUpPos];
                            carts.mano[clickedUpPos] = temp;
                            carts.ordenaCartasAcomoda(clickedUpPos, moving);
                            movCard.setVisibility(View.GONE);
                            movShadow.setVisibility(View.GONE);
                            manos[moving].setVisibility(View.VISIBLE);
                            moving = -1;
                            for (int k = 0; k < carts.numeroCartas(); k++) {
                                manos[k].setImageDrawable(getResources().getDrawable(getResources().getIdentifier((carts.mano[k]), "drawable", getPackageName())));
                                manos[k].setVisibility(View.VISIBLE);
                            }
                            ajustaManoPantalla(carts.numeroCartas());
                        }
                    }
                } else {
                    // Without a drag, release decides a draw. Both piles regain full opacity
                    // first, even when the finger lifts elsewhere, and the release position alone
                    // picks the pile, so pressing one pile and releasing on the other draws from
                    // the second.
                    if (activa == 2) {
                        mazoJ.setAlpha(255);
                        cartaJ.setAlpha(255);

                        // Mueve una carta del montón sobre la mano
                        if (event.getX() < mazoJ.getRight() && event.getX() > mazoJ.getLeft() && event.getY() > mazoJ.getTop() && event.getY() < mazoJ.getBottom()) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("decision", "mazo");
                            editor.putInt("fase", 0);
                            editor.commit();
                            accionDecision();
                        }
                        // Mueve una carta del descarte sobre la mano
                        else if (part.num_desc > 0 && event.getX() < cartaJ.getRight() && event.getX() > cartaJ.getLeft() && event.getY() > cartaJ.getTop() && event.getY() < cartaJ.getBottom()) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putString("decision", "desc");
                            editor.putInt("fase", 0);
                            editor.commit();
                            accionDecision();
                        }
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (moving != -1) {
                    movCard.setVisibility(View.VISIBLE);
                    movShadow.setVisibility(View.VISIBLE);
                    // The shadow is raised before the card so the card ends up drawn above its
                    // shadow.
                    movShadow.bringToFront();
                    movCard.bringToFront();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) movCard.getLayoutParams();

                    // The floating card is centered horizontally on the finger with its top three
                    // quarters of its height above it. Example: height mH*17/100 is 326 at height
                    // 1920, and 326/4*3 is 243, so the top sits 243 px above the touch.
                    int leftmargin = (int) (event.getX() - movCard.getLayoutParams().width / 2);
                    int topmargin = (int) (event.getY() - movCard.getLayoutParams().height / 4 * 3);
                    params.leftMargin = leftmargin;
                    // Mirroring the margins as negatives keeps RelativeLayout from shrinking the
                    // fixed-size view when it is dragged near the right or bottom edge.
                    params.rightMargin = -(leftmargin);
                    params.topMargin = topmargin;
                    params.bottomMargin = -(topmargin);
                    movCard.setLayoutParams(params);

                    RelativeLayout.LayoutParams paramsShadow = (RelativeLayout.LayoutParams) movShadow.getLayoutParams();
                    leftmargin = (int) (event.getX() - movShadow.getLayoutParams().width / 2);
                    topmargin = (int) (event.getY() - movShadow.getLayoutParams().height / 4 * 3);
                    // The shadow is shifted mW/30 right and mH/55 down from the card, 36 px and 34
                    // px on a 1080 by 1920 screen.
                    paramsShadow.leftMargin = mW / 30 + leftmargin;
                    paramsShadow.rightMargin = -(leftmargin);
                    paramsShadow.topMargin = mH / 55 + topmargin;
                    paramsShadow.bottomMargin = -(topmargin);
                    movShadow.setLayoutParams(paramsShadow);
                } else {
                    // A drag starts only once the finger moves more than 50 px on either axis from
                    // the DOWN point; smaller moves stay a tap. The card's image goes to movCard
                    // and its slot is hidden, and movCard becomes visible on the next MOVE.
                    if (pre_moving) {
                        float deltaX = Math.abs(lastX - event.getX());
                        float deltaY = Math.abs(lastY - event.getY());
                        if (deltaX > 50 || deltaY > 50) {
                            moving = last_down_pos;
                            movCard.setImageDrawable(getResources().getDrawable(getResources().getIdentifier((carts.mano[moving]), "drawable", getPackageName())));
                            manos[last_down_pos].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        }
        return false;
    }

    //-----------------------------PETICIONES------------------------------

    public void pull() {
        // Called at the end of each reply's handling: unless stopped, it posts one runnable that
        // waits TIEMPO_PULL and then sends the request PROX_PETICION names when it runs, not when
        // it was posted. A fresh Handler each call posts to the current thread's looper.
        if (PROX_PETICION != -1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PROX_PETICION == 0) {
                        peticionPull();
                    } else if (PROX_PETICION == 1) {
                        peticionDecision();
                    } else if (PROX_PETICION == 2) {
                        peticionEnviar();
                    } else if (PROX_PETICION == 3) {
                        peticionSalirMesa();
                    } else if (PROX_PETICION == 4) {
                        peticionTermina();
                    } else {
                        // Any code outside 0 to 4 stops the loop the same way -1 does.
                        PULL_ACTIVO = false;
                    }
                }
            }, TIEMPO_PULL);
        } else {
            PULL_ACTIVO = false;
        }
    }

    public void peticionPull(){
        // Without a connection the screen closes at once and polling stops; otherwise the poll is
        // built from preferences.
        if (utilidades.isOnline()) {
            Log.d("XXX", "peticionPullSalon");
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("service", "quien_habla");
            postData.put("uuid", pref.getString("uuid", ""));
            // The table id goes with the room id on public tables and with the pin on private
            // ones; every request builder below sends the same pair.
            postData.put("id_mesa", pref.getInt("id_mesa", 0)+"");
            if (!PRIV) {
                postData.put("id_salon", pref.getInt("id_salon", 0) + "");
            } else {
                postData.put("pin", pref.getString("pin", ""));
            }
            // Only the poll sends the logged flag and api_key, both read from preferences.
            postData.put("logged", pref.getInt("logged", 0)+"");
            postData.put("api_key", pref.getString("api_key", "aassddff")); // Usar la API key almacenada
            // The tag 0 matches the proxima value that respuestaPull handles as a plain state
            // refresh; the decision, chat, leave and end requests pass 1 to 4 the same way.
            PeticionPullMesa pc = new PeticionPullMesa(postData, this, 0);
            pc.execute(DOMINIO + SRV_CHIN);
        } else {
            cargaToast(getString(R.string.m_conexion));
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
            finish();
            PROX_PETICION = -1;
        }
    }

    /**
     * Handles every reply. On success it applies the state, sets the next code according to which
     * request this was, and calls pull() to schedule the next tick; a failure while online retries
     * through pull() twice before closing, and a failure offline closes at once.
     */
    public void respuestaPull(String respuesta, boolean error, int proxima) {
        Log.d("YYY", "respuestaPullMesa " + respuesta);
        // A null or empty reply counts as a failure like an explicit error flag.
        if (!error && respuesta != null && !"".equals(respuesta)) {
            ERROR_COUNT = 0;
            // Pasamos respuesta a objeto Json
            JSONObject object = (JSONObject) JSONValue.parse(respuesta);
            // The exito value must read exactly true as text; anything else goes to the error
            // branch below.
            String exito = object.get("exito").toString();

            if (exito.equals("true")) {
                if (proxima == 0) {
                    actualizaEstadoMesa(object);
                } else if (proxima == 1) {
                    progreso.setVisibility(View.GONE);
                    // A stop requested meanwhile (-1) is kept, so polling ends after this reply
                    // instead of resuming.
                    if (PROX_PETICION != -1) {
                        PROX_PETICION = 0;
                    }
                    actualizaEstadoMesa(object);
                } else if (proxima == 2) {
                    if (PROX_PETICION == 2) { // una jugada pedida mientras tanto sigue pendiente
                        PROX_PETICION = 0;
                    }
                    actualizaEstadoMesa(object);
                } else if (proxima == 3) {
                    // A confirmed leave closes the screen; the pull() call at the end then sees -1
                    // and lets the loop end.
                    progreso.setVisibility(View.GONE);
                    overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                    finish();
                    PROX_PETICION = -1;
                } else if (proxima == 4) {
                    progreso.setVisibility(View.GONE);
                    if (PROX_PETICION != -1) {
                        PROX_PETICION = 0;
                    }
                    // After the continue answer the screen stays in the end state: with jugando
                    // false recargaJuego is skipped until actualizaEstadoMesa sees a turn holder
                    // again.
                    jugando = false;
                    tespera.setText(getString(R.string.m_esperando_jugadores));
                    actualizaEstadoMesa(object);
                }
            } else {
                // error holds a numeric code. Code 2 turns the session into a guest one with a
                // generated name before closing, and every error code closes the screen.
                String err = object.get("error").toString();
                int errid = Integer.valueOf(err).intValue();
                if (errid == 2) {
                    // Sesión expirada, se pasa a modo invitado
                    SharedPreferences.Editor edi = pref.edit();
                    edi.putString("uuid", "");
                    edi.putString("nombre", "invitado"+Util.generaCodigo());
                    edi.putInt("logged", 0);
                    edi.commit();
                    cargaToast(getString(R.string.m_error_sesion_expirada));
                }

                progreso.setVisibility(View.GONE);
                overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                finish();
                PROX_PETICION = -1;
            }
            // Runs even after finish(); with the code at -1 it only marks the loop inactive.
            pull();
        } else {
            if (utilidades.isOnline()) {
                // Example: fail, fail, succeed keeps the screen open with the count back at 0,
                // while three failures in a row close it. The code is not reset on failure, so the
                // same request is sent again, and a pending decision is resent.
                ERROR_COUNT++;
                if (ERROR_COUNT > 2) {
                    cargaToast(getString(R.string.m_servidor_off));
                    overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                    finish();
                    PROX_PETICION = -1;
                } else {
                    pull();
                }
            } else {
                // Lost connectivity closes the screen without using the retry count.
                cargaToast(getString(R.string.m_conexion));
                overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
                finish();
                PROX_PETICION = -1;
            }
        }
    }

    /**
     * Queues the decision already written to preferences: code 1 makes the next tick call
     * peticionDecision and blocks onTouchEvent until the reply. Action controls hide and activa
     * drops to 0, so no second choice can be made meanwhile.
     */
    public void accionDecision() {
        PROX_PETICION = 1;
        taccion.setVisibility(View.GONE);
        baccion.setVisibility(View.GONE);
        baccionCortar.setVisibility(View.GONE);
        baccionSeguir.setVisibility(View.GONE);
        progreso.setVisibility(View.VISIBLE);
        activa = 0;
    }

    public void peticionDecision() {
        if (utilidades.isOnline()) {
            Log.d("XXX", "peticionDecision");
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("service", "decision_jug");
            postData.put("uuid", pref.getString("uuid", ""));
            // decision and fase come from preferences rather than parameters, so every caller of
            // accionDecision must commit both first, as the touch handlers do.
            postData.put("decision", pref.getString("decision", ""));
            postData.put("fase", pref.getInt("fase", 0)+"");
            postData.put("id_mesa", pref.getInt("id_mesa", 0)+"");
            if (!PRIV) {
                postData.put("id_salon", pref.getInt("id_salon", 0) + "");
            } else {
                postData.put("pin", pref.getString("pin", ""));
            }
            PeticionPullMesa pc = new PeticionPullMesa(postData,this,1);
            pc.execute(DOMINIO + SRV_CHIN);
        } else {
            cargaToast(getString(R.string.m_conexion));
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
            finish();
            PROX_PETICION = -1;
        }
    }

    /**
     * Needs at least two characters: a is rejected with a toast, ok is queued. The text waits in
     * preferences under mensaje until the next tick sends it.
     */
    public void accionEnviar(String texto) {
        if (texto.length() > 1) {
            SharedPreferences.Editor edi = pref.edit();
            edi.putString("mensaje", texto);
            edi.commit();
            PROX_PETICION = 2;
        } else {
            cargaToast(getString(R.string.m_mensaje_invalido));
        }
    }

    public void peticionEnviar() {
        if (utilidades.isOnline()) {
            Log.d("XXX", "peticionEnviar");
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("service", "mens_mesa");
            postData.put("uuid", pref.getString("uuid", ""));
            // Sends whatever accionEnviar last committed under mensaje.
            postData.put("mensaje", pref.getString("mensaje", ""));
            postData.put("id_mesa", pref.getInt("id_mesa", 0)+"");
            if (!PRIV) {
                postData.put("id_salon", pref.getInt("id_salon", 0) + "");
            } else {
                postData.put("pin", pref.getString("pin", ""));
            }
            PeticionPullMesa pc = new PeticionPullMesa(postData, this, 2);
            pc.execute(DOMINIO + SRV_CHIN);
        } else {
            cargaToast(getString(R.string.m_conexion));
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
            finish();
            PROX_PETICION = -1;
        }
    }

    /**
     * Leaving is queued as code 3; the reply tagged 3 closes the screen.
     */
    public void accionSalirMesa() {
        progreso.setVisibility(View.VISIBLE);
        PROX_PETICION = 3;
    }

    public void peticionSalirMesa() {
        if (utilidades.isOnline()) {
            Log.d("XXX", "peticionSalirMesa");
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("service", "desc_mesa");
            postData.put("uuid", pref.getString("uuid", ""));
            postData.put("id_mesa", pref.getInt("id_mesa", 0) + "");
            if (!PRIV) {
                postData.put("id_salon", pref.getInt("id_salon", 0)+"");
            } else {
                postData.put("pin", pref.getString("pin", ""));
            }
            PeticionPullMesa pc = new PeticionPullMesa(postData, this,3);
            pc.execute(DOMINIO + SRV_CHIN);
        } else {
            cargaToast(getString(R.string.m_conexion));
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
            finish();
            PROX_PETICION = -1;
        }
    }

    /**
     * decision 0 queues a leave (code 3, the same request the menu sends); any other value queues
     * the end-of-game answer (code 4).
     */
    public void accionTermina(int decision) {
        progreso.setVisibility(View.VISIBLE); // 0-no 1-si
        reltermina.setVisibility(View.GONE);
        if (decision == 0) {
            PROX_PETICION = 3;
        } else {
            PROX_PETICION = 4;
        }
    }

    public void peticionTermina() {
        if (utilidades.isOnline()) {
            Log.d("XXX", "peticionTermina");
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("service", "termina_partida");
            postData.put("uuid", pref.getString("uuid",""));
            // otra is read from preferences, 1 when absent.
            postData.put("otra", pref.getInt("otra", 1)+"");
            postData.put("id_mesa", pref.getInt("id_mesa", 0) + "");
            if (!PRIV) {
                postData.put("id_salon", pref.getInt("id_salon", 0)+"");
            } else {
                postData.put("pin", pref.getString("pin", ""));
            }
            PeticionPullMesa pc = new PeticionPullMesa(postData, this,4);
            pc.execute(DOMINIO + SRV_CHIN);
        } else {
            cargaToast(getString(R.string.m_conexion));
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
            finish();
            PROX_PETICION = -1;
        }
    }

    //------------------------INICIALIZACION----------------------

    private void initJuego() {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        movCard = (ImageView) findViewById(R.id.movCard);
        movShadow = (ImageView) findViewById(R.id.movShadow);
        // movCard and its shadow match a hand card's size, 20 percent of width by 17 percent of
        // height, and stay hidden until a drag begins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);
        movCard.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsShadow = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);
        movShadow.setLayoutParams(paramsShadow);
        movCard.setVisibility(View.INVISIBLE);
        movShadow.setVisibility(View.INVISIBLE);

        iempty = (ImageView) findViewById(R.id.iempty);
        mazoJ = (ImageView) findViewById(R.id.mazoJ);
        cartaJ = (ImageView) findViewById(R.id.cartaJ);

        // Mazo
        RelativeLayout.LayoutParams paramsMazo = new RelativeLayout.LayoutParams(mW * 30 / 100, mH * 22 / 100);
        // Piles are 30 percent of width by 22 percent of height; at 1080 by 1920, mazoJ sits 396
        // px from the top (320 + 76) and 203 px from the left (154 + 49).
        paramsMazo.topMargin = mH / 6 + mH / 25;
        paramsMazo.leftMargin = mW / 7 + mW / 22;
        mazoJ.setLayoutParams(paramsMazo);

        // Desc
        RelativeLayout.LayoutParams paramsCartaJ = new RelativeLayout.LayoutParams(mW * 30 / 100, mH * 22 / 100);
        // The discard sits right of mazoJ with a gap of mW/25, 43 px at width 1080.
        paramsCartaJ.addRule(RelativeLayout.RIGHT_OF, mazoJ.getId());
        paramsCartaJ.topMargin = mH / 6 + mH / 25;
        paramsCartaJ.leftMargin = mW / 25;
        cartaJ.setLayoutParams(paramsCartaJ);

        // iempty takes the same rectangle as cartaJ, so it fills the discard spot when
        // recargaJuego hides cartaJ for an empty discard.
        RelativeLayout.LayoutParams paramsEmpty = new RelativeLayout.LayoutParams(mW * 30 / 100, mH * 22 / 100);
        paramsEmpty.addRule(RelativeLayout.RIGHT_OF, mazoJ.getId());
        paramsEmpty.topMargin = mH / 6 + mH / 25;
        paramsEmpty.leftMargin = mW / 25;
        iempty.setLayoutParams(paramsEmpty);

        mazoJ.setVisibility(View.VISIBLE);
        cartaJ.setVisibility(View.VISIBLE);
        iempty.setVisibility(View.VISIBLE);

        taccion = (TextView) findViewById(R.id.taccion);
        tnum_mazo = (TextView) findViewById(R.id.tnum_mazo);
        tnum_desc = (TextView) findViewById(R.id.tnum_desc);

        RelativeLayout.LayoutParams paramsTaccion = new RelativeLayout.LayoutParams(taccion.getLayoutParams());
        paramsTaccion.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTaccion.topMargin = mH / 2 - mH / 20;
        taccion.setLayoutParams(paramsTaccion);
        // Text sizes are pixel values taken from the width, here 6 percent: 64 px at width 1080.
        taccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        taccion.setVisibility(View.VISIBLE);
        taccion.setTypeface(custom_font);

        // mH / 1 * 1 / 2 evaluates to mH / 2 in integer arithmetic.
        RelativeLayout.LayoutParams paramsConfetti = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 1 * 1 / 2);
        paramsConfetti.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsConfetti.addRule(RelativeLayout.BELOW, barra.getId());
        confetti.setLayoutParams(paramsConfetti);
        confetti.setVisibility(View.GONE);

        // confetti_termina copies mesa's layout size so the end animation spans the table.
        RelativeLayout.LayoutParams paramsConfetti1 = new RelativeLayout.LayoutParams(mesa.getLayoutParams());
        paramsConfetti1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsConfetti1.addRule(RelativeLayout.BELOW, barra.getId());
        confetti_termina.setLayoutParams(paramsConfetti1);
        confetti_termina.setVisibility(View.GONE);

        RelativeLayout.LayoutParams paramsXcorta = new RelativeLayout.LayoutParams(taccion.getLayoutParams());
        paramsXcorta.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsXcorta.topMargin = mH / 1 * 1 / 4;
        icorta.setLayoutParams(paramsXcorta);

        RelativeLayout.LayoutParams paramsTXcorta = new RelativeLayout.LayoutParams(taccion.getLayoutParams());
        paramsTXcorta.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTXcorta.addRule(RelativeLayout.BELOW, icorta.getId());
        paramsTXcorta.topMargin = mH / 80;
        tcorta.setLayoutParams(paramsTXcorta);
        tcorta.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tcorta.setTypeface(custom_font);
        tcorta.setGravity(Gravity.CENTER);

        // Counter labels share the piles' width and left offsets, so each number is centered over
        // its pile, and their top margin puts them above the piles' row.
        RelativeLayout.LayoutParams paramsTnum = new RelativeLayout.LayoutParams((mW * 30) / 100, tnum_mazo.getLayoutParams().height);
        paramsTnum.topMargin = mH / 6 - mH / 100;
        paramsTnum.leftMargin = mW / 7 + mW / 22;
        tnum_mazo.setLayoutParams(paramsTnum);
        tnum_mazo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tnum_mazo.setVisibility(View.VISIBLE);
        tnum_mazo.setGravity(Gravity.CENTER);
        tnum_mazo.setTypeface(custom_font);

        RelativeLayout.LayoutParams paramsTnumDesc = new RelativeLayout.LayoutParams((mW * 30) / 100, tnum_desc.getLayoutParams().height);
        paramsTnumDesc.addRule(RelativeLayout.RIGHT_OF, tnum_mazo.getId());
        paramsTnumDesc.topMargin = mH / 6 - mH / 100;
        paramsTnumDesc.leftMargin = mW / 25;
        tnum_desc.setLayoutParams(paramsTnumDesc);
        tnum_desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tnum_desc.setVisibility(View.VISIBLE);
        tnum_desc.setGravity(Gravity.CENTER);
        tnum_desc.setTypeface(custom_font);
    }

    private void initAtras() {
        // Views are found through composed ids atras + row + slot, for example atras03 for row 0
        // slot 3, so the layout must declare all 24.
        atras = new ImageView[3][8];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 8; j++) {
                int resID = getResources().getIdentifier("atras" + i + j, "id", getPackageName());
                atras[i][j] = (ImageView) findViewById(resID);
            }
        }

        int valor2 = 0;
        // Row 0 hugs the right edge and climbs from 45 percent of the height. Each slot moves
        // mH*11/100/3 higher, 70 px at height 1920, while each back is 134 px tall, so the backs
        // overlap.
        for (int i = 0; i < 8; i++) {
            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(mW * 6 / 100, mH * 7 / 100);
            params.topMargin = mH * 45 / 100 - valor2;
            params.leftMargin = mW - mW * 6 / 100;
            atras[0][i].setLayoutParams(params);
            valor2 += mH * 11 / 100 / 3;
            atras[0][i].setVisibility(View.VISIBLE);
        }

        int valor = 0;
        // Row 1 runs along the top at 6 percent of the height and steps left from 70 percent of
        // the width by mW*19/100/3, 68 px at width 1080.
        for (int i = 0; i < 8; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 12 / 100, mH * 4 / 100);
            params.topMargin = mH * 6 / 100;
            params.leftMargin = mW * 70 / 100 - valor;
            atras[1][i].setLayoutParams(params);
            valor += mW * 19 / 100 / 3;
            atras[1][i].setVisibility(View.VISIBLE);
        }

        int valor3 = 0;
        // Row 2 mirrors row 0 on the left edge with no left margin.
        for (int i = 0; i < 8; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 6 / 100, mH * 7 / 100);
            params.topMargin = mH * 45 / 100 - valor3;
            atras[2][i].setLayoutParams(params);
            valor3 += mH * 11 / 100 / 3;
            atras[2][i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slot views mano0 to mano7, found by composed id.
     */
    private void initMano() {
        manos = new ImageView[8];
        for (int i = 0; i < 8; i++) {
            int resID = getResources().getIdentifier("mano" + i, "id", getPackageName());
            manos[i] = (ImageView) findViewById(resID);
        }
    }

    private void initFinal() {
        // Ids final00 to final26. Slots start hidden but already carry the placeholder card
        // rotated for their row.
        cfinal = new ImageView[3][7];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 7; j++) {
                int resID = getResources().getIdentifier("final" + i + j, "id", getPackageName());
                cfinal[i][j] = (ImageView) findViewById(resID);
            }
        }

        int valor2 = 0;
        for (int i = 0; i < 7; i++) {
            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(mW * 18 / 100, mH * 8 / 100);
            params.topMargin = mH * 42 / 100 - valor2;
            // Row 0 cards are 18 percent of width with their left edge at 76 percent; at width
            // 1080 they span 821 to 1015 px.
            params.leftMargin = mW - mW * 24 / 100;
            cfinal[0][i].setLayoutParams(params);
            valor2 += mH * 11 / 100 / 3;
            cfinal[0][i].setVisibility(View.INVISIBLE);
            cfinal[0][i].setAlpha(255);
            cfinal[0][i].setBackgroundColor(Color.TRANSPARENT);
            giraCarta(cfinal[0][i], 0, "carta_1o");
        }

        int valor = 0;
        for (int i = 0; i < 7; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 12 / 100, mH * 10 / 100);
            params.topMargin = mH * 8 / 100;
            // Row 1 steps left from 63 percent of the width by the same step as the top row of
            // backs.
            params.leftMargin = mW * 63 / 100 - valor;
            cfinal[1][i].setLayoutParams(params);
            valor += mW * 19 / 100 / 3;
            cfinal[1][i].setVisibility(View.INVISIBLE);
            cfinal[1][i].setAlpha(255);
            cfinal[1][i].setBackgroundColor(Color.TRANSPARENT);
            giraCarta(cfinal[1][i], 1, "carta_1o");
        }

        int valor3 = 0;
        for (int i = 0; i < 7; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW * 18 / 100, mH * 8 / 100);
            params.topMargin = mH * 42 / 100 - valor3;
            // Row 2 starts 6 percent of width from the left edge (24 minus 18), 65 px at width
            // 1080.
            params.leftMargin = mW * 24 / 100 - mW * 18 / 100;
            cfinal[2][i].setLayoutParams(params);
            valor3 += mH * 11 / 100 / 3;
            cfinal[2][i].setVisibility(View.INVISIBLE);
            cfinal[2][i].setAlpha(255);
            cfinal[2][i].setBackgroundColor(Color.TRANSPARENT);
            giraCarta(cfinal[2][i], 2, "carta_1o");
            cfinal[2][i].bringToFront();
        }

        // Para empujar las cartas hacia la izquierda
        for (int i = 6; i >= 0; i--) {
            // After this pass slot 0 is topmost and slot 6 lowest in row 2, the reverse of the
            // order the first loop left.
            cfinal[2][i].bringToFront();
        }
    }

    /**
     * Lays out the hand for exactly 8 or 7 cards; other counts leave positions untouched. With 8
     * the step is mW*34/100/3, 122 px at width 1080, so the last card starts at 854 and ends at
     * 1070; with 7 the step is 144 px and the last card ends at 1080. Raising cards in index order
     * puts later ones on top.
     */
    private void ajustaManoPantalla(int num) {
        if (num == 8) {
            int valor = 0;
            for (int i = 0; i < num; i++) {
                RelativeLayout.LayoutParams params;
                params = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);

                params.topMargin = mH * 60 / 100;
                params.leftMargin = valor;
                manos[i].setLayoutParams(params);
                valor += mW * 34 / 100 / 3;
                manos[i].bringToFront();
                manos[i].setVisibility(View.VISIBLE);
            }
        } else if (num == 7) {
            int valor = 0;
            for (int i = 0; i < num; i++) {
                RelativeLayout.LayoutParams params;
                params = new RelativeLayout.LayoutParams(mW * 20 / 100, mH * 17 / 100);
                params.topMargin = mH * 60 / 100;
                params.leftMargin = valor;
                manos[i].setLayoutParams(params);
                valor += mW * 40 / 100 / 3;
                manos[i].bringToFront();
                manos[i].setVisibility(View.VISIBLE);
            }
            // With seven cards the eighth slot is hidden.
            manos[7].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs five seconds after the end of a round is detected, so the final hands stay on view
     * first. It clears the table, shows the sorted results and either the continue prompt or a
     * waiting message, and refreshes the score label when the local player has the lowest total.
     */
    private void terminaPartida() {
        confetti_termina.setVisibility(View.VISIBLE);
        confetti_termina.playAnimation();
        confetti_termina.bringToFront();

        // Mostrar interstitial después de un delay
        finRonda.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The interstitial is posted through finRonda as well, so onDestroy removes it
                // along with the summary.
                interstitialManager.showInterstitialWithRandomCheck();
            }
        }, 1000); // Retraso de 1 segundo después de que comience el confetti

        // Every back, hand slot and final slot is hidden, whatever the seat count.
        for (int i = 0; i < 8; i++) {
            manos[i].setVisibility(View.INVISIBLE);
            atras[0][i].setVisibility(View.INVISIBLE);
            atras[1][i].setVisibility(View.INVISIBLE);
            atras[2][i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < 7; i++) {
            cfinal[0][i].setVisibility(View.INVISIBLE);
            cfinal[1][i].setVisibility(View.INVISIBLE);
            cfinal[2][i].setVisibility(View.INVISIBLE);
        }
        taccion.setVisibility(View.INVISIBLE);
        tnum_desc.setVisibility(View.INVISIBLE);
        tnum_mazo.setVisibility(View.INVISIBLE);
        mazoJ.setVisibility(View.INVISIBLE);
        cartaJ.setVisibility(View.INVISIBLE);
        bjug1.setVisibility(View.GONE);
        bjug2.setVisibility(View.GONE);
        bjug3.setVisibility(View.GONE);
        ijug1.setVisibility(View.GONE);
        ijug2.setVisibility(View.GONE);
        ijug3.setVisibility(View.GONE);
        icorta.setVisibility(View.GONE);
        tcorta.setVisibility(View.GONE);
        confetti.setVisibility(View.GONE);
        listaJugs.setVisibility(View.VISIBLE);
        tresultado.setVisibility(View.VISIBLE);

        // A player still in gets the yes or no prompt, and the winner dialog opens when
        // numQuedanSiguen returns 1; informado limits each dialog to one showing.
        if (part.siguen[part.id_jug]) {
            tespera.setVisibility(View.VISIBLE);
            tespera.setText(getString(R.string.m_seguir_jugando));
            bsi.setVisibility(View.VISIBLE);
            bno.setVisibility(View.VISIBLE);
            if (part.numQuedanSiguen() == 1) {
                if (!informado) {
                    informado = true;
                    cargaVentanaGanador(part.id_jug);
                }
            }
        } else {
            // A player out only waits, without buttons, and sees the eliminated dialog once.
            tespera.setVisibility(View.VISIBLE);
            tespera.setText(getString(R.string.m_esperando_jugadores));
            bsi.setVisibility(View.INVISIBLE);
            bno.setVisibility(View.INVISIBLE);
            if (!informado) {
                informado = true;
                cargaVentanaEliminado(part.id_jug);
            }
        }

        reltermina.setVisibility(View.VISIBLE);
        recargaJugadoresTermina();
        // The local player wins when no other seat has strictly fewer points, so ties count.
        // Example: 40 against 40 and 55 stays true; 41 against 40 turns false, and the outer if
        // skips every later comparison.
        boolean yo_gano = true;
        for (int i = 0; i < NUM_JUGADORES; i++) {
            if (yo_gano) {
                if (part.id_jug != i) {
                    if (part.puntos[part.id_jug] > part.puntos[i]) { // gana quien menos puntos tiene
                        yo_gano = false;
                    }
                }
            }
        }
        if (yo_gano) { // Para actualizar mis puntos del perfil a los locales
            // Only logged users have the profile score updated; the label is refreshed either way.
            if (pref.getInt("logged", 0) == 1) {
                utilidades.actualizaPuntuacionActual(pref);
            }
            tpunt.setText(String.format("%,d", utilidades.puntuacionActual(pref)));
        }
    }

    /**
     * Shows the button and avatar of each opponent still in: bjug1 is seat id_jug+1, bjug2
     * id_jug+2, bjug3 id_jug+3, all mod 4, skipping seats at or past NUM_JUGADORES. Example: three
     * players and id_jug 2 skip seat 3 on bjug1 and show seats 0 and 1. It never hides anything;
     * terminaPartida and recargaFinales do that.
     */
    private void muestraJugadoresSiguen() {
        if (part.id_jug == 0) {
            if (part.siguen[1]) {
                bjug1.setVisibility(View.VISIBLE);
                ijug1.setVisibility(View.VISIBLE);
            }
            if (NUM_JUGADORES > 2) {
                if (part.siguen[2]) {
                    bjug2.setVisibility(View.VISIBLE);
                    ijug2.setVisibility(View.VISIBLE);
                }
            }
            if (NUM_JUGADORES > 3) {
                if (part.siguen[3]) {
                    bjug3.setVisibility(View.VISIBLE);
                    ijug3.setVisibility(View.VISIBLE);
                }
            }
        } else if (part.id_jug == 1) {
            if (NUM_JUGADORES > 2) {
                if (part.siguen[2]) {
                    bjug1.setVisibility(View.VISIBLE);
                    ijug1.setVisibility(View.VISIBLE);
                }
            }
            if (NUM_JUGADORES > 3) {
                if (part.siguen[3]) {
                    bjug2.setVisibility(View.VISIBLE);
                    ijug2.setVisibility(View.VISIBLE);
                }
            }
            if (part.siguen[0]) {
                bjug3.setVisibility(View.VISIBLE);
                ijug3.setVisibility(View.VISIBLE);
            }
        } else if (part.id_jug == 2) {
            if (NUM_JUGADORES > 3) {
                if (part.siguen[3]) {
                    bjug1.setVisibility(View.VISIBLE);
                    ijug1.setVisibility(View.VISIBLE);
                }
            }
            if (part.siguen[0]) {
                bjug2.setVisibility(View.VISIBLE);
                ijug2.setVisibility(View.VISIBLE);
            }
            if (part.siguen[1]) {
                bjug3.setVisibility(View.VISIBLE);
                ijug3.setVisibility(View.VISIBLE);
            }
        } else if (part.id_jug == 3) {
            if (part.siguen[0]) {
                bjug1.setVisibility(View.VISIBLE);
                ijug1.setVisibility(View.VISIBLE);
            }
            if (part.siguen[1]) {
                bjug2.setVisibility(View.VISIBLE);
                ijug2.setVisibility(View.VISIBLE);
            }
            if (NUM_JUGADORES > 2) {
                if (part.siguen[2]) {
                    bjug3.setVisibility(View.VISIBLE);
                    ijug3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Leaves the end screen when play resumes, bringing back the opponents who are still in.
     */
    private void ocultaTerminaPartida() {
        muestraJugadoresSiguen();
        listaJugs.setVisibility(View.GONE);
        tresultado.setVisibility(View.GONE);
        tespera.setVisibility(View.GONE);
        tresultado.setVisibility(View.GONE);
        listaJugs.setVisibility(View.GONE);
        reltermina.setVisibility(View.GONE);
        confetti_termina.setVisibility(View.GONE);
        // Clearing ultimaManos forces the next update to run recargaAtras, restoring the backs
        // terminaPartida hid even when the counts did not change.
        ultimaManos = "";
    }

    //--------------------RECARGA CAMPOS DINAMICOS------------------

    private void recargaMano(JSONArray mano) {
        // Merges the server hand into carts.mano while keeping each card already held in its old
        // slot, so the player's own arrangement survives refreshes.
        Log.d("YYY", "recargaMano: " + mano);
        // Only a non-empty previous hand is merged; an empty one is copied straight from the
        // server below.
        if (carts.numeroCartas() > 0) {
            String[] tempmano = new String[8];
            // orig maps each old card to its old slot; all blanks share one key, which keeps the
            // index of the last blank.
            Map<String, Integer> orig = new HashMap<String, Integer>();
            for (int i = 0; i < carts.mano.length; i++) {
                orig.put(carts.mano[i], i);
                tempmano[i] = " ";
            }

            for (int i = 0; i < mano.size(); i++) {
                JSONObject object = (JSONObject) mano.get(i);
                // Blanks arrive as a single space and stay one; other cards get the carta_ prefix
                // that the drawable names use.
                if (!(object.get("carta").toString()).equals(" ")) {
                    carts.mano[i] = "carta_" + object.get("carta").toString();
                } else {
                    carts.mano[i] = " ";
                }
            }
            // Example on four slots: old [A,B,C,blank], server [B,C,D,blank]. This pass puts B
            // back at 1, C at 2 and the blank at 3.
            for (int i = 0; i < carts.mano.length; i++) {
                if (orig.containsKey(carts.mano[i])) { // Si existe esa carta en la que habia
                    tempmano[orig.get(carts.mano[i])] = carts.mano[i]; // Updateo
                }
            }
            // New cards take the first free slots from the left: D lands in slot 0, the one A
            // left, giving [D,B,C,blank].
            for (int i = 0; i < carts.mano.length; i++) {
                if (!orig.containsKey(carts.mano[i])) { // Si la carta es nueva
                    boolean encontrado = false;
                    for (int j = 0; j < 8; j++) {
                        if (!encontrado) {
                            if (tempmano[j].equals(" ")) {
                                tempmano[j] = carts.mano[i]; // La coloco en un hueco libre
                                encontrado = true;
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < carts.mano.length; i++) { // Asigno mano modificada
                carts.mano[i] = tempmano[i];
            }
        } else {
            for (int i = 0; i < mano.size(); i++) {
                JSONObject object = (JSONObject) mano.get(i);
                if (!(object.get("carta").toString()).equals(" ")) {
                    carts.mano[i] = "carta_" + object.get("carta").toString();
                } else {
                    carts.mano[i] = " ";
                }
            }
        }
        // A raised card is lowered and unselected, since the hand it was chosen from has changed.
        if (carts.hayCartaSeleccionada()) {
            bajaCarta(carts.dameCartaSeleccionada());
        }
        if (carts.numeroCartas() > 0) {
            carts.ordenaCartasVacias();
        }
        // Only the first numeroCartas slots are drawn, after ordenaCartasVacias; each entry is
        // looked up as a drawable name, so it must match a card image.
        for (int i = 0; i < carts.numeroCartas(); i++) { // Dibuja la mano
            manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier((carts.mano[i]), "drawable", getPackageName())));
            manos[i].setVisibility(View.VISIBLE);
        }
        ajustaManoPantalla(carts.numeroCartas());
    }

    private void recargaPuntos(JSONArray puntos) {
        // Points are stored by seat in reply order; actualizaSiguen runs only after all of them
        // are in.
        for (int i = 0; i < puntos.size(); i++) {
            JSONObject object = (JSONObject) puntos.get(i);
            part.puntos[i] = Integer.valueOf(object.get("pjug").toString()).intValue();
        }
        part.actualizaSiguen();
    }

    /**
     * Redraws the piles on every reply while a round is on, with a short dim on any pile that lost
     * cards since the last reply.
     */
    private void recargaJuego(String carta_descarte) {
        if (part.siguen[part.id_jug]) { // Para que vuelva a aparecer si cortan en un final
            informado = false;
        }
        // The discard view is hidden when the server sends a single space.
        if (!carta_descarte.equals(" ")) {
            cartaJ.setVisibility(View.VISIBLE);
            cartaJ.setImageResource(getResources().getIdentifier(("carta_" + carta_descarte), "drawable", getPackageName()));
        } else {
            cartaJ.setVisibility(View.GONE);
        }
        // Deck image by remaining count: exactly 1 uses mazo_2, 0 and 2 to 5 use mazo_1, 6 or more
        // use mazo_0.
        if (part.num_mazo == 1) {
            mazoJ.setImageResource(R.drawable.mazo_2);
            mazoJ.setVisibility(View.VISIBLE);
        } else if (part.num_mazo < 6) {
            mazoJ.setImageResource(R.drawable.mazo_1);
            mazoJ.setVisibility(View.VISIBLE);
        } else {
            mazoJ.setImageResource(R.drawable.mazo_0);
            mazoJ.setVisibility(View.VISIBLE);
        }
        // Dimming needs a previous count: a pile whose count dropped is dimmed and recuperaAlpha
        // restores both after 500 ms. Example: deck 20 then 19 dims mazoJ for half a second.
        if (oldNumMazo != -1) {
            if (oldNumDesc != -1) {
                if (oldNumMazo > part.num_mazo) {
                    mazoJ.setAlpha(100);
                }
                if (oldNumDesc > part.num_desc) {
                    cartaJ.setAlpha(100);
                }
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recuperaAlpha();
                    }
                }, 500);
            }
        }
        // Counts are saved after the comparison so the next reply is measured against this one.
        oldNumMazo = part.num_mazo;
        oldNumDesc = part.num_desc;
        tnum_desc.setVisibility(View.VISIBLE);
        tnum_mazo.setVisibility(View.VISIBLE);
        tnum_desc.setText("" + part.num_desc);
        tnum_mazo.setText("" + part.num_mazo);
    }

    private void recuperaAlpha() {
        cartaJ.setAlpha(255);
        mazoJ.setAlpha(255);
    }


    /**
     * Stores each seat's card count in carts.manos, redraws the opponent backs and marks the
     * button of the seat whose turn it is.
     */
    private void recargaAtras(JSONArray manos) {
        for (int i = 0; i < manos.size(); i++) {
            JSONObject object = (JSONObject) manos.get(i);
            carts.manos[i] = Integer.valueOf(object.get("num").toString()).intValue();
        }

        // Oculta todas las traseras y muestra las de los rivales
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 8; j++) {
                atras[i][j].setVisibility(View.INVISIBLE);
            }
        }
        // Every back is hidden first so rows of seats that no longer exist stay hidden.
        for (int i = 0; i < 3; i++) {
            // Row i belongs to seat (id_jug + 1 + i) mod 4. Example: three players and id_jug 1
            // give row 0 seat 2, row 1 seat 3 (skipped), row 2 seat 0.
            if ((part.id_jug + 1 + i) % 4 >= NUM_JUGADORES) continue; // fila sin rival
            for (int j = 0; j < 8; j++) {
                atras[i][j].setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < 3; i++) {
            if ((part.id_jug + 1 + i) % 4 >= NUM_JUGADORES) continue; // fila sin rival
            for (int j = 0; j < 8; j++) {
                atras[i][j].setVisibility(View.VISIBLE);
                // Each row uses its own back image, matching the side of the table it sits on.
                if (i == 0) {
                    atras[i][j].setImageResource(R.drawable.atras0_d);
                } else if (i == 1) {
                    atras[i][j].setImageResource(R.drawable.atras0_f);
                } else if (i == 2) {
                    atras[i][j].setImageResource(R.drawable.atras0_i);
                }
            }
        }

        // The same seat mapping written out per local seat; actualizaNumeroAtras then hides the
        // backs beyond each count.
        if (part.id_jug == 0) {
            actualizaNumeroAtras(0, (carts.manos[1]));
            if (NUM_JUGADORES > 2) {
                actualizaNumeroAtras(1, (carts.manos[2]));
            }
            if (NUM_JUGADORES > 3) {
                actualizaNumeroAtras(2, (carts.manos[3]));
            }
        } else if (part.id_jug == 1) {
            if (NUM_JUGADORES > 2) {
                actualizaNumeroAtras(0, (carts.manos[2]));
            }
            if (NUM_JUGADORES > 3) {
                actualizaNumeroAtras(1, (carts.manos[3]));
            }
            actualizaNumeroAtras(2, (carts.manos[0]));
        } else if (part.id_jug == 2) {
            if (NUM_JUGADORES > 3) {
                actualizaNumeroAtras(0, (carts.manos[3]));
            }
            actualizaNumeroAtras(1, (carts.manos[0]));
            actualizaNumeroAtras(2, (carts.manos[1]));
        } else if (part.id_jug == 3) {
            actualizaNumeroAtras(0, (carts.manos[0]));
            actualizaNumeroAtras(1, (carts.manos[1]));
            if (NUM_JUGADORES > 2) {
                actualizaNumeroAtras(2, (carts.manos[2]));
            }
        }

        // All three buttons are reset before the turn holder is marked, so the old mark goes away;
        // nothing is marked on the local turn or when habla is -1. Example: id_jug 3 and habla 1
        // mark bjug2. The mark only changes when this method runs.
        bjug1.setBackgroundResource(R.drawable.vjug);
        bjug2.setBackgroundResource(R.drawable.vjug);
        bjug3.setBackgroundResource(R.drawable.vjug);
        if (part.habla != part.id_jug) { // Si no soy yo el que habla
            if (part.id_jug == 0) {
                if (part.habla == 1) {
                    bjug1.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 2) {
                    bjug2.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 3) {
                    bjug3.setBackgroundResource(R.drawable.vjug_sel);
                }
            } else if (part.id_jug == 1) {
                if (part.habla == 2) {
                    bjug1.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 3) {
                    bjug2.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 0) {
                    bjug3.setBackgroundResource(R.drawable.vjug_sel);
                }
            } else if (part.id_jug == 2) {
                if (part.habla == 3) {
                    bjug1.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 0) {
                    bjug2.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 1) {
                    bjug3.setBackgroundResource(R.drawable.vjug_sel);
                }
            } else if (part.id_jug == 3) {
                if (part.habla == 0) {
                    bjug1.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 1) {
                    bjug2.setBackgroundResource(R.drawable.vjug_sel);
                } else if (part.habla == 2) {
                    bjug3.setBackgroundResource(R.drawable.vjug_sel);
                }
            }
        }
    }

    /**
     * Rebuilds part.finales from the reply, one list of card codes per seat, draws them, then
     * swaps the table for the end-of-round view with confetti and sound.
     */
    private void recargaFinales(JSONArray finales, int corta) {
        part.finales = new ArrayList<ArrayList<String>>();
        for (int i = 0; i < finales.size(); i++) {
            ArrayList<String> cartasFinal = new ArrayList<String>();
            JSONArray cfinales = (JSONArray) finales.get(i);
            for (int j = 0; j < cfinales.size(); j++) {
                JSONObject object = (JSONObject) cfinales.get(j);
                cartasFinal.add((object.get("carta").toString()));
            }
            part.finales.add(cartasFinal);
        }
        actualizaFinales();

        // Backs, piles, counters and opponent buttons are hidden so only the final hands and the
        // cut banner remain.
        for (int i = 0; i < 8; i++) {
            atras[0][i].setVisibility(View.INVISIBLE);
            atras[1][i].setVisibility(View.INVISIBLE);
            atras[2][i].setVisibility(View.INVISIBLE);
        }
        tnum_desc.setVisibility(View.INVISIBLE);
        tnum_mazo.setVisibility(View.INVISIBLE);
        mazoJ.setVisibility(View.INVISIBLE);
        cartaJ.setVisibility(View.INVISIBLE);
        iempty.setVisibility(View.INVISIBLE);
        taccion.setVisibility(View.INVISIBLE);
        confetti.setVisibility(View.VISIBLE);
        confetti.playAnimation();
        Musica.getInstance(this).soundExito();
        tcorta.setVisibility(View.VISIBLE);
        icorta.setVisibility(View.VISIBLE);
        bjug1.setVisibility(View.GONE);
        bjug2.setVisibility(View.GONE);
        bjug3.setVisibility(View.GONE);
        ijug1.setVisibility(View.GONE);
        ijug2.setVisibility(View.GONE);
        ijug3.setVisibility(View.GONE);
        // The cutter's name and avatar come from part, which recargaJugadores filled earlier in
        // the same update; when nobody cut, tcorta and icorta keep what they last showed.
        if (corta != -1) { // -1: la ronda acaba sin que nadie corte
            tcorta.setText(getString(R.string.l_corta) + "\n" + part.nombres[corta] + " !");
            icorta.setImageResource(Avatares.getAvatar(part.imagenes[corta]));
        }
    }

    /**
     * Draws each opponent's non-empty final hand in its row. The if chains compute (i - id_jug +
     * 4) mod 4: id_jug 2 puts seat 0 at 2, the top row, and seat 3 at 1, the right row; for id_jug
     * 0 the seat number already is the position. The row index is the position minus one.
     */
    private void actualizaFinales() {
        for (int i = 0; i < part.finales.size(); i++) {
            if (part.finales.get(i).size() > 0) {
                if (i != part.id_jug){
                    int idpos = i;
                    // Posición relativa en la mesa: 1-derecha 2-arriba 3-izquierda
                    if (part.id_jug == 1) {
                        if (i == 0) {
                            idpos = 3;
                        } else if (i == 1) {
                            idpos = 0;
                        } else if (i == 2) {
                            idpos = 1;
                        } else if (i == 3) {
                            idpos = 2;
                        }
                    } else if (part.id_jug == 2) {
                        if (i == 0) {
                            idpos = 2;
                        } else if (i == 1) {
                            idpos = 3;
                        } else if (i == 2) {
                            idpos = 0;
                        } else if (i == 3) {
                            idpos = 1;
                        }
                    } else if (part.id_jug == 3) {
                        if (i == 0) {
                            idpos = 1;
                        } else if (i == 1) {
                            idpos = 2;
                        } else if (i == 2) {
                            idpos = 3;
                        } else if (i == 3) {
                            idpos = 0;
                        }
                    }
                    // All seven slots of the row are shown and reset; slots past the hand's length
                    // keep the image they already hold.
                    for (int j = 0; j < 7; j++) {
                        cfinal[idpos - 1][j].setVisibility(View.VISIBLE);
                    }
                    for (int j = 0; j < 7; j++) {
                        cfinal[idpos - 1][j].setVisibility(View.VISIBLE);
                        cfinal[idpos - 1][j].setAlpha(255);
                        cfinal[idpos - 1][j].setBackgroundColor(Color.TRANSPARENT);

                    }
                    int k = 0;
                    for (int j = 0; j < part.finales.get(i).size(); j++) {
                        cfinal[idpos - 1][k].setImageResource(getResources().getIdentifier(("carta_" + part.finales.get(i).get(j)), "drawable", getPackageName()));
                        // The plain image set just above is replaced by giraCarta's rotated bitmap
                        // of the same card.
                        giraCarta(cfinal[idpos - 1][k], idpos - 1, "carta_" + part.finales.get(i).get(j));
                        cfinal[idpos - 1][k].setVisibility(View.VISIBLE);
                        k++;
                    }
                }
            }
        }
    }

    /**
     * Redraws the first numeroCartas slots from carts.mano without moving them.
     */
    private void actualizaCartasMano() {
        for (int i = 0; i < carts.numeroCartas(); i++) {
            manos[i].setImageDrawable(getResources().getDrawable(getResources().getIdentifier((carts.mano[i]), "drawable", getPackageName())));
            manos[i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides 8 - numero backs alternately from both ends so the rest stay centered. Example: numero
     * 5 hides slots 0, 7 and 1, leaving 2 to 6; a count of 8 or more hides none.
     */
    private void actualizaNumeroAtras(int index, int numero) {
        int apagar = 8 - numero;
        int izquierda = 0;
        int derecha = 7;
        for (int i = 0; i < apagar; i++) {
            if (i % 2 == 0) {
                atras[index][izquierda].setVisibility(View.INVISIBLE);
                izquierda++;
            } else {
                atras[index][derecha].setVisibility(View.INVISIBLE);
                derecha--;
            }
        }
    }

    /**
     * Rebuilds the chat list from the whole messages array whenever its text changes, with a new
     * adapter each time; each entry needs nombre, ima as integer text, and mensaje.
     */
    private void recargaChat(JSONArray mensajes) {
        ArrayList<DTOmensajes> mensajes_chat = new ArrayList();
        for (int i = 0; i < mensajes.size(); i++) {
            JSONObject object = (JSONObject) mensajes.get(i);
            object.get("avatar");
            object.get("nombre");
            object.get("mensaje");
            mensajes_chat.add(new DTOmensajes(object.get("nombre").toString(), Integer.valueOf((object.get("ima").toString())).intValue(), object.get("mensaje").toString()));
        }
        ChatItemAdapter adapter_chat = new ChatItemAdapter(this, R.layout.lista_chat, mensajes_chat, mH, mW, 1);
        listaChat.setAdapter(adapter_chat);
    }

    /**
     * Copies name, avatar index, puntos (into prestigios) and listo per seat, then refreshes
     * opponent avatars with the same seat mapping as muestraJugadoresSiguen.
     */
    private void recargaJugadores(JSONArray jugadores) {
        for (int i = 0; i < jugadores.size(); i++) {
            JSONObject object = (JSONObject) jugadores.get(i);
            part.nombres[i] = object.get("nombre").toString();
            part.imagenes[i] = Integer.valueOf(object.get("ima").toString()).intValue();
            part.prestigios[i] = Integer.valueOf(object.get("puntos").toString()).intValue();
            part.listos[i] = Integer.valueOf(object.get("listo").toString()).intValue();
        }
        if (jugando) { // Para evitar ponnerlos invisibles despues de haberlos puesto visibles en el final del juego
            muestraJugadoresSiguen();
        }

        // Example: id_jug 1 puts seat 2 on ijug1, seat 3 on ijug2 and seat 0 on ijug3, with the
        // first two gated by the seat count.
        if (part.id_jug == 0) {
            ijug1.setImageResource(Avatares.getAvatar(part.imagenes[1]));
            if (NUM_JUGADORES > 2) {
                ijug2.setImageResource(Avatares.getAvatar(part.imagenes[2]));
            }
            if (NUM_JUGADORES > 3) {
                ijug3.setImageResource(Avatares.getAvatar(part.imagenes[3]));
            }
        } else if (part.id_jug == 1) {
            if (NUM_JUGADORES > 2) {
                ijug1.setImageResource(Avatares.getAvatar(part.imagenes[2]));
            }
            if (NUM_JUGADORES > 3) {
                ijug2.setImageResource(Avatares.getAvatar(part.imagenes[3]));
            }
            ijug3.setImageResource(Avatares.getAvatar(part.imagenes[0]));
        } else if (part.id_jug == 2) {
            if (NUM_JUGADORES > 3) {
                ijug1.setImageResource(Avatares.getAvatar(part.imagenes[3]));
            }
            ijug2.setImageResource(Avatares.getAvatar(part.imagenes[0]));
            ijug3.setImageResource(Avatares.getAvatar(part.imagenes[1]));
        } else if (part.id_jug == 3) {
            ijug1.setImageResource(Avatares.getAvatar(part.imagenes[0]));
            ijug2.setImageResource(Avatares.getAvatar(part.imagenes[1]));
            if (NUM_JUGADORES > 2) {
                ijug3.setImageResource(Avatares.getAvatar(part.imagenes[2]));
            }
        }
    }

    /**
     * One entry per seat built from part.puntos, not the prestigios field, sorted ascending so the
     * lowest total, the winner by terminaPartida's rule, comes first.
     */
    private void recargaJugadoresTermina() {
        ArrayList<DTOjug> jugadores = new ArrayList();
        for (int i = 0; i < NUM_JUGADORES; i++) {
            jugadores.add(new DTOjug(part.nombres[i], part.imagenes[i], "", part.listos[i], part.puntos[i]));
        }
        Collections.sort(jugadores, new Comparator<DTOjug>() {
            public int compare(DTOjug o1, DTOjug o2) {
                return o1.puntos - o2.puntos; // Orden de menor a mayor
            }
        });
        JugsItemAdapter adapter_jugadores = new JugsItemAdapter(this, R.layout.lista_jugadores, jugadores, part.limite_puntos, mH, mW);
        listaJugs.setAdapter(adapter_jugadores);
    }

    /**
     * Updates the turn panel, restarts the countdown and enables only the controls the local
     * player may use right now.
     */
    private void actualizaHabla(int habla, int fase, String t2, String t1) {
        tinfohabla.setVisibility(View.VISIBLE);
        tnombrehabla.setVisibility(View.VISIBLE);
        ihabla.setVisibility(View.VISIBLE);
        ttiempohabla.setVisibility(View.VISIBLE);
        // t1 is the reply's server time and t2 the turn start; their difference counts as seconds
        // already spent. Example: the 30 s base at speed 2 allows 15 s, and 4 spent leaves 11,
        // shown as 00:11 until the timer takes over.
        int transcurrido = (new Long(Long.valueOf(t1) - Long.valueOf(t2))).intValue();
        // A non-negative habla names the turn holder; if the end screen was still up, it is closed
        // before the panel is filled.
        if (habla != -1) { // Siempre quita finales anteriores
            if (!jugando) {
                jugando = true;
                ocultaTerminaPartida();
            }
            tinfohabla.setText(getString(R.string.l_habla));
            tnombrehabla.setText(part.nombres[habla]);
            int ima = part.imagenes[habla];
            if (ima != -1) {
                ihabla.setImageResource(Avatares.getAvatar(ima));
            } else {
                ihabla.setImageResource(R.drawable.sombra);
            }
            ttiempohabla.setText("00:" + (((30 / part.num_velocidad) - transcurrido)));
            iniciaTimer(transcurrido, 30 / part.num_velocidad);
            ihabla.setVisibility(View.VISIBLE);
        } else { // Todos
            tinfohabla.setText("");
            tnombrehabla.setText("");
            ihabla.setVisibility(View.INVISIBLE);
            ttiempohabla.setText("00:" + (45 / part.num_velocidad - transcurrido));
            iniciaTimer(transcurrido, 45 / part.num_velocidad);
        }

        // Chat is locked for logged users during their own turn and unlocked afterwards; guests
        // keep it disabled throughout.
        if (habla == part.id_jug) { // Si soy yo el que habla
            mazoJ.setAlpha(255);
            cartaJ.setAlpha(255);
            if (pref.getInt("logged", 0) == 1) { // Si estoy logueado
                bchat.setEnabled(false);
                bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
            }
            // fase 0 lets the player take from a pile (activa 2), fase 1 discard by dragging or
            // with baccion (activa 1), and fase 2 shows the continue and cut buttons with card
            // input off.
            if (fase == 0) { // mazo o desc
                taccion.setVisibility(View.VISIBLE);
                taccion.setText(getString(R.string.m_eliges_roba));
                activa = 2;
            } else if (fase == 1) { // desc
                taccion.setVisibility(View.VISIBLE);
                taccion.setText(getString(R.string.m_eliges_tira));
                activa = 1;
            } else if (fase == 2) { // seguir cortar
                taccion.setVisibility(View.VISIBLE);
                taccion.setText(getString(R.string.m_eliges_seguir));
                activa = 0;
                baccionCortar.setVisibility(View.VISIBLE);
                baccionSeguir.setVisibility(View.VISIBLE);
                baccion.setVisibility(View.INVISIBLE);
            }
        } else { // No soy yo el que habla
            // Out of turn any selection is cleared in carts without moving the card view.
            if (carts.hayCartaSeleccionada()) {
                carts.setCartaSeleccionada(carts.dameCartaSeleccionada(), false);
            }
            if (pref.getInt("logged", 0) == 1) {
                bchat.setEnabled(true);
                bchat.setBackgroundResource(R.drawable.boton_azul_rect);
            }
            activa = 0;
            baccion.setVisibility(View.GONE);
            baccionCortar.setVisibility(View.GONE);
            baccionSeguir.setVisibility(View.GONE);
            taccion.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the card to the hand row at 60 percent of the height and unselects it; -1 is
     * ignored.
     */
    public void bajaCarta(int index) {
        if (index > -1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) manos[index].getLayoutParams();
            lp.setMargins(lp.leftMargin, mH * 60 / 100, lp.rightMargin, lp.bottomMargin);
            manos[index].setLayoutParams(lp);
            carts.setCartaSeleccionada(index, false);
        }
    }

    /**
     * Lifts the card 7 percent of the height above the row, 134 px at height 1920, and marks it
     * selected; -1 is ignored.
     */
    public void subeCarta(int index) {
        if (index > -1) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) manos[index].getLayoutParams();
            lp.setMargins(lp.leftMargin, (mH * 60 / 100) - (mH * 7 / 100), lp.rightMargin, lp.bottomMargin);
            manos[index].setLayoutParams(lp);
            carts.setCartaSeleccionada(index, true);
        }
    }

    /**
     * Decodes the named card drawable and puts a rotated copy on iv: -90 degrees for row 0, 180
     * for row 1, 90 for row 2, and -90 for any other pos. The name must resolve to a drawable id.
     */
    public void giraCarta(ImageView iv, int pos, String carta) {
        int angulo = -90; // Grados a girar la carta según la posición en la mesa
        if (pos == 0) {
            angulo = -90;
        } else if (pos == 1) {
            angulo = -180; // -90*2
        } else if (pos == 2) {
            angulo = 90; // -90*3
        }

        Bitmap cartaBitmap = BitmapFactory.decodeResource(this.getResources(), getResources().getIdentifier(carta, "drawable", getPackageName()));
        Bitmap resultBitmap;
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postRotate(angulo, iv.getWidth(), iv.getHeight());
        resultBitmap = Bitmap.createBitmap(cartaBitmap, 0, 0, cartaBitmap.getWidth(), cartaBitmap.getHeight(), matrix, true);
        iv.setImageBitmap(resultBitmap);
    }

    /**
     * Applies one successful reply: scalars are copied into part first, then each JSON section is
     * re-rendered only when its text changed, and the piles are redrawn on every reply while a
     * round is on.
     */
    public void actualizaEstadoMesa(JSONObject object) {
        // The score label is refreshed from preferences on every reply.
        tpunt.setText(String.format("%,d", utilidades.puntuacionActual(pref)));

        JSONArray mensajes = (JSONArray) object.get("mensajes");
        JSONArray mano = (JSONArray) object.get("mano");
        String carta_descarte = object.get("carta_descarte").toString();
        JSONArray manos = (JSONArray) object.get("manos");
        JSONArray jugadores = (JSONArray) object.get("jugadores");
        JSONArray puntos = (JSONArray) object.get("puntos");
        String t2 = object.get("tiempo").toString();
        String t1 = object.get("tserver").toString();

        // Each of these keys must be present as integer text; id_jugador sets the local seat that
        // every seat mapping below depends on.
        part.id_jug = Integer.valueOf(object.get("id_jugador").toString()).intValue();
        part.num_velocidad = Integer.valueOf(object.get("num_velocidad").toString()).intValue();
        part.limite_puntos = Integer.valueOf(object.get("limite_puntos").toString()).intValue();
        part.num_mazo = Integer.valueOf(object.get("num_mazo").toString()).intValue();
        part.num_desc = Integer.valueOf(object.get("num_desc").toString()).intValue();
        part.habla = Integer.valueOf(object.get("habla").toString()).intValue();
        part.corta = Integer.valueOf(object.get("corta").toString()).intValue();
        part.fase = Integer.valueOf(object.get("fase").toString()).intValue();

        // Primero compruebo las cartas de juego y la opcion de elegir
        if (!mano.toString().equals(ultimaMano)) {
            ultimaMano = mano.toString();
            recargaMano(mano);
        }
        // The turn holder is already set in part before recargaAtras runs, so its highlight uses
        // this reply's value.
        if (!manos.toString().equals(ultimaManos)) {
            ultimaManos = manos.toString();
            recargaAtras(manos);
        }
        if (!puntos.toString().equals(ultimoPuntos)) {
            ultimoPuntos = puntos.toString();
            recargaPuntos(puntos);
        }
        // Points are loaded before this point, so recargaJuego reads part.siguen after
        // actualizaSiguen has seen the new totals.
        if (jugando) {
            recargaJuego(carta_descarte);
        }
        if (!mensajes.toString().equals(ultimoChat)) {
            ultimoChat = mensajes.toString();
            recargaChat(mensajes);
        }
        // Players are loaded before the turn check below, which reads the turn holder's name and
        // avatar from part.
        if (!jugadores.toString().equals(ultimoJugs)) {
            ultimoJugs = jugadores.toString();
            recargaJugadores(jugadores);
            if (!jugando) {
                recargaJugadoresTermina();
            }
        }
        // The turn panel and controls change only when the turn holder or phase changes, so
        // polling does not restart the countdown every two seconds.
        if (ultimoHabla != part.habla || ultimaFase != part.fase) {
            ultimoHabla = part.habla;
            ultimaFase = part.fase;
            actualizaHabla(part.habla, part.fase, t2, t1); // Pulsa los botones si es tu turno
        }

        // Comprueba si no habla nadie para ver el final de la partida
        if (jugando && part.habla == -1) {
            // habla -1 while playing marks the end of a round: the cutter is announced, jugando
            // flips so this block runs once, the final hands are drawn and the results follow 5 s
            // later through finRonda.
            compruebaCorta(part.corta);
            jugando = false;
            actualizaHabla(part.habla, part.fase, t2, t1);
            recargaFinales((JSONArray) object.get("finales"), part.corta);
            finRonda.postDelayed(new Runnable() {
                @Override
                public void run() {
                    terminaPartida();
                }
            }, 5000);
        } else {
            // A turn holder while the end screen is up means a new round. This covers replies
            // where habla did not change; when it did, actualizaHabla has already reopened play.
            if (!jugando) {
                if (part.habla != -1) {
                    jugando = true;
                    ocultaTerminaPartida();
                }
            }
        }
    }

    /**
     * Shows the cut label over the cutter's seat for 1.5 s with the same relative mapping; if the
     * local player cut, no branch matches and no label shows. Example: id_jug 0 and corta 2 show
     * tjug2.
     */
    private void compruebaCorta(int id_corto) {
        if (id_corto != -1) {
            tjug1.setText(getString(R.string.l_corto) + "!");
            tjug2.setText(getString(R.string.l_corto) + "!");
            tjug3.setText(getString(R.string.l_corto) + "!");
            tjug1.bringToFront();
            tjug2.bringToFront();
            tjug3.bringToFront();
            if (part.id_jug == 0) {
                if (id_corto == 1) {
                    tjug1.setVisibility(View.VISIBLE);
                } else if (id_corto == 2) {
                    tjug2.setVisibility(View.VISIBLE);
                } else if (id_corto == 3) {
                    tjug3.setVisibility(View.VISIBLE);
                }
            } else if (part.id_jug == 1) {
                if (id_corto == 2) {
                    tjug1.setVisibility(View.VISIBLE);
                } else if (id_corto == 3) {
                    tjug2.setVisibility(View.VISIBLE);
                } else if (id_corto == 0) {
                    tjug3.setVisibility(View.VISIBLE);
                }
            } else if (part.id_jug == 2) {
                if (id_corto == 3) {
                    tjug1.setVisibility(View.VISIBLE);
                } else if (id_corto == 0) {
                    tjug2.setVisibility(View.VISIBLE);
                } else if (id_corto == 1) {
                    tjug3.setVisibility(View.VISIBLE);
                }
            } else if (part.id_jug == 3) {
                if (id_corto == 0) {
                    tjug1.setVisibility(View.VISIBLE);
                } else if (id_corto == 1) {
                    tjug2.setVisibility(View.VISIBLE);
                } else if (id_corto == 2) {
                    tjug3.setVisibility(View.VISIBLE);
                }
            }
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tjug1.setVisibility(View.GONE);
                    tjug2.setVisibility(View.GONE);
                    tjug3.setVisibility(View.GONE);
                }
            }, 1500);
        }
    }

    /**
     * Counts seats still in whose name is not exactly bot.
     */
    public int numeroJugadoresRealesSiguen() {
        int numero = 0;
        for (int i = 0; i < NUM_JUGADORES; i++) {
            if (!part.nombres[i].equals("bot")) {
                if (part.siguen[i]) {
                    numero++;
                }
            }
        }
        return numero;
    }

    /**
     * Counts down maximo - actual seconds with a tick each second and writes mm:ss. Example: 75 s
     * shows 01:15, 9 s shows 00:09. onFinish does nothing, so the last tick's text stays.
     */
    private void iniciaTimer(int actual, int maximo) {
        if (countDown != null) {
            countDown.cancel();
        }
        countDown = new CountDownTimer((maximo - actual) * 1000, 1000) {
            public void onTick(long mls) {
                long segundos = mls / 1000;
                if (segundos >= 0) {
                    long mod = segundos % 60;
                    // Seconds under 10 get a leading zero, and minutes under 10 get one too.
                    if (mod < 10) {
                        long minutos = segundos / 60;
                        if (minutos < 10) {
                            ttiempohabla.setText(("0" + minutos + ":0" + (mod)));
                        } else {
                            ttiempohabla.setText((minutos + ":0" + (mod)));
                        }
                    } else {
                        long minutos = segundos / 60;
                        if (minutos < 10) {
                            ttiempohabla.setText(("0" + minutos + ":" + mod));
                        } else {
                            ttiempohabla.setText((minutos + ":" + mod));
                        }
                    }
                }
            }

            public void onFinish() {
            }
        }.start();
    }

    //-------------------ANDROID--------------------
    private void init() {
        // The toast must exist before any cargaToast call, including the offline path of
        // onCreate's first poll.
        iniciaToast();

        confetti = (LottieAnimationView) findViewById(R.id.confetti);
        confetti_termina = (LottieAnimationView) findViewById(R.id.confetti_termina);

        progreso = (ProgressBar) findViewById(R.id.progreso);

        relhabla = (RelativeLayout) findViewById(R.id.relhabla);
        relhabla1 = (RelativeLayout) findViewById(R.id.relhabla1);
        reltermina = (RelativeLayout) findViewById(R.id.reltermina);
        relexito = (RelativeLayout) findViewById(R.id.relexito);

        listaJugs = (ListView) findViewById(R.id.listaJugs);
        listaChat = (ListView) findViewById(R.id.listaChat);

        tjug = (TextView) findViewById(R.id.tjug);
        tpunt = (TextView) findViewById(R.id.tpunt);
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

        bsi = (Button) findViewById(R.id.bsi);
        // Every button here follows one pattern: DOWN plays the tap sound and shows the pressed
        // drawable, UP restores it and acts, and returning false lets the view's own handling
        // continue.
        bsi.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    bsi.setBackgroundResource(R.drawable.boton_verde_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bsi.setBackgroundResource(R.drawable.boton_verde_rect);
                    // Yes queues the end-of-game answer (code 4); no, below, leaves the table
                    // (code 3).
                    accionTermina(1);
                }
                return false;
            }
        });
        bno = (Button) findViewById(R.id.bno);
        bno.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    bno.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bno.setBackgroundResource(R.drawable.boton_rojo_rect);
                    accionTermina(0);
                }
                return false;
            }
        });

        bchat = (Button) findViewById(R.id.bchat);
        bchat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    bchat.setBackgroundResource(R.drawable.boton_azul_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bchat.setBackgroundResource(R.drawable.boton_azul_rect);
                    cargaVentanaChat();
                }
                return false;
            }
        });

        baccion = (Button) findViewById(R.id.baccion);
        baccion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    // Green while discarding (activa 1), red otherwise.
                    if (activa == 1) { // Tirar carta y seguir
                        baccion.setBackgroundResource(R.drawable.boton_verde_rect_press);
                    } else { // Cortar
                        baccion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (activa == 1) { // Tirar carta y seguir
                        baccion.setBackgroundResource(R.drawable.boton_verde_rect);
                    } else { // Cortar
                        baccion.setBackgroundResource(R.drawable.boton_rojo_rect);
                    }
                    // Sends the selected card as the phase 1 discard; with no selection the
                    // release does nothing.
                    if (carts.hayCartaSeleccionada()) {
                        String carta = carts.mano[carts.dameCartaSeleccionada()].substring(6);
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("decision", carta);
                        editor.putInt("fase", 1);
                        editor.commit();
                        accionDecision();
                    }
                }
                return false;
            }
        });
        baccion.setVisibility(View.GONE);

        baccionSeguir = (Button) findViewById(R.id.baccionSeguir);
        baccionSeguir.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    baccionSeguir.setBackgroundResource(R.drawable.boton_verde_rect);
                    // Continue and cut are both phase 2 decisions and go out on the next tick.
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("decision", "seguir");
                    editor.putInt("fase", 2);
                    editor.commit();
                    accionDecision();
                }
                return false;
            }
        });
        baccionSeguir.setVisibility(View.GONE);

        baccionCortar = (Button) findViewById(R.id.baccionCortar);
        baccionCortar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    baccionCortar.setBackgroundResource(R.drawable.boton_rojo_rect);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("decision", "corta");
                    editor.putInt("fase", 2);
                    editor.commit();
                    accionDecision();
                }
                return false;
            }
        });
        baccionCortar.setVisibility(View.GONE);

        bjug1 = (Button) findViewById(R.id.bjug1);
        bjug1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    // The seat's card shows while the finger is down and is cancelled on release.
                    // This button shows seat id_jug+1 mod 4; local seat 3 opens seat 0.
                    if (part.id_jug == 0) {
                        cargaVentanaAvatar(1);
                    } else if (part.id_jug == 1) {
                        cargaVentanaAvatar(2);
                    } else if (part.id_jug == 2) {
                        cargaVentanaAvatar(3);
                    } else if (part.id_jug == 3) {
                        cargaVentanaAvatar(0);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialogAvatar.cancel();
                }
                return false;
            }
        });
        bjug2 = (Button) findViewById(R.id.bjug2);
        bjug2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    // Seat id_jug+2 mod 4; local seat 2 opens seat 0.
                    if (part.id_jug == 0) {
                        cargaVentanaAvatar(2);
                    } else if (part.id_jug == 1) {
                        cargaVentanaAvatar(3);
                    } else if (part.id_jug == 2) {
                        cargaVentanaAvatar(0);
                    } else if (part.id_jug == 3) {
                        cargaVentanaAvatar(1);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialogAvatar.cancel();
                }
                return false;
            }
        });
        bjug3 = (Button) findViewById(R.id.bjug3);
        bjug3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    // Seat id_jug+3 mod 4; local seat 1 opens seat 0.
                    if (part.id_jug == 0) {
                        cargaVentanaAvatar(3);
                    } else if (part.id_jug == 1) {
                        cargaVentanaAvatar(0);
                    } else if (part.id_jug == 2) {
                        cargaVentanaAvatar(1);
                    } else if (part.id_jug == 3) {
                        cargaVentanaAvatar(2);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dialogAvatar.cancel();
                }
                return false;
            }
        });

        bcerrar = (Button) findViewById(R.id.bcerrar);
        bcerrar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    bcerrar.setBackgroundResource(R.drawable.bred_box_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bcerrar.setBackgroundResource(R.drawable.bred_box);
                    // The close button opens the same menu as Back.
                    cargaVentanaMenu();
                }
                return false;
            }
        });
    }

    /**
     * Sizes the top bar, table, bottom panel, turn panel and buttons from screen pixels; the
     * layout chains views through RIGHT_OF and BELOW rules on their ids, so each referenced view
     * must be in place first.
     */
    private void adjust() {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/Comix.ttf");

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW / 9, mH / 14);
        params.leftMargin = mW / 80;
        avatar.setLayoutParams(params);
        RelativeLayout.LayoutParams paramsTjug = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
        paramsTjug.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        paramsTjug.leftMargin = mW / 50;
        paramsTjug.topMargin = mH / 80;
        tjug.setLayoutParams(paramsTjug);
        tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tjug.setTypeface(custom_font);
        RelativeLayout.LayoutParams paramsTpunt = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
        paramsTpunt.addRule(RelativeLayout.RIGHT_OF, tjug.getId());
        paramsTpunt.leftMargin = mW / 50;
        paramsTpunt.topMargin = mH / 80;
        tpunt.setLayoutParams(paramsTpunt);
        tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tpunt.setTypeface(custom_font);
        RelativeLayout.LayoutParams paramsX = new RelativeLayout.LayoutParams(mW / 12, mH / 18);
        paramsX.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsX.topMargin = mH / 140;
        paramsX.rightMargin = mW / 60;
        bcerrar.setLayoutParams(paramsX);
        bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 7) / 100);
        bcerrar.setTypeface(custom_font);
        bcerrar.setPadding(0, 0, 0, mH / 100);

        // From the top: a bar mH/14 high, the table mH - mH/3 + mH/30 below it, and the wood panel
        // mH/3 below the table; at height 1920 that is 137, 1344 and 640 px.
        RelativeLayout.LayoutParams paramsBarra = new RelativeLayout.LayoutParams(mW, mH / 14);
        barra.setLayoutParams(paramsBarra);
        RelativeLayout.LayoutParams paramsMesa = new RelativeLayout.LayoutParams(mW, mH - mH / 3 + mH / 30);
        paramsMesa.addRule(RelativeLayout.BELOW, barra.getId());
        mesa.setLayoutParams(paramsMesa);
        RelativeLayout.LayoutParams paramsMadero = new RelativeLayout.LayoutParams(mW, mH / 3);
        paramsMadero.addRule(RelativeLayout.BELOW, mesa.getId());
        madero.setLayoutParams(paramsMadero);

        RelativeLayout.LayoutParams paramsTespera = new RelativeLayout.LayoutParams(tespera.getLayoutParams());
        paramsTespera.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTespera.addRule(RelativeLayout.BELOW, listaJugs.getId());
        paramsTespera.topMargin = mH / 40;
        tespera.setLayoutParams(paramsTespera);
        tespera.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tespera.setTypeface(custom_font);

        RelativeLayout.LayoutParams paramsTresultado = new RelativeLayout.LayoutParams(tresultado.getLayoutParams());
        paramsTresultado.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTresultado.addRule(RelativeLayout.BELOW, barra.getId());
        paramsTresultado.topMargin = mH / 30;
        tresultado.setLayoutParams(paramsTresultado);
        tresultado.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tresultado.setTypeface(custom_font);

        // Results list of two thirds of the width and a quarter of the height plus mH/50, starting
        // mH/8 under the bar.
        RelativeLayout.LayoutParams paramsListaJugs = new RelativeLayout.LayoutParams(mW / 3 * 2, (mH / 1 * 1 / 4) + (mH / 50));
        paramsListaJugs.addRule(RelativeLayout.BELOW, barra.getId());
        paramsListaJugs.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsListaJugs.topMargin = mH / 8;
        listaJugs.setLayoutParams(paramsListaJugs);

        RelativeLayout.LayoutParams paramsListaChat = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 1 * 1 / 4);
        paramsListaChat.addRule(RelativeLayout.BELOW, mesa.getId());
        paramsListaChat.topMargin = mH / 250;
        paramsListaChat.rightMargin = mW / 150;
        listaChat.setLayoutParams(paramsListaChat);

        // *** MADERA *****************************************************************************************************************************
        RelativeLayout.LayoutParams paramsRelhabla = new RelativeLayout.LayoutParams(mW / 3, mH / 8);
        // The turn panel sits right of the chat list under the table; bchat and baccion are both
        // given the rectangle just below it.
        paramsRelhabla.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
        paramsRelhabla.addRule(RelativeLayout.BELOW, mesa.getId());
        relhabla.setLayoutParams(paramsRelhabla);

        RelativeLayout.LayoutParams paramsRelhabla1 = new RelativeLayout.LayoutParams(mW / 3, mH / 8);
        relhabla1.setLayoutParams(paramsRelhabla1);

        RelativeLayout.LayoutParams paramsIhabla = new RelativeLayout.LayoutParams(mW / 10, mW / 10);
        paramsIhabla.leftMargin = mW / 60;
        paramsIhabla.topMargin = mH / 80;
        ihabla.setLayoutParams(paramsIhabla);
        ihabla.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams paramsTinfo = new RelativeLayout.LayoutParams(mW / 3, tinfohabla.getLayoutParams().height);
        paramsTinfo.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
        paramsTinfo.leftMargin = mW / 60;
        tinfohabla.setLayoutParams(paramsTinfo);
        tinfohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 4) / 100);
        tinfohabla.setVisibility(View.INVISIBLE);
        tinfohabla.setTypeface(custom_font);

        RelativeLayout.LayoutParams paramsTtiempo = new RelativeLayout.LayoutParams(mW / 3, ttiempohabla.getLayoutParams().height);
        paramsTtiempo.addRule(RelativeLayout.BELOW, tinfohabla.getId());
        paramsTtiempo.addRule(RelativeLayout.RIGHT_OF, ihabla.getId());
        paramsTtiempo.leftMargin = mW / 60;
        paramsTtiempo.topMargin = mH / 80;
        ttiempohabla.setLayoutParams(paramsTtiempo);
        ttiempohabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 4) / 100);
        ttiempohabla.setVisibility(View.INVISIBLE);
        ttiempohabla.setTypeface(custom_font);

        RelativeLayout.LayoutParams paramsTnombre = new RelativeLayout.LayoutParams(mW / 3, tnombrehabla.getLayoutParams().height);
        paramsTnombre.addRule(RelativeLayout.BELOW, ihabla.getId());
        paramsTnombre.leftMargin = mW / 60;
        tnombrehabla.setLayoutParams(paramsTnombre);
        tnombrehabla.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 4) / 100);
        tnombrehabla.setVisibility(View.INVISIBLE);
        tnombrehabla.setTypeface(custom_font);

        RelativeLayout.LayoutParams paramsBoton = new RelativeLayout.LayoutParams(mW / 3, mH / 10);
        paramsBoton.addRule(RelativeLayout.BELOW, relhabla.getId());
        paramsBoton.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
        paramsBoton.topMargin = mH / 250;
        bchat.setLayoutParams(paramsBoton);
        bchat.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        bchat.setTypeface(custom_font);
        bchat.setPadding(0, 0, 0, mH / 60);

        RelativeLayout.LayoutParams paramsBaccion = new RelativeLayout.LayoutParams(mW / 3, mH / 10);
        paramsBaccion.addRule(RelativeLayout.BELOW, relhabla.getId());
        paramsBaccion.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
        paramsBaccion.topMargin = mH / 250;
        baccion.setLayoutParams(paramsBaccion);
        baccion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        baccion.setTypeface(custom_font);
        baccion.setPadding(0, 0, 0, mH / 60);

        // Cut and continue split two thirds of the width under the table, (mW/3*2)/2 each, 360 px
        // at width 1080.
        RelativeLayout.LayoutParams paramsBoton1_1 = new RelativeLayout.LayoutParams((mW / 3 * 2) / 2, mH / 10);
        paramsBoton1_1.addRule(RelativeLayout.BELOW, mesa.getId());
        baccionCortar.setLayoutParams(paramsBoton1_1);
        baccionCortar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        baccionCortar.setTypeface(custom_font);
        baccionCortar.setPadding(0, 0, 0, mH / 60);

        RelativeLayout.LayoutParams paramsBoton1_2 = new RelativeLayout.LayoutParams((mW / 3 * 2) / 2, mH / 10);
        paramsBoton1_2.addRule(RelativeLayout.BELOW, mesa.getId());
        paramsBoton1_2.addRule(RelativeLayout.RIGHT_OF, baccionCortar.getId());
        baccionSeguir.setLayoutParams(paramsBoton1_2);
        baccionSeguir.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        baccionSeguir.setTypeface(custom_font);
        baccionSeguir.setPadding(0, 0, 0, mH / 60);
        // ****************************************************************************************************************************************

        RelativeLayout.LayoutParams params9 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        // Each opponent's button and avatar share an mW/8 square: seat +1 at the right edge under
        // the bar, seat +2 near the top left, seat +3 lower on the left at mH/3 + mW/40; each
        // tjugN label sits beside its square.
        params9.addRule(RelativeLayout.BELOW, barra.getId());
        params9.topMargin = mH / 12;
        params9.leftMargin = mW - mW / 8;
        bjug1.setLayoutParams(params9);
        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params10.addRule(RelativeLayout.BELOW, barra.getId());
        params10.topMargin = mH / 12;
        params10.leftMargin = mW - mW / 8;
        ijug1.setLayoutParams(params10);
        RelativeLayout.LayoutParams params11 = new RelativeLayout.LayoutParams(mW / 4, mW / 8);
        params11.addRule(RelativeLayout.BELOW, barra.getId());
        params11.leftMargin = mW - (mW / 4 + mW / 8);
        params11.topMargin = mH / 12;
        tjug1.setLayoutParams(params11);
        tjug1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tjug1.setGravity(Gravity.CENTER);
        tjug1.setTypeface(custom_font);

        RelativeLayout.LayoutParams params12 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params12.addRule(RelativeLayout.BELOW, barra.getId());
        params12.leftMargin = mW / 8;
        bjug2.setLayoutParams(params12);
        RelativeLayout.LayoutParams params13 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params13.addRule(RelativeLayout.BELOW, barra.getId());
        params13.leftMargin = mW / 8;
        ijug2.setLayoutParams(params13);
        RelativeLayout.LayoutParams params14 = new RelativeLayout.LayoutParams(mW / 4, mW / 8);
        params14.addRule(RelativeLayout.BELOW, barra.getId());
        params14.addRule(RelativeLayout.RIGHT_OF, bjug2.getId());
        tjug2.setLayoutParams(params14);
        tjug2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tjug2.setGravity(Gravity.CENTER);
        tjug2.setTypeface(custom_font);

        RelativeLayout.LayoutParams params15 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params15.addRule(RelativeLayout.BELOW, barra.getId());
        params15.topMargin = (mH / 3) + (mW / 40);
        bjug3.setLayoutParams(params15);
        RelativeLayout.LayoutParams params16 = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        params16.addRule(RelativeLayout.BELOW, barra.getId());
        params16.topMargin = (mH / 3) + (mW / 40);
        ijug3.setLayoutParams(params16);
        RelativeLayout.LayoutParams params17 = new RelativeLayout.LayoutParams(mW / 4, mW / 8);
        params17.addRule(RelativeLayout.BELOW, barra.getId());
        params17.addRule(RelativeLayout.RIGHT_OF, bjug3.getId());
        params17.topMargin = (mH / 3) + (mW / 40);
        tjug3.setLayoutParams(params17);
        tjug3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tjug3.setGravity(Gravity.CENTER);
        tjug3.setTypeface(custom_font);

        // The spinner shown while a request is pending, hidden at start.
        RelativeLayout.LayoutParams paramsProgreso = new RelativeLayout.LayoutParams(mW / 14, mW / 14);
        paramsProgreso.addRule(RelativeLayout.BELOW, barra.getId());
        paramsProgreso.leftMargin = mW / 40;
        paramsProgreso.topMargin = mW / 40;
        progreso.setLayoutParams(paramsProgreso);
        progreso.setVisibility(View.GONE);

        // The yes and no row sits under the waiting text and starts hidden.
        RelativeLayout.LayoutParams paramsTermina = new RelativeLayout.LayoutParams((mW / 3) * 2, mH / 4);
        paramsTermina.addRule(RelativeLayout.BELOW, tespera.getId());
        paramsTermina.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTermina.topMargin = mW / 40;
        reltermina.setLayoutParams(paramsTermina);
        reltermina.setVisibility(View.GONE);

        RelativeLayout.LayoutParams paramsBsi = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 10);
        bsi.setLayoutParams(paramsBsi);
        bsi.setPadding(0, 0, 0, mH / 60);
        bsi.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        bsi.setTypeface(custom_font);
        RelativeLayout.LayoutParams paramsBno = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 10);
        paramsBno.addRule(RelativeLayout.RIGHT_OF, bsi.getId());
        paramsBno.leftMargin = mW / 25;
        bno.setLayoutParams(paramsBno);
        bno.setPadding(0, 0, 0, mH / 60);
        bno.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        bno.setTypeface(custom_font);

        RelativeLayout.LayoutParams paramsTinfo1 = new RelativeLayout.LayoutParams(tinfo1.getLayoutParams());
        paramsTinfo1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTinfo1.topMargin = mH / 4;
        tinfo1.setLayoutParams(paramsTinfo1);
        tinfo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 8) / 100);
        tinfo1.setTypeface(custom_font1);
        tinfo1.setGravity(Gravity.CENTER);
        tinfo1.setVisibility(View.GONE);
        // A two-color vertical gradient from y 0 to 250 px, clamped past both ends, paints
        // tinfo1's text.
        Shader textShader = new LinearGradient(0, 0, 0, 250, new int[]{Color.parseColor("#AE8913"), Color.parseColor("#FFEEB5")}, new float[]{0, 1}, android.graphics.Shader.TileMode.CLAMP);
        tinfo1.getPaint().setShader(textShader);

        RelativeLayout.LayoutParams paramsTinfo2 = new RelativeLayout.LayoutParams(tinfo2.getLayoutParams());
        paramsTinfo2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsTinfo2.topMargin = mH / 4;
        tinfo2.setLayoutParams(paramsTinfo2);
        tinfo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 8) / 100);
        tinfo2.setTypeface(custom_font1);
        tinfo2.setGravity(Gravity.CENTER);
        tinfo2.setVisibility(View.GONE);

        RelativeLayout.LayoutParams paramsRelExito = new RelativeLayout.LayoutParams(mW / 2, mW / 8);
        paramsRelExito.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsRelExito.addRule(RelativeLayout.BELOW, tinfo2.getId());
        relexito.setLayoutParams(paramsRelExito);
        relexito.setGravity(Gravity.CENTER);
        relexito.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsIexito = new RelativeLayout.LayoutParams(mW / 8, mW / 8);
        iexito.setLayoutParams(paramsIexito);
        RelativeLayout.LayoutParams paramsTexito = new RelativeLayout.LayoutParams(texito.getLayoutParams());
        paramsTexito.addRule(RelativeLayout.RIGHT_OF, iexito.getId());
        paramsTexito.topMargin = mH / 75;
        texito.setLayoutParams(paramsTexito);
        texito.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 8) / 100);
        texito.setTypeface(custom_font);

        // Bar elements are raised last so the table views laid out before them cannot cover them.
        barra.bringToFront();
        avatar.bringToFront();
        tjug.bringToFront();
        tpunt.bringToFront();
        avatar.bringToFront();
        bcerrar.bringToFront();
    }

    /**
     * Builds a new dialog for seat jug with its avatar, name and points on every call and keeps it
     * in dialogAvatar, so the seat button's release can cancel it.
     */
    private void cargaVentanaAvatar(int jug) {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        dialogAvatar = new Dialog(V_Mesa.this, R.style.cust_dialog);
        dialogAvatar.setContentView(R.layout.dialog_avatar_partida);
        ImageView fondo = (ImageView) dialogAvatar.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams paramsFondo = new RelativeLayout.LayoutParams((mW / 4) * 3, mH / 7);
        fondo.setLayoutParams(paramsFondo);

        ImageView imagenavatar = (ImageView) dialogAvatar.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams paramsImagen = new RelativeLayout.LayoutParams(mH / 9, mH / 9);
        paramsImagen.topMargin = mH / 80;
        paramsImagen.leftMargin = mW / 60;
        imagenavatar.setLayoutParams(paramsImagen);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[jug]));

        TextView tnombreavatar = (TextView) dialogAvatar.findViewById(R.id.tnombreavatar);
        RelativeLayout.LayoutParams paramsNombre = new RelativeLayout.LayoutParams(tnombreavatar.getLayoutParams());
        paramsNombre.topMargin = mH / 75;
        paramsNombre.leftMargin = mW / 50;
        paramsNombre.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
        tnombreavatar.setLayoutParams(paramsNombre);
        tnombreavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 7) / 100);
        tnombreavatar.setText(part.nombres[jug]);
        tnombreavatar.setTypeface(custom_font);

        TextView tpuntosavatar = (TextView) dialogAvatar.findViewById(R.id.tpuntosavatar);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(tpuntosavatar.getLayoutParams());
        params1.addRule(RelativeLayout.BELOW, tnombreavatar.getId());
        params1.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
        params1.leftMargin = mW / 50;
        params1.topMargin = mH / 100;
        tpuntosavatar.setLayoutParams(params1);
        tpuntosavatar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        tpuntosavatar.setText(String.format("%,d", part.puntos[jug]) + " ");
        tpuntosavatar.setTypeface(custom_font);
        ImageView amarraco = (ImageView) dialogAvatar.findViewById(R.id.amarraco);
        RelativeLayout.LayoutParams paramsAmarraco = new RelativeLayout.LayoutParams(mH / 32, mH / 32);
        paramsAmarraco.addRule(RelativeLayout.BELOW, tnombreavatar.getId());
        paramsAmarraco.addRule(RelativeLayout.RIGHT_OF, tpuntosavatar.getId());
        paramsAmarraco.topMargin = mH / 60;
        amarraco.setLayoutParams(paramsAmarraco);

        dialogAvatar.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialogAvatar.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialogAvatar.show();
    }

    /**
     * Menu listing players by ascending points with a leave button; leaving cancels the dialog and
     * queues code 3.
     */
    private void cargaVentanaMenu() {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        // dialog is shared with the chat, eliminated and winner windows; each handler cancels
        // whichever dialog the field holds when it runs.
        dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_menu_mesa);
        ImageView caja = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 2 + mH / 75);
        caja.setLayoutParams(params1);

        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams paramsTit = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        paramsTit.topMargin = mH / 50;
        paramsTit.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(paramsTit);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        ttitulo.setTypeface(custom_font);
        ttitulo.setText(getString(R.string.m_resumen_partida));

        ListView listaMenu = (ListView) dialog.findViewById(R.id.listaMenu);
        RelativeLayout.LayoutParams paramsListaMenu = new RelativeLayout.LayoutParams(mW / 2, mH / 4 + mH / 30);
        paramsListaMenu.topMargin = mH / 12;
        paramsListaMenu.leftMargin = mW / 11;
        listaMenu.setLayoutParams(paramsListaMenu);

        Button bsesion = (Button) dialog.findViewById(R.id.bsalir);
        RelativeLayout.LayoutParams paramsBoton = new RelativeLayout.LayoutParams(mW / 2, mH / 10);
        paramsBoton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsBoton.addRule(RelativeLayout.BELOW, listaMenu.getId());
        paramsBoton.topMargin = mH / 60;
        bsesion.setLayoutParams(paramsBoton);
        bsesion.setPadding(0, 0, 0, mH / 60);
        bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        bsesion.setTypeface(custom_font);

        bsesion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
                    dialog.cancel();
                    accionSalirMesa();
                }
                return false;
            }
        });


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // Same sorted list as recargaJugadoresTermina, built fresh from part each time the menu
        // opens.
        ArrayList<DTOjug> jugadores = new ArrayList();
        for (int i = 0; i < NUM_JUGADORES; i++) {
            jugadores.add(new DTOjug(part.nombres[i], part.imagenes[i], "", part.listos[i], part.puntos[i]));
        }
        Collections.sort(jugadores, new Comparator<DTOjug>() {
            public int compare(DTOjug o1, DTOjug o2) {
                return o1.puntos - o2.puntos; // Orden de menor a mayor
            }
        });
        MenuItemAdapter adapter_jugadores = new MenuItemAdapter(this, R.layout.lista_menu, jugadores, part.limite_puntos, mH, mW);
        listaMenu.setAdapter(adapter_jugadores);
        dialog.show();
    }

    /**
     * Message input capped at 100 characters; Enter only hides the keyboard, and sending needs the
     * accept button, which hands the text to accionEnviar.
     */
    private void cargaVentanaChat() {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
        dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_chat_partida);
        ImageView caja = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((mW / 4) * 3, (mH / 3 - mH / 9));
        caja.setLayoutParams(params);

        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams paramsTit = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        paramsTit.topMargin = mH / 50;
        paramsTit.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(paramsTit);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 5) / 100);
        ttitulo.setTypeface(custom_font);
        ttitulo.setText(getString(R.string.m_enviar_mensaje));

        EditText mensaje = (EditText) dialog.findViewById(R.id.mensaje);
        RelativeLayout.LayoutParams paramsMensaje = new RelativeLayout.LayoutParams(mW / 3 * 2, mH / 15);
        paramsMensaje.topMargin = mH / 12;
        paramsMensaje.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mensaje.setLayoutParams(paramsMensaje);
        mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 5) / 100);
        mensaje.setTypeface(custom_font1);
        RelativeLayout rel0 = (RelativeLayout) dialog.findViewById(R.id.rel0);
        RelativeLayout.LayoutParams paramsBotones = new RelativeLayout.LayoutParams(mW / 2, mH / 10);
        paramsBotones.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsBotones.addRule(RelativeLayout.BELOW, mensaje.getId());
        paramsBotones.topMargin = mH / 50;
        rel0.setLayoutParams(paramsBotones);

        final Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams paramsBaceptar = new RelativeLayout.LayoutParams((mW / 4) - (mW / 100), mH / 13);
        baceptar.setLayoutParams(paramsBaceptar);
        baceptar.setPadding(0, 0, 0, mH / 60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 4) / 100);
        baceptar.setTypeface(custom_font);
        final Button bcancelar = (Button) dialog.findViewById(R.id.bcancelar);
        RelativeLayout.LayoutParams paramsBcancelar = new RelativeLayout.LayoutParams((mW / 4) - (mW / 100), mH / 13);
        paramsBcancelar.addRule(RelativeLayout.RIGHT_OF, baceptar.getId());
        paramsBcancelar.leftMargin = mW / 50;
        bcancelar.setLayoutParams(paramsBcancelar);
        bcancelar.setPadding(0, 0, 0, mH / 60);
        bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 4) / 100);
        bcancelar.setTypeface(custom_font);

        baceptar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                    dialog.cancel();
                    accionEnviar(mensaje.getText().toString());
                }
                return false;
            }
        });
        bcancelar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect);
                    dialog.cancel();
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Long press is disabled on the input.
        mensaje.setLongClickable(false);
        mensaje.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) V_Mesa.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        mensaje.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        dialog.show();

    }

    /**
     * Not cancelable, so Back does not close it; only its accept button does. Shows the seat's
     * avatar and name.
     */
    private void cargaVentanaEliminado(int jug) {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
        dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_eliminado);
        dialog.setCancelable(false);

        ImageView caja = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((mW / 4) * 3, (mH / 7) * 2);
        caja.setLayoutParams(params);

        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams paramsTit = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        paramsTit.topMargin = mH / 50;
        paramsTit.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(paramsTit);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 8) / 100);
        ttitulo.setTypeface(custom_font);
        ttitulo.setText(getString(R.string.l_eliminado) + "!");

        ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams paramsImagen = new RelativeLayout.LayoutParams(mH / 12, mH / 12);
        paramsImagen.addRule(RelativeLayout.BELOW, ttitulo.getId());
        paramsImagen.topMargin = mH / 80;
        paramsImagen.leftMargin = mW / 60;
        imagenavatar.setLayoutParams(paramsImagen);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[jug]));

        TextView tinfo = (TextView) dialog.findViewById(R.id.tinfo);
        RelativeLayout.LayoutParams paramsInfo = new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
        paramsInfo.addRule(RelativeLayout.BELOW, ttitulo.getId());
        paramsInfo.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
        paramsInfo.topMargin = mH / 40;
        paramsInfo.leftMargin = mW / 20;
        tinfo.setLayoutParams(paramsInfo);
        tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 4) / 100);
        tinfo.setText(part.nombres[jug] + ", " + getString(R.string.m_estas_eliminado));
        tinfo.setTypeface(custom_font1);

        Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams paramsBotton = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 11);
        paramsBotton.addRule(RelativeLayout.BELOW, imagenavatar.getId());
        paramsBotton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsBotton.topMargin = mH / 120;
        baceptar.setLayoutParams(paramsBotton);
        baceptar.setPadding(0, 0, 0, mH / 60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        baceptar.setTypeface(custom_font);
        baceptar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                    dialog.cancel();
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Same layout as the eliminated dialog with the winner texts; again only its accept button
     * closes it.
     */
    private void cargaVentanaGanador(int jug) {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        Typeface custom_font1 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf");
        dialog = new Dialog(V_Mesa.this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_ganador);
        dialog.setCancelable(false);
        ImageView caja = (ImageView) dialog.findViewById(R.id.fondo);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((mW / 4) * 3, (mH / 7) * 2);
        caja.setLayoutParams(params);

        TextView ttitulo = (TextView) dialog.findViewById(R.id.ttitulo);
        RelativeLayout.LayoutParams paramsTit = new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
        paramsTit.topMargin = mH / 50;
        paramsTit.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ttitulo.setLayoutParams(paramsTit);
        ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 8) / 100);
        ttitulo.setTypeface(custom_font);
        ttitulo.setText(getString(R.string.l_enhorabuena) + "!");

        ImageView imagenavatar = (ImageView) dialog.findViewById(R.id.imagenavatar);
        RelativeLayout.LayoutParams paramsImagen = new RelativeLayout.LayoutParams(mH / 12, mH / 12);
        paramsImagen.addRule(RelativeLayout.BELOW, ttitulo.getId());
        paramsImagen.topMargin = mH / 80;
        paramsImagen.leftMargin = mW / 60;
        imagenavatar.setLayoutParams(paramsImagen);
        imagenavatar.setImageResource(Avatares.getAvatar(part.imagenes[jug]));

        TextView tinfo = (TextView) dialog.findViewById(R.id.tinfo);
        RelativeLayout.LayoutParams paramsInfo = new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
        paramsInfo.addRule(RelativeLayout.BELOW, ttitulo.getId());
        paramsInfo.addRule(RelativeLayout.RIGHT_OF, imagenavatar.getId());
        paramsInfo.topMargin = mH / 40;
        paramsInfo.leftMargin = mW / 20;
        tinfo.setLayoutParams(paramsInfo);
        tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 4) / 100);
        tinfo.setText(part.nombres[jug] + ", " + getString(R.string.m_ganas_partida));
        tinfo.setTypeface(custom_font1);

        Button baceptar = (Button) dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams paramsBotton = new RelativeLayout.LayoutParams((mW / 3) - (mW / 50), mH / 11);
        paramsBotton.addRule(RelativeLayout.BELOW, imagenavatar.getId());
        paramsBotton.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsBotton.topMargin = mH / 120;
        baceptar.setLayoutParams(paramsBotton);
        baceptar.setPadding(0, 0, 0, mH / 60);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 6) / 100);
        baceptar.setTypeface(custom_font);
        baceptar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Musica.getInstance(V_Mesa.this).soundTap();
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
                    dialog.cancel();
                }
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Inflates a fresh custom view on each call and puts it on the single Toast from iniciaToast,
     * full width and mH/12 high.
     */
    private void cargaToast(String cadena) {
        Typeface custom_font = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        View toastView = getLayoutInflater().inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast));
        TextView view_toast = (TextView) toastView.findViewById(R.id.text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW, mH / 12);
        view_toast.setLayoutParams(params);
        view_toast.setGravity(Gravity.CENTER);
        view_toast.setText(cadena);
        view_toast.setTypeface(custom_font);
        view_toast.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW * 5) / 100);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Short toast pinned to the top center of the screen.
     */
    private void iniciaToast() {
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
    }
}
