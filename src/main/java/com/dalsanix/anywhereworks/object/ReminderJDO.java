/*
 * Holds one reminder record with account, owner and context keys, several long timestamps, a
 * free-form meta map and a linked EntityJDO. It is built either empty, for Jackson and the
 * setters, or in full through the fifteen-argument constructor. It is Serializable, so every value
 * reachable from it must be too.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;
import java.util.HashMap;

/** A reminder set on a chat message or an interaction (context, contextId): when (time), its note, status and meta (ref, data, timezone). */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReminderJDO implements Serializable {
    /**
     * Fixed at 1 so serialized copies stay readable after compatible edits; changing it makes
     * older data fail to load.
     */
    private static final long serialVersionUID = 1L;
    private String acctId;
    private String context;
    private String note;
    private String contextId;
    private long createdDate;
    private String id;
    private long snoozeTime;
    private long time;
    /**
     * Starts as an empty map, so a reminder created without meta does not return null from
     * getMeta; setMeta or the full constructor can still replace it with null. Its values are
     * typed Object, so Java serialization fails with NotSerializableException if any stored value
     * is not Serializable.
     */
    private HashMap<String, Object> meta = new HashMap<>();
    private long modifiedDate;
    private String sourceType;
    private String status;
    private String userId;
    /**
     * The linked entity is serialized with the reminder, so EntityJDO must be Serializable
     * whenever this field is set.
     */
    private EntityJDO entity;
    /**
     * isSelected and setSelected expose this as the bean property selected, so Jackson reads and
     * writes it like the other fields; it defaults to false.
     */
    private boolean selected;

    public ReminderJDO() {
    }

    /**
     * Takes every field in declaration order and stores meta and entity by reference. Four long
     * parameters (createdDate, snoozeTime, time and modifiedDate) sit among eleven others, so
     * passing two of them in the wrong slots compiles without complaint.
     */
    public ReminderJDO(String acctId, String context, String note, String contextId, long createdDate, String id, long snoozeTime, long time, HashMap<String, Object> meta, long modifiedDate, String sourceType, String status, String userId, EntityJDO entity, boolean selected) {
        this.acctId = acctId;
        this.context = context;
        this.note = note;
        this.contextId = contextId;
        this.createdDate = createdDate;
        this.id = id;
        this.snoozeTime = snoozeTime;
        this.time = time;
        this.meta = meta;
        this.modifiedDate = modifiedDate;
        this.sourceType = sourceType;
        this.status = status;
        this.userId = userId;
        this.entity = entity;
        this.selected = selected;
    }

    public String getAcctId() {
        return acctId;
    }

    public void setAcctId(String acctId) {
        this.acctId = acctId;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getSnoozeTime() {
        return snoozeTime;
    }

    public void setSnoozeTime(long snoozeTime) {
        this.snoozeTime = snoozeTime;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public HashMap<String, Object> getMeta() {
        return meta;
    }

    public void setMeta(HashMap<String, Object> meta) {
        this.meta = meta;
    }

    public long getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(long modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public EntityJDO getEntity() {
        return entity;
    }

    public void setEntity(EntityJDO entity) {
        this.entity = entity;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
