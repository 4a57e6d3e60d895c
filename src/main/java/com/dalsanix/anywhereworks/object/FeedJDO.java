/*
 * Holds one feed post as parsed from JSON, ignoring unknown fields, and passes it between Android
 * components as a Parcelable. The attachment, cheer and comment lists start empty and are returned
 * as the stored lists, so callers add to them in place, while the setters replace them as given.
 * writeToParcel and the Parcel constructor, reached through CREATOR, write and read the eighteen
 * fields in the same fixed order, so both must change together. Long and int fields travel boxed
 * and are unboxed behind a null check.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalsanix.anywhereworks.database.CommentJDO;
import com.dalsanix.anywhereworks.database.FeedsAttachmentJDO;

import java.util.ArrayList;
import java.util.List;

/** A feed post (status update or activity) with its author, attachments, cheers and comments. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedJDO implements Parcelable {
    private String ID;
    private String type;
    private String actionType;
    private String content;
    // The first link of the content, set when previews load; "" (not null) means none, as FeedAdapter2 and CommentsActivity test.
    private String urlPreview = "";
    private String sourceAppId;
    private String apiKey;
    /**
     * createdAt and modifiedAt are primitives, so they read 0 until set.
     */
    private long createdAt;
    private long modifiedAt;
    private Contact userJdo;
    private String senderID;
    private String fromNumber;
    private String toNumber;
    private int duration;
    /**
     * A nullable Boolean, so it has three states (null, true and false) and, unlike the
     * primitives, keeps null across a parcel round trip.
     */
    private Boolean unknownContact;
    /**
     * The list fields start empty so a new post can be appended to without a null check. A null
     * stored through a setter still comes back null from a parcel.
     */
    private ArrayList<FeedsAttachmentJDO> attachmentLinksList = new ArrayList<>();
    private ArrayList<String> cheeredList = new ArrayList<>();
    private ArrayList<CommentJDO> commentsList = new ArrayList<>();

    public FeedJDO() {
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrlPreview() {
        return urlPreview;
    }

    public void setUrlPreview(String urlPreview) {
        this.urlPreview = urlPreview;
    }

    public String getSourceAppId() {
        return sourceAppId;
    }

    public void setSourceAppId(String sourceAppId) {
        this.sourceAppId = sourceAppId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public Contact getUserJdo() {
        return userJdo;
    }

    public void setUserJdo(Contact userJdo) {
        this.userJdo = userJdo;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
    }

    public String getFromNumber() {
        return fromNumber;
    }

    public void setFromNumber(String fromNumber) {
        this.fromNumber = fromNumber;
    }

    public String getToNumber() {
        return toNumber;
    }

    public void setToNumber(String toNumber) {
        this.toNumber = toNumber;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Boolean getUnknownContact() {
        return unknownContact;
    }

    public void setUnknownContact(Boolean unknownContact) {
        this.unknownContact = unknownContact;
    }

    public ArrayList<FeedsAttachmentJDO> getAttachmentLinksList() {
        return attachmentLinksList;
    }

    public void setAttachmentLinksList(ArrayList<FeedsAttachmentJDO> attachmentLinksList) {
        this.attachmentLinksList = attachmentLinksList;
    }

    public ArrayList<String> getCheeredList() {
        return cheeredList;
    }

    public void setCheeredList(ArrayList<String> cheeredList) {
        this.cheeredList = cheeredList;
    }

    public ArrayList<CommentJDO> getCommentsList() {
        return commentsList;
    }

    public void setCommentsList(ArrayList<CommentJDO> commentsList) {
        this.commentsList = commentsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(ID);
        dest.writeValue(type);
        dest.writeValue(actionType);
        dest.writeValue(content);
        dest.writeValue(urlPreview);
        dest.writeValue(sourceAppId);
        dest.writeValue(apiKey);
        // The long is boxed to a Long here, which is why the constructor reads it back as Long.
        dest.writeValue(createdAt);
        dest.writeValue(modifiedAt);
        dest.writeValue(userJdo);
        dest.writeValue(senderID);
        dest.writeValue(fromNumber);
        dest.writeValue(toNumber);
        dest.writeValue(duration);
        dest.writeValue(unknownContact);
        // Lists are written element by element with writeValue, so each FeedsAttachmentJDO and
        // CommentJDO item goes through writeValue's own type handling.
        dest.writeValue(attachmentLinksList);
        dest.writeValue(cheeredList);
        dest.writeValue(commentsList);
    }

    /**
     * Suppresses the warnings for casting readValue results to generic ArrayList types, which go
     * unchecked at runtime.
     */
    @SuppressWarnings("unchecked")
    protected FeedJDO(Parcel in) {
        // readValue uses this loader to rebuild nested objects such as the Contact author and the
        // list items.
        ClassLoader loader = getClass().getClassLoader();
        ID = (String) in.readValue(loader);
        type = (String) in.readValue(loader);
        actionType = (String) in.readValue(loader);
        content = (String) in.readValue(loader);
        // A null urlPreview stored through setUrlPreview comes back null here, not as the ""
        // default.
        urlPreview = (String) in.readValue(loader);
        sourceAppId = (String) in.readValue(loader);
        apiKey = (String) in.readValue(loader);
        Long createdAtValue = (Long) in.readValue(loader);
        // A null read becomes 0 rather than throwing on unboxing. This writer always writes a
        // Long.
        createdAt = createdAtValue != null ? createdAtValue : 0;
        Long modifiedAtValue = (Long) in.readValue(loader);
        modifiedAt = modifiedAtValue != null ? modifiedAtValue : 0;
        userJdo = (Contact) in.readValue(loader);
        senderID = (String) in.readValue(loader);
        fromNumber = (String) in.readValue(loader);
        toNumber = (String) in.readValue(loader);
        Integer durationValue = (Integer) in.readValue(loader);
        // The same guard applies to duration: a null read gives 0.
        duration = durationValue != null ? durationValue : 0;
        // No default is applied here, so unknownContact stays null when null was written.
        unknownContact = (Boolean) in.readValue(loader);
        // readValue rebuilds lists as ArrayList, so these casts hold when the matching fields were
        // written as lists.
        attachmentLinksList = (ArrayList<FeedsAttachmentJDO>) in.readValue(loader);
        cheeredList = (ArrayList<String>) in.readValue(loader);
        commentsList = (ArrayList<CommentJDO>) in.readValue(loader);
    }

    /**
     * Android finds this field by name to rebuild posts, including those nested in other parcels.
     */
    public static final Creator<FeedJDO> CREATOR = new Creator<FeedJDO>() {
        @Override
        public FeedJDO createFromParcel(Parcel in) {
            return new FeedJDO(in);
        }

        @Override
        public FeedJDO[] newArray(int size) {
            return new FeedJDO[size];
        }
    };
}
