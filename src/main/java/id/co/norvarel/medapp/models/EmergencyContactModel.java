package id.co.norvarel.medapp.models;

/**
 * One emergency contact of the panic button. Every field starts as "" so callers can compare it
 * with "" directly.
 */
public class EmergencyContactModel {

    private String name = "";
    private String handphone = "";
    private String email = "";

    public EmergencyContactModel() {
    }

    public EmergencyContactModel(String name, String handphone, String email) {
        this.name = name;
        this.handphone = handphone;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandphone() {
        return handphone;
    }

    public void setHandphone(String handphone) {
        this.handphone = handphone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
