package id.co.norvarel.medapp.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The outcome of an /aad reply. A JSON array (a list reply) is a success. An object is a success
 * unless it carries a "status" other than "success" (case ignored), e.g.
 * {"status":"error","message":"Invalid access token"}. Text that is not JSON is a failure.
 */
public class APIInsuranceCheckResponseModel {

    private boolean success;
    private String message = "";
    private String data;

    public APIInsuranceCheckResponseModel(String json) {
        try {
            Object parsed = new JSONTokener(json).nextValue();
            if (parsed instanceof JSONArray) {
                this.success = true;
            } else if (parsed instanceof JSONObject) {
                JSONObject parsedObject = (JSONObject) parsed;
                this.success = !parsedObject.has("status") || parsedObject.getString("status").equalsIgnoreCase("success");
                this.message = parsedObject.optString("message", "");
                // "Data" is kept as JSON text, e.g. [["MemberNo","A001"]], for the caller to parse.
                if (parsedObject.has("Data")) {
                    this.data = parsedObject.get("Data").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Never null: "" when the reply has no message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply has no "Data".
     */
    public String getData() {
        return data;
    }
}
