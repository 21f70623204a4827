/*
 * Per-tournament state with an empty flag and a string-valued JSON round trip: toJSON writes every
 * field as text, and the String constructor and fromJSON parse each back to its type.
 */
package dto;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class TorneoDto {
    public boolean empty;
    public int id_torneo;
    public  boolean blocked;
    public boolean en_curso;
    public int rating;
    public String best_result;
    public int retry;

    public TorneoDto(){
        this.empty=true;
    }

    public TorneoDto(int id_torneo, boolean blocked, boolean en_curso, int rating, String best_result, int retry) {
        this.id_torneo = id_torneo;
        this.blocked = blocked;
        this.en_curso = en_curso;
        this.rating=rating;
        this.best_result = best_result;
        this.retry=retry;
        this.empty=false;
    }

    /**
     * For example, id 4, blocked false and retry 1 give
     * {"id_torneo":"4","blocked":"false",...,"retry":"1"}; a null best_result becomes the text
     * "null" and reads back as that string.
     */
    public String toJSON(){
        JSONObject obj = new JSONObject();
        obj.put("id_torneo", ""+ id_torneo);
        obj.put("blocked", ""+ blocked);
        obj.put("en_curso", ""+ en_curso);
        obj.put("rating", ""+ rating);
        obj.put("best_result", ""+ best_result);
        obj.put("retry", ""+ retry);
        return obj.toJSONString();
    }
    public TorneoDto(String json){
        // Every key must be present, since a missing one makes get return null and toString throw;
        // non-numeric text makes Integer.valueOf throw NumberFormatException.
        JSONObject jo = (JSONObject) JSONValue.parse(json);
        this.id_torneo = Integer.valueOf(jo.get("id_torneo").toString());
        this.blocked = Boolean.valueOf(jo.get("blocked").toString());
        this.en_curso = Boolean.valueOf(jo.get("en_curso").toString());
        this.rating = Integer.valueOf(jo.get("rating").toString());
        this.best_result = jo.get("best_result").toString();
        this.retry = Integer.valueOf(jo.get("retry").toString());
        this.empty=false;
    }
    /**
     * Same parse as the String constructor without setting empty, so an object made with the
     * no-arg constructor stays marked empty.
     */
    public void fromJSON(String json){
        JSONObject jo = (JSONObject) JSONValue.parse(json);
        this.id_torneo = Integer.valueOf(jo.get("id_torneo").toString());
        this.blocked = Boolean.valueOf(jo.get("blocked").toString());
        this.en_curso = Boolean.valueOf(jo.get("en_curso").toString());
        this.rating = Integer.valueOf(jo.get("rating").toString());
        this.best_result = jo.get("best_result").toString();
        this.retry = Integer.valueOf(jo.get("retry").toString());
    }
}
