/*
 * Flat record of one tournament's counts, amounts and flags, with no JSON support unlike
 * TorneoDto; pentrada and premio_oro are long, the other numbers int.
 */
package dto;

public class ListTorneoDto {
    public int id_torneo;
    public int npartidos;
    public int njug;
    public long pentrada;
    public long premio_oro;
    public int npuntos;

    public int nivel;
    public  boolean blocked;
    public boolean en_curso;
    public int rating;
    public String best_result;

    /**
     * nivel is the last parameter even though its field sits before blocked, so positional callers
     * must pass it at the end.
     */
    public ListTorneoDto(int id_torneo, int npartidos, int njug, long pentrada, long premio_oro, int npuntos, boolean
            blocked, boolean en_curso, int rating, String best_result, int nivel) {
        this.id_torneo = id_torneo;
        this.npartidos = npartidos;
        this.njug = njug;
        this.pentrada = pentrada;
        this.premio_oro = premio_oro;
        this.npuntos = npuntos;
        this.nivel = nivel;
        this.blocked = blocked;
        this.en_curso = en_curso;
        this.rating = rating;
        this.best_result = best_result;
    }
}
