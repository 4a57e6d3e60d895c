/*
 * Describes the other party of a call and travels between Android components as a Parcelable, for
 * example inside intent extras. writeToParcel and the Parcel constructor must handle the five
 * fields in one fixed order, starting with number. That order differs from the argument order of
 * the public five-argument constructor.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;

/** The other party of a call: number and the contact id it belongs to. */
public class CallerJDO implements Parcelable {
    private String number;
    private String extContactId;
    private String firstName;
    private String lastName;
    private String photoId;

    public CallerJDO() {
    }

    public CallerJDO(String extContactId, String firstName, String lastName, String number, String photoId) {
        this.extContactId = extContactId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.number = number;
        this.photoId = photoId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExtContactId() {
        return extContactId;
    }

    public void setExtContactId(String extContactId) {
        this.extContactId = extContactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each entry with its type, so null strings survive the round trip; the
        // order here must match the reads in CallerJDO(Parcel) exactly.
        dest.writeValue(number);
        dest.writeValue(extContactId);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(photoId);
    }

    protected CallerJDO(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        // Reads follow the write order; since all five entries are strings, swapping two lines
        // would not fail and would quietly put, say, the first name into number.
        number = (String) in.readValue(loader);
        extContactId = (String) in.readValue(loader);
        firstName = (String) in.readValue(loader);
        lastName = (String) in.readValue(loader);
        photoId = (String) in.readValue(loader);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild a CallerJDO from a parcel,
     * and newArray gives typed arrays of the requested size.
     */
    public static final Creator<CallerJDO> CREATOR = new Creator<CallerJDO>() {
        @Override
        public CallerJDO createFromParcel(Parcel in) {
            return new CallerJDO(in);
        }

        @Override
        public CallerJDO[] newArray(int size) {
            return new CallerJDO[size];
        }
    };
}
