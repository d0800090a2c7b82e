/*
 * Parses one JSON object describing a member's plan into a mutable model. The constructor reads
 * twelve required keys in order, with FamilyLimitF as the one optional key, which defaults to 0.
 * JSON errors are printed and swallowed, so the caller gets an object whose fields from the
 * failing key onward keep their defaults of null or 0.
 */
package id.co.norvarel.medapp.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanModel {

    private String policyNumber;
    private String memberNumber;
    private String name;
    private String pPlan;
    private double bAmount;
    private String productType;
    /**
     * limit and usage are stored as read, and nothing here relates them; for example, usage may
     * exceed limit.
     */
    private double limit;
    private double usage;
    private String planName;
    private String accepted;
    private String status;
    private int familyLimitFlag;
    private int viewDetailFlag;

    public PlanModel(String json) {
        try {
            JSONObject parsedString = new JSONObject(json);
            this.policyNumber = parsedString.getString("PolicyNo");
            this.memberNumber = parsedString.getString("MemberNo");
            this.name = parsedString.getString("Name");
            this.pPlan = parsedString.getString("PPlan");
            this.bAmount = parsedString.getDouble("BAmount");
            this.productType = parsedString.getString("ProductType");
            this.limit = parsedString.getDouble("Limit");
            this.usage = parsedString.getDouble("Usage");
            this.planName = parsedString.getString("PlanName");
            // Read from the lowercase key accepted and kept as text; keys are case-sensitive, so
            // Accepted would not match.
            this.accepted = parsedString.getString("accepted");
            this.status = parsedString.getString("Status");
            // A FamilyLimitF that is absent or JSON null gives 0, and parsing goes on to
            // ViewDetailFlag; any other value must read as an int.
            if (parsedString.has("FamilyLimitF") && !parsedString.isNull("FamilyLimitF")) {
                // Going through the setter has the same effect as assigning the field directly.
                this.setFamilyLimitFlag(parsedString.getInt("FamilyLimitF"));
            } else {
                this.setFamilyLimitFlag(0);
            }
            // Read last, so if it is missing this flag stays 0 while every earlier field is
            // already set.
            this.viewDetailFlag = parsedString.getInt("ViewDetailFlag");
        } catch (JSONException e) {
            // Example: a missing Limit leaves limit, usage, planName, accepted, status and both
            // flags at their defaults, while policyNumber through productType are filled.
            e.printStackTrace();
        }
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public void setPolicyNumber(String policyNumber) {
        this.policyNumber = policyNumber;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public void setMemberNumber(String memberNumber) {
        this.memberNumber = memberNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public double getLimit() {
        return limit;
    }

    public void setLimit(double limit) {
        this.limit = limit;
    }

    public double getUsage() {
        return usage;
    }

    public void setUsage(double usage) {
        this.usage = usage;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getAccepted() {
        return accepted;
    }

    public void setAccepted(String accepted) {
        this.accepted = accepted;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getFamilyLimitFlag() {
        return familyLimitFlag;
    }

    public void setFamilyLimitFlag(int familyLimitFlag) {
        this.familyLimitFlag = familyLimitFlag;
    }

    public int getViewDetailFlag() {
        return viewDetailFlag;
    }

    public void setViewDetailFlag(int viewDetailFlag) {
        this.viewDetailFlag = viewDetailFlag;
    }
}
