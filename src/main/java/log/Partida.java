/*
 * Holds the state of one game for a fixed number of players, with parallel per-player arrays sized
 * in the constructor and indexed by player. actualizaSiguen marks who stays in from the points and
 * limite_puntos, and quedanSiguen and numQuedanSiguen read those flags.
 */
package log;

import java.util.ArrayList;

public class Partida {

    public boolean[] siguen;
    public String[] nombres;
    public int[] puntos;
    public int[] prestigios;
    public int[] imagenes;

    public int num_desc;
    public int num_mazo;
    public int habla;
    public int corta;
    public int mano;
    public int fase;
    public int limite_puntos;
    public int id_jug;
    public int[] listos;
    public int ultimoGana;

    private int NUM_JUGS;
    public ArrayList<ArrayList<String>> finales;

    public int num_velocidad;

    public Partida(int numJugs){
        NUM_JUGS = numJugs;

        nombres = new String[NUM_JUGS];
        puntos = new int[NUM_JUGS];
        prestigios = new int[NUM_JUGS];
        imagenes = new int[NUM_JUGS];
        listos = new int[NUM_JUGS];
        siguen = new boolean[NUM_JUGS];
    }

    public boolean quedanSiguen(){
        boolean ret=false;
        int count=0;
        for(int i=0;i<NUM_JUGS;i++){
            if(siguen[i]){
                count++;
            }
        }

        // True only while at least two players remain.
        if(count>1){
            ret=true;
        }

        return ret;
    }

    public int numQuedanSiguen(){
        int count=0;
        for(int i=0;i<NUM_JUGS;i++){
            if(siguen[i]){
                count++;
            }
        }

        return count;
    }

    /**
     * Only points strictly above limite_puntos drop a player: with limit 100 and puntos
     * {95,101,100}, siguen becomes {true,false,true}, numQuedanSiguen gives 2 and quedanSiguen
     * gives true.
     */
    public void actualizaSiguen(){
        for(int i=0;i<NUM_JUGS;i++){
            if(puntos[i]>limite_puntos){
                siguen[i]=false;
            }else{
                siguen[i]=true;
            }
        }
    }
}
