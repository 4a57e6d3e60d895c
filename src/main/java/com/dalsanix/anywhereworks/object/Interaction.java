/*
 * Models one inbox interaction as a bean that Jackson fills from JSON, skipping unknown keys, and
 * that moves between Android components as a Parcelable. The boolean flags have boxed-Boolean
 * setter overloads that turn a missing (null) value into false. writeToParcel and the Parcel
 * constructor walk the fields in the same fixed order, and CREATOR ties that constructor to the
 * platform's unparcelling. Equality and hashing look only at interactionId, so copies that differ
 * in flags or selection still match in lists, sets and maps.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A call or message interaction of the inbox: who called, what was taken, its label (inbox/archive/trash) and state. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Interaction implements Parcelable {
    /**
     * The identity of the interaction: equals and hashCode use only this field.
     */
    private String interactionId;
    private String accountId;
    private String accountNumber;
    private String messageKey;
    private String labelId;
    private String title;
    private String subTitle;
    /**
     * Times are primitive longs: absent from the JSON, or read back as null from a parcel, they
     * are 0.
     */
    private long time;
    private long answeredTime;
    private long takenTime;
    private long savedTime;
    private String customerId;
    private String customerName;
    private String customerPhoneNumber;
    private String callerId;
    private String agentId;
    private String agentName;
    private String agentEmail;
    private String agentNotes;
    private String deliveryAddress;
    private String callType;
    private String connectionId;
    private String voiceMailDuration;
    private String voiceMailUrl;
    private String callConclusionStatus;
    private String reminderInfo;
    /**
     * Can be null: the setter accepts null and the parcel keeps it.
     */
    private InteractionType interactionType;
    private boolean read;
    private boolean interactionDeleted;
    private boolean recordEnabled;
    private boolean hasAgentFeedback;
    private boolean callConcluded;
    /**
     * Not part of equals or hashCode, but written to the parcel like the other flags, so it
     * survives a parcel round trip.
     */
    private boolean selected;

    /**
     * No-arg constructor for Jackson, which then fills the fields through the setters; every
     * String starts null, every long 0 and every flag false.
     */
    public Interaction() {
    }

    /** What happened on the call: answered, message taken (saved or partly saved) or voicemail. */
    public enum InteractionType {
        /**
         * Declaration order fixes values(), which convertToInteractionType scans; it matches
         * names, not ordinals.
         */
        ANSWERED, MESSAGE_SAVED, PARTIAL_SAVED, VOICE_MAIL;

        /** The type stored under this name, or null for an empty or unknown name. */
        public static InteractionType convertToInteractionType(String name) {
            if (name == null) return null;
            for (InteractionType type : values()) {
                // Case-insensitive match on the constant name: "voice_mail" and "Voice_Mail" both
                // give VOICE_MAIL, but "VOICEMAIL" matches no constant and the method returns
                // null.
                if (type.name().equalsIgnoreCase(name)) return type;
            }
            return null;
        }
    }

    /**
     * Boxed overload of setRead(boolean): unboxing null would throw NullPointerException, so null
     * is stored as false instead, and setRead((Boolean) null) leaves isRead() false. The four
     * boxed setters below apply the same rule.
     */
    public void setRead(Boolean read) {
        this.read = read != null && read;
    }

    public void setInteractionDeleted(Boolean interactionDeleted) {
        this.interactionDeleted = interactionDeleted != null && interactionDeleted;
    }

    public void setRecordEnabled(Boolean recordEnabled) {
        this.recordEnabled = recordEnabled != null && recordEnabled;
    }

    public void setHasAgentFeedback(Boolean hasAgentFeedback) {
        this.hasAgentFeedback = hasAgentFeedback != null && hasAgentFeedback;
    }

    public void setCallConcluded(Boolean callConcluded) {
        this.callConcluded = callConcluded != null && callConcluded;
    }

    public String getInteractionId() {
        return interactionId;
    }

    public void setInteractionId(String interactionId) {
        this.interactionId = interactionId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getAnsweredTime() {
        return answeredTime;
    }

    public void setAnsweredTime(long answeredTime) {
        this.answeredTime = answeredTime;
    }

    public long getTakenTime() {
        return takenTime;
    }

    public void setTakenTime(long takenTime) {
        this.takenTime = takenTime;
    }

    public long getSavedTime() {
        return savedTime;
    }

    public void setSavedTime(long savedTime) {
        this.savedTime = savedTime;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentEmail() {
        return agentEmail;
    }

    public void setAgentEmail(String agentEmail) {
        this.agentEmail = agentEmail;
    }

    public String getAgentNotes() {
        return agentNotes;
    }

    public void setAgentNotes(String agentNotes) {
        this.agentNotes = agentNotes;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getVoiceMailDuration() {
        return voiceMailDuration;
    }

    public void setVoiceMailDuration(String voiceMailDuration) {
        this.voiceMailDuration = voiceMailDuration;
    }

    public String getVoiceMailUrl() {
        return voiceMailUrl;
    }

    public void setVoiceMailUrl(String voiceMailUrl) {
        this.voiceMailUrl = voiceMailUrl;
    }

    public String getCallConclusionStatus() {
        return callConclusionStatus;
    }

    public void setCallConclusionStatus(String callConclusionStatus) {
        this.callConclusionStatus = callConclusionStatus;
    }

    public String getReminderInfo() {
        return reminderInfo;
    }

    public void setReminderInfo(String reminderInfo) {
        this.reminderInfo = reminderInfo;
    }

    public InteractionType getInteractionType() {
        return interactionType;
    }

    public void setInteractionType(InteractionType interactionType) {
        this.interactionType = interactionType;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * Primitive overload; a call with a plain boolean argument binds here rather than to the
     * Boolean one, since no boxing is needed.
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isInteractionDeleted() {
        return interactionDeleted;
    }

    public void setInteractionDeleted(boolean interactionDeleted) {
        this.interactionDeleted = interactionDeleted;
    }

    public boolean isRecordEnabled() {
        return recordEnabled;
    }

    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    /** Same as isHasAgentFeedback; Kotlin reads it as the property hasAgentFeedback. */
    public boolean getHasAgentFeedback() {
        return hasAgentFeedback;
    }

    public boolean isHasAgentFeedback() {
        return hasAgentFeedback;
    }

    public void setHasAgentFeedback(boolean hasAgentFeedback) {
        this.hasAgentFeedback = hasAgentFeedback;
    }

    public boolean isCallConcluded() {
        return callConcluded;
    }

    public void setCallConcluded(boolean callConcluded) {
        this.callConcluded = callConcluded;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Toggles a flag that is kept in parcels but ignored by equals, so selecting an item keeps it
     * equal to its unselected copies.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor reads the values back in exactly
        // this sequence. Adding, removing or reordering a field must be done in both places, or
        // every later field is read into the wrong slot and the casts there fail. writeValue tags
        // each value with its type, which lets null Strings come back as null.
        dest.writeValue(interactionId);
        dest.writeValue(accountId);
        dest.writeValue(accountNumber);
        dest.writeValue(messageKey);
        dest.writeValue(labelId);
        dest.writeValue(title);
        dest.writeValue(subTitle);
        // The primitive longs and booleans are boxed here, so they come back as Long and Boolean
        // objects.
        dest.writeValue(time);
        dest.writeValue(answeredTime);
        dest.writeValue(takenTime);
        dest.writeValue(savedTime);
        dest.writeValue(customerId);
        dest.writeValue(customerName);
        dest.writeValue(customerPhoneNumber);
        dest.writeValue(callerId);
        dest.writeValue(agentId);
        dest.writeValue(agentName);
        dest.writeValue(agentEmail);
        dest.writeValue(agentNotes);
        dest.writeValue(deliveryAddress);
        dest.writeValue(callType);
        dest.writeValue(connectionId);
        dest.writeValue(voiceMailDuration);
        dest.writeValue(voiceMailUrl);
        dest.writeValue(callConclusionStatus);
        dest.writeValue(reminderInfo);
        // The enum goes through writeValue's general path as a Serializable object and is cast
        // back to InteractionType on read; null stays null.
        dest.writeValue(interactionType);
        dest.writeValue(read);
        dest.writeValue(interactionDeleted);
        dest.writeValue(recordEnabled);
        dest.writeValue(hasAgentFeedback);
        dest.writeValue(callConcluded);
        dest.writeValue(selected);
    }

    /**
     * Reads the values in the order writeToParcel wrote them, casting each Object from readValue
     * to the field's type.
     */
    protected Interaction(Parcel in) {
        // The class loader that readValue uses to resolve typed values such as the serialized
        // enum; this class's own loader can see InteractionType.
        ClassLoader loader = getClass().getClassLoader();
        interactionId = (String) in.readValue(loader);
        accountId = (String) in.readValue(loader);
        accountNumber = (String) in.readValue(loader);
        messageKey = (String) in.readValue(loader);
        labelId = (String) in.readValue(loader);
        title = (String) in.readValue(loader);
        subTitle = (String) in.readValue(loader);
        // Each boxed read is null-checked before unboxing, because a null would throw on
        // assignment to the primitive field. A null falls back to 0 here and to false for the
        // booleans below.
        Long timeValue = (Long) in.readValue(loader);
        time = timeValue != null ? timeValue : 0;
        Long answeredTimeValue = (Long) in.readValue(loader);
        answeredTime = answeredTimeValue != null ? answeredTimeValue : 0;
        Long takenTimeValue = (Long) in.readValue(loader);
        takenTime = takenTimeValue != null ? takenTimeValue : 0;
        Long savedTimeValue = (Long) in.readValue(loader);
        savedTime = savedTimeValue != null ? savedTimeValue : 0;
        customerId = (String) in.readValue(loader);
        customerName = (String) in.readValue(loader);
        customerPhoneNumber = (String) in.readValue(loader);
        callerId = (String) in.readValue(loader);
        agentId = (String) in.readValue(loader);
        agentName = (String) in.readValue(loader);
        agentEmail = (String) in.readValue(loader);
        agentNotes = (String) in.readValue(loader);
        deliveryAddress = (String) in.readValue(loader);
        callType = (String) in.readValue(loader);
        connectionId = (String) in.readValue(loader);
        voiceMailDuration = (String) in.readValue(loader);
        voiceMailUrl = (String) in.readValue(loader);
        callConclusionStatus = (String) in.readValue(loader);
        reminderInfo = (String) in.readValue(loader);
        // Read at the same position it was written, right after reminderInfo; a value of another
        // type at this slot throws ClassCastException.
        interactionType = (InteractionType) in.readValue(loader);
        Boolean readValue = (Boolean) in.readValue(loader);
        read = readValue != null ? readValue : false;
        Boolean interactionDeletedValue = (Boolean) in.readValue(loader);
        interactionDeleted = interactionDeletedValue != null ? interactionDeletedValue : false;
        Boolean recordEnabledValue = (Boolean) in.readValue(loader);
        recordEnabled = recordEnabledValue != null ? recordEnabledValue : false;
        Boolean hasAgentFeedbackValue = (Boolean) in.readValue(loader);
        hasAgentFeedback = hasAgentFeedbackValue != null ? hasAgentFeedbackValue : false;
        Boolean callConcludedValue = (Boolean) in.readValue(loader);
        callConcluded = callConcludedValue != null ? callConcludedValue : false;
        Boolean selectedValue = (Boolean) in.readValue(loader);
        selected = selectedValue != null ? selectedValue : false;
    }

    /** The same interaction: the same interactionId, whichever copy (stored, from the server, parcelled). */
    @Override
    public boolean equals(Object other) {
        // Compares only interactionId with Objects.equals, so two objects whose ids are both null
        // also count as equal, and an instance of a subclass can equal a plain Interaction.
        return other instanceof Interaction && java.util.Objects.equals(interactionId, ((Interaction) other).interactionId);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only interactionId, giving 0 when it is null; changing read,
        // selected or any other field does not move an entry in a hash set.
        return java.util.Objects.hashCode(interactionId);
    }

    /**
     * Android looks up this public static field by name to rebuild Interaction objects from a
     * parcel; createFromParcel hands the parcel to the protected constructor.
     */
    public static final Creator<Interaction> CREATOR = new Creator<Interaction>() {
        @Override
        public Interaction createFromParcel(Parcel in) {
            return new Interaction(in);
        }

        @Override
        public Interaction[] newArray(int size) {
            // An empty array of the requested length, used when a parcel holds an array of
            // Interaction.
            return new Interaction[size];
        }
    };
}
