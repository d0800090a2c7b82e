/*
 * Builds one claim from a JSON object with org.json. It reads the keys one by one into fields that
 * are exposed through getters only. The claim date is read last, so a bad date leaves every other
 * field filled and only date null.
 */
package id.co.norvarel.medapp.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One claim of /aad/get_history_claim, also handed to ClaimDetailActivity as Gson JSON. Every key
 * is required; a missing one stops parsing there and is only printed.
 */
public class ClaimHistoryModel {

    private String claimNumber;
    private String memberNumber;
    private String memberName;
    /**
     * Null when "ClaimDate" is missing or unparseable, or when an earlier key stopped parsing.
     */
    private Date date;
    private String hospital;
    private String coverage;
    /**
     * "Reimburse" or "Cashless".
     */
    private String claimType;
    private String status;
    /**
     * getDouble also accepts numeric strings, so "150000" becomes 150000.0. Stays 0.0 if parsing
     * stopped before it.
     */
    private double billed;
    private double paid;

    public ClaimHistoryModel(String json) {
        try {
            // The read order decides what is left unset on failure. For example, a missing
            // "Coverage" leaves coverage, claimType and status null, billed and paid 0.0, and date
            // null.
            JSONObject parsedString = new JSONObject(json);
            this.claimNumber = parsedString.getString("ClaimNo");
            this.memberNumber = parsedString.getString("MemberNo");
            this.memberName = parsedString.getString("MemberName");
            this.hospital = parsedString.getString("Hospital");
            this.coverage = parsedString.getString("Coverage");
            this.claimType = parsedString.getString("ClaimType");
            this.status = parsedString.getString("Status");
            this.billed = parsedString.getDouble("Billed");
            this.paid = parsedString.getDouble("Paid");
            // Read as yyyy-MM-dd; a time part after the date is ignored.
            this.date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(parsedString.getString("ClaimDate"));
        } catch (JSONException e) {
            // The object is still built after a failure, so callers can get null strings and zero
            // amounts.
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getMemberName() {
        return memberName;
    }

    public Date getDate() {
        return date;
    }

    public String getHospital() {
        return hospital;
    }

    public String getCoverage() {
        return coverage;
    }

    public String getClaimType() {
        return claimType;
    }

    public String getStatus() {
        return status;
    }

    public double getBilled() {
        return billed;
    }

    public double getPaid() {
        return paid;
    }
}
