/*
 * Stores a user's weight, height and gender along with save bookkeeping, and derives a BMI and a
 * localized category from them. getBMIClassification calls getBMIValue and maps the result to one
 * of four string resources, using cut-offs that differ by gender. lastSaved, hasBeenSaved, version
 * and timestamp are only stored and returned; the BMI logic never reads them.
 */
package id.co.norvarel.medapp.models;

import android.content.Context;

import id.co.norvarel.medapp.R;

import java.util.Date;

public class BMISettingsModel {
    private int weight = 0;
    private int height = 0;
    private String gender = "";
    /**
     * Set to the creation time, so it is non-null before any save.
     */
    private Date lastSaved = new Date();
    private boolean hasBeenSaved = false;
    private int version = 2;
    private long timestamp;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Date getLastSaved() {
        return lastSaved;
    }

    public void setLastSaved(Date lastSaved) {
        this.lastSaved = lastSaved;
    }

    public boolean isHasBeenSaved() {
        return hasBeenSaved;
    }

    public void setHasBeenSaved(boolean hasBeenSaved) {
        this.hasBeenSaved = hasBeenSaved;
    }

    /**
     * Treats height as centimetres and weight as kilograms, per the usual formula: height is
     * divided by 100 to get metres and squared, and weight is divided by the result.
     */
    public float getBMIValue() {
        if (weight > 0 && height > 0) {
            // Example: weight 70 and height 170 give 1.7 * 1.7 = 2.89, so the BMI is about 24.2.
            float m2 = ((float) height / 100) * ((float) height / 100);
            return weight / m2;
        }

        return 0f;
    }

    /**
     * Returns an empty string when the BMI is 0 or when the gender, ignoring case, is neither male
     * nor female.
     */
    public String getBMIClassification(Context context) {
        float bmi = getBMIValue();

        if (bmi > 0) {

            // gender must not be null here, since equalsIgnoreCase is called on it.
            if (this.gender.equalsIgnoreCase("male")) {

                if (bmi < 17f) {
                    // below 17 -> thin
                    return context.getString(R.string.bmi_thin_text);
                } else if (bmi >= 17f && bmi < 23f) {
                    // 17 - 22.9 -> normal
                    return context.getString(R.string.bmi_normal_text);
                } else if (bmi >= 23f && bmi < 27f) {
                    // 23 - 26.9 -> overweight
                    return context.getString(R.string.bmi_overweight_text);
                } else if (bmi >= 27f) {
                    // 27 and more -> obesity
                    return context.getString(R.string.bmi_obesity_text);
                }

            } else if (this.gender.equalsIgnoreCase("female")) {

                // The BMI of 24.2 from the example above is overweight for a male (23 to under 27)
                // but normal for a female (18 to under 25).
                if (bmi < 18f) {
                    // below 18 -> thin
                    return context.getString(R.string.bmi_thin_text);
                } else if (bmi >= 18f && bmi < 25f) {
                    // 18 - 24.9 -> normal
                    return context.getString(R.string.bmi_normal_text);
                } else if (bmi >= 25f && bmi < 27f) {
                    // 25 - 26.9 -> overweight
                    return context.getString(R.string.bmi_overweight_text);
                } else if (bmi >= 27f) {
                    // 27 and more -> obesity
                    return context.getString(R.string.bmi_obesity_text);
                }
            }
        }

        return "";
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
