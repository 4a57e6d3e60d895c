/*
 * Holds one note on an interaction, filled by Jackson with unknown keys ignored and passed between
 * Android components as a Parcelable. Its attachments ride in the same parcel as a list of
 * Serializable NotesAttachmentJDO objects. writeToParcel and the Parcel constructor must keep the
 * same field order.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/** A note on an interaction, with its attachments. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InteractionNote implements Parcelable {
    private String id;
    private String interactionId;
    private String title;
    private String text;
    private String type;
    /**
     * Primitive, so it is 0 when the JSON leaves it out or the parcel holds null.
     */
    private long savedDate;
    private String userContactId;
    /**
     * Kept as an ArrayList, matching the type readValue returns for a parcelled list; may be null.
     */
    private ArrayList<NotesAttachmentJDO> notesAttachmentJDO;

    public InteractionNote() {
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSavedDate() {
        return savedDate;
    }

    public void setSavedDate(long savedDate) {
        this.savedDate = savedDate;
    }

    public String getUserContactId() {
        return userContactId;
    }

    public void setUserContactId(String userContactId) {
        this.userContactId = userContactId;
    }

    public ArrayList<NotesAttachmentJDO> getNotesAttachmentJDO() {
        return notesAttachmentJDO;
    }

    public void setNotesAttachmentJDO(ArrayList<NotesAttachmentJDO> notesAttachmentJDO) {
        this.notesAttachmentJDO = notesAttachmentJDO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor reads these eight values back in this order, so a change here must be
        // mirrored there.
        dest.writeValue(id);
        dest.writeValue(interactionId);
        dest.writeValue(title);
        dest.writeValue(text);
        dest.writeValue(type);
        dest.writeValue(savedDate);
        dest.writeValue(userContactId);
        // writeValue writes the list item by item, each NotesAttachmentJDO as a Serializable; an
        // item that writeValue cannot handle makes the write fail.
        dest.writeValue(notesAttachmentJDO);
    }

    /**
     * Suppresses the warning from casting readValue's Object to ArrayList<NotesAttachmentJDO>; the
     * element type is not checked until an item is used.
     */
    @SuppressWarnings("unchecked")
    protected InteractionNote(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        id = (String) in.readValue(loader);
        interactionId = (String) in.readValue(loader);
        title = (String) in.readValue(loader);
        text = (String) in.readValue(loader);
        type = (String) in.readValue(loader);
        Long savedDateValue = (Long) in.readValue(loader);
        // A null read falls back to 0 instead of throwing on unboxing.
        savedDate = savedDateValue != null ? savedDateValue : 0;
        userContactId = (String) in.readValue(loader);
        notesAttachmentJDO = (ArrayList<NotesAttachmentJDO>) in.readValue(loader);
    }

    /**
     * Android finds this public static field by name to rebuild notes from a parcel.
     */
    public static final Creator<InteractionNote> CREATOR = new Creator<InteractionNote>() {
        @Override
        public InteractionNote createFromParcel(Parcel in) {
            return new InteractionNote(in);
        }

        @Override
        public InteractionNote[] newArray(int size) {
            return new InteractionNote[size];
        }
    };
}
