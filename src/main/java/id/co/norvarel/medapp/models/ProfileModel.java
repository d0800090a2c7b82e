package id.co.norvarel.medapp.models;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.APIClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One insured member: the /aad/get_member_profile reply or one element of /aad/get_list_family.
 * It is also kept by StoreManager and handed between screens as Gson JSON.
 */
public class ProfileModel {

    private String memberNumber;
    private String policyNumber;
    private String name;
    private String cardNumber;
    /**
     * The membership code, e.g. "E", "S" or "C"; APIUtils turns it into display text.
     */
    private String relationship;
    private String tpaID;
    /**
     * APIClient.PHOTO_BASE_URL plus the photo file name, or "" when there is no photo.
     */
    private String imageUrl;
    private Date birthDate;
    private String bornPlace;
    /**
     * One-letter codes, shown through APIUtils.
     */
    private String gender;
    private String maritalStatus;
    private String address;
    private String phone;
    private String mobile;
    private String email;
    private String bank;
    private String bankAccountNumber;
    private String bankAccountName;
    private Date policyStartDate;
    private Date policyEndDate;

    /**
     * MemberNo, PolicyNo and Name are required; a missing one stops parsing there and is only
     * printed. Every other key is optional and gives "" (text) or null (date) when missing. Dates
     * are read as yyyy-MM-dd; a time part after the date is ignored.
     */
    public ProfileModel(String json) {
        try {
            JSONObject parsedString = new JSONObject(json);
            this.memberNumber = parsedString.getString("MemberNo");
            this.policyNumber = parsedString.getString("PolicyNo");
            this.name = parsedString.getString("Name");
            this.cardNumber = parsedString.optString("CardNo", "");
            this.relationship = parsedString.optString("Membership", "");
            this.tpaID = parsedString.optString("TpaID", "");
            String photo = parsedString.optString("Photo", "");
            this.imageUrl = photo.equals("") ? "" : APIClient.PHOTO_BASE_URL + photo;
            this.bornPlace = parsedString.optString("BornPlace", "");
            this.gender = parsedString.optString("Gender", "");
            this.maritalStatus = parsedString.optString("MaritalStatus", "");
            this.address = parsedString.optString("Address", "");
            this.phone = parsedString.optString("Phone", "");
            this.mobile = parsedString.optString("Mobile", "");
            this.email = parsedString.optString("Email", "");
            this.bank = parsedString.optString("Bank", "");
            this.bankAccountNumber = parsedString.optString("BankAccountNo", "");
            this.bankAccountName = parsedString.optString("BankAccountName", "");
            this.birthDate = parseDate(parsedString.optString("BirthDate", ""));
            this.policyStartDate = parseDate(parsedString.optString("PolicyStartDate", ""));
            this.policyEndDate = parseDate(parsedString.optString("PolicyEndDate", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private static Date parseDate(String text) throws ParseException {
        return text.equals("") ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getPolicyNumber() {
        return policyNumber;
    }

    public String getName() {
        return name;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getRelationship() {
        return relationship;
    }

    public String getTpaID() {
        return tpaID;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    /**
     * Whole years from the birth date to now; 0 without a birth date.
     */
    public int getAge() {
        return birthDate == null ? 0 : CommonUtils.getYearsDifference(birthDate, new Date());
    }

    public String getBornPlace() {
        return bornPlace;
    }

    public String getGender() {
        return gender;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBank() {
        return bank;
    }

    public String getBankAccountNumber() {
        return bankAccountNumber;
    }

    public String getBankAccountName() {
        return bankAccountName;
    }

    public Date getPolicyStartDate() {
        return policyStartDate;
    }

    public Date getPolicyEndDate() {
        return policyEndDate;
    }
}
