/*
 * Runs the lobby screen of an online card-game room. The screen shows the room's tables, chat and
 * connected players, and drives every server call through one timer loop. PROX_PETICION is the
 * shared state that picks the next request: user actions only set its value, and pull() fires the
 * chosen request TIEMPO_PULL ms later. Each request uses a PeticionPullSalon tagged with a code
 * from 0 to 4, and respuestaPull branches on that same code. When a reply has been handled,
 * respuestaPull re-arms the loop, so at most one request is in flight. Values that must survive
 * until the next tick, such as the chat text, the chosen table and dialog settings, travel through
 * SharedPreferences.
 */
package ui;

import ads.InterstitialManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import config.AdConfig;

import dto.DTOjug;
import dto.DTOmensajes;
import dto.DTOmesa;

import java.util.ArrayList;
import java.util.HashMap;

import lista.ChatItemAdapter;
import lista.ConectadosItemAdapter;
import lista.MesasItemAdapter;

import log.Musica;

import net.PeticionPullSalon;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Chinchon.R;

import util.Avatares;
import util.Util;

/**
 * Activity that owns the lobby's poll loop, list adapters and dialogs. Its lifecycle callbacks
 * start and stop the loop by writing PROX_PETICION, and a table that fills up while the user sits
 * at it hands control to V_Mesa.
 */
public class V_Salon extends Activity {
	
	private ListView listaCon;
	private ListView listaChat;
	private ListView listaMesas;
	private EditText mensaje;
	private Button benviar;
	private Button bcerrar;
	private Button binvitar;
	private TextView tjug;
	private TextView tpunt;
	private TextView tinfo;
	private ImageView madero;
	private ImageView avatar;
	private ImageView barra;
	private ImageView logowood;

	/**
	 * Screen height and width in pixels, read once in onCreate. Every view and dialog size in
	 * adjust and the dialog builders is an integer fraction of these two values.
	 */
	private int mH, mW;
	private SharedPreferences pref;
	/**
	 * ID_MESA is the table index reported by the server's "estado" field, with -1 meaning not
	 * seated; it is compared against list positions, so it indexes valuesMesa directly. ID_JUG is
	 * this player's seat, the same index space as DTOmesa.admin.
	 */
	private int ID_MESA, ID_JUG;
	/**
	 * Current table rows backing listaMesas. init fills it with ten placeholders and recargaMesas
	 * replaces it on every changed reply, so it is never null once init has run.
	 */
	private ArrayList<DTOmesa> valuesMesa;
	/**
	 * Modal progress dialog shown by the accion* methods. respuestaPull branches 2, 3 and 4 cancel
	 * it when the matching reply arrives.
	 */
	private Dialog dialogCargando;
	/**
	 * Holds whichever menu or settings dialog was opened last; each cargaVentana* method
	 * overwrites it, and the touch listeners cancel it through this field.
	 */
	private Dialog dialog;	
	private Toast toast;
	/**
	 * Working value for the bots and point-limit dialogs. It is loaded from preferences when a
	 * dialog opens, changed by the +/- buttons, and written back only on accept.
	 */
	int sum;
	/**
	 * Consecutive failed replies while the device still reports being online. Any usable reply
	 * resets it to 0, and the third failure in a row closes the screen.
	 */
	private int ERROR_COUNT;
	/**
	 * False once a scheduled tick has found the loop stopped and let it die; onResume uses it to
	 * tell whether it must restart the loop itself.
	 */
	private boolean PULL_ACTIVO;
	/**
	 * Next request the loop will send: 0 status poll, 1 send chat, 2 join table, 3 leave table, 4
	 * leave room, -1 stop. Any other value also ends the loop when a tick fires.
	 */
	private int PROX_PETICION;
	/**
	 * Raw JSON text of the last applied chat, tables and connected arrays. Each reply is compared
	 * as a string against these, so the adapters are rebuilt only when the server data actually
	 * changed.
	 */
	private String ultimoChat;
	private String ultimoMesas;
	private String ultimoConectados;
	/**
	 * Lets onResume skip its refresh on the resume that directly follows onCreate, because
	 * onCreate has already started the loop and filled the header.
	 */
	private boolean primeraEjecucion=false;
	private Util utilidades;
	/**
	 * Delay in milliseconds between one reply being handled and the next request being sent.
	 */
	static int TIEMPO_PULL=2000;
	/**
	 * True when the preference "esPrivada" is set. It switches requests from id_salon to pin,
	 * appends "/privada" to the service path, and changes the layout and header text.
	 */
	private boolean PRIV;
	
	//configuracion
	static String DOMINIO;
	/**
	 * Server address pieces, rebuilt from string resources at the start of each onCreate. Because
	 * SRV_CHIN is reset before the optional "/privada" suffix is added, the suffix cannot pile up
	 * across activity instances. Every request posts to DOMINIO+SRV_CHIN.
	 */
	static String SRV_CHIN;
	static String SRV_CLUB_AVATAR_SET;
	static String ip;
	
	/**
	 * Ad helpers: AdConfig is passed to the InterstitialManager, which is created in onCreate.
	 */
	private AdConfig adConfig; 
	 private InterstitialManager interstitialManager;
	/**
	 * Builds the server address, lays out the full-screen UI, resets the loop state and sends the
	 * first status poll right away instead of waiting for a tick. It then loads the banner ad,
	 * schedules the interstitial, and locks chat for guests. init must run before adjust, because
	 * adjust sizes the views that init looks up.
	 */
	@SuppressLint({ "DefaultLocale", "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ip=getString(R.string.host_ip);
		DOMINIO="http://"+ip+":8080";
		SRV_CHIN=getString(R.string.srv_path);
		SRV_CLUB_AVATAR_SET=getString(R.string.srv_club_avatar_set);	
		// The no-title feature must be requested before setContentView, or Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.v_salon);

		// Pixel metrics are captured before init, because init builds the first MesasItemAdapter
		// with mW and mH.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mH = metrics.heightPixels;
		mW = metrics.widthPixels;
		utilidades=new Util(getApplicationContext());
		pref = getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);	
		PRIV=false;
		// Private rooms are keyed by PIN rather than room id; PRIV stays false when the preference
		// is absent.
		if(pref.getBoolean("esPrivada", false)){//es privada
			PRIV=true;
		}//fin if			
		if(PRIV){		
			SRV_CHIN+="/privada";					
		}//fin if
		init();
		adjust();
		// Loop state starts clean: not seated, no errors, next request is a status poll, and empty
		// "last" strings so the first reply always fills all three lists.
		ID_JUG=-1;
		ID_MESA=-1;
		ERROR_COUNT=0;
		PULL_ACTIVO=true;
		PROX_PETICION=0;
		ultimoChat="";
		ultimoMesas="";
		ultimoConectados="";
		// Header shows the stored avatar, name (default "jug") and score; the "%,d" format inserts
		// locale grouping separators, so 12345 is shown as 12,345 in an English locale.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));			
		tjug.setText(pref.getString("nombre", "jug"));
		tpunt.setText(String.format("%,d", utilidades.puntuacionActual(pref)));
		// Sends request 0 now; the reply then keeps the loop alive through pull().
		peticionPull();	
		 adConfig = new AdConfig(this);
		    interstitialManager = new InterstitialManager(this, adConfig);
		    
		    // Loads the banner AdView from the layout, and 3000 ms after creation calls
		    // showInterstitialWithRandomCheck on the interstitial manager from a main-thread
		    // Handler.
		    final AdView adView = (AdView) this.findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
	         
			   // Show interstitial after delay
	        new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                interstitialManager.showInterstitialWithRandomCheck();
	            }
	        }, 3000);	
		// A "logged" value of 0 marks a guest: the score is hidden and both the chat field and
		// send button are disabled, with the send button greyed out.
		if(pref.getInt("logged", 0)==0){ //es anonimo
			tpunt.setVisibility(View.GONE);//lo ocultamos
			//no enviar mensajes
			mensaje.setEnabled(false);
			benviar.setEnabled(false);
			benviar.setBackgroundResource(R.drawable.bgray);
		}//fin if
	}//onCreate
	

	
	/**
	 * Pauses the menu music when the screen leaves the foreground; the poll loop is stopped
	 * separately in onStop.
	 */
	@Override
	public void onPause(){//al ir al segundo plano			
		super.onPause();
		Musica.getInstance(this).pauseMenu();
	}//onPause
	
	/**
	 * Setting -1 halts the loop: pull() will not schedule again, and a tick already posted falls
	 * into its final branch and marks the loop dead.
	 */
	@Override
	public void onStop(){//al ir al segundo plano			
		PROX_PETICION=-1;
		super.onStop();		
	}//onStop
	
	/**
	 * Resumes music and, on every resume except the first, makes sure polling restarts at once and
	 * refreshes the header, since another screen may have changed name, avatar or score. If the
	 * loop died while the screen was stopped, a new poll is sent immediately; if a tick is still
	 * pending, writing 0 clears the -1 that onStop left so that tick polls instead of stopping.
	 * Either way, an action queued in PROX_PETICION is replaced by a status poll.
	 */
	@Override 
	protected void onResume() {
		Musica.getInstance(this).playMenu();
		if(primeraEjecucion){
			if(!PULL_ACTIVO){//el pull murió
				PULL_ACTIVO=true;
				PROX_PETICION=0;
				peticionPull();
			}//fin if
			else
				PROX_PETICION=0;//que haga el pull en lo primero
			
			// Re-reads name, avatar and score from preferences, which the game screen may have
			// updated.
			avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));			
			tjug.setText(pref.getString("nombre", "jug"));
			tpunt.setText(String.format("%,d", utilidades.puntuacionActual(pref)));
		}//fin if
		else
			primeraEjecucion=true;
		super.onResume();
	}//onResume
	
	/**
	 * Stops the loop so a tick still queued on the Handler ends without sending a request after
	 * the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		PROX_PETICION=-1;
	    super.onDestroy();
	}//onDestroy 
	
	/**
	 * Menu key returns false, so it is not consumed; Back opens the leave-room dialog instead of
	 * closing the screen; every other key is reported as consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	        return false;
	    }//fin if
	    else if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	cargaVentanaMenu();
	    }//fin if
	    return true;
	}//onKeyUp
	
    /**
     * Gestion de la espera para el Pull
     */
    public void pull(){//se setea la funcion que se llamara segun PROX_PETICION
    	// Schedules the next tick unless the loop is stopped. PROX_PETICION is read twice: once
    	// now to decide whether to schedule at all, and again when the Runnable runs, so an action
    	// chosen during the 2000 ms wait is the one that gets sent. A value of -1 reached either
    	// way sets PULL_ACTIVO to false, which is how onResume detects a dead loop.
    	if(PROX_PETICION!=-1)
    		new Handler().postDelayed(new Runnable(){
    			public void run(){
    				if(PROX_PETICION==0)//peticion pull status mesa
    					peticionPull();
    				else if(PROX_PETICION==1)//peticion chat
    					peticionEnviar();
    				else if(PROX_PETICION==2)//peticion conectar mesa
    					peticionConectarMesa();
    				else if(PROX_PETICION==3)//peticion desconectar mesa
    					peticionDesconectarMesa();
    				else if(PROX_PETICION==4)//peticion desconectar salon
    					peticionDesconectarSalon();
    				else//mata el pull			    				
    					PULL_ACTIVO=false;
    			}//run
    		}, TIEMPO_PULL);//new Handler
    	else//el pull esta detenido
    		PULL_ACTIVO=false;
    }//pull
    
    /**
     * Peticion pull
     */   
