/*
 * Holds the contact and number of a call to place. The values are set only through the
 * five-argument constructor, since the class has getters but no setters, and the empty constructor
 * leaves every field null.
 */
package com.dalsanix.voiceclientsdk.jdos;


/** A call to place: the contact (id, name, photo) and the number. */
public class CallData {
    private String contactId;
    private String firstName;
    private String lastName;
    private String number;
    private String photoId;

    public CallData() {
    }

    public CallData(String contactId, String firstName, String lastName, String number, String photoId) {
        this.contactId = contactId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.number = number;
        this.photoId = photoId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNumber() {
        return number;
    }

    public String getPhotoId() {
        return photoId;
    }

}
