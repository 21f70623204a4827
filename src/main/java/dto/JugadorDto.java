/*
 * Holds a player name and avatar number with a JSON round trip, while the no-arg constructor marks
 * an unset slot through empty.
 */
package dto;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JugadorDto {
    public boolean empty;
    public String name;
    public int avatar;

    public JugadorDto(){
        this.empty=true;
    }

    public JugadorDto(String name, int avatar) {
        this.name = name;
        this.avatar = avatar;
        this.empty=false;
    }
    public String toJSON(){
        JSONObject obj = new JSONObject();
        // Both values are written as strings, e.g. name Bot and avatar 3 give
        // {"name":"Bot","avatar":"3"}; a null name is written as the text "null".
        obj.put("name", "" + name);
        obj.put("avatar", ""+ avatar);
        return obj.toJSONString();
    }
    public JugadorDto(String json){
        JSONObject jo = (JSONObject) JSONValue.parse(json);
        this.name = jo.get("name").toString();
        this.avatar = Integer.valueOf(jo.get("avatar").toString());
        this.empty=false;
    }
    /**
     * Unlike the String constructor, it leaves empty unchanged.
     */
    public void fromJSON(String json){
        JSONObject jo = (JSONObject) JSONValue.parse(json);
        this.name = jo.get("name").toString();
        this.avatar = Integer.valueOf(jo.get("avatar").toString());
    }

}
