/*
 * Reads the hospital and add_claim texts and a product_types object of string pairs from JSON,
 * where every key is optional. A missing text gives an empty string, and a missing or non-object
 * product_types leaves productTypes empty.
 */
package id.co.norvarel.medapp.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DisclaimerModel {

    private String hospital;
    private String addClaim;
    private Map<String, String> productTypes = new HashMap<>();

    public DisclaimerModel(String json) {
        try {
            JSONObject parsedString = new JSONObject(json);
            this.hospital = parsedString.optString("hospital", "");
            this.addClaim = parsedString.optString("add_claim", "");
            JSONObject prodCodes = parsedString.optJSONObject("product_types");

            if (prodCodes != null) {
                Iterator keys = prodCodes.keys();
                productTypes.clear();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Each value is read as a string; a failure here ends the loop, keeping only
                    // the pairs added so far.
                    String value = prodCodes.getString(key);
                    productTypes.put(key, value);
                }
            }

        } catch (JSONException e) {
            // Text that is not a JSON object ends parsing here before either text is set, so
            // hospital and addClaim stay null rather than empty.
            e.printStackTrace();
        }
    }

    public String getAddClaim() {
        return addClaim;
    }

    public void setAddClaim(String addClaim) {
        this.addClaim = addClaim;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public Map<String, String> getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(Map<String, String> productTypes) {
        this.productTypes = productTypes;
    }
}
