/*
 * Holds one call-log entry, filled by Jackson through its setters, with unknown JSON properties
 * ignored, and passed between Android components as a Parcelable. The fifteen string fields and
 * the two long times are written in one fixed order, callerId first and contactId last. The Parcel
 * constructor reads them back in that same order. The two times are boxed to Long when written and
 * unboxed when read, with 0 taking the place of a missing value.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A call-log entry: who called (caller id, name, email, organisation, avatar, location, notes), its type, time and duration (lastCallTime). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactInfo implements Parcelable {
    private String callerId;
    private String name;
    private String email;
    private String organization;
    private String avatarUrl;
    private String location;
    private String notes;
    private String type;
    private String source;
    private String callType;
    private String fromNumber;
    private String toNumber;
    /**
     * Both times are primitives, so an entry built with the empty constructor, or from JSON
     * without these keys, holds 0 rather than null.
     */
    private long timestamp;
    private long lastCallTime;
    private String callerName;
    private String acceptedUserName;
    private String contactId;

    /**
     * The no-argument constructor is the one a Jackson bean is built with; every string starts
     * null and both times start at 0.
     */
    public ContactInfo() {
    }

    /** The id of the app contact matched to this call's number (set by VoiceClientImpl). */
    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getLastCallTime() {
        return lastCallTime;
    }

    public void setLastCallTime(long lastCallTime) {
        this.lastCallTime = lastCallTime;
    }

    /** The caller's name as the call record gives it ("null" text when unknown). */
    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    /** The team member who answered the call, when someone did. */
    public String getAcceptedUserName() {
        return acceptedUserName;
    }

    public void setAcceptedUserName(String acceptedUserName) {
        this.acceptedUserName = acceptedUserName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with ContactInfo(Parcel): a field added here must be
        // read at the same position there, or every later field shifts by one.
        dest.writeValue(callerId);
        dest.writeValue(name);
        dest.writeValue(email);
        dest.writeValue(organization);
        dest.writeValue(avatarUrl);
        dest.writeValue(location);
        dest.writeValue(notes);
        dest.writeValue(type);
        dest.writeValue(source);
        dest.writeValue(callType);
        dest.writeValue(fromNumber);
        dest.writeValue(toNumber);
        // writeValue boxes each long into a Long and tags it as such, so the reader gets a Long
        // object back for these two entries.
        dest.writeValue(timestamp);
        dest.writeValue(lastCallTime);
        dest.writeValue(callerName);
        dest.writeValue(acceptedUserName);
        dest.writeValue(contactId);
    }

    protected ContactInfo(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        callerId = (String) in.readValue(loader);
        name = (String) in.readValue(loader);
        email = (String) in.readValue(loader);
        organization = (String) in.readValue(loader);
        avatarUrl = (String) in.readValue(loader);
        location = (String) in.readValue(loader);
        notes = (String) in.readValue(loader);
        type = (String) in.readValue(loader);
        source = (String) in.readValue(loader);
        callType = (String) in.readValue(loader);
        fromNumber = (String) in.readValue(loader);
        toNumber = (String) in.readValue(loader);
        // readValue returns an Object; the null check guards the unboxing, so a null entry becomes
        // 0 instead of throwing a NullPointerException.
        Long timestampValue = (Long) in.readValue(loader);
        timestamp = timestampValue != null ? timestampValue : 0;
        Long lastCallTimeValue = (Long) in.readValue(loader);
        lastCallTime = lastCallTimeValue != null ? lastCallTimeValue : 0;
        // After the two times come callerName, acceptedUserName and contactId, in the same order
        // that writeToParcel ends with.
        callerName = (String) in.readValue(loader);
        acceptedUserName = (String) in.readValue(loader);
        contactId = (String) in.readValue(loader);
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling a ContactInfo, for
     * example from intent extras; newArray gives typed arrays.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
