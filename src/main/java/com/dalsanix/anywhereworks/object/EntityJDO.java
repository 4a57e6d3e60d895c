/*
 * Describes a contact or collab as parsed from JSON, ignoring unknown fields, and carries it
 * between Android components as a Parcelable. getName and getColorCode derive display values when
 * the stored ones are missing. equals and hashCode treat two instances with the same id as one,
 * whatever their other fields hold. writeToParcel writes the twenty-four fields in a fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that order, so both must
 * be edited together. Primitive fields go in boxed and are unboxed behind a null check on the way
 * back.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;

/** A contact or a collab (stream) as the lists, chats and profiles show it. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EntityJDO implements Parcelable {
    private String id;
    private String name;
    private String firstName;
    private String lastName;
    private String emailID;
    private String photoID;
    private String accountID;
    private String geoData;
    private String customerTitle;
    private String scope;
    private String contactActiveStatus;
    private String colorCode;
    private String lastReminderID;
    private EntityType type;
    private ContactType userType;
    private ArrayList<ContactMethod> contactMethods;
    private PresenceJDO presenceJDO;
    /** Every entity has its recent-conversation record (callers set its priority and time). */
    private RTMRecentJDO rtmRecentJDO = new RTMRecentJDO();
    private boolean selected;
    private int presencePriority;
    private boolean customerVerified;
    private ArrayList<String> linkedContacts;
    private boolean guestStream;
    private int count;

    public EntityJDO() {
    }

    /** A team member, customer, guest, support agent or bot. */
    public enum ContactType {
        /**
         * Because getValue returns name(), renaming or removing a constant makes valueOf throw
         * IllegalArgumentException for values saved under the old name.
         */
        STAFF, CUSTOMER, GUEST, SUPPORT, BOT;

        /** The name stored in the database and read back with valueOf. */
        public String getValue() {
            return name();
        }
    }

    /** A person (CONTACT) or a collab/stream (COLLAB). */
    public enum EntityType {
        CONTACT, COLLAB;

        /** The name stored in the database and sent to the API. */
        public String getValue() {
            return name();
        }
    }

    /** Fallback avatar colours, chosen from the id when no colour code was given. */
    private static final String[] AVATAR_COLORS = {"#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#009688", "#4CAF50", "#FF9800", "#795548", "#607D8B"};

    /** The display name: the name given, else first and last name joined. */
    public String getName() {
        // An empty name counts as missing, the same as null, and falls through to the first and
        // last name.
        if (name != null && !name.isEmpty()) return name;
        String first = firstName != null ? firstName : "";
        String last = lastName != null ? lastName : "";
        // Missing parts become empty strings and trim drops the spare space: firstName "Ann" with
        // no lastName gives "Ann", and with neither part set the result is an empty string.
        return (first + " " + last).trim();
    }

    /** The avatar colour: the colour code given, else one picked from the id. */
    public String getColorCode() {
        // A non-empty stored colour always wins over the derived one.
        if (colorCode != null && !colorCode.isEmpty()) return colorCode;
        // Without an id, the display name from getName is hashed instead, so the colour then
        // changes whenever the name does.
        String key = id != null ? id : getName();
        // The remainder of hashCode by 10 lies between -9 and 9, so Math.abs keeps the index in
        // range even for negative hashes. For id "abc", the hash 96354 leaves 4, which picks
        // "#2196F3". The same id always gets the same colour.
        return AVATAR_COLORS[Math.abs(key.hashCode() % AVATAR_COLORS.length)];
    }

    /** Stores the recent-chat info of this conversation. */
    public void setRTMRecentInfo(RTMRecentJDO rtmRecentJDO) {
        // Assigns the same field as setRtmRecentJDO and, like it, accepts null, which replaces the
        // record created along with the entity.
        this.rtmRecentJDO = rtmRecentJDO;
    }

    public String getID() {
        return id;
    }

    /** One entity is one id: the lists swap a stored entity for its live copy and match them so. */
    @Override
    public boolean equals(Object other) {
        // instanceof rejects null and other types. Two entities that both lack an id compare
        // equal, since Objects.equals(null, null) is true.
        return other instanceof EntityJDO && java.util.Objects.equals(id, ((EntityJDO) other).id);
    }

    @Override
    public int hashCode() {
        // Hashes only the id to stay consistent with equals, so changing the id of an entity
        // already held in a HashSet or used as a HashMap key leaves it unfindable.
        return java.util.Objects.hashCode(id);
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getEmailID() {
        return emailID;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public String getPhotoID() {
        return photoID;
    }

    public void setPhotoID(String photoID) {
        this.photoID = photoID;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getGeoData() {
        return geoData;
    }

    public void setGeoData(String geoData) {
        this.geoData = geoData;
    }

    public String getCustomerTitle() {
        return customerTitle;
    }

    public void setCustomerTitle(String customerTitle) {
        this.customerTitle = customerTitle;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getContactActiveStatus() {
        return contactActiveStatus;
    }

    public void setContactActiveStatus(String contactActiveStatus) {
        this.contactActiveStatus = contactActiveStatus;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getLastReminderID() {
        return lastReminderID;
    }

    public void setLastReminderID(String lastReminderID) {
        this.lastReminderID = lastReminderID;
    }

    public EntityType getType() {
        return type;
    }

    public void setType(EntityType type) {
        this.type = type;
    }

    public ContactType getUserType() {
        return userType;
    }

    public void setUserType(ContactType userType) {
        this.userType = userType;
    }

    public ArrayList<ContactMethod> getContactMethods() {
        return contactMethods;
    }

    public void setContactMethods(ArrayList<ContactMethod> contactMethods) {
        this.contactMethods = contactMethods;
    }

    public PresenceJDO getPresenceJDO() {
        return presenceJDO;
    }

    public void setPresenceJDO(PresenceJDO presenceJDO) {
        this.presenceJDO = presenceJDO;
    }

    public RTMRecentJDO getRtmRecentJDO() {
        return rtmRecentJDO;
    }

    public void setRtmRecentJDO(RTMRecentJDO rtmRecentJDO) {
        this.rtmRecentJDO = rtmRecentJDO;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getPresencePriority() {
        return presencePriority;
    }

    public void setPresencePriority(int presencePriority) {
        this.presencePriority = presencePriority;
    }

    public boolean isCustomerVerified() {
        return customerVerified;
    }

    public void setCustomerVerified(boolean customerVerified) {
        this.customerVerified = customerVerified;
    }

    public ArrayList<String> getLinkedContacts() {
        return linkedContacts;
    }

    public void setLinkedContacts(ArrayList<String> linkedContacts) {
        this.linkedContacts = linkedContacts;
    }

    public boolean isGuestStream() {
        return guestStream;
    }

    public void setGuestStream(boolean guestStream) {
        this.guestStream = guestStream;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(name);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(emailID);
        dest.writeValue(photoID);
        dest.writeValue(accountID);
        dest.writeValue(geoData);
        dest.writeValue(customerTitle);
        dest.writeValue(scope);
        dest.writeValue(contactActiveStatus);
        dest.writeValue(colorCode);
        dest.writeValue(lastReminderID);
        dest.writeValue(type);
        dest.writeValue(userType);
        // writeValue writes the list element by element, each ContactMethod through its own
        // writeToParcel, and readValue returns it as an ArrayList.
        dest.writeValue(contactMethods);
        dest.writeValue(presenceJDO);
        dest.writeValue(rtmRecentJDO);
        // From here on the primitives are boxed, so they come back as Boolean or Integer objects.
        dest.writeValue(selected);
        dest.writeValue(presencePriority);
        dest.writeValue(customerVerified);
        dest.writeValue(linkedContacts);
        dest.writeValue(guestStream);
        dest.writeValue(count);
    }

    /**
     * Suppresses the warnings for casting readValue results to generic ArrayList types, which the
     * runtime cannot check.
     */
    @SuppressWarnings("unchecked")
    protected EntityJDO(Parcel in) {
        // readValue uses this loader to rebuild nested objects such as the ContactMethod elements.
        ClassLoader loader = getClass().getClassLoader();
        id = (String) in.readValue(loader);
        name = (String) in.readValue(loader);
        firstName = (String) in.readValue(loader);
        lastName = (String) in.readValue(loader);
        emailID = (String) in.readValue(loader);
        photoID = (String) in.readValue(loader);
        accountID = (String) in.readValue(loader);
        geoData = (String) in.readValue(loader);
        customerTitle = (String) in.readValue(loader);
        scope = (String) in.readValue(loader);
        contactActiveStatus = (String) in.readValue(loader);
        colorCode = (String) in.readValue(loader);
        lastReminderID = (String) in.readValue(loader);
        // Enums are written as Serializable and come back as the same constant, so the cast holds.
        type = (EntityType) in.readValue(loader);
        userType = (ContactType) in.readValue(loader);
        contactMethods = (ArrayList<ContactMethod>) in.readValue(loader);
        presenceJDO = (PresenceJDO) in.readValue(loader);
        rtmRecentJDO = (RTMRecentJDO) in.readValue(loader);
        Boolean selectedValue = (Boolean) in.readValue(loader);
        // The null check turns a missing value into false instead of throwing on unboxing. This
        // writer always writes a Boolean here.
        selected = selectedValue != null ? selectedValue : false;
        Integer presencePriorityValue = (Integer) in.readValue(loader);
        presencePriority = presencePriorityValue != null ? presencePriorityValue : 0;
        Boolean customerVerifiedValue = (Boolean) in.readValue(loader);
        customerVerified = customerVerifiedValue != null ? customerVerifiedValue : false;
        // linkedContacts comes back null when null was written; the guarded primitives below never
        // do.
        linkedContacts = (ArrayList<String>) in.readValue(loader);
        Boolean guestStreamValue = (Boolean) in.readValue(loader);
        guestStream = guestStreamValue != null ? guestStreamValue : false;
        Integer countValue = (Integer) in.readValue(loader);
        // The same guard applies to the ints: a null read gives 0, so presencePriority and count
        // always get a defined value.
        count = countValue != null ? countValue : 0;
    }

    /**
     * CREATOR is the static field Android looks up by name to rebuild parcelled instances,
     * including EntityJDO values nested in other parcels.
     */
    public static final Creator<EntityJDO> CREATOR = new Creator<EntityJDO>() {
        @Override
        public EntityJDO createFromParcel(Parcel in) {
            return new EntityJDO(in);
        }

        @Override
        public EntityJDO[] newArray(int size) {
            return new EntityJDO[size];
        }
    };
}
