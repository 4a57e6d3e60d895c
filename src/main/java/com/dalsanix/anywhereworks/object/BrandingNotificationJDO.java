/*
 * Carries one business-line notification read by Jackson, with unknown keys ignored. Instances
 * sort by timeStamp alone in ascending order, so sorting a list puts the oldest notification
 * first.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A business-line (interaction) push notification. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BrandingNotificationJDO implements Comparable<BrandingNotificationJDO> {
    private String interactionID;
    private String accountNumber;
    private String notificationText;
    private long timeStamp;

    public BrandingNotificationJDO() {
    }

    /** Older notifications first, so the newest is the last line of the inbox style. */
    @Override
    public int compareTo(BrandingNotificationJDO other) {
        // Long.compare avoids the overflow that subtracting two longs and casting to int could
        // cause; timestamps 100 and 200 give a negative result. Two notifications with the same
        // timeStamp compare as 0 even when their ids differ, so a sorted set would keep only one
        // of them.
        return Long.compare(timeStamp, other.timeStamp);
    }

    public String getInteractionID() {
        return interactionID;
    }

    public void setInteractionID(String interactionID) {
        this.interactionID = interactionID;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getNotificationText() {
        return notificationText;
    }

    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
