/*
 * Holds one title/value row of an interaction's details, filled by Jackson and passed between
 * Android components as a Parcelable. When no explicit number was set, getNumber derives a phone
 * number from the value; the parcel carries the explicit number as its own field.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** One titled field (title, value) of an interaction's details. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InteractionInfo implements Parcelable {
    private String id;
    private String interactionId;
    private String title;
    private String value;

    public InteractionInfo() {
    }

    /** Set for the "Phone Number" row, whose value holds the caller's name. */
    private String number;

    /** The number set for this row; else the value as a phone number: digits and a leading +, or empty when the value holds none. */
    public String getNumber() {
        // An explicit number wins even when it is empty, since only null falls through.
        if (number != null) return number;
        if (value == null) return "";
        // Strips everything but digits and '+': "Call (555) 010-2000" becomes "5550102000". A
        // result shorter than 3 characters, such as "12" from "ext 12", gives "" instead.
        String digits = value.replaceAll("[^0-9+]", "");
        return digits.length() >= 3 ? digits : "";
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads. number goes last, so a null explicit number
        // stays null, and after unparcelling getNumber again derives the number from value.
        dest.writeValue(id);
        dest.writeValue(interactionId);
        dest.writeValue(title);
        dest.writeValue(value);
        dest.writeValue(number);
    }

    protected InteractionInfo(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        id = (String) in.readValue(loader);
        interactionId = (String) in.readValue(loader);
        title = (String) in.readValue(loader);
        value = (String) in.readValue(loader);
        number = (String) in.readValue(loader);
    }

    public static final Creator<InteractionInfo> CREATOR = new Creator<InteractionInfo>() {
        @Override
        public InteractionInfo createFromParcel(Parcel in) {
            return new InteractionInfo(in);
        }

        @Override
        public InteractionInfo[] newArray(int size) {
            return new InteractionInfo[size];
        }
    };
}
