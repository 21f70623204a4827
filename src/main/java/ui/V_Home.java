/*
 * Runs the home screen of the game: it sizes every view from the real screen pixels, switches
 * between a play panel, a profile panel and a ranking panel, and opens one modal dialog at a time
 * for quick-game settings, avatar choice, account forms, settings and private-room PIN entry.
 * Server work follows a fixed pairing: a peticion* method opens the loading dialog and hands a
 * parameter map to a net.Peticion* task built with this activity, and the matching public
 * respuesta* method takes the reply text plus a failure flag, closes that loading dialog, parses
 * the JSON and records the outcome. SharedPreferences are the shared state: login flag, nick,
 * avatar index, room uuid and PIN, and sound, music and table settings, which refreshLogged and
 * the game screens started from here read back. Ads are initialised only once consent allows it,
 * and a Google Sign-In result is forwarded to the server so it yields the same stored session
 * fields as a password login.
 */
package ui;

import ads.InterstitialManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import config.AdConfig;

import dto.DTOavatares;
import dto.DTOsalones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import lista.GridItemAdapter;

import log.Musica;

import net.PeticionAvatarSet;
import net.PeticionChangePass;
import net.PeticionConectarPrivada;
import net.PeticionConectarSalon;
import net.PeticionCrearPartida;
import net.PeticionForgotPass;
import net.PeticionGSignIn;
import net.PeticionLogin;
import net.PeticionPuntos;
import net.PeticionRegister;
import net.PeticionVersion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Chinchon.R;

import util.Avatares;
import util.UserItemAdapter;
import util.UserRecord;
import util.Util;

/**
 * Implements OnClickListener only so the Google sign-in button in the club dialog can pass this
 * activity as its listener; every other control uses an anonymous OnTouchListener instead.
 */
public class V_Home extends Activity implements OnClickListener{

	/**
	 * Maximum number of characters the registration nick field accepts, applied as an
	 * InputFilter.LengthFilter in cargaVentanaRegister; the filter cuts typed and pasted text at
	 * entry, so a longer nick never reaches peticionRegister.
	 */
	public static int MAX_NICK_LENGTH=12;
	private ImageView avatar,ichecksesion;
	private TextView tnombre,tchecksesion,tversion;
	public TextView ttitulo;
	public TextView bsalon,bprivada,brapida,btorneos;
	private TextView biniciar,bpass,bcerrar,bajustes,bcompartir,bvalora,bjuegos;
	/**
	 * rel_play, rel_user and rel_rank are the three tab panels; selectTab hides all of them and
	 * shows one, and rel_sesion, rel_ajustes and rel_ajustes2 are the button rows inside the
	 * profile panel.
	 */
	public RelativeLayout rel_main,rel_play,rel_user,rel_rank,rel_sesion,rel_ajustes,rel_ajustes2;
	private RelativeLayout rel_rank_buttons;
	/**
	 * vtoca0, vcentral and vtoca1 are the transparent touch targets over the left, centre and
	 * right thirds of the tab bar; vstatus is the top strip other views are placed BELOW.
	 */
	public View vstatus,vtabs,vcentral,vtoca0,vtoca1;
	private TextView bmes,bhist;
	public ImageView icorona;
	public ImageView adClasico;
	/**
	 * The seven card images of the play panel; adjustPlay sizes them as a fan with carta0 in the
	 * centre and carta1..3 and carta4..6 mirrored to either side.
	 */
	public ImageView carta0,carta1,carta2,carta3,carta4,carta5,carta6;
	public ImageView tab0,tab1,tab2;

	/**
	 * Animated view sized with the same LayoutParams object as rel_play, so it always covers
	 * exactly the play panel's rectangle.
	 */
	public LottieAnimationView back;
	/**
	 * dialog holds whichever modal window was opened last, because every cargaVentana* method
	 * overwrites it; respuesta* handlers cancel it to close the form that made the request.
	 * dialogCargando is kept apart so the loading window can sit on top of a form and be closed on
	 * its own.
	 */
	private Dialog dialog,dialogCargando;
	/**
	 * Private preferences opened once in onCreate; nearly all cross-screen state (login, nick,
	 * avatar, room, PIN, sound settings) lives here instead of in fields.
	 */
	public SharedPreferences pref;
	/**
	 * Ranking list type sent as "type" to the score service; selectScore sets it to 0 or 1, and
	 * the button of the active type is disabled so it cannot be re-requested.
	 */
	int SCORE_TYPE=1;
	private UserItemAdapter adapt;
	private ListView lista;
	/**
	 * Rows of the ranking list; respuestaPuntos replaces the whole list and its adapter on every
	 * reply instead of appending.
	 */
	private ArrayList<UserRecord> values;
	private View vcuadro,vcuadro1,vbackrank,vbackprofile;
	/**
	 * These fields are rebound to new views each time a form dialog opens, and pass is shared by
	 * the login, register and change-password dialogs, so each peticion* method reads whatever the
	 * most recent dialog bound.
	 */
	private EditText mail,nombre,repeat_mail,pass,repeat_pass,new_pass,nombremail;
	/**
	 * Real display width and height in pixels, read once in onCreate; every size, margin and text
	 * size on this screen is derived from them by integer division.
	 */
	private int mW,mH;

	/**
	 * Request code passed with the Google sign-in intent and matched in onActivityResult to
	 * recognise that result among others.
	 */
	static int RC_SIGN_IN = 6969;
    GoogleSignInClient mGoogleSignInClient;

	/**
	 * Which connect flow follows a successful version check: 0 joins the busiest public room, 1
	 * creates a private game, 2 asks for a PIN to join one. accionConectar sets it and
	 * respuestaVersion reads it.
	 */
	int TIPO_SALON=0;
	
	
	private InterstitialManager interstitialManager;

	private Util utilidades;

	/**
	 * Single Toast instance created by iniciaToast and reused by cargaToast, which only swaps its
	 * content view before each show.
	 */
	private Toast toast;
	
	
	/**
	 * Server paths are static and filled from string resources in onCreate; each request URL is
	 * DOMINIO followed by one of these paths, so they must be set before any peticion* method
	 * runs.
	 */
	static String SRV_CLUB_GSIGNIN,SRV_CLUB_LOGIN,SRV_CLUB_REGISTER,SRV_CLUB_AVATAR_SET,SRV_CLUB_CHANGE_PASS,SRV_CLUB_FORGOT_PASS,SRV_CLUB_SCORE_LIST,SRV_CHIN,DOMINIO,ip;
	static int ID_GAME;
	private AdConfig adConfig;
	private ConsentInformation consentInformation;
	/**
	 * Guards MobileAds.initialize so it runs at most once, because initAdmob is reached from up to
	 * three places in onCreate and from the consent callback.
	 */
	private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Integer.valueOf throws NumberFormatException if the id_juego resource is not a plain
		// integer, which would stop onCreate here.
		ID_GAME=Integer.valueOf(getString(R.string.id_juego));
		ip=getString(R.string.host_ip);
		DOMINIO="http://"+ip+":8080";
		
		SRV_CHIN=getString(R.string.srv_path);
		
		SRV_CLUB_GSIGNIN=getString(R.string.srv_club_gsignin);
		SRV_CLUB_LOGIN=getString(R.string.srv_club_login);
		SRV_CLUB_REGISTER=getString(R.string.srv_club_register);
		SRV_CLUB_AVATAR_SET=getString(R.string.srv_club_avatar_set);
		SRV_CLUB_CHANGE_PASS=getString(R.string.srv_club_change_pass);
		SRV_CLUB_FORGOT_PASS=getString(R.string.srv_club_forgot_pass);
		SRV_CLUB_SCORE_LIST=getString(R.string.srv_club_score_list);
		// Window features must be requested before setContentView, otherwise the platform throws;
		// the fullscreen flag is set at the same point so the first layout pass already has no
		// status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		setContentView(R.layout.v_home);
		
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics includes the area of system bars, so mW and mH are the full physical
		// display size, not just the area the app is given.
		getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		mH=dm.heightPixels;
		mW=dm.widthPixels;

		
		pref=getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
		
		
		// init must run before adjust because adjust sets LayoutParams on the views init looks up;
		// both must precede the avatar and name lines below, which write to those views.
		init();
		adjust();
		
		// An unset "ima" falls back to avatar 0 and an unset "nombre" to "jug"; refreshLogged
		// repeats this on every resume.
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre", "jug"));
		
		
		utilidades=new Util(getApplicationContext());
		adConfig=new AdConfig(V_Home.this);
		adConfig.loadConfig();
		
		// Created before any tab tap is possible, because selecting the profile or ranking tab
		// calls into it.
		interstitialManager = new InterstitialManager(this, adConfig);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Client built from the options above; signIn takes its sign-in intent and
        // onActivityResult reads the account it returns.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		// First attempt uses consent stored from a previous session, so ads can start before the
		// consent request below has answered.
		initAdmob();

