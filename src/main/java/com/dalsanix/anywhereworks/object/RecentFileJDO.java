/*
 * Describes one shared file entry as Jackson maps it: identity, naming, type and access strings,
 * links, and size and time values. It does not implement Serializable, so Java serialization of an
 * instance throws NotSerializableException.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A file recently shared by the user (public or private). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RecentFileJDO {
    /**
     * Identifier strings are stored unchecked, and each stays null when the JSON lacks it.
     */
    private String fileId;
    private String userId;
    private String title;
    private String slug;
    private String fileType;
    private String mimeType;
    private String accessType;
    /**
     * The raw URL and the download link are separate values, each passed through as received.
     */
    private String fileRAWUrl;
    private String downloadLink;
    private String thumbnail;
    /**
     * Image metadata is kept as one opaque String, and this class does not parse it.
     */
    private String imageMetaData;
    /**
     * A long rather than an int, so sizes above 2,147,483,647 still fit; an absent value reads as
     * 0.
     */
    private long fileSize;
    /**
     * Creation and update times are primitive longs that default to 0 when missing; their unit is
     * not fixed by this class.
     */
    private long createdAt;
    private long updatedAt;

    /**
     * No-argument constructor for Jackson, which then fills the fields through the setters.
     */
    public RecentFileJDO() {
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAccessType() {
        return accessType;
    }

    public void setAccessType(String accessType) {
        this.accessType = accessType;
    }

    public String getFileRAWUrl() {
        return fileRAWUrl;
    }

    public void setFileRAWUrl(String fileRAWUrl) {
        this.fileRAWUrl = fileRAWUrl;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getImageMetaData() {
        return imageMetaData;
    }

    public void setImageMetaData(String imageMetaData) {
        this.imageMetaData = imageMetaData;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

}
