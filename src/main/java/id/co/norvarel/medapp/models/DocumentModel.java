package id.co.norvarel.medapp.models;

/**
 * Filled by Gson from /Document and kept in StoreManager as the cached list.
 */
public class DocumentModel {

    private String title;
    private String notes;
    private String file_url;

    public String getTitle() {
        return title;
    }

    public String getNotes() {
        return notes;
    }

    public String getFile_url() {
        return file_url;
    }
}