//     Parametros Pull salon {service,nombre,uuid,ima,puntos,id_salon,pin,bots,velocidad,cortar_con,limite_puntos,logged,api_key}
	public void peticionPull(){
		// Sends the status poll (code 0) with the player's identity, score and current table
		// preferences. The admin's chosen bots, speed, cut and point limit therefore reach the
		// server on every poll. With no network it shows the connection toast, closes the screen
		// and stops the loop.
		if (utilidades.isOnline()){
			Log.d("XXX","peticionPullSalon");
			String target=DOMINIO+SRV_CHIN;		
			//set parametros
			HashMap<String, String> params = new HashMap<String,String>();
	        params.put("service", "status_salon");
	        params.put("nombre", pref.getString("nombre", "jug"));
	        params.put("uuid", pref.getString("uuid", ""));
	        params.put("ima", ""+pref.getInt("ima", 0));	 
	        params.put("puntos", ""+utilidades.puntuacionActual(pref));
	        // Public rooms are identified by id_salon and private ones by their PIN; only one of
	        // the two keys is sent.
	        if(!PRIV)
	        	params.put("id_salon", ""+pref.getInt("id_salon", 0));
	        else
	        	params.put("pin", ""+pref.getString("pin", ""));
	        params.put("bots", ""+pref.getInt("num_bots", 0));
	        params.put("velocidad", ""+pref.getInt("num_velocidad", 0));	 
	        params.put("cortar_con", ""+pref.getInt("cortar_con", 0));
	        params.put("limite_puntos", ""+pref.getInt("limite_puntos", 50));
	        params.put("logged", ""+pref.getInt("logged", 0)); 
	        params.put("api_key", pref.getString("api_key", "aassddff"));
			//se llama al conector http
			new PeticionPullSalon(params,this,0).execute(new String[] {target});
		}//fin if 
		else{
			cargaToast(getString(R.string.m_conexion));
			finish();
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			PROX_PETICION=-1;
		}//fin else
	}//peticionPull
	
	/**
     * Respuesta pull
     * Json = {"exito","error","estado","id_jug","mesas" : ARRAY{num,num_bots,num_jugs,num_velocidad,admin,cortar_con,limite_puntos,jugadores},"mensajes"=ARRAY{nombre,ima,mensaje},"conectados"=ARRAY{nombre,ima}}
     */
    public void respuestaPull(String respuesta, boolean sin_conexion, int nPeticion){
		// Handles the reply for request code nPeticion and then re-arms the loop. A reply counts
		// as usable only when it is non-null, non-empty and flagged as connected. Unusable replies
		// are retried while the device is online, up to the error limit, and otherwise close the
		// screen. Every usable branch ends by calling pull(), including those that have just
		// called finish(). In those branches PROX_PETICION has become -1, or becomes -1 in
		// onDestroy, so that call only marks the loop dead.
		Log.d("XXX","respuestaPullSalon ");
		// Usable reply: the error streak is cleared before dispatching on the request code.
		if(!(sin_conexion)&&(respuesta!=null)&&(!"".equals(respuesta))){//hay conexion
			ERROR_COUNT=0;
			if(nPeticion==0){//peticion pull status salon
				// Status reply: refresh the tables, chat and connected lists when their text
				// changed, then read this player's table and seat. "exito" is compared as the
				// string "true", not as a JSON boolean.
				JSONObject json = (JSONObject)JSONValue.parse(respuesta);		
				String exito=json.get("exito").toString();
				if(exito.equals("true")){
					JSONArray mesas = (JSONArray)json.get("mesas");
					// Each array is compared by its JSON text, so an identical reply leaves the
					// lists and their scroll positions untouched.
					if(!mesas.toString().equals(ultimoMesas)){//se ha producido algún cambio
						ultimoMesas=mesas.toString();
						recargaMesas(mesas);
					}//fin if
					JSONArray mensajes = (JSONArray)json.get("mensajes");
					if(!mensajes.toString().equals(ultimoChat)){//only update if changed
						ultimoChat=mensajes.toString();
						recargaChat(mensajes);
					}//fin if
					JSONArray conectados = (JSONArray)json.get("conectados");
					if(!conectados.toString().equals(ultimoConectados)){//only update if changed
						ultimoConectados=conectados.toString();
						recargaConectados(conectados);
					}//fin if					
					//recuperar id_jug
					ID_MESA=Integer.valueOf(json.get("estado").toString());	
					ID_JUG=Integer.valueOf(json.get("id_jug").toString());	
					// While seated, the table's settings are copied into preferences so later
					// polls and the game screen read the server's values.
					if(ID_MESA!=-1){						
						boolean admin=false;
						// If this seat is the table admin, num_bots and limite_puntos are left
						// alone, so the values the admin picked in the bots and limit dialogs keep
						// being sent with each poll. Non-admins simply take whatever the server
						// reports.
						if(valuesMesa.get(ID_MESA).admin==ID_JUG)//soy admin
							admin=true;
						//guardo en preferences num de bots,velocidad anim
						SharedPreferences.Editor editor=pref.edit();		
						if(!admin)
							editor.putInt("num_bots", valuesMesa.get(ID_MESA).num_bots);
						editor.putInt("num_velocidad", valuesMesa.get(ID_MESA).num_velocidad);				
						editor.putInt("cortar_con", valuesMesa.get(ID_MESA).cortar_con);	
						if(!admin)
							editor.putInt("limite_puntos", valuesMesa.get(ID_MESA).limite_puntos);
						editor.putInt("num_jugs", valuesMesa.get(ID_MESA).num_jugs);		
						editor.commit();
						// When num equals num_jugs the game starts: the table and seat are saved
						// for V_Mesa, that screen is opened, and the loop is stopped. For example,
						// num 4 with num_jugs 4 opens V_Mesa, while num 3 with num_jugs 4 keeps
						// polling.
						if(valuesMesa.get(ID_MESA).num==valuesMesa.get(ID_MESA).num_jugs){//hay partida
							//guardar estado para que me lo recupere v_mesa
							SharedPreferences.Editor editor2=pref.edit();
							editor2.putInt("id_mesa", ID_MESA);
							editor2.putInt("id_jug", ID_JUG);
							editor2.commit();
							Intent intent = new Intent(getApplicationContext(),V_Mesa.class);
							startActivity(intent);	
							overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);						
							PROX_PETICION=-1;//se cierra el pull
						}//fin if
					}//fin if	
				}//fin if
				else{
					// Error code 2 resets the stored session to a guest: uuid is cleared, the name
					// becomes "invitado" plus Util.generaCodigo(), and logged is set to 0. Any
					// failed status reply closes the screen.
					if(Integer.valueOf(json.get("error").toString())==2){//sesion expirada
						SharedPreferences.Editor editor=pref.edit();
						editor.putString("uuid","");
						editor.putString("nombre","invitado"+Util.generaCodigo());
						editor.putInt("logged",0);
						editor.commit();							
						cargaToast(getString(R.string.m_error_sesion_expirada));
					}//fin if
					finish();	
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					PROX_PETICION=-1;//se cierra el pull	
				}//fin else
			}//fin if
			else if(nPeticion==1){//peticion chat
				// PROX_PETICION is still 1 after the message went out, so resetting it to 0 stops
				// the same text being sent again. If the user picked a table or room action while
				// the chat request was in flight, the value is no longer 1 and that action stays
				// queued for the next tick.
				if(PROX_PETICION==1)//una peticion de mesa hecha mientras tanto sigue pendiente
					PROX_PETICION=0;//se pide pull inmediatamente
				// The chat reply carries the updated message list, so the chat refreshes at once
				// instead of waiting for the next status poll.
				JSONObject json = (JSONObject)JSONValue.parse(respuesta);		
				String exito=json.get("exito").toString();
				int error=Integer.valueOf(json.get("error").toString());	
				if(exito.equals("true")){	
					JSONArray mensajes = (JSONArray)json.get("mensajes");
					if(!mensajes.toString().equals(ultimoChat)){//only update if changed
						ultimoChat=mensajes.toString();
						recargaChat(mensajes);
					}//fin if
				}//fin if
				else{
					// A failed chat send closes the screen and stops the loop.
					finish();
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					PROX_PETICION=-1;//se cierra el pull
				}//fin else
			}//fin if
			else if(nPeticion==2){//peticion conectar mesa 
				// Join-table reply: the loading dialog from accionConectarMesa is closed first,
				// and unless the screen was stopped meanwhile, polling resumes on the next tick.
				dialogCargando.cancel();
				if(PROX_PETICION!=-1)
					PROX_PETICION=0;//se pide pull inmediatamente
				
				JSONObject json = (JSONObject)JSONValue.parse(respuesta);		
				String exito=json.get("exito").toString();
				int error=Integer.valueOf(json.get("error").toString());
				// The seat values start as the ones saved in preferences and are replaced from the
				// reply only when it succeeds.
				ID_MESA=pref.getInt("id_mesa", 0);
				ID_JUG=pref.getInt("id_jug", 0);			
				if(exito.equals("true")){	
					JSONArray mesas = (JSONArray)json.get("mesas");
					if(!mesas.toString().equals(ultimoMesas)){//se ha producido algún cambio
						ultimoMesas=mesas.toString();
						recargaMesas(mesas);
					}//fin if
					//recuperar id_jug					
					ID_MESA=Integer.valueOf(json.get("estado").toString());	
					ID_JUG=Integer.valueOf(json.get("id_jug").toString());					
					if(ID_MESA!=-1){						
						//guardo en preferences num de bots,velocidad anim
						SharedPreferences.Editor editor=pref.edit();		
						editor.putInt("num_bots", valuesMesa.get(ID_MESA).num_bots);	
						editor.putInt("num_velocidad", valuesMesa.get(ID_MESA).num_velocidad);				
						editor.putInt("cortar_con", valuesMesa.get(ID_MESA).cortar_con);
						editor.putInt("limite_puntos", valuesMesa.get(ID_MESA).limite_puntos);
						editor.putInt("num_jugs", valuesMesa.get(ID_MESA).num_jugs);		
						editor.commit();	
						if(valuesMesa.get(ID_MESA).num==valuesMesa.get(ID_MESA).num_jugs){//hay partida
							//guardar estado para que me lo recupere v_mesa
							SharedPreferences.Editor editor2=pref.edit();
							editor2.putInt("id_mesa", ID_MESA);
							editor2.putInt("id_jug", ID_JUG);
							editor2.commit();
							Intent intent = new Intent(getApplicationContext(),V_Mesa.class);
							startActivity(intent);
							overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
							PROX_PETICION=-1;//se cierra el pull
						}//fin if
					}//fin if					
				}//fin if
				else{
					// A failed join closes the screen and stops the loop.
					finish();
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					PROX_PETICION=-1;//se cierra el pull
				}//fin else
			}//fin if
			else if(nPeticion==3){//peticion desconectar mesa 
				// Leave-table reply: the loading dialog is closed and the local seat is cleared
				// even if the server reports failure, which then closes the screen.
				dialogCargando.cancel();
				if(PROX_PETICION!=-1)
					PROX_PETICION=0;//se pide pull inmediatamente				
				JSONObject json = (JSONObject)JSONValue.parse(respuesta);		
				String exito=json.get("exito").toString();
				int error=Integer.valueOf(json.get("error").toString());
				// The table list is refreshed from the reply so the freed seat shows without
				// waiting for the next poll.
				ID_MESA=-1;
				ID_JUG=-1;
				if(exito.equals("true")){	
					ID_MESA=-1;
					ID_JUG=-1;
					JSONArray mesas = (JSONArray)json.get("mesas");
					if(!mesas.toString().equals(ultimoMesas)){//se ha producido algún cambio
						ultimoMesas=mesas.toString();
						recargaMesas(mesas);
					}//fin if
				}//fin if 
				else{
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;//se cierra el pull
				}//fin else
			}//fin if
			else if(nPeticion==4){//peticion desconectar salon 
				// Leave-room reply: the screen closes on both outcomes; only the failure path also
				// writes -1, and on success the pending tick is stopped by onDestroy instead.
				dialogCargando.cancel();
				if(PROX_PETICION!=-1)
					PROX_PETICION=0;//se pide pull inmediatamente				
				JSONObject json = (JSONObject)JSONValue.parse(respuesta);		
				String exito=json.get("exito").toString();
				int error=Integer.valueOf(json.get("error").toString());
				ID_MESA=-1;
				if(exito.equals("true")){					
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
				}//fin if 
				else{					
					overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
					finish();
					PROX_PETICION=-1;//se cierra el pull
				}//fin else
			}//fin if
			//se llama al pull2
			pull();
		}//fin if		
		else if(utilidades.isOnline()){
			// Counted network errors while online: with ERROR_COUNT at 0, the first and second
			// failures give 1 and 2, which are not above 2, so the request is retried; the third
			// gives 3, which shows the server-down toast and closes the screen.
			if(++ERROR_COUNT>2){//se ha producido varios error de red
				cargaToast(getString(R.string.m_servidor_off));
				finish();
				overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
				PROX_PETICION=-1;
			}//fin if
			else//se llama al pull2
				pull();
		}//fin else
		else{
			// Device offline: shows the connection toast, closes the screen and stops the loop.
			cargaToast(getString(R.string.m_conexion));
			finish();
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			PROX_PETICION=-1;
		}//fin else
	}//respuestaPull
	
	//--------------------------------------------------------------------------
    /**
     * Boton enviar
     */
	public void accionEnviar(){
		// Hides the keyboard and queues the message. The text must be at least two characters; the
		// send button only calls this for non-empty text, so a one-character message reaches the
		// invalid-message toast. The input filter caps length at 100.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);
        if(mensaje.length()>1){//longitud valida            
            // The text is stored in preferences because peticionEnviar runs up to 2000 ms later on
            // the next tick and reads it from there.
            SharedPreferences.Editor editor=pref.edit();
			editor.putString("mensaje", mensaje.getText().toString());
			editor.commit();  
			// Queues the chat request and clears the field only after the text has been saved.
			PROX_PETICION=1;//peticion enviar
			mensaje.setText("");
        }//fin if
        else
        	cargaToast(getString(R.string.m_mensaje_invalido));
	}//accionEnviar
	
	  /**
     * Peticion enviar mensaje
     */
