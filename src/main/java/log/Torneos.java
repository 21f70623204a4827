/*
 * Keeps a fixed catalogue of 30 tournaments and combines it with the per-tournament state saved
 * through Storage to decide which tournaments can be played. The catalogue is created once, by the
 * first getInstance call, and list position equals tournament id. nuevoTorneo must run before
 * insertaResultadoPartido or insertaNuevoPartido, because it stores the first match list and the
 * main player that those two methods read back. actualizaTorneo ends a tournament, keeps the best
 * rating and can unlock the next id, which getListaTorneos and proximoBlocked then report as
 * playable.
 */
package log;

import android.content.Context;
import android.content.SharedPreferences;

import dto.JugadorDto;
import dto.ListTorneoDto;
import dto.PartidoDto;
import dto.TorneoDto;

import java.util.ArrayList;

import txl.Chinchon.R;

import util.Avatares;
import util.Util;

public class Torneos {
    /**
     * Created by the first getInstance call and then reused, so the Context passed on later calls
     * is ignored.
     */
    private static Torneos instance;
    /**
     * Context from the first getInstance call, used to reach Storage and the shared preferences.
     */
    private Context ctx;
    // la posicion en el Array marca el orden de juego y el ID
    private ArrayList<ListTorneoDto> torneos;

    /**
     * Protected so callers go through getInstance; the stored blocked, en_curso, rating and
     * best_result values in this table are replaced in getListaTorneos by what Storage holds.
     */
    protected Torneos(Context c){
        this.ctx=c;

        // Los campos "best_result" y "rating" no se usan
        torneos= new ArrayList<ListTorneoDto>();
        //             id  Npa  Njug  Pent   POro npu  bloq  en_curso   rating best_result nivel
        torneos.add(new ListTorneoDto( 0,  4,   2,   (long)0,      (long)500,    50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 1,  4,   3,   (long)400,    (long)800,    50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 2,  4,   4,   (long)600,    (long)1100,   50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 3,  5,   2,   (long)800,    (long)1200,  100, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 4,  5,   3,   (long)1000,   (long)1500,  100, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 5,  5,   4,   (long)1200,   (long)1700,  100, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 6,  4,   2,   (long)1400,   (long)2100,  150, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 7,  4,   3,   (long)1600,   (long)2400,  150, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 8,  4,   4,   (long)1800,   (long)2700,  150, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto( 9,  5,   2,   (long)2000,   (long)3000,  150, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(10,  5,   3,   (long)2200,   (long)3300,  150, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(11,  5,   4,   (long)2400,   (long)3600,  150, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(12,  6,   2,   (long)2600,   (long)3900,   50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(13,  6,   3,   (long)2800,   (long)4200,   50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(14,  6,   4,   (long)3000,   (long)4500,   50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(15,  4,   2,   (long)3200,   (long)4800,  100, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(16,  4,   3,   (long)3400,   (long)5100,  100, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(17,  4,   4,   (long)3600,   (long)5400,  100, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(18,  7,   2,   (long)3800,   (long)5700,  200, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(19,  7,   3,   (long)4000,   (long)6000,  200, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(20,  7,   4,   (long)4200,   (long)6300,  200, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(21,  8,   2,   (long)5000,   (long)7500,  300, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(22,  8,   3,   (long)5200,   (long)7800,  300, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(23,  8,   4,   (long)5400,   (long)8100,  300, true,      false,        0,        "-",0));
        // Tournaments 24 to 26 have a single match, so generaLabelPartido(0, 1) labels their only
        // match "FINAL".
        torneos.add(new ListTorneoDto(24,  1,   2,   (long)5600,   (long)8400,   50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(25,  1,   3,   (long)5800,   (long)8700,   50, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(26,  1,   4,   (long)6000,   (long)9000,   50, true,      false,        0,        "-",0));
        // With 10 matches the first label is "1 / 512", because 2 to the power 10-0-1 gives 512.0
        // and the ".0" is cut off.
        torneos.add(new ListTorneoDto(27, 10,   2,   (long)6200,   (long)9300,  500, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(28, 10,   3,   (long)6400,   (long)9600,  500, true,      false,        0,        "-",0));
        torneos.add(new ListTorneoDto(29, 10,   4,   (long)6600,   (long)10000, 500, true,      false,        0,        "-",0));
    }

    /**
     * Lazy creation without synchronization; only the Context of the first call is kept.
     */
    public static Torneos getInstance(Context c) {

        if (instance==null) {
            instance = new Torneos(c);

        }
        return instance;
    }

    // la posición en el Array coincide con el ID del torneo
    public ListTorneoDto getCurrentTorneo(int torneoId){
        // Relies on ids 0 to 29 matching list positions; any other id throws
        // IndexOutOfBoundsException.
        return torneos.get(torneoId);
    }

    // Genera la lista de ListTorneoDto a partir de un Torneo STORAGE + Torneo INTERNO
    public ArrayList<ListTorneoDto> getListaTorneos() {
        // Builds new DTOs on each call: catalogue fields such as matches, players, entry cost,
        // prize, points and level come from the table, and lock and progress fields come from
        // Storage.
        ArrayList<ListTorneoDto> result= new ArrayList<ListTorneoDto>();
    //recogida del storage de blocked, en_curso, rating y best_result
        boolean flag=true;
        for(int i=0; i<this.torneos.size(); i++){
            TorneoDto t=Storage.getInstance(ctx).getTorneo(this.torneos.get(i).id_torneo);

            // A tournament with nothing saved is shown locked, not in progress, with best result
            // "-" and rating 0.
            if (t.empty){ //el torneo no está guardado en el storage
                t.blocked=true;
                t.en_curso=false;
                t.best_result="-";
                t.rating=0;
                t.retry=1;
            }

            ListTorneoDto temp= new ListTorneoDto(this.torneos.get(i).id_torneo, this.torneos.get(i).npartidos, this.torneos.get(i).njug,
                    this.torneos.get(i).pentrada, this.torneos.get(i).premio_oro, this.torneos.get(i).npuntos,
                    t.blocked, t.en_curso, t.rating,
                    t.best_result, this.torneos.get(i).nivel);
            result.add(temp);
        }
        // Tournament 0 is unlocked whatever Storage says, so the list always has at least one
        // playable entry.
        result.get(0).blocked=false;  // el primero siempre se puede jugar

        // Desbloqueamos todos los anteriores al último desbloqueado
        for (int i = result.size()-1; i > 0; i--){
            if (flag && !result.get(i).blocked) {
                flag=false;
            } else if(!flag){
                result.get(i).blocked=false;
            }
        }

        return result;
    }

    /**
     * Returns the index of the first locked tournament. Since index 0 is always unlocked, a result
     * of 0 can only mean that none is locked; with 0 to 5 unlocked it returns 6.
     */
    public int proximoBlocked(){
        ArrayList<ListTorneoDto> res=getListaTorneos();
        boolean flag=false;
        int it=0;
        for (int j=0;j<res.size() && !flag; j++){
            if(res.get(j).blocked){ it=j; flag=true;}
        }
        return it;  // devuelve el primer bloqueado, o 0 si no hay ninguno

    }

    public void nuevoTorneo(int idTorneo){
        Storage acceso=Storage.getInstance(ctx);
        SharedPreferences pref=ctx.getSharedPreferences(ctx.getString(R.string.pref_name), Context.MODE_PRIVATE);
        // The stored player is refreshed from the preferences "nombre" and "ima" before each new
        // tournament; insertaNuevoPartido later reads this same player back.
        acceso.setJugador(new JugadorDto(pref.getString("nombre", "jug"), pref.getInt("ima", 0)));  // el jugador de los partidos
        JugadorDto jPrincipal=acceso.getJugador();
        // Three opponents are drawn on every call, whatever njug is; the match receives njug
        // separately.
        JugadorDto jOtro1=generaJugadorRandom();
        JugadorDto jOtro2=generaJugadorRandom();
        JugadorDto jOtro3=generaJugadorRandom();

        ListTorneoDto l= torneos.get(idTorneo);

        ArrayList<PartidoDto> nuevoP=new ArrayList<PartidoDto>();
        // Starts the tournament's stored match list over with only match 0. premio_oro is cast to
        // int, and the largest value, 10000, fits.
        nuevoP.add(new PartidoDto(0, false, generaLabelPartido(0,l.npartidos),
                jPrincipal, jOtro1, jOtro2, jOtro3, l.njug, false, (int)l.premio_oro));

        acceso.setPartidos(nuevoP, idTorneo);

        // ponemos en_curso el torneo a true
        TorneoDto nuevoT=acceso.getTorneo(idTorneo);
        nuevoT.en_curso=true;
        nuevoT.retry=1;
        acceso.setTorneo(nuevoT,idTorneo);
    }

    public void insertaResultadoPartido(PartidoDto p, int idTorneo){
        Storage acceso=Storage.getInstance(ctx);
        ArrayList<PartidoDto> partidos=acceso.getPartidos(idTorneo);  // esto será del torneo actual
        // The match must already exist at index id_partido, or set throws
        // IndexOutOfBoundsException; the stored list is then written back whole.
        partidos.set(p.id_partido, p); // id_partido es la posición en la lista
        acceso.setPartidos(partidos, idTorneo);
    }

    public void insertaNuevoPartido(int idTorneo){
        Storage acceso=Storage.getInstance(ctx);
        ArrayList<PartidoDto> partidos=acceso.getPartidos(idTorneo);
        // The new id is the current list size, which keeps each id equal to its position for
        // insertaResultadoPartido. For example, after matches 0 and 1 the next id is 2.
        int id_partido=partidos.size();

        JugadorDto jPrincipal=acceso.getJugador();
        JugadorDto jOtro1=generaJugadorRandom();
        JugadorDto jOtro2=generaJugadorRandom();
        JugadorDto jOtro3=generaJugadorRandom();
        ListTorneoDto l=torneos.get(idTorneo);

        partidos.add(new PartidoDto(id_partido, false, generaLabelPartido(id_partido,l.npartidos),
                jPrincipal, jOtro1, jOtro2, jOtro3, l.njug, false, (int)l.premio_oro));

        acceso.setPartidos(partidos, idTorneo);
    }

    //si el torneo acaba entonces podemos desbloquear el siguiente
    public void actualizaTorneo(int idTorneo, int newRating, String newBestResult, boolean desbloquear) {
        Storage acceso=Storage.getInstance(ctx);
        TorneoDto t=acceso.getTorneo(idTorneo);

        t.en_curso=false;
        if (newRating>t.rating)
            t.rating=newRating;
        t.best_result=newBestResult;
        acceso.setTorneo(t, idTorneo);

        //desbloqueamos el siguiente
        if(desbloquear) {
            int id = idTorneo + 1;
            // The next id is unlocked only if the catalogue contains it, so finishing tournament
            // 29 unlocks nothing.
            for (int i = 0; i < this.torneos.size(); i++) {
                if (this.torneos.get(i).id_torneo == id) {
                    TorneoDto tor = acceso.getTorneo(id);
                    tor.blocked = false;
                    acceso.setTorneo(tor, id);
                }
            }
        }
    }

    // extra para vs Random
    public JugadorDto generaJugadorRandom(){
        String nombre;
        int avatar;
        if (Avatares.generaGenero()==1){ //female
            nombre=Avatares.NOMBRE_MUJERES[Util.aleatorio(0,Avatares.NOMBRE_MUJERES.length-1)];
            avatar=Avatares.ava_mujer[Util.aleatorio(0, Avatares.ava_mujer.length-1)];
        }else{ //male
            nombre=Avatares.NOMBRE_HOMBRES[Util.aleatorio(0,Avatares.NOMBRE_HOMBRES.length-1)];
            avatar=Avatares.ava_hombre[Util.aleatorio(0, Avatares.ava_hombre.length-1)];
        }
        return new JugadorDto(nombre, avatar);
    }

    // "FINAL" para el último partido, "1 / N" para los anteriores
    private String generaLabelPartido(int numPartido, int totalPartidos){
        String result=null;
        String superior;

        if (numPartido==totalPartidos-1){ // es el último partido
            result="FINAL";
        } else {
            superior="1 / "+ Math.pow(2,totalPartidos-numPartido-1);
            result=superior.substring(0, superior.length()-2);  // quitamos el ".0" del double
        }
        return result;
    }
}
