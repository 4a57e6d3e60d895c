/*
 * Holds one contact as a Jackson bean that can also be passed between Android components as a
 * Parcelable. Jackson fills the eight string fields through the setters and ignores any other JSON
 * properties. writeToParcel and the Parcel constructor copy the same eight fields in the same
 * order, id first and status last. A new field therefore has to be added at the same position in
 * both.
 */
package com.dalsanix.voiceclientsdk.jdos;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A contact as the voice SDK returns it with a call log. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Parcelable {
    private String id;
    private String accountId;
    private String firstName;
    private String lastName;
    private String login;
    private String photoID;
    private String title;
    private String status;

    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each string is written with writeValue, which records a type tag along with the value,
        // so null fields come back as null.
        dest.writeValue(id);
        dest.writeValue(accountId);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(login);
        dest.writeValue(photoID);
        dest.writeValue(title);
        dest.writeValue(status);
    }

    protected Contact(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        // Reads must follow the write order exactly; because every entry is a String, swapping two
        // lines would silently put, say, the login into firstName.
        id = (String) in.readValue(loader);
        accountId = (String) in.readValue(loader);
        firstName = (String) in.readValue(loader);
        lastName = (String) in.readValue(loader);
        login = (String) in.readValue(loader);
        photoID = (String) in.readValue(loader);
        title = (String) in.readValue(loader);
        status = (String) in.readValue(loader);
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling a Contact; newArray
     * gives typed arrays of the requested size.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel in) {
            return new Contact(in);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
