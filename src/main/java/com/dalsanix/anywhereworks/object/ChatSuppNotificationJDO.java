/*
 * Carries one support-chat notification read by Jackson, with unknown keys ignored, as plain
 * fields with getters and setters. It does not override equals or hashCode the way
 * ChatNotificationJDO does, so two instances for the same message stay distinct in sets and in a
 * list's contains.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A support-chat push notification. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSuppNotificationJDO {
    private String convId;
    private String senderID;
    private String messageID;
    private String chatMessage;
    private String msgType;
    /**
     * A primitive long, so it reads as 0 when the JSON leaves it out.
     */
    private long time;

    /**
     * Jackson builds the object through this constructor and then applies the setters.
     */
    public ChatSuppNotificationJDO() {
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getSenderID() {
        return senderID;
    }

    public void setSenderID(String senderID) {
        this.senderID = senderID;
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
