/*
 * Carries one chat notification read by Jackson, with unknown keys ignored, plus the
 * notificationId under which it was shown. equals and hashCode rest on messageID alone, so a
 * collection of these treats two notifications for the same message as one, even when their text,
 * time or edited flag differ.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A chat push notification: conversation, sender, message and the id of the notification shown. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatNotificationJDO {
    private String convId;
    private String sourceID;
    private String messageID;
    private String chatMessage;
    private String msgType;
    private String chatType;
    private long time;
    /**
     * A primitive int, so it reads as 0 until it is set.
     */
    private int notificationId;
    private boolean edited;

    public ChatNotificationJDO() {
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getSourceID() {
        return sourceID;
    }

    public void setSourceID(String sourceID) {
        this.sourceID = sourceID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(String chatMessage) {
        this.chatMessage = chatMessage;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean isEdited() {
        return edited;
    }

    public void setEdited(boolean edited) {
        this.edited = edited;
    }

    /** One message, by its id: an edited message replaces the kept one (ChatNotifier.showNotification). */
    @Override
    public boolean equals(Object other) {
        // Objects.equals also treats two null messageIDs as equal, so notifications that have no
        // id collapse into one inside a set; text, time and flags play no part in the comparison.
        return other instanceof ChatNotificationJDO && java.util.Objects.equals(messageID, ((ChatNotificationJDO) other).messageID);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(messageID);
    }

}
