/*
 * Plays the app's looping menu and game music and short card, success and tap sounds through one
 * shared set of MediaPlayers. getInstance creates the single instance on first use and keeps the
 * first context it was given, and every player is created up front. Music starts only when the
 * music_on preference is true, and effects play only when Util.soundInBackGroundOrDisabled, given
 * whether sound_on is off, returns false; both preferences default to true.
 */
package log;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import txl.Chinchon.R;

import util.Util;

public class Musica {

    private static Musica instance = null;

    private Context ctx;

    private MediaPlayer menu;
    private MediaPlayer carta;
    private MediaPlayer exito;
    private MediaPlayer tap;
    private MediaPlayer gameplay;

    private SharedPreferences pref;

    protected Musica(Context ctx) {
        this.ctx = ctx;
        menu = MediaPlayer.create(ctx, R.raw.menu0);
        gameplay = MediaPlayer.create(ctx, R.raw.gameplay);
        carta = MediaPlayer.create(ctx, R.raw.repart);
        exito = MediaPlayer.create(ctx, R.raw.exito_epico);
        tap = MediaPlayer.create(ctx, R.raw.tap);

        pref = ctx.getSharedPreferences(ctx.getString(R.string.pref_name), Context.MODE_PRIVATE);
    }

    public static Musica getInstance(Context ctx) {
        if (instance == null) {
            instance = new Musica(ctx);
        }
        return instance;
    }

    public void playMenu(){
        // Music plays at 10% volume and loops until paused or stopped; with music_on false the
        // player stays prepared but silent.
        menu.setVolume(.1f, .1f );
        menu.setLooping(true);
        if(pref.getBoolean("music_on",true)) {
            menu.start();
        }
    }

    /**
     * A stopped MediaPlayer cannot start again without prepare, so the stopped one is released and
     * a fresh player is created to keep playMenu working after stopMenu.
     */
    public void stopMenu(){
        menu.stop();
        menu.release();
        menu = MediaPlayer.create(ctx, R.raw.menu0);
    }

    public void pauseMenu(){
        menu.pause();
    }

    public void playGame(){
        gameplay.setVolume(.1f, .1f );
        gameplay.setLooping(true);
        if(pref.getBoolean("music_on",true)) {
            gameplay.start();
        }
    }

    /**
     * Same release-and-recreate as stopMenu, so playGame works again afterwards.
     */
    public void stopGame(){
        gameplay.stop();
        gameplay.release();
        gameplay = MediaPlayer.create(ctx, R.raw.gameplay);
    }

    public void pauseGame(){
        gameplay.pause();
    }

    //Metodo encargado de reproducir el sonido de carta
    public void soundCarta(){
        // The helper is passed true when sound_on is off. Exceptions from start, such as an
        // illegal player state, are ignored so a sound effect does not interrupt play.
        if(!Util.soundInBackGroundOrDisabled(!pref.getBoolean("sound_on",true))) {
            try{
                carta.start();
            }catch(Exception e){}
        }
    }

    //Metodo encargado de reproducir el sonido de éxito
    public void soundExito(){
        // The success sound plays at 40% volume, louder than the music.
        exito.setVolume(.4f, .4f );
        if(!Util.soundInBackGroundOrDisabled(!pref.getBoolean("sound_on",true))) {
            try {
                exito.start();
            } catch (Exception e) {
            }
        }
    }

    //Metodo encargado de reproducir el sonido de toque
    public void soundTap(){
        if(!Util.soundInBackGroundOrDisabled(!pref.getBoolean("sound_on",true))) {
            try {
                tap.start();
            } catch (Exception e) {
            }
        }
    }
}