//     Parametros enviar {service,mensaje,uuid,id_salon,pin}
	public void peticionEnviar(){
		// Sends the queued chat text (code 1) with the session uuid and the room key (id or PIN).
		// Offline, it closes the screen and stops the loop.
		if (utilidades.isOnline()){
			Log.d("XXX","peticionEnviar");
			String target=DOMINIO+SRV_CHIN;
			//set parametros
			HashMap<String, String> params = new HashMap<String,String>();
	        params.put("service", "mens_salon");
	        params.put("mensaje", pref.getString("mensaje", ""));
	        params.put("uuid", pref.getString("uuid", ""));
	        if(!PRIV)
	        	params.put("id_salon", ""+pref.getInt("id_salon", 0));
	        else
	        	params.put("pin", ""+pref.getString("pin", ""));
	        //se llama al conector http
			new PeticionPullSalon(params,this,1).execute(new String[] {target});
		}//fin if 
		else{
			cargaToast(getString(R.string.m_conexion));
			finish();
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			PROX_PETICION=-1;
		}//fin else
	}//peticionEnviar
	
	
	
	//--------------------------------------------------------------------------
    /**
     * Boton conectar mesa
     */
	public void accionConectarMesa(int id_mesa){
		// Shows the joining dialog, stores the chosen row index as id_mesa for
		// peticionConectarMesa, and queues request 2 for the next tick. id_mesa is a list
		// position, the same index space as ID_MESA.
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_mesa));
		SharedPreferences.Editor editor=pref.edit();
		editor.putInt("id_mesa", id_mesa);
		editor.commit();
		PROX_PETICION=2;//conectar
	}//accionConectarMesa
	
	//--------------------------------------------------------------------------
	/**
	 * Peticion conectar mesa modo juego
	 */
//		Parametros Pull salon {service,id_mesa uuid,id_salon,pin}
	public void peticionConectarMesa(){
		// Posts the join request (code 2) with the id_mesa saved by accionConectarMesa. Offline,
		// it closes the screen and stops the loop.
		if (utilidades.isOnline()){
			Log.d("XXX","peticionConectarMesa");
			String target=DOMINIO+SRV_CHIN;		
			//set parametros
			HashMap<String, String> params = new HashMap<String,String>();
			params.put("service", "con_mesa");
			params.put("id_mesa",""+pref.getInt("id_mesa", 0));
			params.put("uuid",pref.getString("uuid", ""));
			if(!PRIV)
				params.put("id_salon", ""+pref.getInt("id_salon", 0));
			else
				params.put("pin", ""+pref.getString("pin", ""));
			//se llama al conector http
			new PeticionPullSalon(params,this,2).execute(new String[] {target});
		}//fin if 
		else{
			cargaToast(getString(R.string.m_conexion));
			finish();
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			PROX_PETICION=-1;
		}//fin else
	}//peticionConectarMesa
	    
    //--------------------------------------------------------------------------
    /**
     * Boton desconectar mesa
     */
	public void accionDesconectarMesa(int id_mesa){
		// Shows the leaving dialog and queues request 3. The table sent is the stored id_mesa
		// preference, not the argument.
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_desconectando_mesa));
		PROX_PETICION=3;//desconectar
	}//accionDesconectarMesa
	
	//--------------------------------------------------------------------------
	/**
	 * Peticion desconectar mesa modo juego
	 */
