package id.co.norvarel.medapp.models;

/**
 * Filled by Gson from /appinfo; content is HTML.
 */
public class AppInfoModel {

    private String content;

    public String getContent() {
        return content;
    }
}
