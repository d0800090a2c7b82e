package id.co.norvarel.medapp.models;

/**
 * One city of /promotions/cities, filled by Gson.
 */
public class PromotionCityModel {

    private String name;

    public String getName() {
        return name;
    }
}
