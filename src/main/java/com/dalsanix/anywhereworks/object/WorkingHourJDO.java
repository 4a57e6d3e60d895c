package com.dalsanix.anywhereworks.object;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** A working-hours range: start and end in minutes from midnight, on a set of days (MO, TU, ...). */
public class WorkingHourJDO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String key;
    private String day;
    private int startTime;
    private int endTime;
    private Set<String> days = new HashSet<>();

    public WorkingHourJDO() {
    }

    /** A range for one day, e.g. "MO"; the day is its key, so it serves as a lookup probe. */
    public WorkingHourJDO(String day) {
        this.key = day;
        this.day = day;
    }

    /** A range (minutes from midnight) with no days yet. */
    public WorkingHourJDO(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /** A range (minutes from midnight) on the given days. */
    public WorkingHourJDO(int startTime, int endTime, Set<String> days) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (days != null) this.days.addAll(days);
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime != null ? startTime : 0;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime != null ? endTime : 0;
    }

    public void addDays(String day) {
        days.add(day);
    }

    public void removeDays(String day) {
        days.remove(day);
    }

    /** A copy with its own set of days, for editing without touching this one. */
    public WorkingHourJDO copyObject() {
        WorkingHourJDO copy = new WorkingHourJDO(startTime, endTime, days);
        copy.key = key;
        copy.day = day;
        return copy;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * setKey that returns this, so a probe can be rekeyed inside an expression
     * (WorkingHoursFragment.refreshHours). setKey stays void: Kotlin callers use it as the key property.
     */
    public WorkingHourJDO withKey(String key) {
        this.key = key;
        return this;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public Set<String> getDays() {
        return days;
    }

    public void setDays(Set<String> days) {
        this.days = days;
    }

    /** Rows are looked up by key (contains/indexOf with a probe: ChatUtils, WorkingHoursFragment, the presenters). */
    @Override
    public boolean equals(Object other) {
        return other instanceof WorkingHourJDO && java.util.Objects.equals(key, ((WorkingHourJDO) other).key);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(key);
    }

}
