/*
 * Holds a chat file message's metadata as parsed from JSON, ignoring unknown fields, and moves it
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor, reached
 * through CREATOR, write and read the eleven fields in the same fixed order, so the two must
 * change together.
 */
package com.dalsanix.anywhereworks.object;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A file sent in a chat message: name, type, size, links and thumbnail. Read also from a file
 * message's JSON, which names the type "contentType" and the size "size".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileTransferMessageJDO implements Parcelable {
    private String messageId;
    private String fileId;
    private String fileName;
    private String fileType;
    /**
     * When reading, Jackson fills this from either "fileContentType" or "contentType"; when
     * serializing, it still writes "fileContentType".
     */
    @JsonAlias("contentType")
    private String fileContentType;
    /**
     * The size works the same way: either "size" or "fileSize" is read, and a missing value leaves
     * 0.
     */
    @JsonAlias("size")
    private long fileSize;
    private String fileLink;
    private String downloadLink;
    private String thumbnail;
    private String fileInfo;
    /**
     * Kept as a plain String; nothing in this class parses it.
     */
    private String chatMessageObj;

    public FileTransferMessageJDO() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileContentType() {
        return fileContentType;
    }

    public void setFileContentType(String fileContentType) {
        this.fileContentType = fileContentType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileLink() {
        return fileLink;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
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

    public String getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(String fileInfo) {
        this.fileInfo = fileInfo;
    }

    public String getChatMessageObj() {
        return chatMessageObj;
    }

    public void setChatMessageObj(String chatMessageObj) {
        this.chatMessageObj = chatMessageObj;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(messageId);
        dest.writeValue(fileId);
        dest.writeValue(fileName);
        dest.writeValue(fileType);
        dest.writeValue(fileContentType);
        // fileSize goes in boxed as a Long, matching the Long cast on the way back.
        dest.writeValue(fileSize);
        dest.writeValue(fileLink);
        dest.writeValue(downloadLink);
        dest.writeValue(thumbnail);
        dest.writeValue(fileInfo);
        dest.writeValue(chatMessageObj);
    }

    protected FileTransferMessageJDO(Parcel in) {
        // The loader is passed to readValue for each field, even though every field comes back as
        // a String or a Long.
        ClassLoader loader = getClass().getClassLoader();
        // Reads start at the parcel's current position, so a field added to writeToParcel but not
        // here shifts every later read onto the wrong value.
        messageId = (String) in.readValue(loader);
        fileId = (String) in.readValue(loader);
        fileName = (String) in.readValue(loader);
        fileType = (String) in.readValue(loader);
        fileContentType = (String) in.readValue(loader);
        Long fileSizeValue = (Long) in.readValue(loader);
        // A null read becomes 0 instead of throwing on unboxing. This writer always writes a Long
        // here, so the check only guards against a mismatched parcel.
        fileSize = fileSizeValue != null ? fileSizeValue : 0;
        fileLink = (String) in.readValue(loader);
        downloadLink = (String) in.readValue(loader);
        thumbnail = (String) in.readValue(loader);
        fileInfo = (String) in.readValue(loader);
        chatMessageObj = (String) in.readValue(loader);
    }

    /**
     * Android looks this field up by name to rebuild instances from a parcel, and newArray serves
     * reads of typed arrays.
     */
    public static final Creator<FileTransferMessageJDO> CREATOR = new Creator<FileTransferMessageJDO>() {
        @Override
        public FileTransferMessageJDO createFromParcel(Parcel in) {
            return new FileTransferMessageJDO(in);
        }

        @Override
        public FileTransferMessageJDO[] newArray(int size) {
            return new FileTransferMessageJDO[size];
        }
    };
}
