package id.co.norvarel.medapp.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in session, built from the /aad/verify_otp reply and kept by StoreManager. Its token
 * goes out as "Authorization: Bearer ...".
 */
public class UserModel {

    private String accessToken;

    /**
     * Reads the required key "AccessToken". A missing key is only printed and leaves the token
     * null.
     */
    public UserModel(String json) {
        try {
            JSONObject parsedString = new JSONObject(json);
            this.accessToken = parsedString.getString("AccessToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAccessToken() {
        return accessToken;
    }
}
