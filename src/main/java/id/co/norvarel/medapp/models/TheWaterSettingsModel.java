/*
 * Stores a user's birth date, gender and weight, twelve numbered drink volumes with preset
 * defaults, and save bookkeeping. It holds no logic: every getter returns its field and every
 * setter stores its argument unchecked, so zero or negative volumes are kept as given.
 * hasBeenSetup, version and timestamp mirror the bookkeeping fields in BMISettingsModel.
 */
package id.co.norvarel.medapp.models;

import java.util.Date;

public class TheWaterSettingsModel {
    /**
     * Null until set, so callers must check it before use; unlike the other fields, it has no
     * non-null default.
     */
    private Date birthDate = null;
    /**
     * Empty until set, like the gender in BMISettingsModel; the two are separate fields, and
     * nothing here keeps them in step.
     */
    private String gender = "";
    private int weight = 0;
    /**
     * Each volume slot has its own independent default; the defaults rise from slot 1 to slot 9,
     * then slot 10 starts at 500 and rises again to 600.
     */
    private int drink1Volume = 130;
    private int drink2Volume = 180;
    private int drink3Volume = 200;
    private int drink4Volume = 210;
    private int drink5Volume = 250;
    private int drink6Volume = 330;
    private int drink7Volume = 345;
    private int drink8Volume = 473;
    private int drink9Volume = 591;
    private int drink10Volume = 500;
    private int drink11Volume = 550;
    private int drink12Volume = 600;
    /**
     * False until a caller sets it; nothing in this class changes it.
     */
    private boolean hasBeenSetup = false;
    /**
     * Starts at 2, the same starting value as in BMISettingsModel; the class only stores it.
     */
    private int version = 2;
    /**
     * 0 until set, since nothing assigns it at construction.
     */
    private long timestamp;

    public Date getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Date birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getDrink1Volume() {
        return drink1Volume;
    }

    public void setDrink1Volume(int drink1Volume) {
        this.drink1Volume = drink1Volume;
    }

    public int getDrink2Volume() {
        return drink2Volume;
    }

    public void setDrink2Volume(int drink2Volume) {
        this.drink2Volume = drink2Volume;
    }

    public int getDrink3Volume() {
        return drink3Volume;
    }

    public void setDrink3Volume(int drink3Volume) {
        this.drink3Volume = drink3Volume;
    }

    public int getDrink4Volume() {
        return drink4Volume;
    }

    public void setDrink4Volume(int drink4Volume) {
        this.drink4Volume = drink4Volume;
    }

    public int getDrink5Volume() {
        return drink5Volume;
    }

    public void setDrink5Volume(int drink5Volume) {
        this.drink5Volume = drink5Volume;
    }

    public int getDrink6Volume() {
        return drink6Volume;
    }

    public void setDrink6Volume(int drink6Volume) {
        this.drink6Volume = drink6Volume;
    }

    public int getDrink7Volume() {
        return drink7Volume;
    }

    public void setDrink7Volume(int drink7Volume) {
        this.drink7Volume = drink7Volume;
    }

    public int getDrink8Volume() {
        return drink8Volume;
    }

    public void setDrink8Volume(int drink8Volume) {
        this.drink8Volume = drink8Volume;
    }

    public int getDrink9Volume() {
        return drink9Volume;
    }

    public void setDrink9Volume(int drink9Volume) {
        this.drink9Volume = drink9Volume;
    }

    public int getDrink10Volume() {
        return drink10Volume;
    }

    public void setDrink10Volume(int drink10Volume) {
        this.drink10Volume = drink10Volume;
    }

    public int getDrink11Volume() {
        return drink11Volume;
    }

    public void setDrink11Volume(int drink11Volume) {
        this.drink11Volume = drink11Volume;
    }

    public int getDrink12Volume() {
        return drink12Volume;
    }

    public void setDrink12Volume(int drink12Volume) {
        this.drink12Volume = drink12Volume;
    }

    public boolean isHasBeenSetup() {
        return hasBeenSetup;
    }

    public void setHasBeenSetup(boolean hasBeenSetup) {
        this.hasBeenSetup = hasBeenSetup;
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
