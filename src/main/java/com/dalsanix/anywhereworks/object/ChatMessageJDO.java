/*
 * Holds one chat message of a one-to-one or collab conversation together with its file
 * attachments, delivery state and UI flags. Jackson fills it from JSON with unknown keys ignored,
 * and it travels between Android components as a Parcelable. writeToParcel writes all 27 fields
 * with writeValue, and the Parcel constructor reads them back in the same order, casting each
 * value to its field type. Primitive fields go into the parcel boxed and come back as false or 0
 * when the stored value is null.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/** A chat message of a one-to-one or collab conversation, with its file, delivery state and flags. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessageJDO implements Parcelable {
    private String messageID;
    private String senderId;
    private String receiverID;
    private String conversationId;
    private String message;
    private long dateAdded;
    private String type;
    private String deliveryStatus;
    private String status;
    private String messageMeta;
    private String messageMetaType;
    private String fileId;
    /**
     * fileJDO and fileJdoList are separate fields, and neither is set up here, so either is null
     * when the JSON leaves it out.
     */
    private FileTransferMessageJDO fileJDO;
    private ArrayList<FileTransferMessageJDO> fileJdoList;
    private String replySource;
    private String inboundMessageID;
    private String toContactMethod;
    private String fromContactMethod;
    private String marked;
    private String note;
    private String awLinkAttendedParticipants;
    /**
     * With default mapper settings Jackson binds these enums by constant name, and a value with no
     * matching constant fails the read: ignoreUnknown covers unknown keys, not unknown enum
     * values.
     */
    private EntityJDO.EntityType userOrStream;
    private EntityJDO.ContactType contactType;
    private boolean edited;
    private boolean pinnedMessage;
    private boolean reminderMessage;
    /**
     * Unlike AssetAccount's flag, this one has no JsonIgnore, so it is read from and written to
     * JSON under the key selected, and it also travels in the parcel.
     */
    private boolean selected;

    /**
     * Jackson uses this constructor; the Parcel constructor below is only for unparcelling.
     */
    public ChatMessageJDO() {
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(String receiverID) {
        this.receiverID = receiverID;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(String deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessageMeta() {
        return messageMeta;
    }

    public void setMessageMeta(String messageMeta) {
        this.messageMeta = messageMeta;
    }

    public String getMessageMetaType() {
        return messageMetaType;
    }

    public void setMessageMetaType(String messageMetaType) {
        this.messageMetaType = messageMetaType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public FileTransferMessageJDO getFileJDO() {
        return fileJDO;
    }

    public void setFileJDO(FileTransferMessageJDO fileJDO) {
        this.fileJDO = fileJDO;
    }

    /**
     * Returns the live list, so changes a caller makes show up in this message.
     */
    public ArrayList<FileTransferMessageJDO> getFileJdoList() {
        return fileJdoList;
    }

    public void setFileJdoList(ArrayList<FileTransferMessageJDO> fileJdoList) {
        this.fileJdoList = fileJdoList;
    }

    public String getReplySource() {
        return replySource;
    }

    public void setReplySource(String replySource) {
        this.replySource = replySource;
    }

    public String getInboundMessageID() {
        return inboundMessageID;
    }

    public void setInboundMessageID(String inboundMessageID) {
        this.inboundMessageID = inboundMessageID;
    }

    public String getToContactMethod() {
        return toContactMethod;
    }

    public void setToContactMethod(String toContactMethod) {
        this.toContactMethod = toContactMethod;
    }

    public String getFromContactMethod() {
        return fromContactMethod;
    }

    public void setFromContactMethod(String fromContactMethod) {
        this.fromContactMethod = fromContactMethod;
    }

    public String getMarked() {
        return marked;
    }

    public void setMarked(String marked) {
        this.marked = marked;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getAwLinkAttendedParticipants() {
        return awLinkAttendedParticipants;
    }

    public void setAwLinkAttendedParticipants(String awLinkAttendedParticipants) {
        this.awLinkAttendedParticipants = awLinkAttendedParticipants;
    }

    public EntityJDO.EntityType getUserOrStream() {
        return userOrStream;
    }

    public void setUserOrStream(EntityJDO.EntityType userOrStream) {
        this.userOrStream = userOrStream;
    }

    public EntityJDO.ContactType getContactType() {
        return contactType;
    }

    public void setContactType(EntityJDO.ContactType contactType) {
        this.contactType = contactType;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    public boolean isPinnedMessage() {
        return pinnedMessage;
    }

    public void setPinnedMessage(boolean pinnedMessage) {
        this.pinnedMessage = pinnedMessage;
    }

    public boolean isReminderMessage() {
        return reminderMessage;
    }

    public void setReminderMessage(boolean reminderMessage) {
        this.reminderMessage = reminderMessage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the contract with the Parcel constructor: each value written in a
        // given position is read back in that position.
        dest.writeValue(messageID);
        dest.writeValue(senderId);
        dest.writeValue(receiverID);
        dest.writeValue(conversationId);
        dest.writeValue(message);
        // The long is boxed to Long here, and the reader casts the value straight back to Long.
        dest.writeValue(dateAdded);
        dest.writeValue(type);
        dest.writeValue(deliveryStatus);
        dest.writeValue(status);
        dest.writeValue(messageMeta);
        dest.writeValue(messageMetaType);
        dest.writeValue(fileId);
        // writeValue can only write this object if FileTransferMessageJDO is a type Parcel
        // accepts, such as Parcelable or Serializable; otherwise writing fails at run time, and a
        // null is written as null.
        dest.writeValue(fileJDO);
        // The list is written element by element through writeValue, so the same rule holds for
        // each element; a null list stays null.
        dest.writeValue(fileJdoList);
        dest.writeValue(replySource);
        dest.writeValue(inboundMessageID);
        dest.writeValue(toContactMethod);
        dest.writeValue(fromContactMethod);
        dest.writeValue(marked);
        dest.writeValue(note);
        dest.writeValue(awLinkAttendedParticipants);
        // Enums go through Java serialization here, and that returns the same constant when the
        // value is read back.
        dest.writeValue(userOrStream);
        dest.writeValue(contactType);
        // The four flags are boxed to Boolean. selected is among them, so a ticked message stays
        // ticked across the parcel.
        dest.writeValue(edited);
        dest.writeValue(pinnedMessage);
        dest.writeValue(reminderMessage);
        dest.writeValue(selected);
    }

    @SuppressWarnings("unchecked")
    protected ChatMessageJDO(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        messageID = (String) in.readValue(loader);
        senderId = (String) in.readValue(loader);
        receiverID = (String) in.readValue(loader);
        conversationId = (String) in.readValue(loader);
        message = (String) in.readValue(loader);
        Long dateAddedValue = (Long) in.readValue(loader);
        // A missing or null date falls back to 0.
        dateAdded = dateAddedValue != null ? dateAddedValue : 0;
        type = (String) in.readValue(loader);
        deliveryStatus = (String) in.readValue(loader);
        status = (String) in.readValue(loader);
        messageMeta = (String) in.readValue(loader);
        messageMetaType = (String) in.readValue(loader);
        fileId = (String) in.readValue(loader);
        fileJDO = (FileTransferMessageJDO) in.readValue(loader);
        // The unchecked cast works because readValue hands back a list written by writeValue as an
        // ArrayList, with its elements loaded through the given class loader.
        fileJdoList = (ArrayList<FileTransferMessageJDO>) in.readValue(loader);
        replySource = (String) in.readValue(loader);
        inboundMessageID = (String) in.readValue(loader);
        toContactMethod = (String) in.readValue(loader);
        fromContactMethod = (String) in.readValue(loader);
        marked = (String) in.readValue(loader);
        note = (String) in.readValue(loader);
        awLinkAttendedParticipants = (String) in.readValue(loader);
        // Enum values come back through Java serialization, so the cast gets the same constant
        // that was written.
        userOrStream = (EntityJDO.EntityType) in.readValue(loader);
        contactType = (EntityJDO.ContactType) in.readValue(loader);
        Boolean editedValue = (Boolean) in.readValue(loader);
        // Each flag falls back to false when the parcel held null.
        edited = editedValue != null ? editedValue : false;
        Boolean pinnedMessageValue = (Boolean) in.readValue(loader);
        pinnedMessage = pinnedMessageValue != null ? pinnedMessageValue : false;
        Boolean reminderMessageValue = (Boolean) in.readValue(loader);
        reminderMessage = reminderMessageValue != null ? reminderMessageValue : false;
        Boolean selectedValue = (Boolean) in.readValue(loader);
        selected = selectedValue != null ? selectedValue : false;
    }

    /**
     * Android rebuilds messages through this CREATOR, which calls the Parcel constructor.
     */
    public static final Creator<ChatMessageJDO> CREATOR = new Creator<ChatMessageJDO>() {
        @Override
        public ChatMessageJDO createFromParcel(Parcel in) {
            return new ChatMessageJDO(in);
        }

        @Override
        public ChatMessageJDO[] newArray(int size) {
            return new ChatMessageJDO[size];
        }
    };
}
