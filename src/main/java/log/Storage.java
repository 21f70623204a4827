/*
 * Persists the player's gold, profile, each tournament and each tournament's match list in the
 * same SharedPreferences file that Musica reads. Objects are stored as JSON strings from their
 * toJSON methods and rebuilt through their string constructors, and a missing key yields a new
 * empty DTO or an empty list. Each setter writes with commit, which blocks until the value is
 * written.
 */
package log;

import android.content.Context;
import android.content.SharedPreferences;

import dto.JugadorDto;
import dto.PartidoDto;
import dto.TorneoDto;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import txl.Chinchon.R;

public class Storage {

    private static Storage instance = null;
    private Context ctx;
    /**
     * Tournament and match keys get the id appended, e.g. torneo_id_7; the gold and player keys
     * are used as they stand.
     */
    private String KEY_ORO = "oro_id_";
    private String KEY_JUG = "jugador_me";
    private String KEY_TORNEO = "torneo_id_";
    private String KEY_PARTIDOS = "partidos_id_";
    private SharedPreferences pref;

    protected Storage(Context ctx) {
        this.ctx = ctx;
        pref = ctx.getSharedPreferences(ctx.getString(R.string.pref_name), Context.MODE_PRIVATE);
    }

    public static Storage getInstance(Context ctx) {
        if (instance == null) {
            instance = new Storage(ctx);
        }
        return instance;
    }

    //Obtiene la información del oro del jugador
    public long getOro() {
        // A player with no saved value starts with 500 gold.
        long ret = pref.getLong(KEY_ORO, 500L);
        return ret;
    }

    //Establece la información del oro del jugador
    public void setOro(long oro) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(KEY_ORO, oro);
        editor.commit();
    }

    //Obtiene la información del jugador
    public JugadorDto getJugador(){
        String jstr = pref.getString(KEY_JUG,"");

        JugadorDto jugador = new JugadorDto();

        if(!jstr.equals("")) {
            jugador = new JugadorDto(jstr);
        }

        return jugador;
    }

    //Establece la información del jugador
    public void setJugador(JugadorDto me){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_JUG, me.toJSON());
        editor.commit();
    }

    //Obtiene la información del torneo por el id
    public TorneoDto getTorneo(int id_torn){
        String tstr = pref.getString(KEY_TORNEO+id_torn,"");

        TorneoDto torneo = new TorneoDto();

        if(!tstr.equals("")) {
            torneo = new TorneoDto(tstr);
        }

        return torneo;
    }

    //Establece la información del torneo por el id
    public void setTorneo(TorneoDto tdto,int id_torn){
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_TORNEO+id_torn, tdto.toJSON());
        editor.commit();
    }

    public boolean puedeComprarTicket(long pEntrada) {

        long orojug = getOro();

        // Having exactly the price is enough: 500 gold buys a 500 ticket.
        if(orojug>=pEntrada){
            return true;
        }

        return false;
    }

    //Obtiene los partidos de un torneo
    public ArrayList<PartidoDto> getPartidos(int id_torn){
        ArrayList<PartidoDto> lstp = new ArrayList<PartidoDto>();

        String pstr = pref.getString(KEY_PARTIDOS+id_torn,"");

        if(!pstr.equals("")) {
            // Expects the layout setPartidos writes, an object whose partidos array holds objects
            // with a part entry, each part being a JSON string that PartidoDto parses itself.
            JSONObject obj = (JSONObject) JSONValue.parse(pstr);
            JSONArray pdtos = (JSONArray) obj.get("partidos");

            for(int i = 0 ; i < pdtos.size() ; i++){
                JSONObject pdto = (JSONObject)pdtos.get(i);
                String ps = pdto.get("part").toString();
                PartidoDto pm = new PartidoDto(ps);
                lstp.add(pm);
            }
        }

        return lstp;
    }

    //Establece los partidos de un torneo
    public void setPartidos(ArrayList<PartidoDto> lstp,int id_torn){
        JSONObject parts = new JSONObject();
        JSONArray plst = new JSONArray();
        for(int i=0;i<lstp.size();i++){
            JSONObject part = new JSONObject();
            // Each match is stored as its JSON text inside a wrapper object, so it is saved as a
            // string value, not a nested object; the stored array keeps the order of lstp.
            part.put("part", lstp.get(i).toJSON());
            plst.add(part);
        }
        parts.put("partidos", plst);

        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PARTIDOS+id_torn, parts.toJSONString());
        editor.commit();
    }
}
