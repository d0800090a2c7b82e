/*
 * Mutable holder for the emergency alert setup. It keeps the user's personal details, blood and Rh
 * type, a phone number, the emergency contacts, the message to send, whether to attach the current
 * location, and whether setup is done. Every field has a plain getter and setter, and no setter
 * validates its input.
 */
package id.co.norvarel.medapp.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The panic button setup, kept by StoreManager. Blood type ("A", "B", "AB", "O") and Rh type
 * ("plus", "minus") start as "", meaning not chosen; phone number and birth date stay null until
 * set.
 */
public class PanicButtonModel {

    private String name;
    private String address;
    private Date birthDate;
    private String bloodType = "";
    private String rhType = "";
    private String phoneNumber;
    /**
     * Starts as an empty list, so a new instance returns a non-null contact list. setContactsModel
     * can later replace it with any list, including null.
     */
    private List<EmergencyContactModel> contactsModel = new ArrayList<>();
    private String message;
    /**
     * Both flags start false. The location flag is written through setIsAddMyLocation, whose name
     * does not mirror its getter isAddMyLocation.
     */
    private boolean addMyLocation = false;
    private boolean hasBeenSetup = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public String getRhType() {
        return rhType;
    }

    public void setRhType(String rhType) {
        this.rhType = rhType;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Returns the held list itself, so adding or removing contacts through it changes this model
     * directly.
     */
    public List<EmergencyContactModel> getContactsModel() {
        return contactsModel;
    }

    /**
     * The list is stored by reference, not copied.
     */
    public void setContactsModel(List<EmergencyContactModel> contactsModel) {
        this.contactsModel = contactsModel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isAddMyLocation() {
        return addMyLocation;
    }

    public void setIsAddMyLocation(boolean addMyLocation) {
        this.addMyLocation = addMyLocation;
    }

    public boolean isHasBeenSetup() {
        return hasBeenSetup;
    }

    public void setHasBeenSetup(boolean hasBeenSetup) {
        this.hasBeenSetup = hasBeenSetup;
    }
}
