/*
 * Parses one city JSON object into an id and a display name.
 */
package id.co.norvarel.medapp.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One city of /aad/get_list_provider_city. Both keys are required and matched case-sensitively.
 */
public class CityModel {

    private String id;
    private String name;

    /**
     * A missing "Id" leaves both fields null, and a missing "Name" leaves only name null. The
     * exception is printed, never thrown.
     */
    public CityModel(String json) {
        try {
            JSONObject parsedString = new JSONObject(json);
            this.id = parsedString.getString("Id");
            this.name = parsedString.getString("Name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
