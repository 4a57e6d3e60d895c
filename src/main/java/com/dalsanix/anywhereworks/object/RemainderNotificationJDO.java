/*
 * Carries the fields of one reminder notification, each prefixed with p. It can be built empty and
 * filled through the setters, or all at once through the thirteen-argument constructor. Jackson is
 * told to skip unknown properties, and the class is not Serializable. Only pTime is a primitive,
 * so it reads 0 when unset, while every string stays null until assigned.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A reminder notification: who sent what (message type, content, file, note) in which conversation (pContextId), and when. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RemainderNotificationJDO {
    /**
     * The sender and context ids are plain strings; nothing here checks that they refer to an
     * existing sender or conversation.
     */
    private String pSenderId;
    private String pRemainderId;
    private String pConversationType;
    private String pMessageType;
    private String pContextId;
    private String pStatus;
    private String pTitle;
    private long pTime;
    private String pContent;
    private String pFileUrlLink;
    private String pFileName;
    private String pContentType;
    private String pNote;

    /**
     * Leaves every string null and pTime at 0, for building field by field as Jackson does.
     */
    public RemainderNotificationJDO() {
    }

    /**
     * Takes the values in field-declaration order. Twelve of the thirteen parameters are String,
     * so swapping two of them, such as pTitle and pContent, still compiles and only shows up as
     * wrong data. pTime, the eighth argument, is the only one whose type the compiler tells apart.
     */
    public RemainderNotificationJDO(String pSenderId, String pRemainderId, String pConversationType, String pMessageType, String pContextId, String pStatus, String pTitle, long pTime, String pContent, String pFileUrlLink, String pFileName, String pContentType, String pNote) {
        this.pSenderId = pSenderId;
        this.pRemainderId = pRemainderId;
        this.pConversationType = pConversationType;
        this.pMessageType = pMessageType;
        this.pContextId = pContextId;
        this.pStatus = pStatus;
        this.pTitle = pTitle;
        // pTime is copied as a primitive long, so unlike the other fields it can never be null.
        this.pTime = pTime;
        this.pContent = pContent;
        this.pFileUrlLink = pFileUrlLink;
        this.pFileName = pFileName;
        this.pContentType = pContentType;
        this.pNote = pNote;
    }

    public String getPSenderId() {
        return pSenderId;
    }

    public void setPSenderId(String pSenderId) {
        this.pSenderId = pSenderId;
    }

    public String getPRemainderId() {
        return pRemainderId;
    }

    public void setPRemainderId(String pRemainderId) {
        this.pRemainderId = pRemainderId;
    }

    public String getPConversationType() {
        return pConversationType;
    }

    public void setPConversationType(String pConversationType) {
        this.pConversationType = pConversationType;
    }

    public String getPMessageType() {
        return pMessageType;
    }

    public void setPMessageType(String pMessageType) {
        this.pMessageType = pMessageType;
    }

    public String getPContextId() {
        return pContextId;
    }

    public void setPContextId(String pContextId) {
        this.pContextId = pContextId;
    }

    public String getPStatus() {
        return pStatus;
    }

    public void setPStatus(String pStatus) {
        this.pStatus = pStatus;
    }

    public String getPTitle() {
        return pTitle;
    }

    public void setPTitle(String pTitle) {
        this.pTitle = pTitle;
    }

    public long getPTime() {
        return pTime;
    }

    public void setPTime(long pTime) {
        this.pTime = pTime;
    }

    public String getPContent() {
        return pContent;
    }

    public void setPContent(String pContent) {
        this.pContent = pContent;
    }

    public String getPFileUrlLink() {
        return pFileUrlLink;
    }

    public void setPFileUrlLink(String pFileUrlLink) {
        this.pFileUrlLink = pFileUrlLink;
    }

    public String getPFileName() {
        return pFileName;
    }

    public void setPFileName(String pFileName) {
        this.pFileName = pFileName;
    }

    public String getPContentType() {
        return pContentType;
    }

    public void setPContentType(String pContentType) {
        this.pContentType = pContentType;
    }

    public String getPNote() {
        return pNote;
    }

    public void setPNote(String pNote) {
        this.pNote = pNote;
    }

}
