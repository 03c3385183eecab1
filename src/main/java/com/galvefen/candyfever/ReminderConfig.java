/*
 * Holds one parsed reminder schedule: whether reminders are on, how many may be sent per day, and
 * the hour slots as strings. The constructor keeps the list it is given instead of copying it.
 */
package com.galvefen.candyfever;

import java.util.ArrayList;

public class ReminderConfig {
    boolean enabled;
    ArrayList<String> timeSlots = new ArrayList<String>();
    int totalPerDay;

    public ReminderConfig(boolean enabled, int totalPerDay, ArrayList<String> timeSlots) {
        this.enabled = enabled;
        this.totalPerDay = totalPerDay;
        this.timeSlots = timeSlots;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ArrayList<String> getTimeSlots() {
        return timeSlots;
    }

    public int getTotalPerDay() {
        return totalPerDay;
    }

}
