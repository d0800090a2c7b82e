/*
 * Data holder for one promotion: id, merchant, promotional text, image link, category name, city,
 * validity period and a note, all read-only. read is the only field with a setter.
 */
package id.co.norvarel.medapp.models;

import java.util.Date;

/**
 * One item of /promotions, filled by Gson. read is set on the device from the stored read ids.
 */
public class PromotionModel {

    private String _id;
    private String merchantName;
    private String promoText;
    private String imageUrl;
    private String promotionCategoryName;
    private String city;
    /**
     * The getters hand back these same Date objects, and Date is mutable, so changing a returned
     * period date changes the model.
     */
    private Date periodStart;
    private Date periodEnd;
    private String note;
    private boolean read;

    public String get_id() {
        return _id;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getPromoText() {
        return promoText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPromotionCategoryName() {
        return promotionCategoryName;
    }

    public String getCity() {
        return city;
    }

    public Date getPeriodStart() {
        return periodStart;
    }

    public Date getPeriodEnd() {
        return periodEnd;
    }

    public String getNote() {
        return note;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
