package id.co.norvarel.medapp.models;

/**
 * Filled by Gson from /banner, a single object.
 */
public class BannerModel {

    private String imageUrl;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
