/*
 * Describes a match with four JugadorDto slots and converts it to and from a flat JSON string.
 * toJSON writes every field as text and embeds each player as its own JSON text. The String
 * constructor and fromJSON reverse that, parsing each nested string with the JugadorDto String
 * constructor.
 */
package dto;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class PartidoDto {
    public boolean empty;
    public int id_partido;
    public boolean end;
    public String tipo;
    /**
     * All four slots must be non-null for toJSON; num_jugs is stored separately and does not limit
     * which slots are serialized.
     */
    public JugadorDto jug0, jug1, jug2, jug3;
    public int num_jugs;
    public boolean gana;
    public int premio;

    public PartidoDto(){
        this.empty=true;
    }

    public PartidoDto(int id_partido, boolean end, String tipo, JugadorDto jug0, JugadorDto jug1, JugadorDto jug2, JugadorDto jug3, int num_jugs, boolean gana, int premio) {
        this.id_partido = id_partido;
        this.end = end;
        this.tipo = tipo;
        this.jug0 = jug0;
        this.jug1 = jug1;
        this.jug2 = jug2;
        this.jug3 = jug3;
        this.num_jugs = num_jugs;
        this.gana = gana;
        this.premio = premio;
        this.empty=false;
    }

    public String toJSON(){
        JSONObject obj = new JSONObject();
        obj.put("id_partido", ""+ id_partido);
        obj.put("end", ""+ end);
        obj.put("tipo", ""+ tipo);
        // Each player is stored as escaped JSON text inside a string, not as a nested object, e.g.
        // "jug0":"{\"name\":\"Bot\",\"avatar\":\"3\"}"; an empty JugadorDto comes back with empty
        // false, name "null" and avatar 0.
        obj.put("jug0", ""+ jug0.toJSON());
        obj.put("jug1", ""+ jug1.toJSON());
        obj.put("jug2", ""+ jug2.toJSON());
        obj.put("jug3", ""+ jug3.toJSON());
        obj.put("num_jugs", ""+ num_jugs);
        obj.put("gana", ""+ gana);
        obj.put("premio", ""+ premio);
        return obj.toJSONString();
    }
    public PartidoDto(String json){
        JSONObject jo = (JSONObject) JSONValue.parse(json);
        this.empty=false;
        this.id_partido = Integer.valueOf(jo.get("id_partido").toString());
        // Boolean.valueOf is true only for "true" in any letter case, so any other text reads as
        // false.
        this.end = Boolean.valueOf(jo.get("end").toString());
        this.tipo = jo.get("tipo").toString();
        this.jug0 = new JugadorDto(jo.get("jug0").toString());
        this.jug1 = new JugadorDto(jo.get("jug1").toString());
        this.jug2 = new JugadorDto(jo.get("jug2").toString());
        this.jug3 = new JugadorDto(jo.get("jug3").toString());
        this.num_jugs = Integer.valueOf(jo.get("num_jugs").toString());
        this.gana = Boolean.valueOf(jo.get("gana").toString());
        this.premio = Integer.valueOf(jo.get("premio").toString());
    }
    /**
     * Repeats the constructor's parse but leaves empty unchanged.
     */
    public void fromJSON(String json){
        JSONObject jo = (JSONObject) JSONValue.parse(json);
        this.id_partido = Integer.valueOf(jo.get("id_partido").toString());
        this.end = Boolean.valueOf(jo.get("end").toString());
        this.tipo = jo.get("tipo").toString();
        this.jug0 = new JugadorDto(jo.get("jug0").toString());
        this.jug1 = new JugadorDto(jo.get("jug1").toString());
        this.jug2 = new JugadorDto(jo.get("jug2").toString());
        this.jug3 = new JugadorDto(jo.get("jug3").toString());
        this.num_jugs = Integer.valueOf(jo.get("num_jugs").toString());
        this.gana = Boolean.valueOf(jo.get("gana").toString());
        this.premio = Integer.valueOf(jo.get("premio").toString());
    }
}
