/*
 * Mutable holder for a daily reminder setting: whether it has been configured, whether it fires
 * every day, an hour and minute, and a long timestamp. Each setter stores its argument as given,
 * and nothing checks that hour or minute fall in a clock range.
 */
package id.co.norvarel.medapp.models;

/**
 * A new instance starts unset: no daily reminder, 00:00, hasBeenSetup false and timestamp 0.
 */
public class HealthyTimeSettingsModel {

    private boolean hasBeenSetup;
    private boolean notifyEveryday;
    private int hour;
    private int minute;
    /**
     * The class never derives this value from hour and minute; the two are set separately.
     */
    private long timestamp;

    public boolean isHasBeenSetup() {
        return hasBeenSetup;
    }

    public void setHasBeenSetup(boolean hasBeenSetup) {
        this.hasBeenSetup = hasBeenSetup;
    }

    public boolean isNotifyEveryday() {
        return notifyEveryday;
    }

    public void setNotifyEveryday(boolean notifyEveryday) {
        this.notifyEveryday = notifyEveryday;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
