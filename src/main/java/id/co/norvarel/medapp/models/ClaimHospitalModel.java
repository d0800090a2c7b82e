package id.co.norvarel.medapp.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One claimed hospital visit of /aad/get_claim_list_hospital. Every key is required; a missing one
 * stops parsing there and is only printed.
 */
public class ClaimHospitalModel {

    private Date date;
    private String hospitalName;
    private String hospitalType;

    public ClaimHospitalModel(String json) {
        try {
            JSONObject parsedString = new JSONObject(json);
            this.hospitalName = parsedString.getString("Hospital");
            this.hospitalType = parsedString.getString("HospitalType");
            // Read as yyyy-MM-dd; a time part after the date, as in 2024-01-31T00:00:00, is ignored.
            this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(parsedString.getString("ClaimDate"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public Date getDate() {
        return date;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalType() {
        return hospitalType;
    }
}
