/*
 * Data holder for one information article: id, title, image link, body, source, media, link and
 * posting date. All are read-only except read, which is the only field with a setter.
 */
package id.co.norvarel.medapp.models;

import java.util.Date;

/**
 * One item of /informations, filled by Gson. read is set on the device from the stored read ids.
 */
public class InformationModel {

    private String _id;
    private String title;
    private String imageUrl;
    private String content;
    private String source;
    private String media;
    private String url;
    private Date postedAt;
    /**
     * Defaults to false, so an item counts as unread until setRead(true) is called.
     */
    private boolean read;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getMedia() {
        return media;
    }

    public String getUrl() {
        return url;
    }

    public Date getPostedAt() {
        return postedAt;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
