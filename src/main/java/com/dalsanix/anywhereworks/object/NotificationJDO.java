/*
 * Bean for one user notification, filled by Jackson with unknown keys ignored, and Serializable.
 * Identity is the id alone, so a newer copy equals the stored one whatever its read flag or text.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/** A notification of the user (a cheer, comment or mention from srcUserId on typeId) and whether it was read. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationJDO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String userId;
    private String srcUserId;
    private String typeId;
    private String type;
    private String message;
    private String photoId;
    /**
     * Primitive, so it is 0 when the JSON leaves it out.
     */
    private long createdAt;
    /**
     * Boxed and starting false; setRead(Boolean) can still store null, so getRead() may return
     * null and callers that unbox it must check.
     */
    private Boolean read = false;
    private String title;

    public NotificationJDO() {
    }

    /**
     * Primitive overload; a plain boolean argument binds here instead of to setRead(Boolean).
     */
    public void setRead(boolean read) {
        this.read = read;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSrcUserId() {
        return srcUserId;
    }

    public void setSrcUserId(String srcUserId) {
        this.srcUserId = srcUserId;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    /** The line shown for the notification; it starts with the sender's first name. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The same notification (same id): a fresh server copy finds its entry in a list. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) is false.
        if (!(other instanceof NotificationJDO)) {
            return false;
        }
        // Requires a non-null id: an object with a null id equals only itself, through the
        // identity check above.
        return id != null && id.equals(((NotificationJDO) other).id);
    }

    @Override
    public int hashCode() {
        // 0 for a null id, consistent with equals, which never matches two different objects that
        // lack an id.
        return id != null ? id.hashCode() : 0;
    }
}
