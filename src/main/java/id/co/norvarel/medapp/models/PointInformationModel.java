package id.co.norvarel.medapp.models;

import java.util.Date;

/**
 * Filled by Gson from /point/information; also handed between screens as Gson JSON.
 */
public class PointInformationModel {

    private String title;
    private String imageUrl;
    private Date periodStart;
    private Date periodEnd;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Date getPeriodStart() {
        return periodStart;
    }

    public Date getPeriodEnd() {
        return periodEnd;
    }

    public String getContent() {
        return content;
    }
}
