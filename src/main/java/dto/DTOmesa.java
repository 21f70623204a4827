/*
 * Mutable holder of one table's settings and per-player names, images and points, filled only
 * through the constructor; the three arrays are stored by reference, so the caller and this object
 * share them.
 */
package dto;

public class DTOmesa {
    public int num_jugs;
    public int num_bots;
    public int num_velocidad;
    public  int admin;
    public  int cortar_con;
    public  int limite_puntos;
    public int num;
    public String nombres[];
    public int imas[];
    public int puntos[];

    public DTOmesa(int num, String []nombres, int[] imas, int[] puntos, int num_jugs, int num_bots, int num_velocidad, int admin, int cortar_con, int limite_puntos) {
        this.num_jugs = num_jugs;
        this.num_bots = num_bots;
        this.num_velocidad = num_velocidad;
        this.admin = admin;
        this.cortar_con = cortar_con;
        this.limite_puntos = limite_puntos;
        this.num = num;
        this.nombres = nombres;
        this.imas = imas;
        this.puntos = puntos;
    }
}