//		Parametros Pull salon {service,id_mesa uuid,id_salon,pin}
	public void peticionDesconectarMesa(){
		// Posts the leave-table request (code 3) using the stored id_mesa. Offline, it closes the
		// screen and stops the loop.
		if (utilidades.isOnline()){
			Log.d("XXX","peticionDesconectarMesa");
			String target=DOMINIO+SRV_CHIN;		
			//set parametros
			HashMap<String, String> params = new HashMap<String,String>();
			params.put("service", "desc_mesa");
			params.put("id_mesa",""+pref.getInt("id_mesa", 0));
			params.put("uuid",pref.getString("uuid", ""));
			if(!PRIV)
				params.put("id_salon", ""+pref.getInt("id_salon", 0));
			else
				params.put("pin", ""+pref.getString("pin", ""));
			//se llama al conector http
			new PeticionPullSalon(params,this,3).execute(new String[] {target});
		}//fin if 
		else{
			cargaToast(getString(R.string.m_conexion));
			finish();
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			PROX_PETICION=-1;
		}//fin else
	}//peticionDesconectarMesa
	
	//--------------------------------------------------------------------------
    /**
     * Boton desconectar salon
     */
	public void accionDesconectarSalon(){
		// Shows the leaving-room dialog and queues request 4; respuestaPull closes the screen when
		// the reply arrives.
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_saliendo_salon));
		PROX_PETICION=4;
	}//accionDesconectarSalon
	
	//--------------------------------------------------------------------------
	/**
	 * Peticion desconectar salon
	 */