		// Opens on the play tab; tab 1 does not trigger an interstitial or a request, unlike tabs
		// 0 and 2.
		selectTab(1);
		Musica.getInstance(this).playMenu();
		// consent
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		// The update answers asynchronously; on success the consent form is shown only if
		// required, and after it closes initAdmob is tried again. A failed update is ignored,
		// leaving ads off unless earlier consent allows them.
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
						V_Home.this,
						loadAndShowError -> {
							if (consentInformation.canRequestAds()) {
								initAdmob();
							}
						}
				),
				requestConsentError -> {}
		);
		// Covers consent that became available while the update call ran; the AtomicBoolean in
		// initAdmob keeps this from initialising twice.
		if (consentInformation.canRequestAds()) {
			initAdmob();
		}
	}

	/**
	 * Initialises the ads SDK once consent allows ads; the completion listener does nothing, so
	 * callers never wait on initialisation.
	 */
	private void initAdmob() {
		// Solo con consentimiento (el de la sesion anterior o el recien dado), y una vez
		if (!UserMessagingPlatform.getConsentInformation(this).canRequestAds() || isMobileAdsInitializeCalled.getAndSet(true)) return;
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
	}


	/**
	 * Reached only from the Google sign-in button in the club dialog, which registers this
	 * activity as its click listener.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.sign_in_button) {
				signIn();

		}
	}
	/**
	 * The result comes back asynchronously through onActivityResult under RC_SIGN_IN.
	 */
	private void signIn() {
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	/**
	 * Other request codes only pass through to super; a failed sign-in is logged and leaves every
	 * stored session value unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
		if (requestCode == RC_SIGN_IN) {
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException for a cancelled or failed sign-in, so updateUI is
				// reached only with a signed-in account.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				Log.d("XXX", "firebaseAuthWithGoogle:" + account.getId());
				updateUI(account);
			} catch (ApiException e) {
				// Google Sign In failed
				Log.w("XXX", "Google sign in failed", e);
			}

		}
	}
	
	 /**
	  * Closes any open dialog (normally the club dialog) and forwards the account's given name,
	  * email and id to the game server; a null account, possible from onStart when no account is
	  * cached, is only logged.
	  */
	 private void updateUI(GoogleSignInAccount user) {
		if(dialog!=null)dialog.cancel();
		if (user != null) {
			String personName = user.getGivenName();
			String userId = user.getId();
			String mail= user.getEmail();

			Log.d("ACME", "Hey google logged! "+mail );
			Log.d("ACME", "Hey google logged! "+personName );
			Log.d("ACME", "Hey google logged! "+userId );
			
			// Server login is always redone from the Google data, so the api_key and nick stored
			// in preferences come from the server's reply, not from Google.
			peticionSignIn(personName,mail,userId);
			
		}else{
			Log.d("ACME", "NOT google logged!");
		}
	 }
	
	/**
	 * A stored Google session is refreshed with the game server on every start, which reopens the
	 * loading dialog each time the activity comes to the foreground.
	 */
	@Override 
	public void onStart() { 
	      super.onStart(); 
	  
	      // Only accounts that last logged in through Google take this path; password logins stay
	      // as stored until logout or session expiry.
	      if(pref.getBoolean("gsign", false)){
	    	  updateUI(GoogleSignIn.getLastSignedInAccount(this));
	      }
	} 

	  
	@Override 
	public void onStop() { 
	      super.onStop(); 

	} 

	
	
	/**
	 * Re-reads avatar, nick and login state on every return to this screen, since other screens or
	 * a finished request may have changed the preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		refreshLogged();
		Musica.getInstance(V_Home.this).playMenu();
	}
	
	/**
	 * Menu music is paused here and resumed in onResume, so it never plays while another activity
	 * covers this one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Musica.getInstance(V_Home.this).pauseMenu();
	}
	
	/**
	 * Ad resources are released before super.onDestroy while the activity is still valid.
	 */
	@Override
	protected void onDestroy() {
		if (interstitialManager != null) {
			interstitialManager.onDestroy();
		}
		super.onDestroy();

		Musica.getInstance(V_Home.this).stopMenu();
	}
	
	/**
	 * Rebuilds the profile header from preferences: guests (logged 0) get a white name, only the
	 * login button and the limited-features note; logged users get a fixed RGB name colour, the
	 * logout and change-password buttons and the registered-user note.
	 */
	private void refreshLogged() {
		avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima", 0)));
		tnombre.setText(pref.getString("nombre", "jug"));

		if (pref.getInt("logged", 0) == 0) {
			tnombre.setTextColor(Color.parseColor("#ffffff"));
			biniciar.setVisibility(View.VISIBLE);
			bcerrar.setVisibility(View.INVISIBLE);
			bpass.setVisibility(View.INVISIBLE);
			
			ichecksesion.setImageResource(R.drawable.cross);
			tchecksesion.setText(getString(R.string.l_func_limitadas));
		}else{
			tnombre.setTextColor(Color.rgb(247, 181, 0));
			biniciar.setVisibility(View.INVISIBLE);
			bcerrar.setVisibility(View.VISIBLE);
			bpass.setVisibility(View.VISIBLE);
			
			// Google accounts have no password here, so the change-password button is disabled and
			// greyed; a disabled view also stops its OnTouchListener from being called.
			if(pref.getBoolean("gsign", false)){
				bpass.setEnabled(false);
				bpass.setBackgroundResource(R.drawable.bgray);
			}else{
				bpass.setEnabled(true);
				bpass.setBackgroundResource(R.drawable.boton_verde_rect);
			}
			

			ichecksesion.setImageResource(R.drawable.check);
			tchecksesion.setText(getString(R.string.l_usu_registrado));
		}
	}
	
	/**
	 * Hides all three panels and resets all tab icons first, then shows only the chosen one, so
	 * any n other than 0, 1 or 2 leaves every panel hidden.
	 */
	private void selectTab(int n) {
		rel_play.setVisibility(View.INVISIBLE);
		rel_user.setVisibility(View.INVISIBLE);
		rel_rank.setVisibility(View.INVISIBLE);

		tab0.setImageResource(R.drawable.tab_user_unselect);
		tab1.setImageResource(R.drawable.espadas_unselect);
		tab2.setImageResource(R.drawable.tab_rank_unselect);
		
		if(n==0){
			rel_user.setVisibility(View.VISIBLE);
			tab0.setImageResource(R.drawable.tab_user_select);
			// Opening the profile tab may show an interstitial; opening the ranking tab also
			// requests score type 1 from the server.
			selectUser();
		}else if(n==1){
			rel_play.setVisibility(View.VISIBLE);
			tab1.setImageResource(R.drawable.espadas);
		}else if(n==2){
			rel_rank.setVisibility(View.VISIBLE);
			tab2.setImageResource(R.drawable.tab_rank_select);
			selectScore(1);
		}
	}

	/**
	 * Only an interstitial chance; the profile contents are kept current by refreshLogged, not
	 * here.
	 */
	private void selectUser() {
        interstitialManager.showInterstitialWithRandomCheck();
    }
	
	/**
	 * Shows a possible interstitial, marks the chosen type's button disabled and pressed while
	 * enabling the other, then fetches that list. Example: selectScore(0) disables bhist and
	 * enables bmes, so tapping bmes then calls selectScore(1).
	 */
	private void selectScore(int i){
		interstitialManager.showInterstitialWithRandomCheck();
		SCORE_TYPE=i;
		if(SCORE_TYPE==0){
			bmes.setEnabled(true);
			bmes.setBackgroundResource(R.drawable.boton_verde_rect);
			bhist.setEnabled(false);
			bhist.setBackgroundResource(R.drawable.boton_verde_rect_press);
		}else{
			bhist.setEnabled(true);
			bhist.setBackgroundResource(R.drawable.boton_verde_rect);
			bmes.setEnabled(false);
			bmes.setBackgroundResource(R.drawable.boton_verde_rect_press);
		}

		// A new request is sent even if the same type was shown before; respuestaPuntos replaces
		// the list contents.
		peticionPuntos();
	}
	
	
	/**
	 * Looks up every view of the home layout and attaches its touch handlers; adjust depends on
	 * these fields being set first.
	 */
	private void init() {
		iniciaToast();
		
		rel_main=(RelativeLayout)findViewById(R.id.rel_main);
		rel_play=(RelativeLayout)findViewById(R.id.rel_play);
		rel_user=(RelativeLayout)findViewById(R.id.rel_user);
		rel_rank=(RelativeLayout)findViewById(R.id.rel_rank);
		vstatus=findViewById(R.id.vstatus);
		vtabs=findViewById(R.id.vtabs);
		vcentral=findViewById(R.id.vcentral);
		vtoca0=findViewById(R.id.vtoca0);
		vtoca1=findViewById(R.id.vtoca1);
		icorona=(ImageView)findViewById(R.id.icorona);

		adClasico=(ImageView)findViewById(R.id.adClasico);
		// Opens a store listing through a market: URI on first contact; returning false lets other
		// touch handling continue. The intent is started without checking that a store app exists
		// to handle it.
		adClasico.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.acme.clasicos"));
					startActivity(goToMarket);
				}
				return false;
			} 
		});

		carta0=(ImageView)findViewById(R.id.carta0);
		carta1=(ImageView)findViewById(R.id.carta1);
		carta2=(ImageView)findViewById(R.id.carta2);
		carta3=(ImageView)findViewById(R.id.carta3);
		carta4=(ImageView)findViewById(R.id.carta4);
		carta5=(ImageView)findViewById(R.id.carta5);
		carta6=(ImageView)findViewById(R.id.carta6);

		ttitulo=(TextView)findViewById(R.id.ttitulo);
		bsalon=(TextView)findViewById(R.id.bsalon);
		bprivada=(TextView)findViewById(R.id.bprivada);
		btorneos=(TextView)findViewById(R.id.btorneos);
		brapida=(TextView)findViewById(R.id.brapida);
		back=(LottieAnimationView)findViewById(R.id.back);

		tab0=(ImageView)findViewById(R.id.tab0);
		// The tab targets react to any touch event delivered to them, not only ACTION_DOWN, and
		// play the tap sound each time before switching.
		vtoca0.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				Musica.getInstance(V_Home.this).soundTap();
				selectTab(0);
				return false;
			} 
		});
		tab1=(ImageView)findViewById(R.id.tab1);
		vcentral.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				Musica.getInstance(V_Home.this).soundTap();
				selectTab(1);
				return false;
			} 
		});
		tab2=(ImageView)findViewById(R.id.tab2);
		vtoca1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				Musica.getInstance(V_Home.this).soundTap();
				selectTab(2);
				return false;
			} 
		});
		
		
		
		// SINGLE_TOP reuses an existing tournaments activity if it is already on top instead of
		// stacking another copy.
		btorneos.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				Musica.getInstance(V_Home.this).soundTap();
				Intent inte=new Intent(getApplicationContext(), V_Torneos.class);
				inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(inte);
				overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
				return false;
			} 
		});
		// Quick game opens a local settings dialog; nothing is sent to the server from this
		// button.
		brapida.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				Musica.getInstance(V_Home.this).soundTap();
				cargaVentanaRapida();
				return false;
			} 
		});
		// Public rooms and both private flows go through accionConectar, which first checks
		// connectivity and the server's version code.
		bsalon.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				Musica.getInstance(V_Home.this).soundTap();
				accionConectar(0);
				return false;
			} 
		});
		bprivada.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				Musica.getInstance(V_Home.this).soundTap();
				cargaVentanaPrivada();
				return false;
			} 
		});
		
		
		
		
		//REL RANK
		vbackrank=findViewById(R.id.vbackrank);
		lista=(ListView)findViewById(R.id.lista);
		rel_rank_buttons=(RelativeLayout)findViewById(R.id.rel_rank_buttons);
		bmes=(TextView)findViewById(R.id.bmes);
		bhist=(TextView)findViewById(R.id.bhist);
		
		//REL USER
		avatar=(ImageView)findViewById(R.id.avatar);
		ichecksesion=(ImageView)findViewById(R.id.ichecksesion);
		tversion=(TextView)findViewById(R.id.tversion);
		tnombre=(TextView)findViewById(R.id.tnombre);
		tchecksesion=(TextView)findViewById(R.id.tchecksesion);
		biniciar=(TextView)findViewById(R.id.biniciar);
		bpass=(TextView)findViewById(R.id.bpass);
		bcerrar=(TextView)findViewById(R.id.bcerrar);
		bajustes=(TextView)findViewById(R.id.bajustes);
		bcompartir=(TextView)findViewById(R.id.bcompartir);
		bvalora=(TextView)findViewById(R.id.bvalora);
		bjuegos=(TextView)findViewById(R.id.bjuegos);
		vcuadro=findViewById(R.id.vcuadro);
		vcuadro1=findViewById(R.id.vcuadro1);
		vbackprofile=findViewById(R.id.vbackprofile);
		rel_sesion=(RelativeLayout)findViewById(R.id.rel_sesion);
		rel_ajustes=(RelativeLayout)findViewById(R.id.rel_ajustes);
		rel_ajustes2=(RelativeLayout)findViewById(R.id.rel_ajustes2);

		vcuadro=findViewById(R.id.vcuadro);
		// The transparent square over the avatar image takes the tap, since adjustProfile brings
		// it in front of the avatar.
		vcuadro.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					cargaVentanaAvatares();
				}
				return false;
			} 
		});
		
		vcuadro1=findViewById(R.id.vcuadro1);
		vcuadro1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					
				}
				return false;
			} 
		});
		
		// TextViews are not clickable by default, so returning true on ACTION_DOWN is what makes
		// the same gesture's ACTION_UP reach this listener; the press background is swapped on
		// down and restored on up, where the action runs.
		bcerrar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bcerrar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcerrar.setBackgroundResource(R.drawable.boton_rojo_rect);
					// Logging out reuses the session-expiry reset: uuid cleared, nick replaced by
					// a generated guest name, logged set to 0.
					sesionExpirada();
				}
				return false;
			} 
		});
		// Only reachable while logged in with a password account, because refreshLogged hides this
		// button for guests and disables it for Google accounts.
		bpass.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bpass.setBackgroundResource(R.drawable.boton_verde_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bpass.setBackgroundResource(R.drawable.boton_verde_rect);
					cargaVentanaCambiaPass();
				}
				return false;
			} 
		});
		// Opens the club dialog offering Google sign-in, password login and registration.
		biniciar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					biniciar.setBackgroundResource(R.drawable.boton_verde_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					biniciar.setBackgroundResource(R.drawable.boton_verde_rect);
					cargaVentanaClub();
				}
				return false;
			} 
		});
		bajustes.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bajustes.setBackgroundResource(R.drawable.boton_azul_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bajustes.setBackgroundResource(R.drawable.boton_azul_rect);
					cargaVentantaAjustes();
				}
				return false;
			} 
		});
		// Sends a plain-text share intent through the system chooser; the subject includes the
		// current nick, falling back to "jug" if none is stored.
		bcompartir.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bcompartir.setBackgroundResource(R.drawable.byellow_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcompartir.setBackgroundResource(R.drawable.byellow);
					String body=getString(R.string.m_share_body);
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.m_juega_con)+" "+pref.getString("nombre", "jug")+" Acme "+getString(R.string.app_name_formal));
					intent.putExtra(Intent.EXTRA_TEXT, body);
					startActivity(Intent.createChooser(intent, getString(R.string.m_invitar_via)));
				}
				return false;
			} 
		});
		// Opens the app's own store listing through a market: URI.
		bvalora.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bvalora.setBackgroundResource(R.drawable.byellow_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bvalora.setBackgroundResource(R.drawable.byellow);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=acme.Chinchon"));
					startActivity(goToMarket);
				}
				return false;
			} 
		});
		
		// Opens a store search through a market: URI.
		bjuegos.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bjuegos.setBackgroundResource(R.drawable.boton_verde_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bjuegos.setBackgroundResource(R.drawable.boton_verde_rect);
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pub:Acme"));
					startActivity(goToMarket);
				}
				return false;
			} 
		});
		
		// Each ranking button requests its own type on release: bmes requests type 1, bhist type
		// 0.
		bmes.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bmes.setBackgroundResource(R.drawable.boton_verde_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bmes.setBackgroundResource(R.drawable.boton_verde_rect);
					selectScore(1);
				}
				return false;
			} 
		});
		bhist.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bhist.setBackgroundResource(R.drawable.boton_verde_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bhist.setBackgroundResource(R.drawable.boton_verde_rect);
					selectScore(0);
				}
				return false;
			} 
		});
	}
	
	/**
	 * Lays out the frame of the screen from mW and mH: top strip mH/14, bottom tab bar mH/12, and
	 * the three panels filling the height between them. Example with 1080x1920: strip 137, tab bar
	 * 160, panels 1920-137-160 = 1623 tall starting 137 from the top.
	 */
	private void adjust() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		
		// rel_main is forced to the full real screen size, centred.
		RelativeLayout.LayoutParams pmain=new RelativeLayout.LayoutParams(mW, mH);
		pmain.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rel_main.setLayoutParams(pmain);
		
		RelativeLayout.LayoutParams pstatus=new RelativeLayout.LayoutParams(mW, mH/14);
		vstatus.setLayoutParams(pstatus);
		
		RelativeLayout.LayoutParams pcorona=new RelativeLayout.LayoutParams(mW/12, mH/14);
		pcorona.leftMargin=mW/30;
		icorona.setLayoutParams(pcorona);
		
		RelativeLayout.LayoutParams pttitulo=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		pttitulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pttitulo.topMargin=mH/80;
		ttitulo.setLayoutParams(pttitulo);
		
		// Text sizes are set in raw pixels as a percentage of the width, e.g. 8% of 1080 gives an
		// 86-pixel title.
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*8/100);
		ttitulo.setTypeface(tf);
		
		
		RelativeLayout.LayoutParams pplay=new RelativeLayout.LayoutParams(mW, mH-mH/14-mH/12);
		pplay.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pplay.topMargin=mH/14;
		rel_play.setLayoutParams(pplay);
		// The same LayoutParams instance is given to both views, so the animation always occupies
		// the play panel's exact rectangle.
		back.setLayoutParams(pplay);
		adjustPlay();
		
		RelativeLayout.LayoutParams puser=new RelativeLayout.LayoutParams(mW, mH-mH/14-mH/12);
		puser.addRule(RelativeLayout.CENTER_HORIZONTAL);
		puser.topMargin=mH/14;
		rel_user.setLayoutParams(puser);
		adjustProfile();
		
		RelativeLayout.LayoutParams prank=new RelativeLayout.LayoutParams(mW, mH-mH/14-mH/12);
		prank.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prank.topMargin=mH/14;
		rel_rank.setLayoutParams(prank);
		adjustRank();
		
		RelativeLayout.LayoutParams ptabs=new RelativeLayout.LayoutParams(mW, mH/12);
		ptabs.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		vtabs.setLayoutParams(ptabs);
		
		// vcentral is the middle third of the width, a little taller (mH/10) than the tab bar
		// itself (mH/12).
		RelativeLayout.LayoutParams pcentral=new RelativeLayout.LayoutParams(mW/3, mH/10);
		pcentral.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		pcentral.addRule(RelativeLayout.CENTER_HORIZONTAL);
		vcentral.setLayoutParams(pcentral);
		
		
		// The middle tab icon is mW/5-mW/15 wide, e.g. 216-72 = 144 on a 1080-wide screen, centred
		// on the bar.
		RelativeLayout.LayoutParams ptab1=new RelativeLayout.LayoutParams(mW/5-mW/15, mH/11);
		ptab1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		ptab1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ptab1.bottomMargin=mH/120;
		tab1.setLayoutParams(ptab1);
		
		RelativeLayout.LayoutParams ptab0=new RelativeLayout.LayoutParams(mW/5-mW/10, mH/11);
		ptab0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		// icentral is the space left in a third after a side icon; half of it as a left margin
		// centres the icon in its third. Example with mW 1080: third 360, icon 216-108 = 108,
		// icentral 252, margin 126, so tab0 spans 126..234 inside 0..360.
		int icentral=(mW/3)-((mW/5)-(mW/10));
		ptab0.leftMargin=icentral/2;
		tab0.setLayoutParams(ptab0);
		
		RelativeLayout.LayoutParams ptab2=new RelativeLayout.LayoutParams(mW/5-mW/10, mH/11);
		ptab2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		// tab2 starts right of vcentral (ending at 720 on a 1080 screen) and adds the same 126
		// margin, so it sits centred in the right third, 846..954.
		ptab2.addRule(RelativeLayout.RIGHT_OF,vcentral.getId());
		ptab2.leftMargin=icentral/2;
		tab2.setLayoutParams(ptab2);
		
		
		// The left and right thirds get transparent touch targets the same size as vcentral.
		RelativeLayout.LayoutParams ptoca0=new RelativeLayout.LayoutParams(mW/3, mH/10);
		ptoca0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		ptoca0.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		vtoca0.setLayoutParams(ptoca0);
		
		RelativeLayout.LayoutParams ptoca1=new RelativeLayout.LayoutParams(mW/3, mH/10);
		ptoca1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
		ptoca1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vtoca1.setLayoutParams(ptoca1);
		
		// Raised last so the side targets lie above the tab icons and receive the touches instead
		// of them.
		vtoca0.bringToFront();
		vtoca1.bringToFront();
	}
	
	/**
	 * Fans the seven cards across the top of the play panel and stacks the four game buttons below
	 * them. Base card size with 1080x1920: sizex 216+72 = 288, sizeY 240+96 = 336; the centre card
	 * is larger by mW/20 and mH/40, giving 342x384.
	 */
	private void adjustPlay() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF"); 
		Typeface t2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		
		int sizeY=mH/8+mH/20,sizex=mW/5+mW/15;
		
		RelativeLayout.LayoutParams pcarta0=new RelativeLayout.LayoutParams(sizex+mW/20, sizeY+mH/40);
		pcarta0.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pcarta0.topMargin=mH/30;
		carta0.setLayoutParams(pcarta0);
		
		// Left cards shrink in height and move toward the edge: heights 336 minus 24, 64 and 128,
		// left margins 360-108 = 252, 270-108 = 162 and 216-135 = 81 on a 1080x1920 screen.
		RelativeLayout.LayoutParams pcarta1=new RelativeLayout.LayoutParams(sizex, sizeY-mH/80);
		pcarta1.topMargin=mH/30;
		pcarta1.leftMargin=mW/3-mW/10;
		carta1.setLayoutParams(pcarta1);

		RelativeLayout.LayoutParams pcarta2=new RelativeLayout.LayoutParams(sizex, sizeY-mH/30);
		pcarta2.topMargin=mH/30;
		pcarta2.leftMargin=mW/4-mW/10;
		carta2.setLayoutParams(pcarta2);
		
		RelativeLayout.LayoutParams pcarta3=new RelativeLayout.LayoutParams(sizex, sizeY-mH/15);
		pcarta3.topMargin=mH/30;
		pcarta3.leftMargin=mW/5-mW/8;
		carta3.setLayoutParams(pcarta3);
		
		// The right cards use the same sizes as their left counterparts, mirrored with
		// ALIGN_PARENT_RIGHT and rightMargin.
		RelativeLayout.LayoutParams pcarta4=new RelativeLayout.LayoutParams(sizex, sizeY-mH/80);
		pcarta4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pcarta4.topMargin=mH/30;
		pcarta4.rightMargin=mW/3-mW/10;
		carta4.setLayoutParams(pcarta4);
		
		RelativeLayout.LayoutParams pcarta5=new RelativeLayout.LayoutParams(sizex, sizeY-mH/30);
		pcarta5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pcarta5.topMargin=mH/30;
		pcarta5.rightMargin=mW/4-mW/10;
		carta5.setLayoutParams(pcarta5);
		
		RelativeLayout.LayoutParams pcarta6=new RelativeLayout.LayoutParams(sizex, sizeY-mH/15);
		pcarta6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pcarta6.topMargin=mH/30;
		pcarta6.rightMargin=mW/5-mW/8;
		carta6.setLayoutParams(pcarta6);
		
		// Each bringToFront puts the view on top of all siblings, so after this order carta0 is
		// topmost and carta6, never raised, stays below the other cards.
		carta5.bringToFront();
		carta4.bringToFront();
		carta3.bringToFront();
		carta2.bringToFront();
		carta1.bringToFront();
		carta0.bringToFront();
		

		// mW/3*2 evaluates as (mW/3)*2, e.g. 720 on a 1080 screen; the first button starts at
		// mH/5+mH/16, 384+120 = 504 pixels down on a 1920 screen.
		RelativeLayout.LayoutParams plrapida=new RelativeLayout.LayoutParams(mW/3*2, mH/12);
		plrapida.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plrapida.topMargin=mH/5+mH/16;
		brapida.setLayoutParams(plrapida);
		brapida.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		brapida.setTypeface(t2);
		
		RelativeLayout.LayoutParams plsalon=new RelativeLayout.LayoutParams(mW/3*2, mH/12);
		plsalon.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The other three buttons chain with BELOW, so moving or resizing one shifts all those
		// below it.
		plsalon.addRule(RelativeLayout.BELOW,brapida.getId());
		plsalon.topMargin=mH/60;
		bsalon.setLayoutParams(plsalon);
		bsalon.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		bsalon.setTypeface(t2);
		
		RelativeLayout.LayoutParams plprivada=new RelativeLayout.LayoutParams(mW/3*2, mH/12);
		plprivada.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plprivada.addRule(RelativeLayout.BELOW,bsalon.getId());
		plprivada.topMargin=mH/60;
		bprivada.setLayoutParams(plprivada);
		bprivada.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		bprivada.setTypeface(t2);
		
		RelativeLayout.LayoutParams plrapida2=new RelativeLayout.LayoutParams(mW/3*2, mH/12);
		plrapida2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plrapida2.addRule(RelativeLayout.BELOW,bprivada.getId());
		plrapida2.topMargin=mH/60;
		btorneos.setLayoutParams(plrapida2);
		btorneos.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		btorneos.setTypeface(t2);
	}
	
	/**
	 * Builds the profile panel: avatar square with the nick beside it, a framed area holding the
	 * session row, status line and two rows of buttons, then a version label and the promotional
	 * image.
	 */
	private void adjustProfile() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF"); 
		Typeface t2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		
		// vcuadro and avatar share one rectangle of mW/5 square (216 on a 1080 screen) with left
		// margin mW/8+mW/150 = 135+7 = 142; vcuadro is raised so the avatar tap lands on it.
		RelativeLayout.LayoutParams pcuadro=new RelativeLayout.LayoutParams(mW/5, mW/5);
		pcuadro.addRule(RelativeLayout.BELOW,vstatus.getId());
		pcuadro.topMargin=mH/15;
		pcuadro.leftMargin=mW/8+(mW/150);
		vcuadro.setLayoutParams(pcuadro);
		vcuadro.bringToFront();
		RelativeLayout.LayoutParams pavatar=new RelativeLayout.LayoutParams(mW/5, mW/5);
		pavatar.addRule(RelativeLayout.BELOW,vstatus.getId());
		pavatar.topMargin=mH/15;
		pavatar.leftMargin=mW/8+(mW/150);
		avatar.setLayoutParams(pavatar);
		
		RelativeLayout.LayoutParams pvcuadro1=new RelativeLayout.LayoutParams(mW/2+mW/25, mW/5);
		pvcuadro1.addRule(RelativeLayout.BELOW,vstatus.getId());
		pvcuadro1.addRule(RelativeLayout.RIGHT_OF,vcuadro.getId());
		pvcuadro1.topMargin=mH/15;
		vcuadro1.setLayoutParams(pvcuadro1);
		// The nick text takes the same rectangle as vcuadro1, right of the avatar, with centred
		// gravity.
		RelativeLayout.LayoutParams ptnombre=new RelativeLayout.LayoutParams(mW/2+mW/25, mW/5);
		ptnombre.addRule(RelativeLayout.BELOW,vstatus.getId());
		ptnombre.addRule(RelativeLayout.RIGHT_OF,vcuadro.getId());
		ptnombre.topMargin=mH/15;
		tnombre.setLayoutParams(ptnombre);
		tnombre.setTypeface(t2);
		tnombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*6/100);
		tnombre.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams pvback=new RelativeLayout.LayoutParams((mW/6)*5-mW/20, mH/2-mH/7);
		pvback.addRule(RelativeLayout.BELOW,tnombre.getId());
		pvback.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pvback.topMargin=mH/80;
		vbackprofile.setLayoutParams(pvback);
		
		// Copying the existing params keeps the row's size from the layout file while adding
		// position rules.
		RelativeLayout.LayoutParams prelsesion=new RelativeLayout.LayoutParams(rel_sesion.getLayoutParams());   
		prelsesion.addRule(RelativeLayout.BELOW,vcuadro.getId());
		prelsesion.topMargin=mH/34;
		prelsesion.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rel_sesion.setLayoutParams(prelsesion);
		
		// biniciar is centred while bcerrar has no position rules, so they occupy their own spots;
		// refreshLogged shows only one of them at a time.
		RelativeLayout.LayoutParams pistart=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pistart.addRule(RelativeLayout.CENTER_HORIZONTAL);
		biniciar.setLayoutParams(pistart);
		biniciar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		biniciar.setTypeface(t2);
		biniciar.setPadding(0, 0, 0,mH/60);
		biniciar.setText(getString(R.string.l_iniciar_sesion));
		biniciar.setGravity(Gravity.CENTER);
		biniciar.setLines(2);

		RelativeLayout.LayoutParams pcerrar=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		bcerrar.setLayoutParams(pcerrar);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bcerrar.setTypeface(t2);
		bcerrar.setPadding(0, 0, 0,mH/60);
		bcerrar.setText(getString(R.string.l_cerrar_sesion));
		bcerrar.setGravity(Gravity.CENTER);
		bcerrar.setLines(2);
		
		
		// The change-password button is placed right of the logout button, so it sits beside it
		// only when logged in.
		RelativeLayout.LayoutParams ppass=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		ppass.addRule(RelativeLayout.RIGHT_OF,bcerrar.getId());
		ppass.leftMargin=mW/30;
		bpass.setLayoutParams(ppass);
		bpass.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bpass.setTypeface(t2);
		bpass.setPadding(0, 0, 0,mH/60);
		bpass.setText(getString(R.string.l_cambia_pass));
		bpass.setGravity(Gravity.CENTER);
		bpass.setLines(2);
		
		RelativeLayout.LayoutParams picheck=new RelativeLayout.LayoutParams(mW/16, mW/16);
		picheck.addRule(RelativeLayout.BELOW,rel_sesion.getId());
		picheck.topMargin=mH/55;
		picheck.leftMargin=mW/6;
		ichecksesion.setLayoutParams(picheck);
		// The cross icon and limited-features text are placeholders until refreshLogged runs in
		// onCreate and onResume.
		ichecksesion.setImageResource(R.drawable.cross);
		
		RelativeLayout.LayoutParams ptchecksesion=new RelativeLayout.LayoutParams(mW/3*2, mH/30);
		ptchecksesion.addRule(RelativeLayout.BELOW,rel_sesion.getId());
		ptchecksesion.addRule(RelativeLayout.RIGHT_OF,ichecksesion.getId());
		ptchecksesion.topMargin=mH/50;
		ptchecksesion.leftMargin=mW/80;
		tchecksesion.setLayoutParams(ptchecksesion);
		tchecksesion.setTypeface(t2);
		tchecksesion.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		tchecksesion.setText(getString(R.string.l_func_limitadas));
		
		RelativeLayout.LayoutParams prelajustes=new RelativeLayout.LayoutParams(rel_ajustes.getLayoutParams());
		prelajustes.addRule(RelativeLayout.BELOW,tchecksesion.getId());
		prelajustes.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prelajustes.topMargin=mH/120;
		rel_ajustes.setLayoutParams(prelajustes);
		
		RelativeLayout.LayoutParams pbsettings=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		bajustes.setLayoutParams(pbsettings);
		bajustes.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bajustes.setTypeface(t2);
		bajustes.setPadding(0, 0, 0,mH/60);
		bajustes.setText(getString(R.string.l_ajustes));
		bajustes.setGravity(Gravity.CENTER);
		bajustes.setLines(2);
		
		RelativeLayout.LayoutParams pbcompartir=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbcompartir.addRule(RelativeLayout.RIGHT_OF,bajustes.getId());
		pbcompartir.leftMargin=mW/30;
		bcompartir.setLayoutParams(pbcompartir);
		bcompartir.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bcompartir.setTypeface(t2);
		bcompartir.setPadding(0, 0, 0,mH/60);
		bcompartir.setText(getString(R.string.l_compartir));
		bcompartir.setGravity(Gravity.CENTER);
		bcompartir.setLines(2);
		
		// The second button row copies rel_ajustes's params to get the same size, then positions
		// itself below it.
		RelativeLayout.LayoutParams prelajustes2=new RelativeLayout.LayoutParams(rel_ajustes.getLayoutParams());
		prelajustes2.addRule(RelativeLayout.BELOW,rel_ajustes.getId());
		prelajustes2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		prelajustes2.topMargin=mH/120;
		rel_ajustes2.setLayoutParams(prelajustes2);
		
		RelativeLayout.LayoutParams pbvalora=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		bvalora.setLayoutParams(pbvalora);
		bvalora.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bvalora.setTypeface(t2);
		bvalora.setPadding(0, 0, 0,mH/60);
		bvalora.setText(getString(R.string.l_valorar));
		bvalora.setGravity(Gravity.CENTER);
		bvalora.setLines(2);
		
		RelativeLayout.LayoutParams pbjuegos=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbjuegos.addRule(RelativeLayout.RIGHT_OF,bvalora.getId());
		pbjuegos.leftMargin=mW/30;
		bjuegos.setLayoutParams(pbjuegos);
		bjuegos.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bjuegos.setTypeface(t2);
		bjuegos.setPadding(0, 0, 0,mH/60);
		bjuegos.setText(getString(R.string.l_juegos));
		bjuegos.setGravity(Gravity.CENTER);
		bjuegos.setLines(2);
		
		RelativeLayout.LayoutParams pversion=new RelativeLayout.LayoutParams(tversion.getLayoutParams());   
		pversion.addRule(RelativeLayout.BELOW,vbackprofile.getId());
		pversion.topMargin=mH/120;
		pversion.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tversion.setLayoutParams(pversion);
		tversion.setTypeface(t2);
		tversion.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		// The version label is fixed text and is not read from the package or from
		// Util.VERSION_CODE.
		tversion.setText("v 4.0");

		RelativeLayout.LayoutParams pad=new RelativeLayout.LayoutParams(mW, mH/8);
		pad.addRule(RelativeLayout.BELOW,tversion.getId());
		pad.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pad.topMargin=mH/35;
		adClasico.setLayoutParams(pad);
	}
	
	/**
	 * Lays out the ranking panel: the type buttons below the top strip, a background box, and the
	 * list inset inside it.
	 */
	private void adjustRank() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		
		
		RelativeLayout.LayoutParams pbuttons=new RelativeLayout.LayoutParams(rel_rank_buttons.getLayoutParams());
		pbuttons.addRule(RelativeLayout.BELOW,vstatus.getId());
		pbuttons.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbuttons.topMargin=mH/40;
		rel_rank_buttons.setLayoutParams(pbuttons);
		
		RelativeLayout.LayoutParams pbmes=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/14);
		pbmes.topMargin=mH/120;
		pbmes.bottomMargin=mH/120;
		pbmes.leftMargin=mW/80;
		bmes.setLayoutParams(pbmes);
		bmes.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bmes.setTypeface(t2);
		bmes.setPadding(0, 0, 0,mH/60);
		bmes.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams pbhist=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/14);
		pbhist.addRule(RelativeLayout.RIGHT_OF,bmes.getId());
		pbhist.leftMargin=mW/40;
		pbhist.topMargin=mH/120;
		pbhist.bottomMargin=mH/120;
		pbhist.rightMargin=mW/80;
		bhist.setLayoutParams(pbhist);
		bhist.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bhist.setTypeface(t2);
		bhist.setPadding(0, 0, 0,mH/60);
		bhist.setGravity(Gravity.CENTER);
		
		// Background is (mW/6)*5 wide and mH/2+mH/10-mH/50 tall; the list below is mW/20 narrower,
		// mH/40 shorter and mH/100 lower, so it sits inside the box. With 1080x1920: box 900x1114,
		// list 846x1066, tops 24 and 43.
		RelativeLayout.LayoutParams pvback=new RelativeLayout.LayoutParams((mW/6)*5, mH/2+mH/10-mH/50);
		pvback.addRule(RelativeLayout.BELOW,rel_rank_buttons.getId());
		pvback.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pvback.topMargin=mH/80;
		vbackrank.setLayoutParams(pvback);
		
		RelativeLayout.LayoutParams plista=new RelativeLayout.LayoutParams((mW/6)*5-mW/20, mH/2-mH/40+mH/10-mH/50);
		plista.addRule(RelativeLayout.BELOW,rel_rank_buttons.getId());
		plista.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plista.topMargin=mH/80+mH/100;
		lista.setLayoutParams(plista);
	}
	

	/**
	 * Reuses the single Toast, inflating a fresh custom layout for each message and setting its
	 * text view to full width and mH/12 high before showing.
	 */
	private void cargaToast(String mensaje) {
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast,
		                               (ViewGroup) findViewById(R.id.custom_toast));

		TextView text = (TextView) layout.findViewById(R.id.text);
		RelativeLayout.LayoutParams plt=new RelativeLayout.LayoutParams(mW, mH/12);
		text.setLayoutParams(plt);
		text.setGravity(Gravity.CENTER);
		text.setText(mensaje);
		text.setTypeface(t2);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);

		toast.setView(layout);
		toast.show();
	}
	
	
	
	
	/**
	 * Quick-game dialog with two steppers kept in arr: arr[0] is players, 2 to 4 in steps of 1,
	 * and arr[1] is the points limit, 50 to 500 in steps of 50. Accepting stores both and starts
	 * the game screen.
	 */
	private void cargaVentanaRapida() {
		// A final array so the anonymous listeners below can change the values; defaults are 2 and
		// 50, matching the initial labels and progress values.
		final int[] arr=new int[]{2,50};
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_rapida);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pfondo=new RelativeLayout.LayoutParams(mW/4*3, mH/3+mH/25);
		fondo.setLayoutParams(pfondo);

		TextView ttitulo=(TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams pttitulo=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		pttitulo.topMargin=mH/50;
		pttitulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(pttitulo);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		ttitulo.setTypeface(t2);
		ttitulo.setText("Partida Rápida");
		
		
		RelativeLayout rel0=(RelativeLayout)dialog.findViewById(R.id.rel0);
		// The row height is taken from the layout file and reused for both rows, only the width is
		// recomputed.
		int altoRel=rel0.getLayoutParams().height;
		RelativeLayout.LayoutParams plrel=new RelativeLayout.LayoutParams(mW/4*3, altoRel);
		plrel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plrel.addRule(RelativeLayout.BELOW,ttitulo.getId());
		plrel.topMargin=mH/50;
		rel0.setLayoutParams(plrel);

		final TextView info0=(TextView)dialog.findViewById(R.id.info0);
		RelativeLayout.LayoutParams pinfo=new RelativeLayout.LayoutParams(info0.getLayoutParams());
		pinfo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		info0.setLayoutParams(pinfo);
		info0.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		info0.setTypeface(t2);
		info0.setText("2 jugadores");
		
		final RoundCornerProgressBar progress0=(RoundCornerProgressBar)dialog.findViewById(R.id.progress0);
		RelativeLayout.LayoutParams pprogress=new RelativeLayout.LayoutParams(mW/2-mW/12, mH/30);
		pprogress.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pprogress.addRule(RelativeLayout.BELOW,info0.getId());
		pprogress.topMargin=mH/60;
		progress0.setLayoutParams(pprogress);
		// The progress bars receive the raw player count and points value, so their maximum must
		// be set in the layout for the bar to scale.
		progress0.setProgress(2);
		
		final TextView tmenos0=(TextView)dialog.findViewById(R.id.tmenos0);
		RelativeLayout.LayoutParams ptmenos=new RelativeLayout.LayoutParams(mH/20, mH/20);
		ptmenos.addRule(RelativeLayout.BELOW,info0.getId());
		ptmenos.topMargin=mH/60-mH/100;
		ptmenos.leftMargin=mW/50;
		tmenos0.setLayoutParams(ptmenos);
		tmenos0.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*8/100);
		tmenos0.setTypeface(t2);
		tmenos0.setGravity(Gravity.CENTER_VERTICAL);
		tmenos0.setText("-");
		tmenos0.setGravity(Gravity.CENTER);
		tmenos0.setPadding(0, -mH/280, 0, mH/55);

		final TextView tmas0=(TextView)dialog.findViewById(R.id.tmas0);
		RelativeLayout.LayoutParams ptmas=new RelativeLayout.LayoutParams(mH/20, mH/20);
		ptmas.addRule(RelativeLayout.BELOW,info0.getId());
		ptmas.addRule(RelativeLayout.RIGHT_OF,progress0.getId());
		ptmas.topMargin=mH/60-mH/100;
		ptmas.leftMargin=mW/30;
		tmas0.setLayoutParams(ptmas);
		tmas0.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*8/100);
		tmas0.setTypeface(t2);
		tmas0.setGravity(Gravity.CENTER_VERTICAL);
		tmas0.setText("+");
		tmas0.setGravity(Gravity.CENTER);
		tmas0.setPadding(0, -mH/280, 0, mH/55);
		
		
		RelativeLayout rel1=(RelativeLayout)dialog.findViewById(R.id.rel1);
		RelativeLayout.LayoutParams plrel1=new RelativeLayout.LayoutParams(mW/4*3, altoRel);
		plrel1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plrel1.addRule(RelativeLayout.BELOW,rel0.getId());
		plrel1.topMargin=mH/80;
		rel1.setLayoutParams(plrel1);

		final TextView info1=(TextView)dialog.findViewById(R.id.info1);
		RelativeLayout.LayoutParams pinfo1=new RelativeLayout.LayoutParams(info1.getLayoutParams());
		pinfo1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		info1.setLayoutParams(pinfo1);
		info1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		info1.setTypeface(t2);
		info1.setText("50 puntos");
		
		final RoundCornerProgressBar progress1=(RoundCornerProgressBar)dialog.findViewById(R.id.progress1);
		RelativeLayout.LayoutParams pprogress1=new RelativeLayout.LayoutParams(mW/2-mW/12, mH/30);
		pprogress1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pprogress1.addRule(RelativeLayout.BELOW,info1.getId());
		pprogress1.topMargin=mH/60;
		progress1.setLayoutParams(pprogress1);
		progress1.setProgress(50);
		
		final TextView tmenos1=(TextView)dialog.findViewById(R.id.tmenos1);
		RelativeLayout.LayoutParams ptmenos1=new RelativeLayout.LayoutParams(mH/20, mH/20);
		ptmenos1.addRule(RelativeLayout.BELOW,info1.getId());
		ptmenos1.topMargin=mH/60-mH/100;
		ptmenos1.leftMargin=mW/50;
		tmenos1.setLayoutParams(ptmenos1);
		tmenos1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*8/100);
		tmenos1.setTypeface(t2);
		tmenos1.setGravity(Gravity.CENTER_VERTICAL);
		tmenos1.setText("-");
		tmenos1.setGravity(Gravity.CENTER);
		tmenos1.setPadding(0, -mH/280, 0, mH/55);

		final TextView tmas1=(TextView)dialog.findViewById(R.id.tmas1);
		RelativeLayout.LayoutParams ptmas1=new RelativeLayout.LayoutParams(mH/20, mH/20);
		ptmas1.addRule(RelativeLayout.BELOW,info1.getId());
		ptmas1.addRule(RelativeLayout.RIGHT_OF,progress1.getId());
		ptmas1.topMargin=mH/60-mH/100;
		ptmas1.leftMargin=mW/30;
		tmas1.setLayoutParams(ptmas1);
		tmas1.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*8/100);
		tmas1.setTypeface(t2);
		tmas1.setGravity(Gravity.CENTER_VERTICAL);
		tmas1.setText("+");
		tmas1.setGravity(Gravity.CENTER);
		tmas1.setPadding(0, -mH/280, 0, mH/55);
		
		final Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		RelativeLayout.LayoutParams paceptar=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		paceptar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paceptar.addRule(RelativeLayout.BELOW,rel1.getId());
		paceptar.topMargin=mH/50;
		baceptar.setLayoutParams(paceptar);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		baceptar.setTypeface(t2);
		baceptar.setPadding(0, 0, 0,mH/60);
		// Button is clickable by default, so its own touch handling keeps the gesture and
		// ACTION_UP still reaches this listener although ACTION_DOWN returns false.
		baceptar.setOnTouchListener(new OnTouchListener() {
			@SuppressWarnings("deprecation")
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					
					// The dialog is closed before the preferences are written and the game screen
					// started.
					dialog.cancel();
					
					SharedPreferences.Editor editor= pref.edit();
					editor.putInt("num_jugs", arr[0]);
					editor.putInt("limite_partida", arr[1]);
					editor.putBoolean("esTorneo", false);
					// commit writes synchronously, so num_jugs, limite_partida and esTorneo are
					// stored before the next activity starts and reads them.
					editor.commit();
					Intent inte=new Intent(getApplicationContext(), V_Ind.class);
					inte.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(inte);
					overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
				}
				return false;
			} 
		});

		tmenos0.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					tmenos0.setBackgroundResource(R.drawable.bred_box_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tmenos0.setBackgroundResource(R.drawable.bred_box);
					// Lower bound check: at 2 players a minus tap changes nothing; the label and
					// progress update only when the value changes.
					if(arr[0]>2){
						arr[0]--;
						info0.setText(arr[0]+" jugadores");
						progress0.setProgress(arr[0]);
					}
				}
				return false;
			} 
		});
		tmas0.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					tmas0.setBackgroundResource(R.drawable.bgreen_box_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tmas0.setBackgroundResource(R.drawable.bgreen_box);
					// Upper bound check: at 4 players a plus tap changes nothing.
					if(arr[0]<4){
						arr[0]++;
						info0.setText(arr[0]+" jugadores");
						progress0.setProgress(arr[0]);
					}
				}
				return false;
			} 
		});
		tmenos1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					tmenos1.setBackgroundResource(R.drawable.bred_box_press);
					return true;

				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					tmenos1.setBackgroundResource(R.drawable.bred_box);
					// Steps of 50 down to 50: e.g. 100 goes to 50, and at 50 the tap is ignored.
					if(arr[1]>50){
						arr[1]-=50;
						info1.setText(arr[1]+" puntos");
						progress1.setProgress(arr[1]);
					}
				}
				return false;
			} 
		});
		tmas1.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					tmas1.setBackgroundResource(R.drawable.bgreen_box_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					tmas1.setBackgroundResource(R.drawable.bgreen_box);
					// Steps of 50 up to 500: 450 goes to 500, and at 500 the tap is ignored.
					if(arr[1]<500){
						arr[1]+=50;
						info1.setText(arr[1]+" puntos");
						progress1.setProgress(arr[1]);
					}
				}
				return false;
			} 
		});
		
		
		
        dialog.show();
	
	}

	
	/**
	 * Avatar picker: the candidate choice is staged in the "select" preference and only becomes
	 * "ima" on closing, locally for guests or through the server for logged users.
	 */
	private void cargaVentanaAvatares() {
		Typeface t2 = Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		
		// Staging starts equal to the current avatar, so closing without a tap counts as no
		// change.
		SharedPreferences.Editor editor= pref.edit();
		editor.putInt("select",pref.getInt("ima", 0) );
		editor.commit();
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_avatares);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pdialog=new RelativeLayout.LayoutParams(mW/4*3, mH/2+mH/18-mH/30);
		fondo.setLayoutParams(pdialog);
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams pti=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		pti.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pti.topMargin=mH/50;
		tinfo.setLayoutParams(pti);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		tinfo.setTypeface(t2);
		
		final GridView avatares=(GridView)dialog.findViewById(R.id.grid);
        RelativeLayout.LayoutParams prelavatar=new RelativeLayout.LayoutParams(mW/3*2, mH/3);
        prelavatar.addRule(RelativeLayout.CENTER_HORIZONTAL);
        prelavatar.addRule(RelativeLayout.BELOW,tinfo.getId());
        prelavatar.topMargin=mH/50;
		avatares.setLayoutParams(prelavatar);
		
		final Button bcerrar=(Button)dialog.findViewById(R.id.bcerrar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.BELOW,avatares.getId());
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.topMargin=mH/50;
		bcerrar.setLayoutParams(pbacep);
		bcerrar.setPadding(0, 0, 0,mH/60);
		bcerrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bcerrar.setTypeface(t2);
		bcerrar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					bcerrar.setBackgroundResource(R.drawable.boton_azul_rect);
					// A changed choice is handled by login state; an unchanged one just closes the
					// dialog.
					if(pref.getInt("select", 0)!=pref.getInt("ima", 0)){
						// Guests save the new avatar locally and close at once.
						if(pref.getInt("logged", 0)==0){
							dialog.cancel();
							SharedPreferences.Editor editor= pref.edit();
							editor.putInt("ima", pref.getInt("select",0));
							editor.commit();
							avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima",0)));
						}else{
							// Logged users keep the dialog open; respuestaAvatarSet closes it on
							// success and applies the avatar number the server returns.
							peticionAvatarSet(pref.getInt("select", 0));
						}
					}else{
						dialog.cancel();
					}
				}
				
				return false;
			} 
		});

					
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
	
		
		// The grid is filled after show(); the dialog's views exist from setContentView, so the
		// order only affects when the content appears.
		dialog.show();
		
		final ArrayList<DTOavatares> lista=new ArrayList<DTOavatares>();
		// One entry per avatar index, with flag 1 marking the current avatar and 0 the rest.
		for(int i=0;i<Avatares.NUM_AVATARES;i++){
			if(i==pref.getInt("ima", 0))lista.add(new DTOavatares(i,1));
			else lista.add(new DTOavatares(i,0));
		}

		avatares.setAdapter(new GridItemAdapter(V_Home.this, lista, mH, mW));
		avatares.setSelection(pref.getInt("ima", 0));
		// A tap rebuilds the whole adapter with the new flag so only the tapped item is marked,
		// keeps the scroll on it and stages the index in "select".
		avatares.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ArrayList<DTOavatares> lista2=new ArrayList<DTOavatares>();
				for(int i=0;i<Avatares.NUM_AVATARES;i++){
					if(i==position)lista2.add(new DTOavatares(i,1));
					else lista2.add(new DTOavatares(i,0));
				}
				
				avatares.setAdapter(new GridItemAdapter(V_Home.this, lista2, mH, mW));
				avatares.setSelection(position);
				SharedPreferences.Editor editor= pref.edit();
				editor.putInt("select",position);
				editor.commit();
			} 
		});
		
	}
	
	

	/**
	 * Club dialog offering three entry points: Google sign-in, password login and registration;
	 * the latter two close this dialog before opening their own.
	 */
	private void cargaVentanaClub() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
				
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_club);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pfondo=new RelativeLayout.LayoutParams(mW/3*2, mH/3+mH/10);
		fondo.setLayoutParams(pfondo);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		RelativeLayout.LayoutParams pimagen=new RelativeLayout.LayoutParams(mH/9, mH/9);
		pimagen.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pimagen.topMargin=mH/80;
		imagen.setLayoutParams(pimagen);

		SignInButton signIn = (SignInButton)dialog.findViewById(R.id.sign_in_button);
	    RelativeLayout.LayoutParams psignin=new RelativeLayout.LayoutParams(mW/3+mW/12, mH/12);
	    psignin.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    psignin.addRule(RelativeLayout.BELOW,imagen.getId());
	    
	    psignin.topMargin=mH/80;
	    signIn.setLayoutParams(psignin);
	    // Routes the click to this activity's onClick, which starts the Google sign-in intent; the
	    // result later closes this dialog in updateUI.
	    signIn.setOnClickListener(this);
		
		Button blogin=(Button)dialog.findViewById(R.id.blogin);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,signIn.getId());
		pbacep.topMargin=mH/80;
		blogin.setLayoutParams(pbacep);
		blogin.setPadding(0, 0, 0,mH/80);
		blogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		blogin.setTypeface(tf);
		
		Button bregister=(Button)dialog.findViewById(R.id.bregister);
		RelativeLayout.LayoutParams pbacep2=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep2.addRule(RelativeLayout.BELOW,blogin.getId());
		pbacep2.topMargin=mH/100;
		bregister.setLayoutParams(pbacep2);
		bregister.setPadding(0, 0, 0,mH/80);
		bregister.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bregister.setTypeface(tf);
		
		dialog.show();
		
		blogin.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					blogin.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					blogin.setBackgroundResource(R.drawable.boton_azul_rect);
					// Cancelled before the next dialog is created, because the new dialog replaces
					// the dialog field.
					dialog.cancel();
					
					cargaVentanaLogin();
				}
				return false;
			} 
		});
		bregister.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					bregister.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bregister.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					
					cargaVentanaRegister();
				}
				return false;
			} 
		});
	}
	

	
	/**
	 * Password login form; nombremail and pass are bound here and read by peticionLogin, and the
	 * login reply closes this dialog on success.
	 */
	private void cargaVentanaLogin() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_login);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pdialog=new RelativeLayout.LayoutParams(mW/4*3, mH/4+mH/7+mH/15-mH/16);
		fondo.setLayoutParams(pdialog);
		// Touching the background hides the keyboard for both fields; returning false lets the
		// touch carry on.
		fondo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nombremail.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
				return false;
			} 
		});
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams pti=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		pti.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pti.topMargin=mH/50;
		tinfo.setLayoutParams(pti);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		tinfo.setTypeface(tf);

		nombremail=(EditText)dialog.findViewById(R.id.nombremail);
		RelativeLayout.LayoutParams pmail=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmail.topMargin=mH/50;
		pmail.addRule(RelativeLayout.BELOW,tinfo.getId());
		pmail.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nombremail.setLayoutParams(pmail);
		nombremail.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		nombremail.setTypeface(t2);
		// Prefilled with the last nick or email tried, stored by peticionLogin before each
		// request.
		nombremail.setText(pref.getString("last_nick_email", ""));
		
		pass=(EditText)dialog.findViewById(R.id.pass);
		RelativeLayout.LayoutParams pmail2=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmail2.topMargin=mH/70;
		pmail2.addRule(RelativeLayout.BELOW,nombremail.getId());
		pmail2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pass.setLayoutParams(pmail2);
		pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		pass.setTypeface(t2);
		
		TextView tolvido=(TextView)dialog.findViewById(R.id.tolvido);
		RelativeLayout.LayoutParams ptolvido=new RelativeLayout.LayoutParams(tolvido.getLayoutParams());
		ptolvido.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ptolvido.addRule(RelativeLayout.BELOW,pass.getId());
		ptolvido.topMargin=mH/60;
		tolvido.setLayoutParams(ptolvido);
		tolvido.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		tolvido.setTypeface(tf);
		
		
		final Button bentrar=(Button)dialog.findViewById(R.id.bentrar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,tolvido.getId());
		pbacep.topMargin=mH/40;
		bentrar.setLayoutParams(pbacep);
		bentrar.setPadding(0, 0, 0,mH/80);
		bentrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bentrar.setTypeface(tf);
		bentrar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bentrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bentrar.setBackgroundResource(R.drawable.boton_azul_rect);
					peticionLogin();
				}
				return false;
			} 
		});
		
		// The forgotten-password link switches on ACTION_DOWN straight to the recovery dialog.
		tolvido.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dialog.cancel();
					cargaVentanaRecuperar();
				}
				return false;
			} 
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		// Disabling long-click blocks the text selection and paste menu on these fields.
		nombremail.setLongClickable(false);
		pass.setLongClickable(false);
		dialog.show();
	}
	/**
	 * Password recovery form; binds mail, which peticionForgotPass reads, and stays open until a
	 * successful reply closes it.
	 */
	private void cargaVentanaRecuperar() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_recuperar_pass);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pdialog=new RelativeLayout.LayoutParams(mW/4*3, mH/4+mH/22-mH/25);
		fondo.setLayoutParams(pdialog);
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams pti=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		pti.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pti.topMargin=mH/50;
		tinfo.setLayoutParams(pti);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		tinfo.setTypeface(tf);

		mail=(EditText)dialog.findViewById(R.id.mail);
		RelativeLayout.LayoutParams pmail=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmail.topMargin=mH/50;
		pmail.addRule(RelativeLayout.BELOW,tinfo.getId());
		pmail.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mail.setLayoutParams(pmail);
		mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		mail.setTypeface(t2);

		final Button brecuperar=(Button)dialog.findViewById(R.id.brecuperar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,mail.getId());
		pbacep.topMargin=mH/50;
		brecuperar.setLayoutParams(pbacep);
		brecuperar.setPadding(0, 0, 0,mH/80);
		brecuperar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		brecuperar.setTypeface(tf);
		brecuperar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					brecuperar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					brecuperar.setBackgroundResource(R.drawable.boton_azul_rect);
					peticionForgotPass();
				}
				return false;
			} 
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		});

		brecuperar.setLongClickable(false);
		dialog.show();
	}
	
	
	/**
	 * Registration form binding nombre, mail, repeat_mail and pass for peticionRegister; a
	 * successful reply closes it and opens the mail-validation notice.
	 */
	private void cargaVentanaRegister() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_register);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pdialog=new RelativeLayout.LayoutParams(mW/4*3, mH/4+mH/6+mH/6-mH/16);
		fondo.setLayoutParams(pdialog);
		// Hides the keyboard for all four fields when the background is touched.
		fondo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(repeat_mail.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
				return false;
			} 
		});
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams pti=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		pti.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pti.topMargin=mH/50;
		tinfo.setLayoutParams(pti);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		tinfo.setTypeface(tf);

		nombre=(EditText)dialog.findViewById(R.id.nombre);
		RelativeLayout.LayoutParams pmail=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmail.topMargin=mH/50;
		pmail.addRule(RelativeLayout.BELOW,tinfo.getId());
		pmail.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nombre.setLayoutParams(pmail);
		nombre.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		nombre.setTypeface(t2);
		
		mail=(EditText)dialog.findViewById(R.id.mail);
		RelativeLayout.LayoutParams pmailx=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmailx.topMargin=mH/70;
		pmailx.addRule(RelativeLayout.BELOW,nombre.getId());
		pmailx.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mail.setLayoutParams(pmailx);
		mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		mail.setTypeface(t2);

		repeat_mail=(EditText)dialog.findViewById(R.id.repeat_mail);
		RelativeLayout.LayoutParams pmailx2=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmailx2.topMargin=mH/70;
		pmailx2.addRule(RelativeLayout.BELOW,mail.getId());
		pmailx2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		repeat_mail.setLayoutParams(pmailx2);
		repeat_mail.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		repeat_mail.setTypeface(t2);
		
		pass=(EditText)dialog.findViewById(R.id.pass);
		RelativeLayout.LayoutParams pmailx3=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmailx3.topMargin=mH/70;
		pmailx3.addRule(RelativeLayout.BELOW,repeat_mail.getId());
		pmailx3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pass.setLayoutParams(pmailx3);
		pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		pass.setTypeface(t2);
		
		
		final Button bentrar=(Button)dialog.findViewById(R.id.bentrar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,pass.getId());
		pbacep.topMargin=mH/50;
		bentrar.setLayoutParams(pbacep);
		bentrar.setPadding(0, 0, 0,mH/80);
		bentrar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bentrar.setTypeface(tf);
		bentrar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					bentrar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bentrar.setBackgroundResource(R.drawable.boton_azul_rect);
					peticionRegister();
				}
				return false;
			} 
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		});

		nombre.setLongClickable(false);
		mail.setLongClickable(false);
		pass.setLongClickable(false);
		// Limits the nick field to MAX_NICK_LENGTH characters as it is typed.
		InputFilter[] arr = new InputFilter[1];
		arr[0] = new InputFilter.LengthFilter(MAX_NICK_LENGTH);
		nombre.setFilters(arr);
		dialog.show();
	}
	
	/**
	 * Notice shown after registration, or when login reports error 5; its only button closes it.
	 */
	private void cargaVentanaValidar() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
				
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_valida_mail);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pfondo=new RelativeLayout.LayoutParams(mW/3*2, mH/3+mH/12-mH/18);
		fondo.setLayoutParams(pfondo);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		RelativeLayout.LayoutParams pimagen=new RelativeLayout.LayoutParams(mH/9, mH/9);
		pimagen.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pimagen.topMargin=mH/80;
		imagen.setLayoutParams(pimagen);
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams plt=new RelativeLayout.LayoutParams(mW/3*2, tinfo.getLayoutParams().height);
		plt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plt.addRule(RelativeLayout.BELOW, imagen.getId());
		plt.topMargin=mH/100;
		plt.leftMargin=mW/50;
		tinfo.setLayoutParams(plt);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		tinfo.setTypeface(t2);
		tinfo.setGravity(Gravity.CENTER);
		
		Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,tinfo.getId());
		pbacep.topMargin=mH/50;
		baceptar.setLayoutParams(pbacep);
		baceptar.setPadding(0, 0, 0,mH/80);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		baceptar.setTypeface(tf);
		
		
		dialog.show();
		
		baceptar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
				}
				return false;
			} 
		});
		
		
	}

	/**
	 * Notice shown when login reports error 6; its only button closes it.
	 */
	private void cargaVentanaBan() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_baneado);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pfondo=new RelativeLayout.LayoutParams(mW/3*2, mH/3+mH/12-mH/18);
		fondo.setLayoutParams(pfondo);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		RelativeLayout.LayoutParams pimagen=new RelativeLayout.LayoutParams(mH/9, mH/9);
		pimagen.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pimagen.topMargin=mH/80;
		imagen.setLayoutParams(pimagen);
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams plt=new RelativeLayout.LayoutParams(mW/3*2, tinfo.getLayoutParams().height);
		plt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plt.addRule(RelativeLayout.BELOW, imagen.getId());
		plt.topMargin=mH/100;
		plt.leftMargin=mW/50;
		tinfo.setLayoutParams(plt);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		tinfo.setTypeface(t2);
		tinfo.setGravity(Gravity.CENTER);
		
		Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,tinfo.getId());
		pbacep.topMargin=mH/50;
		baceptar.setLayoutParams(pbacep);
		baceptar.setPadding(0, 0, 0,mH/80);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		baceptar.setTypeface(tf);
		
		
		dialog.show();
		
		baceptar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
				}
				return false;
			} 
		});
		
		
	}
	
	
	/**
	 * Change-password form; pass is rebound to the current-password field and new_pass and
	 * repeat_pass to the new ones, all read by peticionChangePass.
	 */
	private void cargaVentanaCambiaPass() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_change_pass);

		
		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pdialog=new RelativeLayout.LayoutParams(mW/4*3, mH/4+mH/6+mH/15-mH/18);
		fondo.setLayoutParams(pdialog);
		fondo.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(repeat_pass.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(new_pass.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
				return false;
			} 
		});
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams pti=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		pti.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pti.topMargin=mH/50;
		tinfo.setLayoutParams(pti);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		tinfo.setTypeface(tf);

		pass=(EditText)dialog.findViewById(R.id.ori_pass);
		RelativeLayout.LayoutParams pmailx3=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmailx3.topMargin=mH/50;
		pmailx3.addRule(RelativeLayout.BELOW,tinfo.getId());
		pmailx3.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pass.setLayoutParams(pmailx3);
		pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		pass.setTypeface(t2);
		
		new_pass=(EditText)dialog.findViewById(R.id.new_pass);
		RelativeLayout.LayoutParams pmailx32=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmailx32.topMargin=mH/70;
		pmailx32.addRule(RelativeLayout.BELOW,pass.getId());
		pmailx32.addRule(RelativeLayout.CENTER_HORIZONTAL);
		new_pass.setLayoutParams(pmailx32);
		new_pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		new_pass.setTypeface(t2);
		
		repeat_pass=(EditText)dialog.findViewById(R.id.repeat_new_pass);
		RelativeLayout.LayoutParams pmailx33=new RelativeLayout.LayoutParams(mW/3*2, mH/14);
		pmailx33.topMargin=mH/70;
		pmailx33.addRule(RelativeLayout.BELOW,new_pass.getId());
		pmailx33.addRule(RelativeLayout.CENTER_HORIZONTAL);
		repeat_pass.setLayoutParams(pmailx33);
		repeat_pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		repeat_pass.setTypeface(t2);
		
		
		final Button bcambiar=(Button)dialog.findViewById(R.id.bcambiar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,repeat_pass.getId());
		pbacep.topMargin=mH/50;
		bcambiar.setLayoutParams(pbacep);
		bcambiar.setPadding(0, 0, 0,mH/80);
		bcambiar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bcambiar.setTypeface(tf);
		bcambiar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bcambiar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcambiar.setBackgroundResource(R.drawable.boton_azul_rect);
					peticionChangePass();
				}
				return false;
			} 
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		});

		repeat_pass.setLongClickable(false);
		new_pass.setLongClickable(false);
		pass.setLongClickable(false);
		dialog.show();
	}
	
	
	/**
	 * Opens the loading window with a title and message; each respuesta* method closes it first,
	 * so a respuesta* call presumes this ran earlier and set dialogCargando.
	 */
	private void cargaVentanaLoading(String qdialogo,String msg) {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/MAIANB.TTF"); 
		
		dialogCargando=new Dialog(this,R.style.cust_dialog);
		dialogCargando.setContentView(R.layout.dialog_loading);
		// Cancelable, so back dismisses it, but the request keeps running and its reply is still
		// handled.
		dialogCargando.setCancelable(true);

		ImageView fondo=(ImageView)dialogCargando.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pdialog=new RelativeLayout.LayoutParams(mW/4*3, mH/10*2-mH/20);
		fondo.setLayoutParams(pdialog);
		
		TextView ttitulo=(TextView)dialogCargando.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams pti=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		pti.topMargin=mH/50;
		pti.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(pti);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*6/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(qdialogo);
		

		ProgressBar progreso=(ProgressBar)dialogCargando.findViewById(R.id.progreso);
        RelativeLayout.LayoutParams prelpro=new RelativeLayout.LayoutParams(mW/8, mW/8);
        prelpro.addRule(RelativeLayout.BELOW,ttitulo.getId());
        prelpro.topMargin=mH/100;
        prelpro.leftMargin=mW/60;
        progreso.setLayoutParams(prelpro);
        progreso.setVisibility(View.VISIBLE);
		
        
		TextView tinfo=(TextView)dialogCargando.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams pinfo=new RelativeLayout.LayoutParams(tinfo.getLayoutParams());
		pinfo.addRule(RelativeLayout.BELOW,ttitulo.getId());
		pinfo.addRule(RelativeLayout.RIGHT_OF,progreso.getId());
		pinfo.topMargin=mH/40;
		pinfo.leftMargin=mW/20;
		tinfo.setLayoutParams(pinfo);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		tinfo.setTypeface(tf);
		tinfo.setText(msg);
			
		dialogCargando.show();
	}
	
	/**
	 * Private-game chooser: create sends accionConectar(1), join sends accionConectar(2), so both
	 * go through the version check first.
	 */
	private void cargaVentanaPrivada() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_privada);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pfondo=new RelativeLayout.LayoutParams(mW/3*2, mH/3-mH/20);
		fondo.setLayoutParams(pfondo);

		TextView ttitulo=(TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams pttitulo=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		pttitulo.topMargin=mH/50;
		pttitulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(pttitulo);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText("Partida Privada");

		Button bcrear=(Button)dialog.findViewById(R.id.bcrear);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,ttitulo.getId());
		pbacep.topMargin=mH/40;
		bcrear.setLayoutParams(pbacep);
		bcrear.setPadding(0, 0, 0,mH/80);
		bcrear.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bcrear.setTypeface(tf);
		
		Button bunir=(Button)dialog.findViewById(R.id.bunir);
		RelativeLayout.LayoutParams pbclassic=new RelativeLayout.LayoutParams(mW/3-mW/50, mH/12);
		pbclassic.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbclassic.addRule(RelativeLayout.BELOW,bcrear.getId());
		pbclassic.topMargin=mH/100;
		bunir.setLayoutParams(pbclassic);
		bunir.setPadding(0, 0, 0,mH/80);
		bunir.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bunir.setTypeface(tf);

		
		
		dialog.show();

		bcrear.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					bcrear.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcrear.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					accionConectar(1);	
				}
				return false;
			}
		});

		bunir.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					bunir.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					bunir.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
					accionConectar(2);
				}
				
				return false;
			} 
		});
	}
	
	
	/**
	 * PIN entry for joining a private game: up to four characters, stored as "pin" and then sent
	 * by peticionConectarPrivada.
	 */
	private void cargaVentanaPin() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_pin);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pfondo=new RelativeLayout.LayoutParams(mW/4*3, mH/3-mH/9);
		fondo.setLayoutParams(pfondo);

		TextView ttitulo=(TextView)dialog.findViewById(R.id.ttitulo);
		RelativeLayout.LayoutParams pttitulo=new RelativeLayout.LayoutParams(ttitulo.getLayoutParams());
		pttitulo.topMargin=mH/50;
		pttitulo.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ttitulo.setLayoutParams(pttitulo);
		ttitulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		ttitulo.setTypeface(tf);
		ttitulo.setText(getString(R.string.m_unirse_partida));

		final EditText mensaje=(EditText)dialog.findViewById(R.id.mensaje);
		RelativeLayout.LayoutParams blp=new RelativeLayout.LayoutParams(mW/3*2, mH/15);
		blp.topMargin=mH/12;
		blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mensaje.setLayoutParams(blp);
		mensaje.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		mensaje.setTypeface(t2);
		mensaje.setHint("Introduce PIN");
		
		RelativeLayout rel0=(RelativeLayout)dialog.findViewById(R.id.rel0);
		RelativeLayout.LayoutParams plrel=new RelativeLayout.LayoutParams(mW/2, mH/10);
		plrel.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plrel.addRule(RelativeLayout.BELOW,mensaje.getId());
		plrel.topMargin=mH/50;
		rel0.setLayoutParams(plrel);
		
		final Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		RelativeLayout.LayoutParams paceptar=new RelativeLayout.LayoutParams(mW/4-mW/100, mH/13);
		baceptar.setLayoutParams(paceptar);
		baceptar.setPadding(0, 0, 0,mH/60);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		baceptar.setTypeface(tf);
		baceptar.setText("Conectar");
		
		final Button bcancelar=(Button)dialog.findViewById(R.id.bcancelar);
		RelativeLayout.LayoutParams pcancelar=new RelativeLayout.LayoutParams(mW/4-mW/100, mH/13);
		pcancelar.leftMargin=mW/50;
		pcancelar.addRule(RelativeLayout.RIGHT_OF,baceptar.getId());
		bcancelar.setLayoutParams(pcancelar);
		bcancelar.setPadding(0, 0, 0,mH/60);
		bcancelar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bcancelar.setTypeface(tf);

		baceptar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					baceptar.setBackgroundResource(R.drawable.boton_verde_rect_press);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					baceptar.setBackgroundResource(R.drawable.boton_verde_rect);
					dialog.cancel();
					// The dialog closes either way; an empty PIN sends nothing, otherwise it is
					// committed to preferences because peticionConectarPrivada reads it from
					// there.
					if(mensaje.getText().toString().length()>0){
						SharedPreferences.Editor editor = pref.edit();
						editor.putString("pin", mensaje.getText().toString());
						editor.commit();
						peticionConectarPrivada();
					}
				}
				return false;
			} 
		});
		bcancelar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect_press);
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					bcancelar.setBackgroundResource(R.drawable.boton_rojo_rect);
					dialog.cancel();
				}
				return false;
			} 
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		mensaje.setLongClickable(false);
		
		mensaje.setOnEditorActionListener(new EditText.OnEditorActionListener() {

	        // Enter from a hardware key or a key event hides the keyboard and consumes the action;
	        // anything else returns false so the default editor handling runs.
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

	            // soft keyboard actions arrive without a key event
	            if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

	            	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);

	                return true;
	            }

	            return false;
	        }
	    });
		
		// The PIN is capped at 4 characters as it is typed.
		mensaje.setFilters(new InputFilter[] {new InputFilter.LengthFilter(4)});
		
		dialog.show();
	}
	

	/**
	 * Settings dialog with three toggles stored in preferences: music, sounds and table colour.
	 * Labels and colours reflect the stored state when opened and after each change.
	 */
	private void cargaVentantaAjustes() {
		boolean son=pref.getBoolean("sound_on", true);
		boolean musica=pref.getBoolean("music_on", true);

		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF");
		Typeface nf= Typeface.createFromAsset(getAssets(), "fonts/rifnum.ttf");
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_ajustes);

		View fondo=dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams blp;
		blp=new RelativeLayout.LayoutParams(mW/3*2, mH/3);
		fondo.setLayoutParams(blp);
		
		TextView titulo=(TextView)dialog.findViewById(R.id.titulo);
		blp=new RelativeLayout.LayoutParams(mW/3*2, mH/28);
		blp.topMargin=mH/70;
		blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titulo.setLayoutParams(blp);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		titulo.setTypeface(tf);
		titulo.setText(getString(R.string.l_ajustes));
		titulo.setGravity(Gravity.CENTER);

		TextView bmusica=(TextView)dialog.findViewById(R.id.bmusica);
		blp=new RelativeLayout.LayoutParams(mW/3+mW/20, mH/14);
		blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		blp.addRule(RelativeLayout.BELOW,titulo.getId());
		blp.topMargin=mH/60;
		bmusica.setLayoutParams(blp);
		bmusica.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bmusica.setTypeface(tf);
		bmusica.setGravity(Gravity.CENTER);
		bmusica.setText(getString(R.string.l_music));
		bmusica.setPadding(0, 0, 0,mH/80);

		TextView bsonido=(TextView)dialog.findViewById(R.id.bsonido);
		blp=new RelativeLayout.LayoutParams(mW/3+mW/20, mH/14);
		blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		blp.addRule(RelativeLayout.BELOW,bmusica.getId());
		blp.topMargin=mH/80;
		bsonido.setLayoutParams(blp);
		bsonido.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bsonido.setTypeface(tf);
		bsonido.setGravity(Gravity.CENTER);
		bsonido.setText(getString(R.string.l_sounds));
		bsonido.setPadding(0, 0, 0,mH/80);
		
		TextView bmesa=(TextView)dialog.findViewById(R.id.bmesa);
		blp=new RelativeLayout.LayoutParams(mW/3+mW/20, mH/14);
		blp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		blp.addRule(RelativeLayout.BELOW,bsonido.getId());
		blp.topMargin=mH/80;
		bmesa.setLayoutParams(blp);
		bmesa.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		bmesa.setTypeface(tf);
		bmesa.setGravity(Gravity.CENTER);
		bmesa.setText(getString(R.string.l_color));
		bmesa.setPadding(0, 0, 0,mH/80);
		
		if(pref.getInt("color_mesa", 0)==0){
			bmesa.setBackgroundResource(R.drawable.boton_verde_rect);
			bmesa.setText(getString(R.string.l_color) + " " + getString(R.string.l_verde));
		}else{
			bmesa.setBackgroundResource(R.drawable.boton_azul_rect);
			bmesa.setText(getString(R.string.l_color) + " " + getString(R.string.l_azul));
		}

		
		if(son){
			bsonido.setText(getString(R.string.l_sounds)+" ON");
			bsonido.setBackgroundResource(R.drawable.boton_verde_rect);
		}else{
			bsonido.setText(getString(R.string.l_sounds)+" OFF");
			bsonido.setBackgroundResource(R.drawable.boton_rojo_rect);
		}
		if(musica){
			bmusica.setText(getString(R.string.l_music)+" ON");
			bmusica.setBackgroundResource(R.drawable.boton_verde_rect);
		}else{
			bmusica.setText(getString(R.string.l_music)+" OFF");
			bmusica.setBackgroundResource(R.drawable.boton_rojo_rect);
		}
		
		
		bmusica.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					// The pressed drawable matches the current state, green when on and red when
					// off; returning true keeps ACTION_UP coming to this listener.
					if(pref.getBoolean("music_on", true))bmusica.setBackgroundResource(R.drawable.boton_verde_rect_press);
					else bmusica.setBackgroundResource(R.drawable.boton_rojo_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(pref.getBoolean("music_on", true))bmusica.setBackgroundResource(R.drawable.boton_verde_rect);
					else bmusica.setBackgroundResource(R.drawable.boton_rojo_rect);
					
					SharedPreferences.Editor editor = pref.edit();
					// Flips the stored value and commits, then the value is read back to decide
					// the label and whether menu music plays or pauses.
					editor.putBoolean("music_on", !pref.getBoolean("music_on", true));
					editor.commit();
					
					if(pref.getBoolean("music_on", true)){
						bmusica.setText(getString(R.string.l_music)+" ON");
						bmusica.setBackgroundResource(R.drawable.boton_verde_rect);
						Musica.getInstance(V_Home.this).playMenu();
					}else{
						bmusica.setText(getString(R.string.l_music)+" OFF");
						bmusica.setBackgroundResource(R.drawable.boton_rojo_rect);
						Musica.getInstance(V_Home.this).pauseMenu();
					}
				}
				return false;
			} 
		});
		
		bsonido.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					if(pref.getBoolean("sound_on", true))bsonido.setBackgroundResource(R.drawable.boton_verde_rect_press);
					else bsonido.setBackgroundResource(R.drawable.boton_rojo_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					if(pref.getBoolean("sound_on", true))bsonido.setBackgroundResource(R.drawable.boton_verde_rect);
					else bsonido.setBackgroundResource(R.drawable.boton_rojo_rect);
					
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("sound_on", !pref.getBoolean("sound_on", true));
					editor.commit();
					
					// Sound only changes the stored flag here; no sound is started or stopped from
					// this dialog.
					if(pref.getBoolean("sound_on", true)){
						bsonido.setText(getString(R.string.l_sounds)+" ON");
						bsonido.setBackgroundResource(R.drawable.boton_verde_rect);
					}else{
						bsonido.setText(getString(R.string.l_sounds)+" OFF");
						bsonido.setBackgroundResource(R.drawable.boton_rojo_rect);
					}
				}
				return false;
			} 
		});
		
		bmesa.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					Musica.getInstance(V_Home.this).soundTap();
					if(pref.getInt("color_mesa", 0)==0)bmesa.setBackgroundResource(R.drawable.boton_verde_rect_press);
					else bmesa.setBackgroundResource(R.drawable.boton_azul_rect_press);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					// Table colour alternates between 0 and 1, with 0 shown green and 1 shown
					// blue.
					if(pref.getInt("color_mesa", 0)==0){
						bmesa.setBackgroundResource(R.drawable.boton_azul_rect);
						bmesa.setText(getString(R.string.l_color) + " " + getString(R.string.l_azul));
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("color_mesa", 1);
						editor.commit();
					}else{
						bmesa.setBackgroundResource(R.drawable.boton_verde_rect);
						bmesa.setText(getString(R.string.l_color) + " " + getString(R.string.l_verde));
						SharedPreferences.Editor editor = pref.edit();
						editor.putInt("color_mesa", 0);
						editor.commit();
					}
				}
				return false;
			} 
		});
		
		try {
			dialog.show();
		} catch (Exception e) {
			// WindowManager$BadTokenException will be caught and the app would not display
			// the 'Force Close' message
		}
	}
	
	/**
	 * Shown when the server's version code differs from Util.VERSION_CODE; its only button closes
	 * it and the connect flow stops there.
	 */
	private void cargaVentanaVersion() {
		Typeface tf= Typeface.createFromAsset(getAssets(), "fonts/BRLNSDB.TTF"); 
		Typeface t2= Typeface.createFromAsset(getAssets(), "fonts/BRLNSD.ttf"); 
		
		dialog=new Dialog(this,R.style.cust_dialog);
		dialog.setContentView(R.layout.dialog_version);
		dialog.setCancelable(true);

		ImageView fondo=(ImageView)dialog.findViewById(R.id.fondo);
		RelativeLayout.LayoutParams pfondo=new RelativeLayout.LayoutParams(mW/3*2, mH/3+mH/15);
		fondo.setLayoutParams(pfondo);

		ImageView imagen=(ImageView)dialog.findViewById(R.id.imagen);
		RelativeLayout.LayoutParams pimagen=new RelativeLayout.LayoutParams(mH/9, mH/9);
		pimagen.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pimagen.topMargin=mH/80;
		imagen.setLayoutParams(pimagen);
		
		TextView tinfo=(TextView)dialog.findViewById(R.id.tinfo);
		RelativeLayout.LayoutParams plt=new RelativeLayout.LayoutParams(mW/3*2, tinfo.getLayoutParams().height);
		plt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		plt.addRule(RelativeLayout.BELOW, imagen.getId());
		plt.topMargin=mH/80;
		plt.leftMargin=mW/50;
		tinfo.setLayoutParams(plt);
		tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
		tinfo.setTypeface(t2);
		tinfo.setGravity(Gravity.CENTER);
		
		Button baceptar=(Button)dialog.findViewById(R.id.baceptar);
		RelativeLayout.LayoutParams pbacep=new RelativeLayout.LayoutParams(mW/3, mH/12);
		pbacep.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pbacep.addRule(RelativeLayout.BELOW,tinfo.getId());
		pbacep.topMargin=mH/50;
		baceptar.setLayoutParams(pbacep);
		baceptar.setPadding(0, 0, 0,mH/80);
		baceptar.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
		baceptar.setTypeface(tf);
		
		
		dialog.show();
		
		baceptar.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(final View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Musica.getInstance(V_Home.this).soundTap();
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect_press);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP){
					baceptar.setBackgroundResource(R.drawable.boton_azul_rect);
					dialog.cancel();
				}
				return false;
			} 
		});
		
		
	}
	
	/**
	 * Called first in init, because cargaToast reuses this instance and a toast may be needed
	 * before any other setup completes.
	 */
	private void iniciaToast() {
		toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
	}
	/**
	 * Stores which connect flow to run and starts the version check only when a connection exists;
	 * offline, a toast is shown and nothing is sent.
	 */
	public void accionConectar(int salonAconectar) {
		TIPO_SALON=salonAconectar;
		if(utilidades.isOnline()) peticionVersion();
		else cargaToast(getString(R.string.m_conexion));
	}
	
	/**
	 * Asks the server for its version code and room list; respuestaVersion receives the reply.
	 */
	public void peticionVersion(){
		Log.d("XXX","peticionVersion");
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_comprobando_estado));
		
		HashMap<String,String> datos = new HashMap<String,String>();
		datos.put("service", "version_code");
		PeticionVersion peticion = new PeticionVersion(datos,this);
		peticion.execute(DOMINIO+SRV_CHIN ); 
	}
	/**
	 * Closes the loading window, then either reports failure or, if versions match, continues with
	 * the flow chosen by TIPO_SALON: public room, private game creation, or PIN entry.
	 */
	@SuppressWarnings("unchecked")
	public void respuestaVersion(String result, boolean fallo){
		dialogCargando.cancel();
		
		// A transport failure, null or empty reply gives a server-down toast when online and a
		// connection toast when offline; the same pair of messages is used by every handler below.
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString();
		    
		    if(exito.equals("true")){
		    	int vc=Integer.valueOf(jsonRespuesta.get("version_code").toString());
		    	// Any difference, older or newer, shows the version dialog instead of connecting.
		    	if(vc!=Util.VERSION_CODE){
		    		//Hay version nueva
		    		cargaVentanaVersion();
				}else{
					if(TIPO_SALON==0){
						// The room list is read only for the public flow; each entry needs nombre,
						// id_salon and num_con.
						JSONArray jSalones=(JSONArray) jsonRespuesta.get("salones");
						String nombre;
						int num_con,id_salon;
						ArrayList<DTOsalones>salones=new ArrayList<DTOsalones>();
						for (int m = 0; m < jSalones.size(); m++){
							JSONObject jsonSa = (JSONObject) jSalones.get(m);
							nombre= jsonSa.get("nombre").toString();
							id_salon=Integer.valueOf(jsonSa.get("id_salon").toString());
							num_con=Integer.valueOf(jsonSa.get("num_con").toString());
		
							DTOsalones sa=new DTOsalones(nombre,id_salon,num_con);
							salones.add(sa);
						}
						// Returns c2.num_con - c1.num_con, so rooms sort by connections
						// descending. Example: counts 3, 10 and 7 sort to 10, 7, 3 and the room
						// with 10 is joined.
						Comparator<DTOsalones> c = new Comparator<DTOsalones>() {
							public int compare(DTOsalones c1, DTOsalones c2) {
								return -(c1.num_con - c2.num_con);
							} 
						};
						Collections.sort(salones, c);
						
						SharedPreferences.Editor editor = pref.edit();
						// The chosen room's name is stored for later screens before the connect
						// request is sent.
						editor.putString("nombre_salon", salones.get(0).nombre);
						editor.commit();
						peticionConectar(salones.get(0).id_salon);
					}else if(TIPO_SALON==1){
						peticionCrearPartida();
					}else if(TIPO_SALON==2){
						cargaVentanaPin();
					}
				}
		 	} else {
		 		if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
				else cargaToast(getString(R.string.m_conexion));
		 	}
		}
	}
	/**
	 * Creates a private game, sending the player's nick, avatar, current score, last room uuid and
	 * login flag; the reply goes to respuestaCrearPartida.
	 */
	public void peticionCrearPartida(){
		Log.d("XXX","peticionCrearPartida");
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_salon));
		HashMap<String,String> datos = new HashMap<String,String>(); 
		datos.put("service", "crear_privada");
		datos.put("nombre", pref.getString("nombre", "jug"));
		datos.put("ima", pref.getInt("ima", 0)+"");
		datos.put("puntos", utilidades.puntuacionActual(pref)+"");
		datos.put("uuid", pref.getString("uuid", ""));
		datos.put("logged", pref.getInt("logged", 0)+"");
		
		PeticionCrearPartida peticion = new PeticionCrearPartida(datos,this);
		peticion.execute(DOMINIO+SRV_CHIN +"/privada"); 
	}
	/**
	 * On success stores the new uuid and PIN, marks the game private and opens the room screen;
	 * error 1 gives the room-full toast. The reply must carry an error field even on success,
	 * since it is parsed before exito is checked.
	 */
	public void respuestaCrearPartida(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    if(exito.equals("true")){

				String uuid=jsonRespuesta.get("uuid").toString();
				String pin=jsonRespuesta.get("pin").toString();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("uuid", uuid);
				editor.putString("pin", pin);
				// esPrivada tells the room screen which kind of room it is joining; the public
				// flow stores false.
				editor.putBoolean("esPrivada", true);
				editor.commit();
				startActivity(new Intent(getApplicationContext(), V_Salon.class));
		         
		         overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
				
		 	} else {
		 		if(error==1)cargaToast(getString(R.string.m_salon_lleno));
		 		else{
		 			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
		 		}
		 	}
		}
	}
	
	/**
	 * Joins an existing private game using the PIN stored by cargaVentanaPin, plus the same player
	 * data as creation.
	 */
	public void peticionConectarPrivada(){
		Log.d("XXX","peticionConectarPrivada");
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_salon));
		HashMap<String,String> datos = new HashMap<String,String>(); 
		datos.put("service", "con_privada");
		datos.put("nombre", pref.getString("nombre", "jug"));
		datos.put("ima", pref.getInt("ima", 0)+"");
		datos.put("puntos", utilidades.puntuacionActual(pref)+"");
		datos.put("uuid", pref.getString("uuid", ""));
		datos.put("pin", pref.getString("pin", ""));
		datos.put("logged", pref.getInt("logged", 0)+"");
		
		PeticionConectarPrivada peticion = new PeticionConectarPrivada(datos,this);
		peticion.execute(DOMINIO+SRV_CHIN +"/privada"); 
	}
	/**
	 * Same storage as creation on success; error 1 means no game matched the PIN.
	 */
	public void respuestaConectarPrivada(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    if(exito.equals("true")){

				String uuid=jsonRespuesta.get("uuid").toString();
				String pin=jsonRespuesta.get("pin").toString();
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("uuid", uuid);
				editor.putString("pin", pin);
				editor.putBoolean("esPrivada", true);
				editor.commit();
				startActivity(new Intent(getApplicationContext(), V_Salon.class));
		         
		         overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
				
		 	} else {
		 		if(error==1)cargaToast("Partida no encontrada");
		 		else{
		 			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
		 		}
		 	}
		}
	}
	
	/**
	 * Joins the public room chosen by respuestaVersion; the request goes to the base service path,
	 * not the private one.
	 */
	public void peticionConectar(int id_salon){
		Log.d("XXX","peticionConectar");
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_salon));
		HashMap<String,String> datos = new HashMap<String,String>(); 
		datos.put("service", "con_id_salon");
		datos.put("nombre", pref.getString("nombre", "jug"));
		datos.put("ima", pref.getInt("ima", 0)+"");
		datos.put("puntos", utilidades.puntuacionActual(pref)+"");
		datos.put("uuid", pref.getString("uuid", ""));
		datos.put("id_salon",id_salon+"");
		datos.put("logged", pref.getInt("logged", 0)+"");
		
		PeticionConectarSalon peticion = new PeticionConectarSalon(datos,this);
		peticion.execute(DOMINIO+SRV_CHIN ); 
	}
	/**
	 * On success stores the room uuid and id, marks it public and opens the room screen; error 1
	 * is the room-full case.
	 */
	public void respuestaConectar(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    if(exito.equals("true")){

				String uuid=jsonRespuesta.get("uuid").toString();
				int id_salon=Integer.valueOf(jsonRespuesta.get("id_salon").toString());

				SharedPreferences.Editor editor = pref.edit();
				editor.putString("uuid", uuid);
				editor.putInt("id_salon", id_salon);
				editor.putBoolean("esPrivada", false);
				editor.commit();
				startActivity(new Intent(getApplicationContext(), V_Salon.class));
		         
		         overridePendingTransition(R.drawable.fadein,R.drawable.fadeout);
				
		 	} else {
		 		if(error==1)cargaToast(getString(R.string.m_salon_lleno));
		 		else{
		 			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
		 		}
		 	}
		}
	}
	/**
	 * Forwards Google account data to the server with the game id; offline, only a toast is shown
	 * and the stored session stays as it was.
	 */
	public void peticionSignIn(String nombre,String mail,String id){
		if(Util.isOnline(getApplicationContext())){
			
			cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
			
			HashMap<String,String> datos = new HashMap<String,String>();
			datos.put("givename", nombre);
			datos.put("mail", mail);
			datos.put("id", id);
			datos.put("id_game",""+ID_GAME);
		     
			PeticionGSignIn peticion = new PeticionGSignIn(datos,this);
			peticion.execute(DOMINIO+SRV_CLUB_GSIGNIN ); 
		}else{
			cargaToast(getString(R.string.m_conexion));
		}
	}
	/**
	 * Stores the server session on success with gsign true, so onStart repeats this login and the
	 * change-password button is disabled; error codes 8, 7, 6, 5 and 2 each get their own message,
	 * and 6 and 5 also open the ban or validation notice.
	 */
	@SuppressWarnings("unchecked")
	public void respuestaSignIn(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    
		    if(exito.equals("true")){
		    	String api_key=jsonRespuesta.get("api_key").toString();
		    	int avatar=Integer.valueOf(jsonRespuesta.get("avatar").toString());
		    	long id_user=Long.valueOf(jsonRespuesta.get("id_user").toString());
		    	String nick=jsonRespuesta.get("nick").toString();
		    	long points_month=Long.valueOf(jsonRespuesta.get("points_month").toString());
		    	long points_total=Long.valueOf(jsonRespuesta.get("points_total").toString());
		    	SharedPreferences.Editor editor = pref.edit();
		    	editor.putString("api_key", api_key);
				editor.putString("nombre", nick);
				editor.putInt("ima", avatar);
				editor.putLong("id_user", id_user);
				editor.putInt("logged", 1);
				editor.putLong("points_month", points_month);
				editor.putLong("points_total", points_total);
				// The room uuid is cleared at each login so no earlier room is reused with the new
				// identity.
				editor.putString("uuid", "");
				editor.putBoolean("gsign", true);
				editor.commit();
				
				refreshLogged();
		 	} else {
		 		if(error==8)cargaToast(getString(R.string.m_error_wrong_pass));
				else if(error==7)cargaToast(getString(R.string.m_error_emailnick_inexistentes));
				else if(error==6)
					{cargaToast(getString(R.string.m_error_usuario_baneado));cargaVentanaBan();}
				else if(error==5)
					{cargaToast(getString(R.string.m_error_mail_no_validado));cargaVentanaValidar();}
				else if(error==2)
					cargaToast(getString(R.string.m_error_emailnick_invalidos));
				else {
					if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
				}
		 	}
		}
	}

	/**
	 * Validates that both fields have text and a connection exists, remembers the nick or email
	 * for the next form, then sends credentials with the game id.
	 */
	public void peticionLogin(){
		 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(nombremail.getWindowToken(), 0);

		 Context contexto=getApplicationContext();
		 String pass2=pass.getText().toString();
		 String nombremail2=nombremail.getText().toString();
		 // An empty field gives the invalid-credentials toast and sends nothing.
		 if(nombremail2.length()>0 && pass.length()>0){
			 if(Util.isOnline(contexto)){
					
					cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
					
					SharedPreferences.Editor editor= pref.edit();
					editor.putString("last_nick_email", nombremail2);
					editor.commit();
					
					HashMap<String,String> datos=new HashMap<String,String>();
					datos.put("nick_email", nombremail2);
					datos.put("pass", pass2);
					datos.put("id_game", ""+ID_GAME);
				     
					PeticionLogin peticion = new PeticionLogin(datos,this);
					peticion.execute(DOMINIO+SRV_CLUB_LOGIN ); 
				}else{
					cargaToast(getString(R.string.m_conexion));
				}
		 }else{
			 cargaToast(getString(R.string.m_error_credenciales_invalidos));
		 }
	}
	/**
	 * On success stores the session with gsign false, refreshes the profile and closes the login
	 * form; errors 6 and 5 also close the form and open the ban or validation notice, others leave
	 * the form open for another try.
	 */
	public void respuestaLogin(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    
		    if(exito.equals("true")){
		    	String api_key=jsonRespuesta.get("api_key").toString();
		    	int avatar=Integer.valueOf(jsonRespuesta.get("avatar").toString());
		    	long id_user=Long.valueOf(jsonRespuesta.get("id_user").toString());
		    	String nick=jsonRespuesta.get("nick").toString();
		    	long points_month=Long.valueOf(jsonRespuesta.get("points_month").toString());
		    	long points_total=Long.valueOf(jsonRespuesta.get("points_total").toString());
		    	SharedPreferences.Editor editor= pref.edit();
				editor.putString("api_key", api_key);
				editor.putString("nombre", nick);
				editor.putInt("ima", avatar);
				editor.putLong("id_user", id_user);
				editor.putInt("logged", 1);
				editor.putLong("points_month", points_month);
				editor.putLong("points_total", points_total);
				editor.putString("uuid", "");
				editor.putBoolean("gsign", false);
				editor.commit();
				
				refreshLogged();
				dialog.cancel();
		 	} else {
		 		if(error==8)cargaToast(getString(R.string.m_error_wrong_pass));
				else if(error==7)cargaToast(getString(R.string.m_error_emailnick_inexistentes));
				else if(error==6)
					{cargaToast(getString(R.string.m_error_usuario_baneado));dialog.cancel();cargaVentanaBan();}
				else if(error==5)
					{cargaToast(getString(R.string.m_error_mail_no_validado));dialog.cancel();cargaVentanaValidar();}
				else if(error==2)
					cargaToast(getString(R.string.m_error_emailnick_invalidos));
				else {
					if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
				}
		 	}
		}
	}

	/**
	 * Checks in order that all four fields have text, that both emails match, that the email
	 * passes Util.validMail and that a connection exists; the first failed check gives its toast
	 * and sends nothing.
	 */
	public void peticionRegister(){
		 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(nombre.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(repeat_mail.getWindowToken(), 0);

		 Context contexto=getApplicationContext();
		 String pass2=pass.getText().toString();
		 String nombre2=nombre.getText().toString();
		 String mail2=mail.getText().toString();
		 String mail3=repeat_mail.getText().toString();
		 if(nombre2.length()>0 && mail2.length()>0 && mail3.length()>0 && pass.length()>0){
			 if(mail2.equals(mail3)){
				 if(Util.validMail(mail2)){
					 if(Util.isOnline(contexto)){
							
							cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
							
							HashMap<String,String> datos=new HashMap<String,String>();
							datos.put("nick", nombre2);
							datos.put("mail", mail2);
							datos.put("pass", pass2);
							datos.put("id_game", ""+ID_GAME);
						     
							PeticionRegister peticion = new PeticionRegister(datos,this);
							peticion.execute(DOMINIO+SRV_CLUB_REGISTER ); 
						}else{
							cargaToast(getString(R.string.m_conexion));
						}
				 }else{
					 cargaToast(getString(R.string.m_error_email_invalido));
				 }
			 }else{
				 cargaToast(getString(R.string.m_error_email_coinciden));
			 }
		 }else{
			 cargaToast(getString(R.string.m_error_credenciales_invalidos));
		 }
	}
	/**
	 * Success closes the form and shows the validation notice, so the account is not logged in
	 * yet; errors 6, 3 and 2 report a taken nick or email, an invalid email and an invalid nick.
	 */
	public void respuestaRegister(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    
		    if(exito.equals("true")){
		    	cargaToast(getString(R.string.m_usuario_registrado));
		    	dialog.cancel();
		    	cargaVentanaValidar();
		 	} else {
		 		if(error==6)cargaToast(getString(R.string.m_error_emailnick_en_uso));
				else if(error==3)cargaToast(getString(R.string.m_error_email_invalido));
				else if(error==2)cargaToast(getString(R.string.m_error_nick_invalido));
				else {
					if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
				}
		 	}
		}
	}
	
	/**
	 * Sends the new avatar with the nick and api_key; respuestaAvatarSet applies it only after the
	 * server confirms.
	 */
	public void peticionAvatarSet(final int num_avatar){
		if(Util.isOnline(getApplicationContext())){
			
			cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
			
			HashMap<String,String> datos=new HashMap<String,String>();
			datos.put("nick", pref.getString("nombre", "jug"));
			datos.put("api_key", pref.getString("api_key", "aassddff"));
			datos.put("num_avatar", ""+num_avatar);
		     
			PeticionAvatarSet peticion = new PeticionAvatarSet(datos,this);
			peticion.execute(DOMINIO+SRV_CLUB_AVATAR_SET ); 
		}else{
			cargaToast(getString(R.string.m_conexion));
		}
	}
	/**
	 * On success stores the avatar number from the reply and closes the picker; error 4 is treated
	 * as an expired session and resets to guest.
	 */
	@SuppressWarnings("unchecked")
	public void respuestaAvatarSet(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    
		    if(exito.equals("true")){
		    	int num_avatar=Integer.valueOf(jsonRespuesta.get("num_avatar").toString());
		    	SharedPreferences.Editor editor= pref.edit();
				editor.putInt("ima", num_avatar);
				editor.commit();
				avatar.setImageResource(Avatares.getAvatar(pref.getInt("ima",0)));
				dialog.cancel();
		    } else {
		    	if(error==4)
		    		{cargaToast(getString(R.string.m_error_sesion_expirada));dialog.cancel();sesionExpirada();}
		 		else {
		 			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
		 	    }
		 	}
		}
	}
	
	/**
	 * Checks that the three fields have text, then connectivity, then that the two new passwords
	 * match, in that order; the request carries the nick, current password and new password.
	 */
	public void peticionChangePass(){
		 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(pass.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(new_pass.getWindowToken(), 0);
		 imm.hideSoftInputFromWindow(repeat_pass.getWindowToken(), 0);

		 Context contexto=getApplicationContext();
		 String pass1=pass.getText().toString();
		 String pass2=new_pass.getText().toString();
		 String pass3=repeat_pass.getText().toString();
		 if(pass1.length()>0 && pass2.length()>0 && pass3.length()>0){
			 if(Util.isOnline(contexto)){
				 if(pass2.equals(pass3)){
					 	cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
							
						HashMap<String,String> datos=new HashMap<String,String>();
						datos.put("nick", pref.getString("nombre", "jug"));
						datos.put("pass", pass1);
						datos.put("new_pass", pass2);
					     
						PeticionChangePass peticion = new PeticionChangePass(datos,this);
						peticion.execute(DOMINIO+SRV_CLUB_CHANGE_PASS ); 
				 }else{
					 cargaToast(getString(R.string.m_error_mismatch_pass));
				 }
			 }else{
				cargaToast(getString(R.string.m_conexion));
			 }
		 }else{
			 cargaToast(getString(R.string.m_error_credenciales_invalidos));
		 }
	}
	/**
	 * Success shows a confirmation and closes the form; errors 4, 5 and 2 report a wrong password,
	 * an unknown user and invalid data.
	 */
	public void respuestaChangePass(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    
		    if(exito.equals("true")){
		    	cargaToast(getString(R.string.m_pass_cambiada));
		    	dialog.cancel();
		    } else {
		    	if(error==4)cargaToast(getString(R.string.m_error_wrong_pass));
				else if(error==5) cargaToast(getString(R.string.m_error_emailnick_inexistentes));
				else if(error==2)
					cargaToast(getString(R.string.m_error_emailnick_invalidos));
				else {
					if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
				}
		 	}
		}
	}
	
	/**
	 * Sends the recovery email if the field has text and a connection exists; otherwise a toast is
	 * shown.
	 */
	public void peticionForgotPass(){
		 InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(mail.getWindowToken(), 0);

		 Context contexto=getApplicationContext();
		 String mail2=mail.getText().toString();
		 if(mail2.length()>0){
			 if(Util.isOnline(contexto)){
				 cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_conectando_server));
					
				HashMap<String,String> datos=new HashMap<String,String>();
				datos.put("email", mail2);
			     
				PeticionForgotPass peticion = new PeticionForgotPass(datos,this);
				peticion.execute(DOMINIO+SRV_CLUB_FORGOT_PASS ); 
			 }else{
				cargaToast(getString(R.string.m_conexion));
			 }
		 }else{
			 cargaToast(getString(R.string.m_error_credenciales_invalidos));
		 }
	}
	/**
	 * Success shows a confirmation toast and closes the recovery form; errors 5 and 2 report an
	 * unknown or invalid email.
	 */
	public void respuestaForgotPass(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
			
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
		    String exito=jsonRespuesta.get("exito").toString(); 
		    int error=Integer.valueOf(jsonRespuesta.get("error").toString());
		    
		    if(exito.equals("true")){
		    	cargaToast(getString(R.string.m_pass_cambiada));
		    	dialog.cancel();
		    } else {
		    	
		    	if(error==5) cargaToast(getString(R.string.m_error_emailnick_inexistentes));
				else if(error==2)
					cargaToast(getString(R.string.m_error_emailnick_invalidos));
				else {
					if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
					else cargaToast(getString(R.string.m_conexion));
				}
		 	}
		}
	}
	
	
	/**
	 * Resets to guest state, used both for manual logout and for error 4 replies; Google accounts
	 * are also signed out of the Google client.
	 */
	private void sesionExpirada() {
		if(pref.getBoolean("gsign", false)){
			GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(getApplicationContext(), GoogleSignInOptions.DEFAULT_SIGN_IN);
			mGoogleSignInClient.signOut();
		}
		
		SharedPreferences.Editor editor= pref.edit();
		editor.putString("uuid", "");
		// Guest nick is "inv#" followed by a code from Util.generaCodigo; api_key and points stay
		// stored but logged 0 marks them unused.
		editor.putString("nombre", "inv#"+Util.generaCodigo());
		editor.putInt("logged", 0);
		editor.putBoolean("gsign", false);
		editor.commit();
		refreshLogged();
	}
	
	
	/**
	 * Requests the ranking of type SCORE_TYPE for this game; each call opens the loading window.
	 */
	public void peticionPuntos(){
		Log.d("XXX","peticionPuntos");
		cargaVentanaLoading(getString(R.string.app_name_formal), getString(R.string.m_comprobando_estado));
		HashMap<String,String> datos = new HashMap<String,String>(); 
		datos.put("type", SCORE_TYPE+"");
		datos.put("id_game", ID_GAME+"");
		PeticionPuntos peticion = new PeticionPuntos(datos,this);
		peticion.execute(DOMINIO+SRV_CLUB_SCORE_LIST ); 
	}
	/**
	 * Builds one row per list entry with position i+1 in reply order, so the server's order is the
	 * ranking. Points use "%,d", e.g. 1234567 shown as 1,234,567 in a locale with comma grouping.
	 */
	@SuppressWarnings("unchecked")
	public void respuestaPuntos(String result,boolean fallo){
		dialogCargando.cancel();
		
		if (fallo || result == null || "".equals(result)){
			if(utilidades.isOnline())cargaToast(getString(R.string.m_servidor_off));
			else cargaToast(getString(R.string.m_conexion));
		} else {
			JSONObject jsonRespuesta;
			jsonRespuesta =    (JSONObject) JSONValue.parse(result);
			JSONArray jPuntos=(JSONArray) jsonRespuesta.get("list");
			String nick,avatar,puntos,posicion;
			
			values = new ArrayList<UserRecord>();
			for (int i = 0; i < jPuntos.size(); i++){
				JSONObject jsonInd = (JSONObject) jPuntos.get(i);
				nick= jsonInd.get("nick").toString();
				posicion=""+(i+1);
				avatar=jsonInd.get("avatar").toString();
				puntos=String.format("%,d",Integer.valueOf(jsonInd.get("points").toString()));
				UserRecord user_record=new UserRecord(nick, posicion, avatar, puntos);
				
				values.add(user_record);
			}

			// A new adapter is set on each reply, so the list always shows only the latest
			// response.
			adapt = new UserItemAdapter(V_Home.this, R.layout.lista_puntuaciones,values , mW, mH);
			lista.setAdapter(adapt);
		 	
		}
	}
}
