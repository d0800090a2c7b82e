package id.co.norvarel.medapp.models;

/**
 * One entry of the /phones list (Gson): a service name and the number that is dialled.
 */
public class PhoneModel {

    private String name;
    private String telephone;

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }
}
