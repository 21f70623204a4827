/*
 * Shows one tournament's list of matches and applies match results to it. onCreate reads the
 * selected tournament id from shared preferences and loads that tournament's data and matches. It
 * then sizes every view as a fraction of the real screen size. Tapping an unfinished match in
 * tocaAccion writes the match setup into preferences and opens V_Ind. When this screen resumes,
 * onResume reads a stored result back, records it through Torneos, adds gold through Storage, may
 * show a win or elimination dialog, and rebuilds the list. Preferences carry state both ways
 * between the two screens, and a saved list position stays valid because every load reverses the
 * list the same way.
 */
package ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import dto.ListTorneoDto;
import dto.PartidoDto;

import java.util.ArrayList;
import java.util.Collections;

import lista.PartidosItemAdapter;

import log.Musica;
import log.Storage;
import log.Torneos;

import txl.Chinchon.R;

import util.Avatares;
import util.Util;

public class V_Torneo extends Activity {

	private ListView lista;
	private PartidosItemAdapter adpt;
	/**
	 * Matches of the current tournament, in the reverse of the order Storage returns. Positions
	 * saved under last_pos_torneo index into this list, so it must be rebuilt the same way each
	 * time.
	 */
	ArrayList<PartidoDto> partidos;

	public RelativeLayout rel_main, rel_partidos, rel_entrada, rel_premio;
	public ImageView barra, icoin,ipartidos, igoles, iticket, ioro, ioro1, ipremio_oro;
	private TextView tjug, tcoins, tpartidos, tticket, tpremio_oro;
	public ImageView avatar, btorneo,ilogo_torneo;
	private View vcaja0;
	/**
	 * Real display width and height in pixels, measured once in onCreate. Every size and margin on
	 * this screen is a fraction of these two values.
	 */
	private int mW;
	private int mH;
	/**
	 * Tournament id read from the sel_torneo preference, or 0 if unset. It keys the tournament
	 * data, the match list and the torneo_<id> drawable.
	 */
	private int ID_TORNEO;