//		Parametros Pull salon {service,uuid,id_salon,pin}
	public void peticionDesconectarSalon(){
		// Posts the leave-room request (code 4) with the session uuid and room key. Offline, it
		// closes the screen and stops the loop.
		if (utilidades.isOnline()){
			Log.d("XXX","peticionDesconectarSalon");
			String target=DOMINIO+SRV_CHIN;		
			//set parametros
			HashMap<String, String> params = new HashMap<String,String>();
			params.put("service", "desc_salon");				
			params.put("uuid",pref.getString("uuid", ""));
			if(!PRIV)
				params.put("id_salon", ""+pref.getInt("id_salon", 0));
			else
				params.put("pin", ""+pref.getString("pin", ""));
			//se llama al conector http
			new PeticionPullSalon(params,this,4).execute(new String[] {target});
		}//fin if 
		else{
			cargaToast(getString(R.string.m_conexion));
			finish();
			overridePendingTransition(R.drawable.fadein, R.drawable.fadeout);
			PROX_PETICION=-1;
		}//fin else
	}//peticionDesconectarSalon
		
	/**
	 * Rebuilds valuesMesa from the tables array and installs a new adapter. Every numeric field
	 * arrives as JSON text and is parsed with Integer.valueOf, so a missing field throws. The list
	 * keeps its first visible row across the rebuild.
	 */
	private void recargaMesas(JSONArray mesas){
		valuesMesa=new ArrayList<DTOmesa>();								
		for(int i=0;i<mesas.size();i++){
			JSONObject mesa = (JSONObject)mesas.get(i);			
			//leemos el listado de jugadores
			JSONArray jugadores=(JSONArray)mesa.get("jugadores");	
			// Table fields in DTOmesa constructor order: num, num_bots, num_jugs, num_velocidad,
			// admin, cortar_con, limite_puntos.
			int num=Integer.valueOf(mesa.get("num").toString());
			int num_bots=Integer.valueOf(mesa.get("num_bots").toString());
			int num_jugs=Integer.valueOf(mesa.get("num_jugs").toString());			
			int num_velocidad=Integer.valueOf(mesa.get("num_velocidad").toString());
			int admin=Integer.valueOf(mesa.get("admin").toString());
			int cortar_con=Integer.valueOf(mesa.get("cortar_con").toString());
			int limite_puntos=Integer.valueOf(mesa.get("limite_puntos").toString());
			// Each table has exactly four seat slots; empty seats keep the name "-" with image and
			// points left at 0.
			String nombres[]=new String[4];
			int imas[]=new int[4];
			int puntos[]=new int[4];
			nombres[0]="-";
			nombres[1]="-";
			nombres[2]="-";
			nombres[3]="-";
			// Reads the first num_jugs entries of "jugadores". The array must hold at least that
			// many players, and num_jugs above 4 would overflow the four-slot seat arrays.
			for(int j=0;j<num_jugs;j++){
				JSONObject jug = (JSONObject)jugadores.get(j);	
				nombres[j]=jug.get("nombre").toString();
				imas[j]=Integer.valueOf(jug.get("ima").toString());
				puntos[j]=Integer.valueOf(jug.get("puntos").toString());
			}//fin for
			valuesMesa.add(new DTOmesa(num,nombres,imas,puntos,num_jugs,num_bots,num_velocidad,admin,cortar_con,limite_puntos));
		}//fin for					
		//cargamos el listado de mesas
		int pos=listaMesas.getFirstVisiblePosition();
		// The first visible row is captured before the adapter is replaced and restored
		// afterwards, so a refresh does not jump the list back to the top.
		MesasItemAdapter ia= new MesasItemAdapter(this, R.layout.lista_mesas, valuesMesa, mH,mW,pref.getInt("logged", 0));
		listaMesas.setAdapter(ia);
		listaMesas.setSelection(pos);	
	}//recargaMesas
	
	/**
	 * Rebuilds the chat list from the messages array (name, avatar index, text) and installs a new
	 * adapter; unlike the table and player lists, the scroll position is not preserved.
	 */
	private void recargaChat(JSONArray mensajes){
		ArrayList<DTOmensajes> values=new ArrayList<DTOmensajes>();	
		for(int i=0;i<mensajes.size();i++){
			JSONObject mensaje = (JSONObject)mensajes.get(i);
			values.add(new DTOmensajes(mensaje.get("nombre").toString(),Integer.valueOf(mensaje.get("ima").toString()),mensaje.get("mensaje").toString()));
		}//fin for				
		//cargamos el chat de mensjes
		ChatItemAdapter ia= new ChatItemAdapter(this, R.layout.lista_chat, values, mH,mW,0);
		listaChat.setAdapter(ia);			
	}//recargaChat
	
	/**
	 * Rebuilds the connected-players list, keeping its scroll position, and refreshes the header
	 * line. Each player becomes a DTOjug with only name and avatar set.
	 */
	private void recargaConectados(JSONArray conectados){
		ArrayList<DTOjug> values=new ArrayList<DTOjug>();	
		for(int i=0;i<conectados.size();i++){
			JSONObject conectado = (JSONObject)conectados.get(i);
			values.add(new DTOjug(conectado.get("nombre").toString(),Integer.valueOf(conectado.get("ima").toString()),"",0,0));
		}//fin for				
		//cargamos el listado de conectados
		int pos=listaCon.getFirstVisiblePosition();
		ConectadosItemAdapter ia= new ConectadosItemAdapter(this, R.layout.lista_conectados, values, mH,mW);
		listaCon.setAdapter(ia);
		listaCon.setSelection(pos);	
		
		// Public rooms show the room name and the online count, which is the size of the connected
		// array. Private rooms show the PIN instead.
		if(!PRIV)
			tinfo.setText(getString(R.string.l_salon)+" "+pref.getString("nombre_salon", "")+" - "+conectados.size()+" online");
		else
			tinfo.setText("Partida privada - PIN: "+pref.getString("pin", ""));	
	}//recargaConectados	

	/**
	 * Looks up every view and wires the touch handlers, then seeds the table list with
	 * placeholders so it renders, and so valuesMesa is non-null for clicks, before the first
	 * reply.
	 */
	private void init(){	
		// The shared Toast must exist before anything can call cargaToast.
		iniciaToast();
		
		tjug=(TextView)findViewById(R.id.tjug);
		tpunt=(TextView)findViewById(R.id.tpunt);
		tinfo=(TextView)findViewById(R.id.tinfo);
		madero=(ImageView)findViewById(R.id.madero);
		avatar=(ImageView)findViewById(R.id.avatar);		
		barra=(ImageView)findViewById(R.id.barra);
		logowood=(ImageView)findViewById(R.id.logowood);
		bcerrar=(Button)findViewById(R.id.bcerrar);
		// Custom press handling: on ACTION_DOWN the button plays a tap and swaps to its pressed
		// background, and on ACTION_UP it restores the background and runs the action. Returning
		// false leaves the button's own touch handling in place, which keeps the gesture's later
		// events coming.
		bcerrar.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					bcerrar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcerrar.setBackgroundResource(R.drawable.boton_rojo_rect);
					cargaVentanaMenu();
				}//fin else
				return false;
			}//onTouch
		});
		benviar=(Button)findViewById(R.id.benviar);
		benviar.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					benviar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					benviar.setBackgroundResource(R.drawable.boton_azul_rect);
					// A tap on an empty field does nothing; length rules beyond that are checked
					// in accionEnviar.
					if(mensaje.getText().toString().length()>0)
						accionEnviar();									
				}//fin else
				return false;
			}//onTouch
		});	
		binvitar=(Button)findViewById(R.id.binvitar);
		binvitar.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();	
					binvitar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {		
					binvitar.setBackgroundResource(R.drawable.boton_verde_rect);
					cargaVentanaInvitar();					
				}//fin else
				return false;
			}//onTouch
		});	
		mensaje=(EditText)findViewById(R.id.mensaje);
		// Disabling long click removes the text-selection and paste menu on the chat field.
		mensaje.setLongClickable(false);
		mensaje.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter only hides the keyboard and is consumed; it does not send, so sending
				// always goes through the send button.
				if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){//oculta el teclado
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);						
					return true;
				}//fin if
				return false;				
			}//onEditorAction
		});
		// Caps chat input at 100 characters.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(100);
		mensaje.setFilters(filterArray);
		
		listaMesas = (ListView) findViewById(R.id.listaMesas);
		// Row taps depend on seating. When not seated, a row opens the join dialog only while its
		// num is below num_jugs; for example, num 2 with num_jugs 4 can be joined. When seated,
		// only the row at ID_MESA opens its settings dialog, and taps on any other row are
		// ignored.
		listaMesas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				if(ID_MESA==-1){//no estoy enchufadoa a ninguna mesa
					if(valuesMesa.get(position).num<valuesMesa.get(position).num_jugs)//la mesa no está llena
						//cargar ventana de accion
						cargaVentanaConectarMesa(position);						
				}//fin if
				else if(ID_MESA==position)//es mi mesa
					cargaVentanaAjustesMesa(position);
			}//onItemClick
		});
		
		listaCon = (ListView) findViewById(R.id.listaCon);
		listaChat = (ListView) findViewById(R.id.listaChat);
		
		// Ten placeholder tables share the same three seat arrays: num 0, num_jugs 4, num_bots 0,
		// num_velocidad 1, no admin (-1), cortar_con 1, limite_puntos 50.
		valuesMesa=new ArrayList<DTOmesa>();
		String nombres[]=new String[4];
		int imas[]=new int[4];
		int puntos[]=new int[4];
		for(int i=0;i<4;i++){
			nombres[i]="-";
			imas[i]=-1;
			puntos[i]=-1;
		}//fin for
		for(int i=0;i<10;i++)
			valuesMesa.add(new DTOmesa(0,nombres,imas,puntos,4,0,1,-1,1,50));		
		//cargamos el listado de mesas
		int pos=listaMesas.getFirstVisiblePosition();
		// The adapter also receives the "logged" flag, the same value that disables chat for
		// guests.
		MesasItemAdapter ia= new MesasItemAdapter(this, R.layout.lista_mesas, valuesMesa, mH,mW,pref.getInt("logged", 0));
		listaMesas.setAdapter(ia);	
		listaMesas.setSelection(pos);
	}//init
	
	/**
	 * Sizes and places every lobby view as a fraction of the screen, since the layout's own sizes
	 * are overridden here. For example, on a 1080x1920 screen the avatar is 120x137 px and the
	 * player-name text is 6*1080/100 = 64 px.
	 */
	private void adjust(){
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");	
		Typeface tf2 = Typeface.createFromAsset(getAssets(),"fonts/BRLNSD.ttf");	
		RelativeLayout.LayoutParams tpar;
		//jugador y dinero
		tpar = new RelativeLayout.LayoutParams(mW/9,mH/14);
		tpar.leftMargin = mW/80;
		avatar.setLayoutParams(tpar);
		
		// Guests get a top margin on the name because their score line is hidden, which keeps the
		// name from sitting at the top edge.
		if(pref.getInt("logged", 0)==0){//es anonimo
			tpar = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
			tpar.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
			tpar.leftMargin = mW/50;
			tpar.topMargin = mH/80;
			tjug.setLayoutParams(tpar);
			tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*mW/100);
			tjug.setTypeface(tf);
		}//fin if
		else{//no esanonimo
			tpar = new RelativeLayout.LayoutParams(tjug.getLayoutParams());
			tpar.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
			tpar.leftMargin = mW/50;
			tjug.setLayoutParams(tpar);
			tjug.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*mW/100);
			tjug.setTypeface(tf);
		}//fin else					
		//dinero
		tpar = new RelativeLayout.LayoutParams(tpunt.getLayoutParams());
		tpar.addRule(RelativeLayout.RIGHT_OF, avatar.getId());
		tpar.leftMargin = mW/50;
		tpar.topMargin = mH/28;
		tpunt.setLayoutParams(tpar);
		tpunt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);		
		tpunt.setTypeface(tf);		
		tpar = new RelativeLayout.LayoutParams(mW/12, mH/18);
		tpar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tpar.topMargin = mH/140;
		tpar.rightMargin = mW/60;
		bcerrar.setLayoutParams(tpar);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 7*mW/100);
		bcerrar.setTypeface(tf);
		bcerrar.setPadding(0, 0, 0, mH/100);
		
		//barra
		tpar = new RelativeLayout.LayoutParams(mW, mH/14);
		barra.setLayoutParams(tpar);		
		
		//nombre salon
		tpar = new RelativeLayout.LayoutParams(mW, mH/20);
		tpar.addRule(RelativeLayout.BELOW, barra.getId());
		tinfo.setLayoutParams(tpar);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		tinfo.setGravity(Gravity.CENTER);
		tinfo.setText(getString(R.string.l_salon)+" "+pref.getString("nombre_salon", ""));
		tinfo.setTypeface(tf);
		
		//invitar
		tpar = new RelativeLayout.LayoutParams(mW/2, mH/12);
		tpar.addRule(RelativeLayout.BELOW, tinfo.getId());
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.topMargin = mH/100;
		binvitar.setLayoutParams(tpar);
		binvitar.setPadding(0, 0, 0, mH/80);
		binvitar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		binvitar.setTypeface(tf);
		
		// Public rooms give the table list mH/3+mH/12 (800 px at 1920 high) directly under the
		// header and keep the invite button's space as INVISIBLE. Private rooms shrink the list to
		// mH/3+mH/12-mH/8+mH/30 (624 px at 1920) and push it down mH/10 to clear the visible
		// invite button.
		if(!PRIV){//no es con PIN
			//listado de mesas
			tpar = new RelativeLayout.LayoutParams(mW, mH/3+mH/12);
			tpar.addRule(RelativeLayout.BELOW, tinfo.getId());
			listaMesas.setLayoutParams(tpar);
			binvitar.setVisibility(View.INVISIBLE);
		}//fin if
		else{//si esta con PIN
			tpar = new RelativeLayout.LayoutParams(mW, mH/3+mH/12-mH/8+mH/30);
			
		    tpar.addRule(RelativeLayout.BELOW, tinfo.getId());
		    tpar.topMargin=mH/10;
		    listaMesas.setLayoutParams(tpar);
		    listaMesas.setBackgroundColor(getResources().getColor(R.color.verde_salon));
		    binvitar.setVisibility(View.VISIBLE);
		}//fin else
		
		//madero
		tpar = new RelativeLayout.LayoutParams(mW, mH/2);		
		tpar.addRule(RelativeLayout.BELOW, listaMesas.getId());		
		madero.setLayoutParams(tpar);	

		//logo wood
		tpar = new RelativeLayout.LayoutParams(mW/7, mH/18);
		tpar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.bottomMargin = mH/80;
		logowood.setLayoutParams(tpar);
		logowood.setVisibility(View.GONE);
		
		//chat
		tpar = new RelativeLayout.LayoutParams(mW/3*2, mH/3-mH/18+mH/22-mH/13);
		// Chat takes two thirds of the width below the tables. Its height at 1920 px is
		// 640-106+87-147 = 474 px, because each fraction is truncated on its own.
		tpar.addRule(RelativeLayout.BELOW, listaMesas.getId());
		tpar.topMargin = mH/200;
		tpar.leftMargin =mW/80;
		listaChat.setLayoutParams(tpar);	
			
		//lista conectados
		tpar = new RelativeLayout.LayoutParams((mW)/3-mW/25, mH/3-mH/18+mH/22-mH/13);
		// The connected list fills the remaining third minus mW/25, beside the chat and with the
		// same height.
		tpar.addRule(RelativeLayout.BELOW, listaMesas.getId());
		tpar.addRule(RelativeLayout.RIGHT_OF, listaChat.getId());
		tpar.topMargin = mH/200;
		tpar.leftMargin =mW/80;
		listaCon.setLayoutParams(tpar);
		
		//mensaje
		tpar = new RelativeLayout.LayoutParams(mW/3*2, mH/13);
		// The message field and send button repeat the chat and players column widths, so they
		// line up under those lists.
		tpar.addRule(RelativeLayout.BELOW, listaChat.getId());
		tpar.topMargin = mH/200;
		tpar.leftMargin =mW/80;
		mensaje.setLayoutParams(tpar);
		mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		mensaje.setTypeface(tf2);		
		
		//enviar
		tpar = new RelativeLayout.LayoutParams(mW/3-mW/25, mH/13); 
		tpar.addRule(RelativeLayout.BELOW, listaChat.getId());
		tpar.addRule(RelativeLayout.RIGHT_OF, mensaje.getId());
		tpar.topMargin = mH/200;
		tpar.leftMargin =mW/80;
		benviar.setLayoutParams(tpar);
		benviar.setPadding(0, 0, 0, mH/80);
		benviar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		benviar.setTypeface(tf);
	}//adjust
	
	/**
	 * Builds and shows the cancellable progress dialog, storing it in dialogCargando so the reply
	 * handler can close it. Because it can be cancelled, a user who dismisses it does not stop the
	 * queued request.
	 */
	private void cargaVentanaLoading(String titulo,String mensajeinfo) {	
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/MAIANB.TTF");	
		dialogCargando = new Dialog(this, R.style.cust_dialog);
		dialogCargando.setContentView(R.layout.dialog_loading);
		dialogCargando.setCancelable(true);
		
		ImageView fondo=(ImageView)dialogCargando.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((mW/4*3), (mH/10*2)-mH/20));
		
		TextView ttitulo = (TextView)dialogCargando.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tpar=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		tpar.topMargin = mH/50;
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(tpar);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 6*mW/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(titulo);
		
		ProgressBar barra = (ProgressBar)dialogCargando.findViewById(R.id.progreso);
		tpar = new RelativeLayout.LayoutParams(mW/8,mW/8);
		tpar.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tpar.topMargin = mH/100;
		tpar.leftMargin=mW/60;
		barra.setLayoutParams(tpar);
		
		barra.setVisibility(View.VISIBLE);
		
		TextView tinfo = (TextView)dialogCargando.findViewById(R.id.tinfo);
		tpar=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		tpar.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tpar.addRule(RelativeLayout.RIGHT_OF, barra.getId());
		tpar.topMargin = mH/40;
		tpar.leftMargin=mW/20;
		tinfo.setLayoutParams(tpar);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		tinfo.setTypeface(tf);
		tinfo.setText(mensajeinfo);
		
		dialogCargando.show();
	}//cargaVentanaLoading
	
	/**
	 * Join dialog for row id_mesa: shows admin name, player count and bot count, and its button
	 * closes the dialog and queues the join.
	 */
	private void cargaVentanaConectarMesa(final int id_mesa) {	
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");	
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_con_mesa);
		
		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((mW/2)+mW/20, mH/3+mH/9-mH/40));
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tpar=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		tpar.topMargin = mH/50;
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(tpar);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(getString(R.string.m_ajustes_mesa));		
		
		//admin
		ImageView iadmin = (ImageView)dialog.findViewById(R.id.iadmin);		
		tpar = new RelativeLayout.LayoutParams(mH/15, mH/15);
		tpar.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tpar.topMargin = mH/40;
		tpar.leftMargin = mW/15;
		iadmin.setLayoutParams(tpar);
		
		TextView tadmin = (TextView)dialog.findViewById(R.id.tadmin);
		tpar=new RelativeLayout.LayoutParams((mW/2)-mH/15,tadmin.getLayoutParams().height);
		tpar.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tpar.topMargin = mH/32;
		tpar.leftMargin = mW/50;
		tpar.addRule(RelativeLayout.RIGHT_OF, iadmin.getId());	
		tadmin.setLayoutParams(tpar);
		tadmin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		// admin is used as an index into the table's names, so it is a seat number, the same value
		// compared with ID_JUG elsewhere; -1 shows "-".
		if(valuesMesa.get(id_mesa).admin!=-1)//hay admin
			tadmin.setText(valuesMesa.get(id_mesa).nombres[valuesMesa.get(id_mesa).admin]);
		else//no hay admin
			tadmin.setText("-");
		tadmin.setTypeface(tf);
		
		//tiempo
		ImageView itiempo = (ImageView)dialog.findViewById(R.id.itiempo);		
		tpar = new RelativeLayout.LayoutParams(mH/15, mH/15);
		tpar.addRule(RelativeLayout.BELOW, iadmin.getId());
		tpar.topMargin = mH/60;
		tpar.leftMargin = mW/15;
		itiempo.setLayoutParams(tpar);
				
		TextView ttiempo = (TextView)dialog.findViewById(R.id.ttiempo);
		tpar=new RelativeLayout.LayoutParams(ttiempo.getLayoutParams());
		tpar.addRule(RelativeLayout.BELOW, iadmin.getId());
		tpar.topMargin = mH/35;
		tpar.leftMargin = mW/50;
		tpar.addRule(RelativeLayout.RIGHT_OF, itiempo.getId());
		ttiempo.setLayoutParams(tpar);
		ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		// Shows "x " plus num_jugs, with the bot count shown the same way below.
		ttiempo.setText("x "+valuesMesa.get(id_mesa).num_jugs);
		ttiempo.setTypeface(tf);	
		
		//bots
		ImageView ibots = (ImageView)dialog.findViewById(R.id.ibots);		
		tpar = new RelativeLayout.LayoutParams(mH/15, mH/15);
		tpar.addRule(RelativeLayout.BELOW, itiempo.getId());
		tpar.topMargin = mH/70;
		tpar.leftMargin = mW/15;
		ibots.setLayoutParams(tpar);
				
		TextView tbots = (TextView)dialog.findViewById(R.id.tbots);
		tpar=new RelativeLayout.LayoutParams(tbots.getLayoutParams());
		tpar.addRule(RelativeLayout.BELOW, itiempo.getId());
		tpar.topMargin = mH/35;
		tpar.leftMargin = mW/50;
		tpar.addRule(RelativeLayout.RIGHT_OF, ibots.getId());
		tbots.setLayoutParams(tpar);
		tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		tbots.setText("x "+valuesMesa.get(id_mesa).num_bots);
		tbots.setTypeface(tf);	
		
		final Button bsesion = (Button)dialog.findViewById(R.id.bsalir);
		tpar=new RelativeLayout.LayoutParams(mW/2-mW/12, mH/12);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		tpar.addRule(RelativeLayout.BELOW, ibots.getId());
		tpar.topMargin = mH/55;
		bsesion.setLayoutParams(tpar);
		bsesion.setPadding(0, 0, 0, mH/60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		bsesion.setTypeface(tf);
		bsesion.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					bsesion.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsesion.setBackgroundResource(R.drawable.boton_verde_rect);
					// The dialog is closed before queuing the join, so the loading dialog opened
					// by accionConectarMesa is the only one on screen.
					dialog.cancel();
					accionConectarMesa(id_mesa);
				}//fin else
				return false;
			}//onTouch
		});
		
		dialog.show();
	}//cargaVentanaConectarMesa
	
	/**
	 * Settings dialog for the user's own table. The admin gets buttons to change bots and the
	 * point limit. Others get the read-only info rows instead. Both can leave the table.
	 */
	private void cargaVentanaAjustesMesa(final int id_mesa) {	
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");	
		boolean admin=false;
		// Admin status compares the table's admin seat with this player's seat from the last
		// reply.
		if(valuesMesa.get(id_mesa).admin==ID_JUG)//soy admin
			admin=true;
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_ajustes_mesa);
		
		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		if(!admin)
			fondo.setLayoutParams(new RelativeLayout.LayoutParams((mW/2)+mW/20, mH/3+mH/9-mH/40));
		else
			fondo.setLayoutParams(new RelativeLayout.LayoutParams((mW/2)+mW/20, mH/3+mH/9-mH/40));
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tpar=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		tpar.topMargin = mH/50;
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(tpar);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(getString(R.string.m_ajustes_mesa));		
		
		//admin
		ImageView iadmin = (ImageView)dialog.findViewById(R.id.iadmin);		
		tpar = new RelativeLayout.LayoutParams(mH/15, mH/15);
		tpar.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tpar.topMargin = mH/40;
		tpar.leftMargin = mW/15;
		iadmin.setLayoutParams(tpar);
		// For the admin the read-only rows are INVISIBLE, so they keep their space and the layout
		// below them does not shift.
		if(admin)
			iadmin.setVisibility(View.INVISIBLE);		
		
		TextView tadmin = (TextView)dialog.findViewById(R.id.tadmin);
		tpar=new RelativeLayout.LayoutParams((mW/2)-mH/15,tadmin.getLayoutParams().height);
		tpar.addRule(RelativeLayout.BELOW, ttitulo.getId());
		tpar.topMargin = mH/32;
		tpar.leftMargin = mW/50;
		tpar.addRule(RelativeLayout.RIGHT_OF, iadmin.getId());	
		tadmin.setLayoutParams(tpar);
		tadmin.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		if(valuesMesa.get(id_mesa).admin!=-1)//hay admin
			tadmin.setText(valuesMesa.get(id_mesa).nombres[valuesMesa.get(id_mesa).admin]);
		else//no hay admin
			tadmin.setText("-");
		if(admin)
			tadmin.setVisibility(View.INVISIBLE);
		tadmin.setTypeface(tf);
		
		//tiempo
		ImageView itiempo = (ImageView)dialog.findViewById(R.id.itiempo);		
		tpar = new RelativeLayout.LayoutParams(mH/15, mH/15);
		tpar.addRule(RelativeLayout.BELOW, iadmin.getId());
		tpar.topMargin = mH/60;
		tpar.leftMargin = mW/15;
		itiempo.setLayoutParams(tpar);
		if(admin)
			itiempo.setVisibility(View.INVISIBLE);
				
		TextView ttiempo = (TextView)dialog.findViewById(R.id.ttiempo);
		tpar=new RelativeLayout.LayoutParams(ttiempo.getLayoutParams());
		tpar.addRule(RelativeLayout.BELOW, iadmin.getId());
		tpar.topMargin = mH/35;
		tpar.leftMargin = mW/50;
		tpar.addRule(RelativeLayout.RIGHT_OF, itiempo.getId());
		ttiempo.setLayoutParams(tpar);
		ttiempo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		ttiempo.setText("x "+valuesMesa.get(id_mesa).num_jugs);
		if(admin)
			ttiempo.setVisibility(View.INVISIBLE);
		ttiempo.setTypeface(tf);	
		
	//bots
		ImageView ibots = (ImageView)dialog.findViewById(R.id.ibots);		
		tpar = new RelativeLayout.LayoutParams(mH/15, mH/15);
		tpar.addRule(RelativeLayout.BELOW, itiempo.getId());
		tpar.topMargin = mH/70;
		tpar.leftMargin = mW/15;
		ibots.setLayoutParams(tpar);
		if(admin)
			ibots.setVisibility(View.INVISIBLE);
				
		TextView tbots = (TextView)dialog.findViewById(R.id.tbots);
		tpar=new RelativeLayout.LayoutParams(tbots.getLayoutParams());
		tpar.addRule(RelativeLayout.BELOW, itiempo.getId());
		tpar.topMargin = mH/35;
		tpar.leftMargin = mW/50;
		tpar.addRule(RelativeLayout.RIGHT_OF, ibots.getId());
		tbots.setLayoutParams(tpar);
		tbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		tbots.setText("x "+valuesMesa.get(id_mesa).num_bots);
		if(admin)
			tbots.setVisibility(View.INVISIBLE);
		tbots.setTypeface(tf);	
		
		//icono
		ImageView imagenbots = (ImageView)dialog.findViewById(R.id.imagenbots);		
		tpar = new RelativeLayout.LayoutParams(mH/10-mH/100, mH/10-mH/100);
		tpar.topMargin = mH/12;
		tpar.leftMargin = mW/28;
		imagenbots.setLayoutParams(tpar);
		// Bot controls hidden for non-admins stay INVISIBLE and keep their space, while the limit
		// controls below use GONE and collapse.
		if(!admin)
			imagenbots.setVisibility(View.INVISIBLE);
		
		//boton bots
		final Button bcambiarbots = (Button)dialog.findViewById(R.id.bcambiarbots);
		tpar=new RelativeLayout.LayoutParams(mW/3, mH/10);
		tpar.addRule(RelativeLayout.RIGHT_OF, imagenbots.getId());
		tpar.topMargin = mH/12;
		tpar.leftMargin = mW/70;
		bcambiarbots.setLayoutParams(tpar);
		bcambiarbots.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		if(!admin)
			bcambiarbots.setVisibility(View.INVISIBLE);
		bcambiarbots.setTypeface(tf);
		bcambiarbots.setPadding(0, 0, 0, mH/60);
		
		//limite puntos
		ImageView imagenlimite = (ImageView)dialog.findViewById(R.id.imagenlimite);		
		tpar = new RelativeLayout.LayoutParams(mH/10-mH/100, mH/10-mH/100);
		tpar.addRule(RelativeLayout.BELOW, imagenbots.getId());
		tpar.topMargin = mH/60;
		tpar.leftMargin = mW/28;
		imagenlimite.setLayoutParams(tpar);
		if(!admin)
			imagenlimite.setVisibility(View.GONE);
		
		//boton cambiar limite puntos
		final Button bcambiarlimite = (Button)dialog.findViewById(R.id.bcambiarlimite);
		tpar=new RelativeLayout.LayoutParams(mW/3, mH/10);
		tpar.addRule(RelativeLayout.RIGHT_OF, imagenlimite.getId());
		tpar.addRule(RelativeLayout.BELOW, imagenbots.getId());
		tpar.topMargin = mH/60;
		tpar.leftMargin = mW/70;
		bcambiarlimite.setLayoutParams(tpar);
		bcambiarlimite.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		if(!admin)
			bcambiarlimite.setVisibility(View.GONE);
		bcambiarlimite.setTypeface(tf);
		bcambiarlimite.setPadding(0, 0, 0, mH/60);
		
				
		final Button bsesion = (Button)dialog.findViewById(R.id.bsalir);
		tpar=new RelativeLayout.LayoutParams(mW/2-mW/12, mH/12);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		tpar.addRule(RelativeLayout.BELOW, ibots.getId());
		// The leave button sits closer to the rows for the admin, whose dialog holds the extra
		// button rows.
		if(!admin)
			tpar.topMargin = mH/55;
		else
			tpar.topMargin = mH/85;
		
		bsesion.setLayoutParams(tpar);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		bsesion.setTypeface(tf);
		bsesion.setPadding(0, 0, 0, mH/60);
		
		// Both admin buttons close this dialog before opening their editor, since the dialog field
		// can only refer to one dialog at a time.
		bcambiarbots.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();				
					bcambiarbots.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcambiarbots.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaBots();
				}//fin else
				return false;
			}//onTouch
		});
		
		bcambiarlimite.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();					
					bcambiarlimite.setBackgroundResource(R.drawable.boton_verde_rect_press);

				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcambiarlimite.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					cargaVentanaLimite();									
				}//fin else
				return false;
			}//onTouch
		});
		
		// Leaving the table closes the dialog and queues request 3.
		bsesion.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
					accionDesconectarMesa(id_mesa);
				}//fin else
				return false;
			}//onTouch
		});
				
		dialog.show();
	}//cargaVentanaAjustesMesa
	
	/**
	 * Bot-count editor: starts from the num_bots preference and steps by 1 within 0..3; the value
	 * is saved only on accept, and peticionPull then sends it as "bots". Dismissing the dialog any
	 * other way discards the change.
	 */
	private void cargaVentanaBots() {	
		sum=pref.getInt("num_bots", 0);	
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");	
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_num_bots);
		
		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((mW/4*3), mH/4+mH/28 -mH/40));
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tpar=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		tpar.topMargin = mH/50;
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(tpar);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(getString(R.string.m_num_bots));		
		
		RelativeLayout rel0 = (RelativeLayout)dialog.findViewById(R.id.rel0);
		tpar=new RelativeLayout.LayoutParams((mW/4*3), rel0.getLayoutParams().height);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.topMargin = mH/16;
		rel0.setLayoutParams(tpar);
		
		final TextView info0 = (TextView)dialog.findViewById(R.id.info0);
		tpar=new RelativeLayout.LayoutParams(info0.getLayoutParams());		
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		info0.setLayoutParams(tpar);
		info0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		info0.setTypeface(tf);
		info0.setText(sum+ " bots");
		
		final RoundCornerProgressBar progress0 = (RoundCornerProgressBar)dialog.findViewById(R.id.progress0);
		tpar = new RelativeLayout.LayoutParams((mW/2)-mW/12, mH/30);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.addRule(RelativeLayout.BELOW, info0.getId());
		tpar.topMargin = mH/60;
		progress0.setLayoutParams(tpar);
		// The progress bar mirrors sum on a 0..3 scale.
		progress0.setProgress(sum);//inicialmente cargamos el preference
		progress0.setMax(3);			
		
		final TextView tmenos0 = (TextView)dialog.findViewById(R.id.tmenos0);
		tpar=new RelativeLayout.LayoutParams(mH/20, mH/20);//si reducimos deberiamos centar menos
		tpar.addRule(RelativeLayout.BELOW, info0.getId());
		tpar.topMargin = mH/60-mH/100;
		tpar.leftMargin = mW/30;
		tmenos0.setLayoutParams(tpar);
		tmenos0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8*mW/100);
		tmenos0.setTypeface(tf);
		tmenos0.setGravity(Gravity.CENTER_VERTICAL);
		tmenos0.setText("-");
		tmenos0.setGravity(Gravity.CENTER);
		tmenos0.setPadding(0, -mH/280, 0, mH/55);		
		
		final TextView tmas0 = (TextView)dialog.findViewById(R.id.tmas0);
		tpar=new RelativeLayout.LayoutParams(mH/20, mH/20);
		tpar.addRule(RelativeLayout.BELOW, info0.getId());
		tpar.addRule(RelativeLayout.RIGHT_OF, progress0.getId());
		tpar.topMargin = mH/60-mH/100;
		tpar.leftMargin = mW/30;
		tmas0.setLayoutParams(tpar);
		tmas0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8*mW/100);
		tmas0.setTypeface(tf);
		tmas0.setGravity(Gravity.CENTER_VERTICAL);
		tmas0.setText("+");
		tmas0.setGravity(Gravity.CENTER);
		tmas0.setPadding(0, -mH/280, 0, mH/55);
		
		final Button baceptar = (Button)dialog.findViewById(R.id.baceptar);
		tpar=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/11);			
		tpar.addRule(RelativeLayout.BELOW, rel0.getId());		
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.topMargin = mH/70;
		baceptar.setLayoutParams(tpar);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		baceptar.setTypeface(tf);
		baceptar.setPadding(0, 0, 0, mH/60);
			
		// On a plain TextView, returning true on ACTION_DOWN is what makes Android deliver the
		// matching ACTION_UP to this listener; without it the step would never run.
		tmenos0.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					tmenos0.setBackgroundResource(R.drawable.boton_rojo_rect_press);
					return true;
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tmenos0.setBackgroundResource(R.drawable.boton_rojo_rect);
					// Lower bound 0: from 1 a tap gives 0, and further taps leave it at 0.
					if(sum>0){//leve seguridad tirando del progress			
						sum--;
						info0.setText(sum+ " bots");
						progress0.setProgress(sum);
					}//fin if			
				}//fin elseif
				return false;
			}//onTouch
		});			
		
		tmas0.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					tmas0.setBackgroundResource(R.drawable.boton_verde_rect_press);
					return true;
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tmas0.setBackgroundResource(R.drawable.boton_verde_rect);
					// Upper bound 3: from 2 a tap gives 3, and further taps leave it at 3.
					if(sum<3){//leve seguridad tirando del progress				
						sum++;
						info0.setText(sum+ " bots");
						progress0.setProgress(sum);
					}//fin if			
				}//fin elseif
				return false;
			}//onTouch
		});	
		
		baceptar.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
					return true;
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					// Accept closes the dialog and commits sum as num_bots; the server learns it
					// on the next poll, and the status reply keeps it because this player is
					// admin.
					dialog.cancel();
					//guardamos en preference
					SharedPreferences.Editor editor=pref.edit();
					editor.putInt("num_bots", sum);
					editor.commit();								
				}//fin else
				return false;
			}//onTouch
		});
		
		dialog.show();
	}//cargaVentanaBots
	
	/**
	 * Point-limit editor built on the same layout as the bots dialog: starts from limite_puntos
	 * (default 50) and steps by 50, saving only on accept.
	 */
	private void cargaVentanaLimite() {	
		sum=pref.getInt("limite_puntos", 50);	
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");	
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_num_bots);
		
		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((mW/3*2), mH/4+mH/28 -mH/40));
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tpar=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		tpar.topMargin = mH/50;
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(tpar);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(getString(R.string.m_limite_puntos));		
		
		RelativeLayout rel0 = (RelativeLayout)dialog.findViewById(R.id.rel0);
		tpar=new RelativeLayout.LayoutParams((mW/4*3), rel0.getLayoutParams().height);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.topMargin = mH/16;
		rel0.setLayoutParams(tpar);
		
		final TextView info0 = (TextView)dialog.findViewById(R.id.info0);
		tpar=new RelativeLayout.LayoutParams(info0.getLayoutParams());		
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		info0.setLayoutParams(tpar);
		info0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		info0.setTypeface(tf);
		info0.setText(sum+ " puntos");
		
		final RoundCornerProgressBar progress0 = (RoundCornerProgressBar)dialog.findViewById(R.id.progress0);
		tpar = new RelativeLayout.LayoutParams((mW/2)-mW/12, mH/30);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.addRule(RelativeLayout.BELOW, info0.getId());
		tpar.topMargin = mH/60;
		progress0.setLayoutParams(tpar);
		progress0.setProgress(sum);//inicialmente cargamos el preference
		// Bar scale is 0..500 points.
		progress0.setMax(500);			
		
		final TextView tmenos0 = (TextView)dialog.findViewById(R.id.tmenos0);
		tpar=new RelativeLayout.LayoutParams(mH/20, mH/20);//si reducimos deberiamos centar menos
		tpar.addRule(RelativeLayout.BELOW, info0.getId());
		tpar.topMargin = mH/60-mH/100;
		tpar.leftMargin = mW/30;
		tmenos0.setLayoutParams(tpar);
		tmenos0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8*mW/100);
		tmenos0.setTypeface(tf);
		tmenos0.setGravity(Gravity.CENTER_VERTICAL);
		tmenos0.setText("-");
		tmenos0.setGravity(Gravity.CENTER);
		tmenos0.setPadding(0, -mH/280, 0, mH/55);		
		
		final TextView tmas0 = (TextView)dialog.findViewById(R.id.tmas0);
		tpar=new RelativeLayout.LayoutParams(mH/20, mH/20);
		tpar.addRule(RelativeLayout.BELOW, info0.getId());
		tpar.addRule(RelativeLayout.RIGHT_OF, progress0.getId());
		tpar.topMargin = mH/60-mH/100;
		tpar.leftMargin = mW/30;
		tmas0.setLayoutParams(tpar);
		tmas0.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8*mW/100);
		tmas0.setTypeface(tf);
		tmas0.setGravity(Gravity.CENTER_VERTICAL);
		tmas0.setText("+");
		tmas0.setGravity(Gravity.CENTER);
		tmas0.setPadding(0, -mH/280, 0, mH/55);
		
		final Button baceptar = (Button)dialog.findViewById(R.id.baceptar);
		tpar=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/11);			
		tpar.addRule(RelativeLayout.BELOW, rel0.getId());		
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.topMargin = mH/70;
		baceptar.setLayoutParams(tpar);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		baceptar.setTypeface(tf);
		baceptar.setPadding(0, 0, 0, mH/60);
		
		progress0.setProgress(sum);//inicialmente cargamos el preference
		tmenos0.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					tmenos0.setBackgroundResource(R.drawable.boton_rojo_rect_press);
					return true;
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tmenos0.setBackgroundResource(R.drawable.boton_rojo_rect);
					// Decrements only while above 50: 100 gives 50, and 50 stays 50.
					if(sum>50){//leve seguridad tirando del progress			
						sum-=50;
						info0.setText(sum+ " puntos");
						progress0.setProgress(sum);
					}//fin if			
				}//fin elseif
				return false;
			}//onTouch
		});			
		
		tmas0.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					tmas0.setBackgroundResource(R.drawable.boton_verde_rect_press);
					return true;
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tmas0.setBackgroundResource(R.drawable.boton_verde_rect);
					// Increments only while below 500: 450 gives 500, and 500 stays 500.
					if(sum<500){//leve seguridad tirando del progress				
						sum+=50;
						info0.setText(sum+ " puntos");
						progress0.setProgress(sum);
					}//fin if			
				}//fin elseif
				return false;
			}//onTouch
		});	
		
		baceptar.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
					return true;
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					//guardamos en preference
					SharedPreferences.Editor editor=pref.edit();
					// Commits the chosen limit; peticionPull sends it as limite_puntos, and admin
					// status keeps the server reply from overwriting it.
					editor.putInt("limite_puntos", sum);
					editor.commit();								
				}//fin else
				return false;
			}//onTouch
		});
		
		dialog.show();
	}//cargaVentanaLimite
	
	/**
	 * Leave-room dialog opened by the close button and the Back key. It shows the room name and
	 * the player's avatar, and its button queues request 4.
	 */
	private void cargaVentanaMenu() {	
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");	
		dialog = new Dialog(this, R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_menu_salon);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		fondo.setLayoutParams(new RelativeLayout.LayoutParams((mW/3*2), mH/2-(mH/6)-(mH/20)));
		
		TextView ttitulo = (TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams tpar=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		tpar.topMargin = mH/50;
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(tpar);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(getString(R.string.l_salon)+" "+pref.getString("nombre_salon", ""));		
		
		ImageView imagen = (ImageView)dialog.findViewById(R.id.imagen);		
		tpar = new RelativeLayout.LayoutParams(mH/10-mH/100, mH/10-mH/100);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tpar.topMargin = mH/15;
		imagen.setLayoutParams(tpar);
		imagen.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		
		final Button bsesion = (Button)dialog.findViewById(R.id.bsalir);
		tpar=new RelativeLayout.LayoutParams(mW/2-mW/12, mH/12);
		tpar.addRule(RelativeLayout.CENTER_HORIZONTAL);		
		tpar.addRule(RelativeLayout.BELOW, imagen.getId());
		tpar.topMargin = mH/60;
		bsesion.setLayoutParams(tpar);
		bsesion.setPadding(0, 0, 0, mH/60);
		bsesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, 4*mW/100);
		bsesion.setTypeface(tf);
		// Closing the dialog and queuing the exit happen together, and the loading dialog covers
		// the wait for the reply.
		bsesion.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility") @Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Salon.this).soundTap();
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}//fin if
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bsesion.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
					accionDesconectarSalon();
				}//fin else
				return false;
			}//onTouch
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
			}//onDismiss
		});	
				
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}//onCancel	
		});
		
		dialog.show();	
	}//cargaVentanaMenu
	
	/**
	 * Opens the system share chooser with an invitation carrying the room PIN in both subject and
	 * body.
	 */
	private void cargaVentanaInvitar(){
		String message = getString(R.string.m_invite_body) +pref.getString("pin", "");

        // Create the Intent for sharing
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        // Plain-text type lets any text-sharing app appear in the chooser.
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.m_juega_con)+ " "+ pref.getString("nombre", "jug")+ " al Chinchon, partida con PIN: "+ pref.getString("pin", ""));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.m_invitar_via)));
	}//cargaVentanaInvitar

	/**
	 * Shows a message using the single Toast built by iniciaToast. A new custom view is inflated
	 * each time and sized to full width by one twelfth of the height, so only the text changes
	 * between calls.
	 */
	private void cargaToast(String mensaje){
		Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/BRLNSDB.TTF");
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setLayoutParams(new RelativeLayout.LayoutParams(mW,mH/12));
		text.setGravity(Gravity.CENTER);
		text.setText(mensaje);
		text.setTypeface(tf);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5*mW/100);
		// Reusing one Toast object means a new message replaces the view of the shared instance
		// rather than creating a second toast.
		toast.setView(layout);
		toast.show();
	}//cargaToast
	   
	/**
	 * Creates the shared short-duration Toast anchored at the top of the screen; it must run
	 * before any cargaToast call.
	 */
	private void iniciaToast(){
		toast = new Toast(getApplicationContext());			
		toast.setGravity(Gravity.TOP, 0, 0);		
		toast.setDuration(Toast.LENGTH_SHORT);	
	}//iniciaToast
	
	

	/**
	 * Last keyboard state seen by the layout listener, so the table list changes only on a real
	 * transition.
	 */
	private boolean keyboardVisible = false;

	    /**
	     * Detects the soft keyboard from the visible window frame on every global layout pass, and
	     * hides the table list while the keyboard is up so the chat stays in view.
	     */
	    private void setupKeyboardListener() {
	        final View rootView = findViewById(android.R.id.content);
	        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	            @Override
	            public void onGlobalLayout() {
	            	 Rect r = new Rect();
	                 rootView.getWindowVisibleDisplayFrame(r);
	                 int screenHeight = rootView.getRootView().getHeight();
	                 // Keyboard height is the root view's height minus the bottom of the visible
	                 // frame.
	                 int keypadHeight = screenHeight - r.bottom;
	                 
	                 boolean wasVisible = keyboardVisible;
	                 // The keyboard counts as shown when that gap exceeds 15% of the root height;
	                 // with a 1920 px root the limit is 288 px, so a visible frame ending at 1100
	                 // gives 820 px and counts as shown.
	                 keyboardVisible = keypadHeight > screenHeight * 0.15;
	                 
	                 Log.d("KeyboardDetection", "Screen: " + screenHeight + " Keypad: " + keypadHeight + " Visible: " + keyboardVisible);
	                 
	                 // Visibility is only touched when the state flips, because global layout runs
	                 // very often and most passes change nothing.
	                 if (keyboardVisible != wasVisible) {
	                     Log.d("KeyboardDetection", "Keyboard state changed to: " + keyboardVisible);
	                     // Hide/show the table list based on keyboard visibility
	                     if (keyboardVisible) {
	                         listaMesas.setVisibility(View.GONE);
	                     } else {
	                    	 listaMesas.setVisibility(View.VISIBLE);
	                     }
	                 }
	            }
	        });
	    }
	
}//fin V_Salon
