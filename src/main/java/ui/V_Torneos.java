/*
 * Shows the list of tournaments and lets the player start a new one or resume one in progress,
 * scaling every view to the real screen size in pixels. onCreate measures the screen, wires and
 * sizes the views, fills the list from the Torneos singleton, shows the saved name, avatar and
 * gold, then starts the banner and rewarded ads. A row tap goes to tocaAccion, which either stores
 * "sel_torneo" and opens V_Torneo, or opens an entry dialog whose accept button leads to
 * comprarEntrada. Gold lives in Storage and is read back into tcoins after every change, and the
 * coins button shows a rewarded ad that adds 200 gold.
 */
package ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import dto.ListTorneoDto;

import java.util.ArrayList;

import lista.TorneosItemAdapter;

import log.Musica;
import log.Storage;
import log.Torneos;

import txl.Chinchon.R;

import util.Avatares;
import util.Util;

public class V_Torneos extends Activity {

    public RelativeLayout rel_main;
    public ImageView icoin,avatar,barra;
    private TextView tjug,tcoins, bmonedas;

    public SharedPreferences pref;
    /**
     * Full physical screen size in pixels, including system bars since it comes from
     * getRealMetrics; every size and text size below is a fraction of these two values.
     */
    private int mW, mH;
    /**
     * Holds the latest entry dialog so its button listeners can dismiss it.
     */
    private Dialog dialog;
    private View vcaja0;
    private ListView lista;
    private TorneosItemAdapter adpt;
    /**
     * List taken from the Torneos singleton; adapter rows and the ix passed to tocaAccion index
     * into it, and it is replaced on every onResume.
     */
    ArrayList<ListTorneoDto> torneos;
    /**
     * Single toast created in init and reused by cargaToast with a newly inflated view each time.
     */
    private Toast toast;


