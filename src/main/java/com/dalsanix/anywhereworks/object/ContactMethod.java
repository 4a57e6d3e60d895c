/*
 * Holds one contact method as read from JSON, skipping unknown JSON fields, and moves it between
 * Android components either as a Parcelable or through Java serialization. writeToParcel writes
 * the nine fields in a fixed order with writeValue. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two lists must change together. The primary
 * flag is kept as a nullable Boolean, and isPrimary reports both null and false as false.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import java.io.Serializable;

/** A phone number or email of a contact (type), with its status and scope. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContactMethod implements Parcelable, Serializable {
    /**
     * Fixes the version of the serialized form, so instances written with Java serialization still
     * read back after compatible edits to the class.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String contactId;
    private String type;
    private String subType;
    private String subTypeId;
    private String value;
    private String status;
    private String scope;
    private Boolean isPrimary;

    public ContactMethod() {
    }

    /** True when this is the contact's primary phone number or email. */
    @JsonProperty("isPrimary")
    public boolean isPrimary() {
        // Unboxes with a null check: a flag that nothing ever set reads as false instead of
        // throwing.
        return isPrimary != null && isPrimary;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubTypeId() {
        return subTypeId;
    }

    public void setSubTypeId(String subTypeId) {
        this.subTypeId = subTypeId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public void setIsPrimary(Boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null strings are written and read back
        // without a separate presence flag.
        dest.writeValue(id);
        dest.writeValue(contactId);
        dest.writeValue(type);
        dest.writeValue(subType);
        dest.writeValue(subTypeId);
        dest.writeValue(value);
        dest.writeValue(status);
        dest.writeValue(scope);
        // The flag is written as a boxed Boolean, so a null flag survives the round trip as null.
        dest.writeValue(isPrimary);
    }

    protected ContactMethod(Parcel in) {
        // readValue needs a class loader to rebuild values, so it is given the one that loaded
        // this class.
        ClassLoader loader = getClass().getClassLoader();
        id = (String) in.readValue(loader);
        contactId = (String) in.readValue(loader);
        type = (String) in.readValue(loader);
        subType = (String) in.readValue(loader);
        subTypeId = (String) in.readValue(loader);
        value = (String) in.readValue(loader);
        status = (String) in.readValue(loader);
        scope = (String) in.readValue(loader);
        isPrimary = (Boolean) in.readValue(loader);
    }

    public static final Creator<ContactMethod> CREATOR = new Creator<ContactMethod>() {
        @Override
        public ContactMethod createFromParcel(Parcel in) {
            return new ContactMethod(in);
        }

        @Override
        public ContactMethod[] newArray(int size) {
            return new ContactMethod[size];
        }
    };
}
