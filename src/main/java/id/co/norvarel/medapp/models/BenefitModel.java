/*
 * Turns one JSON object describing a policy benefit into a mutable model. The constructor reads
 * thirteen required keys by exact, case-sensitive name into the matching fields. Any failure is
 * printed and rethrown, so a model exists only once every key has been read. After construction
 * the getters and setters just store and return values, and nothing re-checks them against the
 * JSON.
 */
package id.co.norvarel.medapp.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field mirrors one key: pPlan comes from PPlan, bAmount from BAmount, and the rest from keys
 * of similar names, such as PolicyNo for policyNumber.
 */
public class BenefitModel {

    private String policyNumber;
    private String pPlan;
    private double bAmount;
    private String benefitID;
    private String unit;
    private double providerLimit;
    private double nonProviderLimit;
    private String planName;
    private String benefit;
    private double reimbursePct;
    private double nonProviderReimbursePct;
    private int providerLimitFlag;
    private int nonProviderLimitFlag;

    /**
     * getString, getDouble and getInt throw when a key is missing or has the wrong type. The
     * exception is printed and passed on to the caller, which gets no partly filled model.
     */
    public BenefitModel(String json) throws JSONException {
        // Reading stops at the first key that fails, and the assignments already made are lost
        // with the object because the exception leaves the constructor.
        try {
            // Throws JSONException when the text is not a JSON object, before any field is set.
            JSONObject parsedString = new JSONObject(json);
            this.policyNumber = parsedString.getString("PolicyNo");
            this.pPlan = parsedString.getString("PPlan");
            // The amounts, limits and percentages are read as doubles, so a key holding text that
            // is not a number fails at its read.
            this.bAmount = parsedString.getDouble("BAmount");
            this.benefitID = parsedString.getString("BenefitID");
            this.unit = parsedString.getString("Unit");
            this.providerLimit = parsedString.getDouble("ProviderLimit");
            this.nonProviderLimit = parsedString.getDouble("NonProviderLimit");
            this.planName = parsedString.getString("PlanName");
            this.benefit = parsedString.getString("Benefit");
            this.reimbursePct = parsedString.getDouble("ReimbursePct");
            this.nonProviderReimbursePct = parsedString.getDouble("NonProviderReimbursePct");
            // Both flags are ints with no range enforced, so any integer the JSON holds is kept.
            this.providerLimitFlag = parsedString.getInt("ProviderLimitFlag");
            this.nonProviderLimitFlag = parsedString.getInt("NonProviderLimitFlag");
        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrowing the caught exception itself, rather than a new one, passes its original
            // message on to the caller.
            throw e;
        }
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getpPlan() {
        return pPlan;
    }

    public void setpPlan(String pPlan) {
        this.pPlan = pPlan;
    }

    public double getbAmount() {
        return bAmount;
    }

    public void setbAmount(double bAmount) {
        this.bAmount = bAmount;
    }

    public String getBenefitID() {
        return benefitID;
    }

    public void setBenefitID(String benefitID) {
        this.benefitID = benefitID;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public double getProviderLimit() {
        return providerLimit;
    }

    public void setProviderLimit(double providerLimit) {
        this.providerLimit = providerLimit;
    }

    public double getNonProviderLimit() {
        return nonProviderLimit;
    }

    public void setNonProviderLimit(double nonProviderLimit) {
        this.nonProviderLimit = nonProviderLimit;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public double getReimbursePct() {
        return reimbursePct;
    }

    public void setReimbursePct(double reimbursePct) {
        this.reimbursePct = reimbursePct;
    }

    public double getNonProviderReimbursePct() {
        return nonProviderReimbursePct;
    }

    public void setNonProviderReimbursePct(double nonProviderReimbursePct) {
        this.nonProviderReimbursePct = nonProviderReimbursePct;
    }

    public int getProviderLimitFlag() {
        return providerLimitFlag;
    }

    public void setProviderLimitFlag(int providerLimitFlag) {
        this.providerLimitFlag = providerLimitFlag;
    }

    public int getNonProviderLimitFlag() {
        return nonProviderLimitFlag;
    }

    public void setNonProviderLimitFlag(int nonProviderLimitFlag) {
        this.nonProviderLimitFlag = nonProviderLimitFlag;
    }
}
