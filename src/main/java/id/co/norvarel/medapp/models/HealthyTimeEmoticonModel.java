package id.co.norvarel.medapp.models;

/**
 * One Healthy Time mood, built by EmoticonManager. It holds resource ids and text only, so it can
 * travel between screens as Gson JSON.
 */
public class HealthyTimeEmoticonModel {

    private int imageResId;
    private int smallImageResId;
    private String description;

    public HealthyTimeEmoticonModel(int imageResId, int smallImageResId, String description) {
        this.imageResId = imageResId;
        this.smallImageResId = smallImageResId;
        this.description = description;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getSmallImageResId() {
        return smallImageResId;
    }

    public String getDescription() {
        return description;
    }
}