	/**
	 * Holds whichever result dialog was built last. The Continue button's listener dismisses
	 * through this field, not through a local.
	 */
	private Dialog dialog;
	/**
	 * Position last tapped in tocaAccion. It is also written to preferences so onResume can find
	 * the same match after the game screen returns.
	 */
	private int last_pos;
	public SharedPreferences pref;
	/**
	 * Settings of the current tournament read by adjust and the result handling: entry fee, prize
	 * gold, points limit and the counts shown in the header.
	 */
	private ListTorneoDto dataTorneo;

    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework rejects
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.v_torneo);

		DisplayMetrics metrics = new DisplayMetrics();
		// getRealMetrics includes the area of the system bars, which matches the fullscreen window
		// set above.
		getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		mH = metrics.heightPixels;
		mW = metrics.widthPixels;
        
        pref = getSharedPreferences(getString(R.string.pref_name),Context.MODE_PRIVATE);
		ID_TORNEO = pref.getInt("sel_torneo", 0);
		// dataTorneo must be loaded before adjust, which reads its fields. init must also run
		// before adjust, because adjust resizes the views that init looks up.
		dataTorneo = Torneos.getInstance(this).getCurrentTorneo(ID_TORNEO);
		init();
		adjust();
		
		partidos = Storage.getInstance(this).getPartidos(ID_TORNEO);
		// The list is reversed here and in refrescaLista alike, so a position saved in tocaAccion
		// still names the same match in onResume.
		Collections.reverse(partidos);
		adpt = new PartidosItemAdapter(this, R.layout.lista_torneo , partidos,mW,mH,this);
		lista.setAdapter(adpt);
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tjug.setText(pref.getString("nombre", "jug"));
        // Runs after adjust, so the real gold balance replaces the text that adjust put in this
        // field.
        tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));
        
        AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The banner ad is requested with a default request, once per creation of this screen.
		mAdView.loadAd(adRequest);
	}
	
	/**
	 * Reloads the matches from Storage and installs a fresh adapter, so results and new matches
	 * just written by Torneos appear. The partidos field is replaced, and later positions refer to
	 * the new list.
	 */
	public void refrescaLista(){
		partidos = Storage.getInstance(this).getPartidos(ID_TORNEO);
		Collections.reverse(partidos);
		adpt = new PartidosItemAdapter(this, R.layout.lista_torneo , partidos,mW,mH,this);
		lista.setAdapter(adpt);
	}

	public void onResume() {
		super.onResume();
		Musica.getInstance(this).playMenu();
		
		// A value other than -1 is a pending match result: 0 is handled as a loss and any other
		// value as a win.
		if(pref.getInt("last_result_torneo", -1) != -1){
			int result = pref.getInt("last_result_torneo", -1);
			// The flag is reset and committed synchronously before the result is handled, so a
			// later resume cannot apply the same result twice.
			Editor e = pref.edit();
			e.putInt("last_result_torneo",-1);
			e.commit();
			
			// Position saved by tocaAccion. It indexes partidos, which still holds the list as it
			// was before the game was played.
			int pos = pref.getInt("last_pos_torneo", 0);
			
			if(result == 0){ // perdistes
				PartidoDto par = partidos.get(pos);
				par.end = true;
				par.gana = false;
				Torneos.getInstance(this).insertaResultadoPartido(par, ID_TORNEO);
				int num_partido = 0;
				// A non-final match type must contain "/ " followed by an integer, or
				// Integer.valueOf throws NumberFormatException. For example, "1/ 8" gives the
				// substring "8" and the value 8.
				if(!par.tipo.equals("FINAL")){
					num_partido = Integer.valueOf(par.tipo.substring(par.tipo.indexOf("/ ")+2));
				}
						
				// An elimination closes the tournament with the flag false, then shows the
				// elimination dialog.
				Torneos.getInstance(this).actualizaTorneo(ID_TORNEO, 0,par.tipo, false);
				cargaVentanaPierdeTorneo();
			}else{
				PartidoDto par = partidos.get(pos);
				par.end = true;
				par.gana = true;
				Torneos.getInstance(this).insertaResultadoPartido(par, ID_TORNEO);
				
				// A win that is not the final adds the next match and a fixed 100 gold, so a
				// balance of 2500 becomes 2600, then refreshes the header.
				if(!par.tipo.equals("FINAL")){
					Torneos.getInstance(this).insertaNuevoPartido(ID_TORNEO);
					Storage.getInstance(this).setOro(Storage.getInstance(this).getOro()+100);
					tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));
				}else{
					cargaVentanaGanaTorneo(dataTorneo.premio_oro);
					Storage.getInstance(this).setOro(Storage.getInstance(this).getOro()+dataTorneo.premio_oro);
					tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));
					Torneos.getInstance(this).actualizaTorneo(ID_TORNEO, 0,par.tipo, true);
				}
				
			}
			// Runs after either branch, so the list shows the stored result and any newly inserted
			// match.
			refrescaLista();
		}
	}

	/**
	 * Pairs with onResume: menu music stops while another screen, such as the game, is in front.
	 */
	public void onPause() {
		super.onPause();
		Musica.getInstance(this).pauseMenu();
	}

	/**
	 * Menu returns false, which leaves the key unhandled. Back closes this screen with the fade
	 * transition. Every other key is reported as consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
		}
		return true;
	}

	/**
	 * Looks up the views of v_torneo into fields. It must run after setContentView and before
	 * adjust.
	 */
	private void init() {
	    rel_main = (RelativeLayout) findViewById(R.id.rel_main);
	    barra = (ImageView) findViewById(R.id.barra);

		tjug = (TextView) findViewById(R.id.tjug);
		avatar = (ImageView) findViewById(R.id.avatar);

		lista = (ListView) findViewById(R.id.lista);

		icoin = (ImageView) findViewById(R.id.icoin);
		tcoins = (TextView) findViewById(R.id.tcoins);
		vcaja0 = findViewById(R.id.vcaja0);

		rel_partidos = (RelativeLayout) findViewById(R.id.rel_partidos);
		rel_entrada = (RelativeLayout) findViewById(R.id.rel_entrada);
		rel_premio = (RelativeLayout) findViewById(R.id.rel_premio);

		ipartidos = (ImageView) findViewById(R.id.ipartidos);
		igoles = (ImageView) findViewById(R.id.igoles);
		iticket = (ImageView) findViewById(R.id.iticket);
		ioro = (ImageView) findViewById(R.id.ioro);
		ioro1 = (ImageView) findViewById(R.id.ioro1);
		ipremio_oro = (ImageView) findViewById(R.id.ipremio_oro);

		tpartidos = (TextView) findViewById(R.id.tpartidos);
		tticket = (TextView) findViewById(R.id.tticket);
		tpremio_oro = (TextView) findViewById(R.id.tpremio_oro);
		btorneo = (ImageView) findViewById(R.id.btorneo);
		ilogo_torneo = (ImageView) findViewById(R.id.ilogo_torneo);
	}

	/**
	 * Replaces the XML layout sizes with fractions of mW and mH, using integer division. On a
	 * 1080x1920 screen the top bar is 1920/14 = 137 px high, the avatar is 1080/9 = 120 px wide,
	 * and the player name text is 1080*6/100 = 64 px.
	 */
	private void adjust() {
		@SuppressWarnings("unused")
		Typeface titular = Typeface.createFromAsset(getAssets(),
				"fonts/MAIANB.TTF");
		Typeface textos = Typeface.createFromAsset(getAssets(),
				"fonts/BRLNSDB.TTF");
		Typeface numeros = Typeface.createFromAsset(getAssets(),
				"fonts/rifnum.ttf");

		RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(
				mW, mH);
		params0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rel_main.setLayoutParams(params0);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
				mW, mH / 14);
		barra.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				mW / 9, mH / 14);
		params2.leftMargin = mW / 80;
		avatar.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				tjug.getLayoutParams());
		params3.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		params3.leftMargin = mW / 50;
		params3.topMargin = mH / 80;
		tjug.setLayoutParams(params3);
		tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 6 / 100);
		tjug.setTypeface(textos);

		// Box behind the coin counter. On a 1080-wide screen it is 360 + 120 - 90 - 43 = 347 px
		// wide, with a left margin of 27 + (540 + 120) = 687 px.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(
				mW / 3 + mW / 9 - mW / 12 - mW / 25, mH / 20);
		params4.topMargin = mH / 75;
		params4.leftMargin = mW / 40 + (mW / 2 + mW / 9);
		vcaja0.setLayoutParams(params4);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(
				mH / 25, mH / 25);
		// The coin icon sits just inside that box: left margin 27 + 7 + 660 = 694 px and top
		// margin 25 + 9 = 34 px on 1080x1920.
		params5.topMargin = mH / 75 + (mH / 200);
		params5.leftMargin = mW / 40 + (mW / 150) + (mW / 2 + mW / 9);
		icoin.setLayoutParams(params5);

		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(
				mW / 3 - mW / 13 - mW / 25, mH / 18);
		params6.addRule(RelativeLayout.RIGHT_OF, icoin.getId());
		params6.topMargin = mH / 40;
		tcoins.setLayoutParams(params6);
		tcoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
		tcoins.setTypeface(numeros);
		tcoins.setGravity(Gravity.CENTER_VERTICAL);
        tcoins.setText("1.000.000");
		tcoins.setGravity(Gravity.RIGHT);

		// TORNEO
		
		RelativeLayout.LayoutParams params_csala = new RelativeLayout.LayoutParams(
				mW, mH/5 - mH/32 );
		// Tournament banner directly below the bar, mH/5 - mH/32 high: 384 - 60 = 324 px on a
		// 1920-high screen. The list height below reuses this same formula.
		params_csala.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_csala.addRule(RelativeLayout.BELOW,barra.getId());
		btorneo.setLayoutParams(params_csala);
		
		RelativeLayout.LayoutParams params_logo_torneo = new RelativeLayout.LayoutParams(
				mW /3, mH/6);
		params_logo_torneo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params_logo_torneo.addRule(RelativeLayout.BELOW,barra.getId());
		ilogo_torneo.setLayoutParams(params_logo_torneo);
		// The logo is found by the name torneo_<ID_TORNEO>. If no such drawable exists,
		// getIdentifier returns 0 and getDrawable throws Resources.NotFoundException.
		ilogo_torneo.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("torneo_"+ID_TORNEO, "drawable", getPackageName())));
		
		// The XML params are copied before rules are added, so the wrap sizes from the layout are
		// kept.
		RelativeLayout.LayoutParams params_ptartidos = new RelativeLayout.LayoutParams(
				rel_partidos.getLayoutParams());
		params_ptartidos.addRule(RelativeLayout.BELOW,barra.getId());
		params_ptartidos.topMargin = mH / 40;
		params_ptartidos.leftMargin = mW / 35;
		rel_partidos.setLayoutParams(params_ptartidos);
		
		RelativeLayout.LayoutParams params_ipartida = new RelativeLayout.LayoutParams(
				mW / 10, mW / 10);
		ipartidos.setLayoutParams(params_ipartida);
		
		// The width comes from tticket's XML params for all three counters, so the matches, entry
		// and prize numbers line up.
		RelativeLayout.LayoutParams parnum_partidos = new RelativeLayout.LayoutParams(
				tticket.getLayoutParams().width, mH / 30);
		parnum_partidos.addRule(RelativeLayout.RIGHT_OF, ipartidos.getId());
		parnum_partidos.leftMargin = mW / 80;
		parnum_partidos.topMargin = mH / 150;
		tpartidos.setLayoutParams(parnum_partidos);
		tpartidos.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
		tpartidos.setTypeface(numeros);
		// Shows njug/npartidos x npuntos. For example, the values 2, 5 and 100 give "2/5 x 100".
		tpartidos.setText(""+dataTorneo.njug+"/"+dataTorneo.npartidos+" x "+dataTorneo.npuntos);
		tpartidos.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams pargol = new RelativeLayout.LayoutParams(
				mW / 22, mW / 22);
		pargol.addRule(RelativeLayout.RIGHT_OF, tpartidos.getId());
		pargol.topMargin = mH / 80;
		pargol.leftMargin = mW / 80;
		pargol.rightMargin = mW / 80;
		igoles.setLayoutParams(pargol);
		
		RelativeLayout.LayoutParams parmatch1 = new RelativeLayout.LayoutParams(
				rel_entrada.getLayoutParams());
		parmatch1.addRule(RelativeLayout.BELOW, rel_partidos.getId());
		parmatch1.leftMargin = mW / 35;
		parmatch1.topMargin = mH / 120;
		rel_entrada.setLayoutParams(parmatch1);
		
		RelativeLayout.LayoutParams params_itx = new RelativeLayout.LayoutParams(
				mW / 10, mW / 10);
		iticket.setLayoutParams(params_itx);
		
		RelativeLayout.LayoutParams parnu_match = new RelativeLayout.LayoutParams(
				tticket.getLayoutParams().width, mH / 30);
		parnu_match.addRule(RelativeLayout.RIGHT_OF, iticket.getId());
		parnu_match.leftMargin = mW / 80;
		parnu_match.topMargin = mH / 150;
		tticket.setLayoutParams(parnu_match);
		tticket.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 120);
		tticket.setTypeface(numeros);
		// An entry fee of 0 shows the localized free label. Any other fee is shown in
		// bigNumberFormat, padded with one space on each side.
		if(dataTorneo.pentrada == 0)
			tticket.setText(" "+getString(R.string.l_gratis)+" ");
		else
			tticket.setText(" "+Util.bigNumberFormat(dataTorneo.pentrada)+" ");
		tticket.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams paroro = new RelativeLayout.LayoutParams(
				mW / 22, mW / 22);
		paroro.addRule(RelativeLayout.RIGHT_OF, tticket.getId());
		paroro.topMargin = mH / 80;
		paroro.leftMargin = mW / 80;
		paroro.rightMargin = mW / 80;
		ioro.setLayoutParams(paroro);
		
		//PREMIO
		RelativeLayout.LayoutParams parprem1 = new RelativeLayout.LayoutParams(
				rel_premio.getLayoutParams());
		// The prize block is pinned to the right edge under the bar, across from the matches and
		// entry blocks on the left.
		parprem1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		parprem1.addRule(RelativeLayout.BELOW,barra.getId());
		parprem1.topMargin = mH/18;
		parprem1.rightMargin = mW / 35;
		rel_premio.setLayoutParams(parprem1);
		
		RelativeLayout.LayoutParams params_ipremio = new RelativeLayout.LayoutParams(
				mW / 10, mW / 10);
		ipremio_oro.setLayoutParams(params_ipremio);
		
		RelativeLayout.LayoutParams parnu_prem = new RelativeLayout.LayoutParams(
				tticket.getLayoutParams().width, mH / 30);
		parnu_prem.addRule(RelativeLayout.RIGHT_OF, ipremio_oro.getId());
		parnu_prem.leftMargin = mW / 80;
		parnu_prem.topMargin = mH / 150;
		tpremio_oro.setLayoutParams(parnu_prem);
		tpremio_oro.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 120);
		tpremio_oro.setTypeface(numeros);
		tpremio_oro.setText(" "+Util.bigNumberFormat(dataTorneo.premio_oro)+" ");
		tpremio_oro.setGravity(Gravity.CENTER_VERTICAL);
		
		RelativeLayout.LayoutParams parngold = new RelativeLayout.LayoutParams(
				mW / 22, mW / 22);
		parngold.addRule(RelativeLayout.RIGHT_OF, tpremio_oro.getId());
		parngold.topMargin = mH / 80;
		parngold.leftMargin = mW / 80;
		parngold.rightMargin = mW / 80;
		ioro1.setLayoutParams(parngold);

		// The list fills the height left under the bar and banner: 1920 - 137 - 324 = 1459 px on a
		// 1920-high screen.
		RelativeLayout.LayoutParams param_lista = new RelativeLayout.LayoutParams(
				mW, mH-(mH/14)-  (mH/5 - mH/32) );
		param_lista.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param_lista.addRule(RelativeLayout.BELOW, btorneo.getId());
		lista.setLayoutParams(param_lista);
		
	}
	
    /**
     * Starts the game for the match at pos if it has not ended; taps on finished matches only play
     * the tap sound. All parameters for V_Ind travel through preferences, committed synchronously
     * before the activity starts.
     */
    public void tocaAccion(final int pos){
    	Musica.getInstance(this).soundTap();
    	Log.d("XXX","tocaAccion "+pos);
    	
    	last_pos = pos;
    	PartidoDto par = partidos.get(pos);
    	if(!par.end){
    		Editor e = pref.edit();
        	// Clearing the result here stops an older result from being applied to this match in
        	// onResume.
        	e.putInt("last_result_torneo",-1); 
        	e.putInt("last_pos_torneo",last_pos); 
        	// CARGAMOS LOS PARAMS
        	e.putInt("num_jugs",par.num_jugs);
        	// The tournament's points limit becomes the game's limit. All three players of the
        	// match must be set, because their avatars and names are read without checks.
        	e.putInt("limite_partida",dataTorneo.npuntos);
        	e.putInt("ava_jug1",par.jug1.avatar);
        	e.putInt("ava_jug2",par.jug2.avatar);
        	e.putInt("ava_jug3",par.jug3.avatar);
        	e.putString("nombre_jug1",par.jug1.name);
        	e.putString("nombre_jug2",par.jug2.name);
        	e.putString("nombre_jug3",par.jug3.name);
        	
        	e.putBoolean("esTorneo", true);
        	e.commit();
        	Intent intent = new Intent(getApplicationContext(), V_Ind.class);
    		// SINGLE_TOP reuses V_Ind if it is already at the top of the stack instead of creating
    		// a second copy.
    		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    		startActivity(intent);
    		overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);   		
    	}
    }
	
	/**
	 * Decides a match at random and applies the outcome with the same steps onResume uses for a
	 * real result. A loss closes the tournament and shows the elimination dialog. A win adds the
	 * next match and 100 gold, or on the final pays the prize and closes the tournament.
	 */
	private void simulaPartido(int pos){
		// A loss happens only when aleatorio returns 5. Util.aleatorio includes both bounds, so that
		// is one chance in six.
		int simula_perder = Util.aleatorio(0,5);
		if(simula_perder==5){
			PartidoDto par = partidos.get(pos);
			par.end = true;
			par.gana = false;
			Torneos.getInstance(this).insertaResultadoPartido(par, ID_TORNEO);
			int num_partido = 0;
			if(!par.tipo.equals("FINAL")){
				num_partido = Integer.valueOf(par.tipo.substring(par.tipo.indexOf("/ ")+2));
			}
					
			Torneos.getInstance(this).actualizaTorneo(ID_TORNEO, 0,par.tipo, false);
			cargaVentanaPierdeTorneo();
		}else{
			PartidoDto par = partidos.get(pos);
			par.end = true;
			par.gana = true;
			Torneos.getInstance(this).insertaResultadoPartido(par, ID_TORNEO);
			
			if(!par.tipo.equals("FINAL")){
				Torneos.getInstance(this).insertaNuevoPartido(ID_TORNEO);
				Storage.getInstance(this).setOro(Storage.getInstance(this).getOro()+100);
				tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));
			}else{
				cargaVentanaGanaTorneo(dataTorneo.premio_oro);
				Storage.getInstance(this).setOro(Storage.getInstance(this).getOro()+dataTorneo.premio_oro);
				tcoins.setText(Util.bigNumberFormat(Storage.getInstance(this).getOro()));
				Torneos.getInstance(this).actualizaTorneo(ID_TORNEO, 0,par.tipo, true);
			}
			
		}
		refrescaLista();
	} 
	
	/**
	 * Builds and shows the tournament-won dialog, with premio shown as a raw number. The panel
	 * width mW/4*3 is computed as (1080/4)*3 = 810 px, and its height mH/2 is 960 px on 1080x1920.
	 */
	private void cargaVentanaGanaTorneo( long premio ){
		 	Typeface textos = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		    @SuppressWarnings("unused")
			Typeface numeros = Typeface.createFromAsset(getAssets(),"fonts/rifnum.ttf");
			dialog = new Dialog(this, R.style.cust_dialog);
			dialog.setContentView(R.layout.dialog_gana_torneo);
		    
			RelativeLayout .LayoutParams params_d0 = new RelativeLayout .LayoutParams(mW/4*3, mH/2);
			dialog.findViewById(R.id.fondo).setLayoutParams(params_d0);
			
			TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
			RelativeLayout.LayoutParams params_tulo = new RelativeLayout.LayoutParams(mW/4*3, mH / 25);
			params_tulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_tulo.topMargin = mH / 150;
			titulo.setLayoutParams(params_tulo);
			titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 5 / 100);
			titulo.setTypeface(textos);
			titulo.setGravity(Gravity.CENTER);
			titulo.setText(getString(R.string.l_enhorabuena));
			
			TextView tinfo = (TextView) dialog.findViewById(R.id.info);
			RelativeLayout.LayoutParams params_iulo = new RelativeLayout.LayoutParams(mW/4*3, mH / 25);
			params_iulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_iulo.addRule(RelativeLayout.BELOW, titulo.getId());
			tinfo.setLayoutParams(params_iulo);
			tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
			tinfo.setTypeface(textos);
			tinfo.setGravity(Gravity.CENTER);
			tinfo.setText(getString(R.string.m_ganas_torneo));
			
			LottieAnimationView imagenPremio = (LottieAnimationView) dialog.findViewById(R.id.stars_ima);
			RelativeLayout.LayoutParams params_ima_ganas = new RelativeLayout.LayoutParams(mW/4*3-mW/6, mH / 4);
			params_ima_ganas.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_ima_ganas.addRule(RelativeLayout.BELOW, tinfo.getId());
			params_ima_ganas.topMargin = mH / 80;
			imagenPremio.setLayoutParams(params_ima_ganas);
			
			// The logo box, 810 - 180 - 154 = 476 px wide, has the same top as the 630 px
			// animation below the info text, so it is centered over the stars.
			ImageView logoTorneo = (ImageView) dialog.findViewById(R.id.itorneo);
			RelativeLayout.LayoutParams params_logo = new RelativeLayout.LayoutParams(mW/4*3-mW/6-mW/7, mH / 4);
			params_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_logo.addRule(RelativeLayout.BELOW, tinfo.getId());
			params_logo.topMargin = mH / 80;
			logoTorneo.setLayoutParams(params_logo);
			logoTorneo.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("torneo_"+ID_TORNEO, "drawable", getPackageName())));
			
			RelativeLayout  rel_premio = (RelativeLayout) dialog.findViewById(R.id.rel_premio);
			RelativeLayout.LayoutParams parprem = new RelativeLayout.LayoutParams(rel_premio.getLayoutParams());
			parprem.addRule(RelativeLayout.CENTER_HORIZONTAL);
			parprem.addRule(RelativeLayout.BELOW, logoTorneo.getId());
			parprem.topMargin = mH/80;
			rel_premio.setLayoutParams(parprem);
			
			TextView tpremio = (TextView) dialog.findViewById(R.id.tpremio);
			RelativeLayout.LayoutParams parnu = new RelativeLayout.LayoutParams(	tpremio.getLayoutParams().width, mH / 30);
			parnu.leftMargin = mW / 80;
			// This margin can be negative: 1920/150 - 1920/120 = 12 - 16 = -4 px, which moves the
			// prize text up.
			parnu.topMargin = mH / 150-(mH/120);
			tpremio.setLayoutParams(parnu);		
			tpremio.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
			tpremio.setTypeface(textos);
			// Unlike the header, the prize is not passed through bigNumberFormat; 5000 shows as "
			// + 5000 ".
			tpremio.setText(" + "+premio+" ");
			tpremio.setGravity(Gravity.CENTER_VERTICAL );
			
			ImageView ioro = (ImageView) dialog.findViewById(R.id.ioro);
			RelativeLayout.LayoutParams paroro = new RelativeLayout.LayoutParams(mW / 22, mW / 22 );
			paroro.addRule(RelativeLayout.RIGHT_OF, tpremio.getId());
			paroro.topMargin = mH / 80 - (mH/120);
			paroro.leftMargin = mW / 80;
			paroro.rightMargin = mW / 80;
			ioro.setLayoutParams(paroro);
			
			final TextView bcontinuar = (TextView) dialog.findViewById(R.id.bcontinuar);
			// The Continue button is mW/3 by mH/14, which is 360 x 137 px on 1080x1920, placed
			// below the prize row.
			RelativeLayout.LayoutParams params_bcontinuar = new RelativeLayout.LayoutParams(mW/3,mH/14);
			params_bcontinuar.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_bcontinuar.addRule(RelativeLayout.BELOW, rel_premio.getId());
			params_bcontinuar.topMargin = mH/70;
			bcontinuar.setLayoutParams(params_bcontinuar);
			bcontinuar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 5 / 100);
			bcontinuar.setTypeface(textos);
			bcontinuar.setGravity(Gravity.CENTER);
			bcontinuar.setText(getString(R.string.l_continuar));
			bcontinuar.setPadding(0, 0, 0, mH/80);
			// Returning true on ACTION_DOWN keeps the gesture coming to this listener, so
			// ACTION_UP arrives. On release the normal background comes back and the dialog held
			// in the field is dismissed.
			bcontinuar.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
						Musica.getInstance(V_Torneo.this).soundTap();
						bcontinuar.setBackgroundResource(R.drawable.boton_azul_rect_press);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP ) {
						bcontinuar.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.dismiss();
					}
					return false;
				}
			});
			
			// A failure to show is caught, so the caller carries on; in onResume that means
			// refrescaLista still runs.
			try{
				dialog.show();
			}catch (Exception e) {
			}
	}
	
	/**
	 * Builds and shows the elimination dialog. It is shorter than the win dialog: mH/3 + mH/30 =
	 * 640 + 64 = 704 px high on a 1920 screen, with the Continue button directly below the logo
	 * and no prize row.
	 */
	private void cargaVentanaPierdeTorneo(){
		 	Typeface textos = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		    @SuppressWarnings("unused")
			Typeface numeros = Typeface.createFromAsset(getAssets(),"fonts/rifnum.ttf");
			dialog = new Dialog(this, R.style.cust_dialog);
			dialog.setContentView(R.layout.dialog_pierde_torneo);
		    
			RelativeLayout .LayoutParams params_d0 = new RelativeLayout .LayoutParams(mW/4*3, mH/3+mH/30);
			dialog.findViewById(R.id.fondo).setLayoutParams(params_d0);
			
			TextView titulo = (TextView) dialog.findViewById(R.id.titulo);
			RelativeLayout.LayoutParams params_tulo = new RelativeLayout.LayoutParams(mW/4*3, mH / 25);
			params_tulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_tulo.topMargin = mH / 150;
			titulo.setLayoutParams(params_tulo);
			titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 5 / 100);
			titulo.setTypeface(textos);
			titulo.setGravity(Gravity.CENTER);
			titulo.setText(getString(R.string.l_elimninado));
			
			TextView tinfo = (TextView) dialog.findViewById(R.id.info);
			RelativeLayout.LayoutParams params_iulo = new RelativeLayout.LayoutParams(mW/4*3, mH / 25);
			params_iulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_iulo.addRule(RelativeLayout.BELOW, titulo.getId());
			tinfo.setLayoutParams(params_iulo);
			tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
			tinfo.setTypeface(textos);
			tinfo.setGravity(Gravity.CENTER);
			tinfo.setText(getString(R.string.m_pierdes_torneo));

			ImageView logoTorneo = (ImageView) dialog.findViewById(R.id.itorneo);
			RelativeLayout.LayoutParams params_logo = new RelativeLayout.LayoutParams(mW/3, mH / 6);
			params_logo.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_logo.addRule(RelativeLayout.BELOW, tinfo.getId());
			logoTorneo.setLayoutParams(params_logo);
			logoTorneo.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("torneo_"+ID_TORNEO, "drawable", getPackageName())));
			
			final TextView bcontinuar = (TextView) dialog.findViewById(R.id.bcontinuar);
			RelativeLayout.LayoutParams params_bcontinuar = new RelativeLayout.LayoutParams(mW/3,mH/14);
			params_bcontinuar.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params_bcontinuar.addRule(RelativeLayout.BELOW, logoTorneo.getId());
			params_bcontinuar.topMargin = mH/70;
			bcontinuar.setLayoutParams(params_bcontinuar);
			bcontinuar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 5 / 100);
			bcontinuar.setTypeface(textos);
			bcontinuar.setGravity(Gravity.CENTER);
			bcontinuar.setText(getString(R.string.l_continuar));
			bcontinuar.setPadding(0, 0, 0, mH/80);
			// Same press handling as the win dialog: ACTION_DOWN is consumed so ACTION_UP arrives,
			// then the background is restored and the dialog dismissed.
			bcontinuar.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() ==  MotionEvent.ACTION_DOWN) {
						Musica.getInstance(V_Torneo.this).soundTap();
						bcontinuar.setBackgroundResource(R.drawable.boton_azul_rect_press);
						return true;
					} else if (event.getAction() == MotionEvent.ACTION_UP ) {
						bcontinuar.setBackgroundResource(R.drawable.boton_azul_rect);
						dialog.dismiss();
					}
					return false;
				}
			});
			
			// As in the win dialog, a failure to show is caught so the result handling that
			// follows still runs.
			try{
				dialog.show();
			}catch (Exception e) {
			}
	}	
}
