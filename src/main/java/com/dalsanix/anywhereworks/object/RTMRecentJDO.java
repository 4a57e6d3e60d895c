/*
 * Holds the per-conversation summary shown in a recent list: the conversation key, its latest
 * message as a nested ChatMessageJDO, timestamps and counters. Jackson maps it from JSON through
 * the setters and skips properties it does not know, and the class is also Serializable.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/** A recent conversation: its last message, unread count, mentions and order in the recent list. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RTMRecentJDO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String convId;
    private String conversationType;
    /**
     * As a field of a Serializable class, the nested message is written along with it, so Java
     * serialization succeeds only if ChatMessageJDO is Serializable or this field is null.
     */
    private ChatMessageJDO lastMessage;
    private long recentChattedTime;
    private long firstUnReadAt;
    /**
     * The three counters are primitive ints, so a missing JSON value leaves them at 0 rather than
     * null.
     */
    private int unreadCount;
    private int allMentions;
    private int directMentions;
    /**
     * Stored as given: no range is enforced here, and an absent value reads as 0.
     */
    private int priority;

    public RTMRecentJDO() {
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public ChatMessageJDO getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(ChatMessageJDO lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getRecentChattedTime() {
        return recentChattedTime;
    }

    public void setRecentChattedTime(long recentChattedTime) {
        this.recentChattedTime = recentChattedTime;
    }

    public long getFirstUnReadAt() {
        return firstUnReadAt;
    }

    public void setFirstUnReadAt(long firstUnReadAt) {
        this.firstUnReadAt = firstUnReadAt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getAllMentions() {
        return allMentions;
    }

    public void setAllMentions(int allMentions) {
        this.allMentions = allMentions;
    }

    public int getDirectMentions() {
        return directMentions;
    }

    public void setDirectMentions(int directMentions) {
        this.directMentions = directMentions;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
