/*
 * Holds a promotion category's _id and name as plain strings, both null until set, with no parsing
 * or checks.
 */
package id.co.norvarel.medapp.models;

public class PromotionCategoryModel {

    private String _id;
    private String name;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
