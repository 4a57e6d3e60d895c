/*
 * Holds one user's presence as a bean that Jackson fills from JSON, skipping unknown keys, and
 * that passes between Android components as a Parcelable. writeToParcel writes the thirteen fields
 * in a fixed order, and the Parcel constructor reads them back in that same order. The longs and
 * booleans are boxed on the way out and fall back to 0 or false if a null comes back. The peers
 * list travels as a parcelled list of Strings, and every getter returns what was last set.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/** A user's presence: status (online/away/busy/offline), status message and its time window, device. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PresenceJDO implements Parcelable {
    private String userStatus;
    private String message;
    private String device;
    private String connectionStatus;
    private String roomID;
    /**
     * Plain longs stored as given; nothing here relates starts, ends and duration or checks their
     * order, and each is 0 until set.
     */
    private long statusStartsAt;
    private long statusEndsAt;
    private long statusDuration;
    private long updatedTime;
    private long eventTime;
    private boolean takingCall;
    private boolean v2Enabled;
    /**
     * May be null; setPeersList stores the caller's list without copying.
     */
    private List<String> peersList;

    public PresenceJDO() {
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(String connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public long getStatusStartsAt() {
        return statusStartsAt;
    }

    public void setStatusStartsAt(long statusStartsAt) {
        this.statusStartsAt = statusStartsAt;
    }

    public long getStatusEndsAt() {
        return statusEndsAt;
    }

    public void setStatusEndsAt(long statusEndsAt) {
        this.statusEndsAt = statusEndsAt;
    }

    public long getStatusDuration() {
        return statusDuration;
    }

    public void setStatusDuration(long statusDuration) {
        this.statusDuration = statusDuration;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public boolean isTakingCall() {
        return takingCall;
    }

    public void setTakingCall(boolean takingCall) {
        this.takingCall = takingCall;
    }

    public boolean isV2Enabled() {
        return v2Enabled;
    }

    public void setV2Enabled(boolean v2Enabled) {
        this.v2Enabled = v2Enabled;
    }

    public List<String> getPeersList() {
        return peersList;
    }

    public void setPeersList(List<String> peersList) {
        this.peersList = peersList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: reordering or adding a field here without the same
        // change in the constructor shifts every later read and breaks its cast.
        dest.writeValue(userStatus);
        dest.writeValue(message);
        dest.writeValue(device);
        dest.writeValue(connectionStatus);
        dest.writeValue(roomID);
        // writeValue takes an Object, so the primitive values are boxed to Long and Boolean.
        dest.writeValue(statusStartsAt);
        dest.writeValue(statusEndsAt);
        dest.writeValue(statusDuration);
        dest.writeValue(updatedTime);
        dest.writeValue(eventTime);
        dest.writeValue(takingCall);
        dest.writeValue(v2Enabled);
        // A List of Strings is written element by element and comes back from readValue as an
        // ArrayList.
        dest.writeValue(peersList);
    }

    /**
     * Suppresses the warning from casting readValue's Object to List<String>; the cast does not
     * check element types.
     */
    @SuppressWarnings("unchecked")
    protected PresenceJDO(Parcel in) {
        // The class loader handed to each readValue call to resolve any class-typed value in the
        // parcel.
        ClassLoader loader = getClass().getClassLoader();
        userStatus = (String) in.readValue(loader);
        message = (String) in.readValue(loader);
        device = (String) in.readValue(loader);
        connectionStatus = (String) in.readValue(loader);
        roomID = (String) in.readValue(loader);
        // Each boxed read is null-checked before unboxing, since assigning a null Long or Boolean
        // to a primitive throws NullPointerException; a null gives 0 or false.
        Long statusStartsAtValue = (Long) in.readValue(loader);
        statusStartsAt = statusStartsAtValue != null ? statusStartsAtValue : 0;
        Long statusEndsAtValue = (Long) in.readValue(loader);
        statusEndsAt = statusEndsAtValue != null ? statusEndsAtValue : 0;
        Long statusDurationValue = (Long) in.readValue(loader);
        statusDuration = statusDurationValue != null ? statusDurationValue : 0;
        Long updatedTimeValue = (Long) in.readValue(loader);
        updatedTime = updatedTimeValue != null ? updatedTimeValue : 0;
        Long eventTimeValue = (Long) in.readValue(loader);
        eventTime = eventTimeValue != null ? eventTimeValue : 0;
        Boolean takingCallValue = (Boolean) in.readValue(loader);
        takingCall = takingCallValue != null ? takingCallValue : false;
        Boolean v2EnabledValue = (Boolean) in.readValue(loader);
        v2Enabled = v2EnabledValue != null ? v2EnabledValue : false;
        peersList = (List<String>) in.readValue(loader);
    }

    /**
     * Android looks up this public static field by name to rebuild PresenceJDO objects;
     * createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<PresenceJDO> CREATOR = new Creator<PresenceJDO>() {
        @Override
        public PresenceJDO createFromParcel(Parcel in) {
            return new PresenceJDO(in);
        }

        @Override
        public PresenceJDO[] newArray(int size) {
            return new PresenceJDO[size];
        }
    };
}
