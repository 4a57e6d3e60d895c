/*
 * Holds a time zone name with its offset as a nullable Integer.
 */
package com.dalsanix.anywhereworks.object;


/** A time zone row: its name and UTC offset. */
public class TImeZoneJDOItem {
    private String timezone;
    /**
     * A boxed Integer that stays null until set, and unboxing it to int then throws
     * NullPointerException.
     */
    private Integer offset;

    public TImeZoneJDOItem() {
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Integer getOffset() {
        return offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

}