    /**
     * Set only by a successful load; null while loading, after a failed load and right after the
     * ad is taken to be shown.
     */
    private RewardedAd mRewardedAd;
    boolean readyToGo = false;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.v_torneos);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displaymetrics);
        mH = displaymetrics.heightPixels;
        mW = displaymetrics.widthPixels;

        pref = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);

        // init must run before adjust, because adjust sets layout params on the views that init
        // looks up.
        init();
        adjust();

        // onResume runs right after onCreate, so on first start this list and adapter are built
        // twice.
        torneos = Torneos.getInstance(this).getListaTorneos();
        adpt = new TorneosItemAdapter(this, R.layout.lista_torneos, torneos,  mW,mH, V_Torneos.this);
        lista.setAdapter(adpt);

        avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
        tjug.setText(pref.getString("nombre", "jug"));
        tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));

        initAdmob();

        AdView mAdView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The load callback overrides only onAdLoaded, so a failed load leaves mRewardedAd null and
     * the coins button does nothing until another load succeeds.
     */
    private void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(this, getString(R.string.id_reward_admob),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                    }
                });
    }

    private void initAdmob() {
        MobileAds.initialize(this, initializationStatus -> {
        });
        loadRewardedAd();
    }


    @Override
    public void onResume() {
        super.onResume();
        Musica.getInstance(this).playMenu();
        // Rebuilding the adapter here refreshes the rows after returning from V_Torneo, where a
        // tournament may have started or ended, and the gold label is reread for the same reason.
        torneos = Torneos.getInstance(this).getListaTorneos();
        adpt = new TorneosItemAdapter(this, R.layout.lista_torneos, torneos,  mW,mH, V_Torneos.this);
        lista.setAdapter(adpt);
        tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));
    }

    @Override
    public void onPause() {
        super.onPause();
        Musica.getInstance(this).pauseMenu();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning false leaves the menu key to default handling; every other key-up, including
        // back, is consumed by returning true.
        if(keyCode ==  KeyEvent.KEYCODE_MENU) return false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
        }
        return true;
    }

    private void init(){
        // The toast is created first so cargaToast, reached from the coins button, always has one
        // to reuse.
        iniciaToast();

        rel_main = (RelativeLayout)findViewById(R.id.rel_main);
        barra = (ImageView)findViewById(R.id.barra);
        tjug = (TextView)findViewById(R.id.tjug);
        avatar = (ImageView)findViewById(R.id.avatar);
        lista = (ListView)findViewById(R.id.lista);
        icoin = (ImageView)findViewById(R.id.icoin);
        tcoins = (TextView)findViewById(R.id.tcoins);
        vcaja0 = (View)findViewById(R.id.vcaja0);

        bmonedas = (TextView)findViewById(R.id.bmonedas);
        bmonedas.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this
                // listener, so ACTION_UP arrives; the up branch has no bounds check and acts
                // wherever the finger is lifted.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Musica.getInstance(V_Torneos.this).soundTap();
                    bmonedas.setBackgroundResource(R.drawable.byellow_press);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    bmonedas.setBackgroundResource(R.drawable.byellow);
                    //ver anuncio
                    if (mRewardedAd != null) {
                        // The reward callback adds 200 gold and refreshes the counter. An ad shows
                        // once, so a fresh one is loaded whether or not the reward was earned.
                        // With no loaded ad the tap does nothing beyond resetting the button image.
                        RewardedAd anuncio = mRewardedAd;
                        // Clearing the field before showing means a second tap while the new ad
                        // loads finds null and shows nothing.
                        mRewardedAd = null;
                        anuncio.show(V_Torneos.this, rewardItem -> {
                            readyToGo = true;
                            Storage.getInstance(V_Torneos.this).setOro(Storage.getInstance(V_Torneos.this).getOro() + 200);
                            tcoins.setText(Util.bigNumberFormat(Storage.getInstance(V_Torneos.this).getOro()));
                            cargaToast("+ 200 "+getString(R.string.l_monedas)+"!");

                        });
                        loadRewardedAd();
                    }
                }
                return false;
            }
        });

    }

    /**
     * All sizes are integer fractions of mW and mH in pixels, with text sized in raw pixels so it
     * scales with screen width; for example, on a 1080x1920 screen the name text is 1080*6/100 =
     * 64 px and the bar is 1920/14 = 137 px tall.
     */
    private void adjust(){

        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF");
        Typeface fquotes = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        Typeface ftant = Typeface.createFromAsset(getAssets(), "fonts/rifnum.ttf");

        RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(mW,mH);
        rlparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rel_main.setLayoutParams(rlparams);

        RelativeLayout.LayoutParams bparams = new RelativeLayout.LayoutParams(mW, mH/14);
        barra.setLayoutParams(bparams);

        RelativeLayout.LayoutParams aparams = new RelativeLayout.LayoutParams(mW/9, mH/14);
        aparams.leftMargin = mW/80;
        avatar.setLayoutParams(aparams);

        RelativeLayout.LayoutParams tjparams = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
        tjparams.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
        tjparams.leftMargin = mW/50;
        tjparams.topMargin = mH/80;
        tjug.setLayoutParams(tjparams);
        tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*6/100);
        tjug.setTypeface(fquotes);

        // Coin box width is mW/3+mW/9-mW/12-mW/25; with mW = 1080 that is 360+120-90-43 = 347 px,
        // and its left margin is 27+(540+120) = 687 px.
        RelativeLayout.LayoutParams caparams = new RelativeLayout.LayoutParams(mW/3+mW/9-mW/12-mW/25, mH/20);
        caparams.topMargin = mH/75;
        caparams.leftMargin = mW/40+(mW/2+mW/9);
        vcaja0.setLayoutParams(caparams);

        // The coin icon is placed by absolute margins a little inside the box: at 1080x1920 it
        // sits at left 27+7+660 = 694 and top 25+9 = 34, against the box's 687 and 25.
        RelativeLayout.LayoutParams icparams = new RelativeLayout.LayoutParams(mH/25, mH/25);
        icparams.topMargin = mH/75+mH/200;
        icparams.leftMargin = mW/40+mW/150+(mW/2+mW/9);
        icoin.setLayoutParams(icparams);

        RelativeLayout.LayoutParams ctparams = new RelativeLayout.LayoutParams(mW/3-mW/13-mW/25, mH/18);
        ctparams.addRule(RelativeLayout.RIGHT_OF, icoin.getId());
        ctparams.topMargin = mH/40;
        tcoins.setLayoutParams(ctparams);
        tcoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
        tcoins.setTypeface(ftant);
        tcoins.setGravity(Gravity.CENTER_VERTICAL);
        tcoins.setText("1.000.000");
        tcoins.setGravity(Gravity.RIGHT);

        RelativeLayout.LayoutParams moparams = new RelativeLayout.LayoutParams(mW/2, mH / 12);
        moparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        moparams.addRule(RelativeLayout.BELOW, barra.getId());
        moparams.topMargin = mH/70;
        bmonedas.setLayoutParams(moparams);
        bmonedas.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
        bmonedas.setTypeface(fquotes);
        bmonedas.setPadding(0,0,0,mH/60);
        bmonedas.setText(getString(R.string.l_mas_monedas));
        bmonedas.setGravity(Gravity.CENTER);

        // The list takes the height left under the bar, the coins button and its two mH/70 gaps;
        // for mH = 1920 that is 1920-137-160-54 = 1569 px.
        RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(mW, mH-mH/14-mH/12-(mH/70)*2);
        tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tparams.addRule(RelativeLayout.BELOW, bmonedas.getId());
        tparams.topMargin = mH/70;
        lista.setLayoutParams(tparams);

    }


    /**
     * Called with the index of a tapped row in torneos; blocked entries only play the tap sound.
     */
    public void tocaAccion(int ix){
        Musica.getInstance(this).soundTap();
        Log.d("XXX","tocaAccion "+ix);
        ListTorneoDto tdto = torneos.get(ix);
        if(tdto.blocked) return;
        if(!tdto.en_curso){     //MOSTRAR VENTANA COMPRAR ENTRADA --> NUEVO TORNEO
            cargaVentanaEntrada(tdto.id_torneo, tdto.pentrada);
        }else{                  //REANUDAR TORNEO EN CURSO
            // commit writes synchronously, so "sel_torneo" is on disk before V_Torneo starts and
            // reads it.
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("sel_torneo", tdto.id_torneo);
            edit.commit();
            Intent i = new Intent(getApplicationContext(), V_Torneo.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
        }
    }

    /**
     * Builds and shows the entry dialog for one tournament; accepting passes idTneo to
     * comprarEntrada, and cancelling only dismisses.
     */
    private void cargaVentanaEntrada(int idTneo, long precio){
        Typeface fquotes = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        Typeface ftant = Typeface.createFromAsset(getAssets(), "fonts/rifnum.ttf");

        dialog = new Dialog(this, R.style.cust_dialog);
        dialog.setContentView(R.layout.dialog_entrada);

        // Dialog background is three quarters of the screen wide and a third plus an eleventh
        // high, for example 810 x (640+174) = 814 px at 1080x1920.
        dialog.findViewById(R.id.fondo).setLayoutParams(new RelativeLayout.LayoutParams(mW/4*3, mH/3+mH/11));

        TextView titulo = (TextView)dialog.findViewById(R.id.titulo);
        RelativeLayout.LayoutParams tparams = new RelativeLayout.LayoutParams(mW/4*3, mH/25);
        tparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tparams.topMargin = mH/150;
        titulo.setLayoutParams(tparams);
        titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
        titulo.setTypeface(fquotes);
        titulo.setGravity(Gravity.CENTER);
        titulo.setText(getString(R.string.m_nuevo_torneo));

        ImageView tor = (ImageView)dialog.findViewById(R.id.itorneo);
        RelativeLayout.LayoutParams tparam = new RelativeLayout.LayoutParams(mW/3, mH/6);
        tparam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tparam.addRule(RelativeLayout.BELOW, titulo.getId());
        tor.setLayoutParams(tparam);
        // The tournament image is looked up by the name "torneo_" plus the id, so a drawable with
        // that name has to exist for each id shown.
        int idRes = getResources().getIdentifier("torneo_" + idTneo, "drawable",getPackageName());
        tor.setImageDrawable(getResources().getDrawable(idRes));

        RelativeLayout entrada = (RelativeLayout)dialog.findViewById(R.id.rel_entrada);
        RelativeLayout.LayoutParams epar = new RelativeLayout.LayoutParams(entrada.getLayoutParams());
        epar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        epar.addRule(RelativeLayout.BELOW, tor.getId());
        entrada.setLayoutParams(epar);

        ImageView ticket = (ImageView)dialog.findViewById(R.id.iticket);
        ticket.setLayoutParams(new RelativeLayout.LayoutParams(mW/10, mW/10));

        TextView pent = (TextView)dialog.findViewById(R.id.tticket);
        RelativeLayout.LayoutParams pentpar = new RelativeLayout.LayoutParams(pent.getLayoutParams().width, mH/30);
        pentpar.addRule(RelativeLayout.RIGHT_OF, ticket.getId());
        pentpar.leftMargin = mW/80;
        pentpar.topMargin = mH/150;
        pent.setLayoutParams(pentpar);
        pent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
        pent.setTypeface(fquotes);
        // A zero entry price shows the free label instead of the number 0.
        if (precio == 0){
            pent.setText(" "+ getString(R.string.l_gratis) +" ");
        } else {
            pent.setText(" "+ Util.bigNumberFormat(precio) +" ");
        }
        pent.setGravity(Gravity.CENTER_VERTICAL);

        ImageView oro = (ImageView)dialog.findViewById(R.id.ioro);
        RelativeLayout.LayoutParams opar = new RelativeLayout.LayoutParams(mW/22, mW/22);
        opar.addRule(RelativeLayout.RIGHT_OF, pent.getId());
        opar.topMargin = mH/80;
        opar.leftMargin = mW/80;
        opar.rightMargin = mW/80;
        oro.setLayoutParams(opar);

        TextView info = (TextView)dialog.findViewById(R.id.info);
        RelativeLayout.LayoutParams inpar = new RelativeLayout.LayoutParams(mW/4*3, mH/25);
        inpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        inpar.addRule(RelativeLayout.BELOW, entrada.getId());
        inpar.topMargin = mH/80;
        info.setLayoutParams(inpar);
        info.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
        info.setTypeface(fquotes);
        info.setGravity(Gravity.CENTER);
        info.setText(getString(R.string.m_pagar_entrada));

        final RelativeLayout botones = (RelativeLayout)dialog.findViewById(R.id.rel_botones);
        // The button row copies the layout params of the entry row before getting its own rules
        // and margin.
        RelativeLayout.LayoutParams botpar = new RelativeLayout.LayoutParams(entrada.getLayoutParams());
        botpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        botpar.addRule(RelativeLayout.BELOW, info.getId());
        botpar.topMargin = mH/80;
        botones.setLayoutParams(botpar);


        final TextView bcancelar = (TextView)dialog.findViewById(R.id.bcancelar);
        bcancelar.setLayoutParams(new RelativeLayout.LayoutParams(mW/3-mW/14, mH/14));
        bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
        bcancelar.setTypeface(fquotes);
        bcancelar.setGravity(Gravity.CENTER);
        bcancelar.setText(getString(R.string.l_cancelar));
        bcancelar.setPadding(0,0,0,mH/80);

        final TextView baceptar = (TextView)dialog.findViewById(R.id.baceptar);
        RelativeLayout.LayoutParams baparam = new RelativeLayout.LayoutParams(mW/3 - mW / 14, mH/14);
        baparam.addRule(RelativeLayout.RIGHT_OF, bcancelar.getId());
        baparam.leftMargin = mW/60;
        baceptar.setLayoutParams(baparam);
        baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
        baceptar.setTypeface(fquotes);
        baceptar.setGravity(Gravity.CENTER);
        baceptar.setText(getString(R.string.l_aceptar));
        baceptar.setPadding(0,0,0,mH/80);

        bcancelar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same pattern as the coins button: pressed image on down, normal image and the
                // action on up.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Musica.getInstance(V_Torneos.this).soundTap();
                    bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect);
                    dialog.dismiss();
                }
                return false;
            }
        });

        baceptar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Musica.getInstance(V_Torneos.this).soundTap();
                    baceptar.setBackgroundResource(R.drawable.boton_verde_rect_press);
                    return true;
                }
                else if(event.getAction() == MotionEvent.ACTION_UP){
                    baceptar.setBackgroundResource(R.drawable.boton_verde_rect);
                    // The dialog is dismissed before comprarEntrada, which may start V_Torneo.
                    dialog.dismiss();
                    comprarEntrada(idTneo);
                }
                return false;
            }
        });

        // Any exception from show is ignored, in which case the dialog just does not appear.
        try{ dialog.show(); }catch (Exception x){}

    }

    /**
     * index is used both as a position in torneos and as the tournament id stored in "sel_torneo"
     * and passed to nuevoTorneo.
     */
    private void comprarEntrada(int index){
        ListTorneoDto tdto = torneos.get(index);
        // The affordability check is left to Storage; when it fails only the no-money toast is
        // shown and nothing changes.
        boolean paga = Storage.getInstance(this).puedeComprarTicket(tdto.pentrada);
        if(paga){
            // Gold is deducted and the label refreshed before the tournament is created and
            // V_Torneo opened; for a 500 entry with 1200 gold the label shows 700.
            Storage.getInstance(this).setOro(Storage.getInstance(this).getOro() - tdto.pentrada);
            tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));

            Torneos.getInstance(this).nuevoTorneo(index);

            // Stores the new tournament as selected, with the same synchronous commit as in
            // tocaAccion, before V_Torneo is started.
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("sel_torneo", index);
            edit.commit();
            Intent i = new Intent(getApplicationContext(), V_Torneo.class);
            i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
        }else{
            cargaToast(getString(R.string.m_no_money));
        }
    }

    /**
     * Inflates a fresh custom layout on each call and sets it as the shared toast's view, with the
     * text full screen width, mW*5/100 px high.
     */
    private void cargaToast(String txt){
        Typeface fquotes = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup)findViewById(R.id.custom_toast));
        TextView text = (TextView)layout.findViewById(R.id.text);
        text.setLayoutParams(new RelativeLayout.LayoutParams(mW, mH/12));
        text.setGravity(Gravity.CENTER);
        text.setText(txt);
        text.setTypeface(fquotes);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
        toast.setView(layout);
        toast.show();
    }

    private void iniciaToast(){
        // Built with the application context so the toast does not hold this activity, and shown
        // at the top of the screen for the short duration.
        toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

}
