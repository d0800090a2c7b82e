/*
 * Builds a claim detail record either from one JSON object or empty, through the no-argument
 * constructor, for filling by setters. The JSON constructor reads twelve required keys into text
 * and amount fields, then parses PaymentDate into a Date. JSON and date errors are printed and
 * swallowed rather than thrown, so every field from the failing step onward keeps its default of
 * null or 0.0.
 */
package id.co.norvarel.medapp.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ClaimDetailModel {

    private String claimNumber;
    private String memberNumber;
    private String diagnosis;
    private String benefit;
    private double billed;
    private double accepted;
    private double excess;
    private double unpaid;
    private String reason;
    private String bankName;
    private String bankAccount;
    private String accountName;
    private Date paymentDate;

    /**
     * Leaves every field at its default of null or 0.0, for filling through the setters.
     */
    public ClaimDetailModel() {
    }

    public ClaimDetailModel(String json) {
        try {
            JSONObject parsedString = new JSONObject(json);
            // The pattern has no zone, so the text is read in the device's default time zone;
            // Locale.US keeps field parsing the same whatever the device locale is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            this.claimNumber = parsedString.getString("ClaimNo");
            this.memberNumber = parsedString.getString("MemberNo");
            this.diagnosis = parsedString.getString("Diagnosis");
            this.benefit = parsedString.getString("Benefit");
            this.billed = parsedString.getDouble("Billed");
            this.accepted = parsedString.getDouble("Accepted");
            this.excess = parsedString.getDouble("Excess");
            this.unpaid = parsedString.getDouble("Unpaid");
            this.reason = parsedString.getString("Reason");
            this.bankName = parsedString.getString("BankName");
            this.bankAccount = parsedString.getString("BankAccount");
            this.accountName = parsedString.getString("AccountName");
            // PaymentDate must be present like the other keys; an empty value means no payment and
            // gives null without attempting a parse.
            if (!parsedString.getString("PaymentDate").equals("")) {
                // parse(String) reads from the start and may stop before the end, so trailing text
                // such as fractional seconds is ignored; text that does not match the pattern
                // throws ParseException.
                this.paymentDate = sdf.parse(parsedString.getString("PaymentDate"));
            } else {
                this.paymentDate = null;
            }
        } catch (JSONException e) {
            // A missing or mistyped key ends parsing at that point; for example, a missing Excess
            // leaves excess, unpaid and every later text field unset.
            e.printStackTrace();
        } catch (ParseException e) {
            // Only the date parse throws this, and it is the last step, so all other fields are
            // already filled and paymentDate stays null.
            e.printStackTrace();
        }
    }

    public String getClaimNumber() {
        return claimNumber;
    }

    public void setClaimNumber(String claimNumber) {
        this.claimNumber = claimNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public double getBilled() {
        return billed;
    }

    public void setBilled(double billed) {
        this.billed = billed;
    }

    public double getAccepted() {
        return accepted;
    }

    public void setAccepted(double accepted) {
        this.accepted = accepted;
    }

    public double getExcess() {
        return excess;
    }

    public void setExcess(double excess) {
        this.excess = excess;
    }

    public double getUnpaid() {
        return unpaid;
    }

    public void setUnpaid(double unpaid) {
        this.unpaid = unpaid;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public Date getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(Date paymentDate) {
        this.paymentDate = paymentDate;
    }
}
