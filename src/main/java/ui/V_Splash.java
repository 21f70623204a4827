/*
 * Opens the splash screen, puts the host and game settings from resources into static fields, and
 * goes full screen. If the stored "logged" preference is 0 or missing, it enters V_Home as a guest
 * after 500 ms; otherwise, after 100 ms, it sends the stored nick and api key for authentication.
 * respuestaAut takes the reply text and a failure flag, saves the profile on success, and every
 * path starts V_Home and finishes this activity.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

import net.PeticionAut;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Chinchon.R;

import util.Util;

public class V_Splash extends Activity {

	private SharedPreferences pref;
	private int myWidth;
	private int myHeight;
	/**
	 * Static fields are assigned through this in onCreate, so each splash launch overwrites them
	 * for all instances.
	 */
	static int ID_GAME;
	static String DOMINIO;
	static String ip;
	static String SRV_CLUB_AUT;

 @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Integer.valueOf throws NumberFormatException if the id_juego resource is not a whole
		// number.
		this.ID_GAME = Integer.valueOf(getString(R.string.id_juego));

		this.ip = getString(R.string.host_ip);
		this.DOMINIO = "http://" + this.ip + ":8080";
		this.SRV_CLUB_AUT = getString(R.string.srv_club_aut);
    	// Window features must be requested before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	
    	setContentView(R.layout.v_splash);    

         DisplayMetrics displaymetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
         myHeight = displaymetrics.heightPixels;
         myWidth = displaymetrics.widthPixels;
         
         pref= getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);

		 // init and adjust have empty bodies, so myWidth and myHeight are stored but not read
		 // here.
		 init();
		 adjust();

        if (pref.getInt("logged", 0) == 0) {
	        new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	goPrincipalInvitado();
	            }
	        }, 500);
        	
        } else {
	        new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	peticionAut();
	            }
	        }, 100);
        	
        }
	  
 }

 	@Override
    protected void onResume() {
 	 	super.onResume();
    
    }


    /** Entramos como invitado; si el nombre guardado no es de invitado se genera uno nuevo **/
 	private void goPrincipalInvitado() {
 		
 		// Any stored name without the "inv#" prefix is replaced by a new generated guest code, and
 		// uuid is cleared. An existing guest name is kept, so a guest keeps the same code across
 		// launches.
 		if (!pref.getString("nombre", "").startsWith("inv#") ) {
        	SharedPreferences.Editor editor = pref.edit();
        	editor.putString("uuid", "");
        	editor.putString("nombre", "inv#" + Util.generaCodigo());
        	editor.putInt("logged", 0);
			editor.commit();
 		}
    	
        Intent main = new Intent(getApplicationContext(), V_Home.class);
        startActivity(main);
        overridePendingTransition (R.drawable.fadein, R.drawable.fadeout);
        // Finishing the splash keeps it out of the back stack after V_Home opens.
        finish();
 	}

    /** Entramos en la principal del usuario logado **/
 	private void goPrincipalLogged() {
        Intent main = new Intent(getApplicationContext(), V_Home.class);
        startActivity(main);
        overridePendingTransition (R.drawable.fadein, R.drawable.fadeout);
        finish();
 	}

 	public void peticionAut() {
 		// Offline users go straight to V_Home with the session already in preferences.
 		if (Util.isOnline(getApplicationContext())){
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("nick", pref.getString("nombre", "jug") );
			// The literal default is sent when no api_key is stored.
			map.put("api_key", pref.getString("api_key", "aassddff"));
			map.put("id_game", ""+ID_GAME);
			PeticionAut peticion = new PeticionAut(map,this);
			peticion.execute(DOMINIO + SRV_CLUB_AUT);
 		} else {
 			goPrincipalLogged(); // sin red no se puede comprobar: se sigue con la sesion guardada
 		}
 	}

    public void respuestaAut(String respuesta, boolean fallo) {
		if (!fallo){
			if (respuesta != null && !"".equals(respuesta)) {
				JSONObject res= (JSONObject)JSONValue.parse(respuesta);
				if (res == null) { // no es la respuesta del servidor (p. ej. una pagina de error)
					goPrincipalLogged();
					return;
				}
				// exito is compared as the text "true". A reply missing "exito", "error" or any of
				// the profile keys makes toString throw NullPointerException.
				String exito= res.get("exito").toString();
				int error = Integer.valueOf(res.get("error").toString());

				if (exito.equals("true")){

		        	String api_key=res.get("api_key").toString();
		        	int ima=Integer.valueOf(res.get("avatar").toString());
		        	long id_user= Long.valueOf(res.get("id_user").toString());
		        	String nick=res.get("nick").toString();
		        	long points_month= Long.valueOf(res.get("points_month").toString());
		        	long points_total= Long.valueOf(res.get("points_total").toString());
		        	
		        	// A successful login overwrites the stored key, nick, avatar, user id and
		        	// points, and sets logged to 1 so the next launch authenticates again.
		        	SharedPreferences.Editor editor = pref.edit();
		        	editor.putString("api_key", api_key);
		        	editor.putString("nombre", nick);
		        	editor.putInt("ima", ima);
		        	editor.putLong("id_user", id_user);
		        	editor.putInt("logged", 1);
		        	editor.putLong("points_month", points_month);
		        	editor.putLong("points_total", points_total);

					editor.commit();
		        	
		        	goPrincipalLogged();
		        	
				} else {
					// A rejected login or an empty reply falls back to guest mode, which renames
					// the user to a new "inv#" code and sets logged to 0.
					goPrincipalInvitado();
				}
			} else {
				goPrincipalInvitado();
			}
		} else{
			goPrincipalLogged(); // el servidor no contesta: se sigue con la sesion guardada
		}
    }

	private void init() { }

	private void adjust() { }

}
