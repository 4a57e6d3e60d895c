/*
 * Holds one user record from the contacts API, read by Jackson with unknown keys ignored, and
 * passed around both as a Parcelable and as Serializable. writeToParcel writes the twelve fields
 * with writeValue, and the Parcel constructor reads them back in the same order, casting each
 * value. The verified flag goes into the parcel boxed and comes back as false when the stored
 * value is null.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A user record as the contacts API returns it (a team member, customer or guest). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Contact implements Parcelable, Serializable {
    /**
     * Fixed at 1 so earlier serialized copies stay readable after compatible changes; changing it
     * makes them fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String firstName;
    private String lastName;
    private String login;
    private String photoID;
    private String title;
    private String status;
    private String scope;
    private String accountId;
    /**
     * With default mapper settings Jackson binds this enum by constant name, and a value with no
     * matching constant fails the read even though unknown keys are ignored.
     */
    private EntityJDO.ContactType userType;
    private boolean contactIsVerifiedOrNot;
    /**
     * null until the JSON or a setter supplies it. Java serialization and the parcel both need
     * ContactMethod to be a type they can write.
     */
    private ArrayList<ContactMethod> contactMethods;

    public Contact() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public EntityJDO.ContactType getUserType() {
        return userType;
    }

    public void setUserType(EntityJDO.ContactType userType) {
        this.userType = userType;
    }

    public boolean getContactIsVerifiedOrNot() {
        return contactIsVerifiedOrNot;
    }

    public void setContactIsVerifiedOrNot(boolean contactIsVerifiedOrNot) {
        this.contactIsVerifiedOrNot = contactIsVerifiedOrNot;
    }

    public ArrayList<ContactMethod> getContactMethods() {
        // Returns the live list, so changes a caller makes show up in this contact.
        return contactMethods;
    }

    public void setContactMethods(ArrayList<ContactMethod> contactMethods) {
        this.contactMethods = contactMethods;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor value for value; a field added to only
        // one side shifts every later value.
        dest.writeValue(id);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(login);
        dest.writeValue(photoID);
        dest.writeValue(title);
        dest.writeValue(status);
        dest.writeValue(scope);
        dest.writeValue(accountId);
        // The enum goes through Java serialization, which returns the same constant on reading.
        dest.writeValue(userType);
        // The boolean is boxed to Boolean here, and the reader casts it back and replaces a null
        // with false.
        dest.writeValue(contactIsVerifiedOrNot);
        // The list is written element by element through writeValue, and a null list stays null.
        dest.writeValue(contactMethods);
    }

    @SuppressWarnings("unchecked")
    protected Contact(Parcel in) {
        // Each readValue loads values through this class's loader, so the casts below get
        // instances of the app's own classes.
        ClassLoader loader = getClass().getClassLoader();
        id = (String) in.readValue(loader);
        firstName = (String) in.readValue(loader);
        lastName = (String) in.readValue(loader);
        login = (String) in.readValue(loader);
        photoID = (String) in.readValue(loader);
        title = (String) in.readValue(loader);
        status = (String) in.readValue(loader);
        scope = (String) in.readValue(loader);
        accountId = (String) in.readValue(loader);
        // A null written for userType comes back as null, and the cast allows that.
        userType = (EntityJDO.ContactType) in.readValue(loader);
        Boolean contactIsVerifiedOrNotValue = (Boolean) in.readValue(loader);
        // Falls back to false when the parcel held null.
        contactIsVerifiedOrNot = contactIsVerifiedOrNotValue != null ? contactIsVerifiedOrNotValue : false;
        // The unchecked cast works because readValue returns a list written by writeValue as an
        // ArrayList.
        contactMethods = (ArrayList<ContactMethod>) in.readValue(loader);
    }

    /**
     * Android rebuilds contacts through this CREATOR, which calls the Parcel constructor.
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
