/*
 * Holds an alarm log entry as plain strings: the current hour, the hour the alarm was set for, and
 * an onReceive list, all unchecked.
 */
package id.co.norvarel.medapp.models;

import java.util.ArrayList;

public class AlarmLogModel {

    private String currentHour;
    private String setAlarmHour;
    /**
     * Null until set; setOnReceive keeps the caller's list itself, so later changes to that list
     * show through getOnReceive.
     */
    private ArrayList<String> onReceive;

    public String getCurrentHour() {
        return currentHour;
    }

    public void setCurrentHour(String currentHour) {
        this.currentHour = currentHour;
    }

    public String getSetAlarmHour() {
        return setAlarmHour;
    }

    public void setSetAlarmHour(String setAlarmHour) {
        this.setAlarmHour = setAlarmHour;
    }

    public ArrayList<String> getOnReceive() {
        return onReceive;
    }

    public void setOnReceive(ArrayList<String> onReceive) {
        this.onReceive = onReceive;
    }
}
