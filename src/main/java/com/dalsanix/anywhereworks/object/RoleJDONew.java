/*
 * Maps one role assignment from JSON: which user holds which role string on the item named by type
 * and typeId, with its status and timestamps. Jackson fills it through the setters and skips
 * unknown properties.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** A role (ADMIN, OWNER, MEMBER...) of a user on an account or stream (typeId). Room table role_table. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoleJDONew {
    private String id;
    private String userId;
    /**
     * type and typeId work as a pair, because typeId alone does not say what kind of item it
     * names.
     */
    private String type;
    private String typeId;
    /**
     * role and status are free strings, and no set of allowed values is enforced here.
     */
    private String role;
    private String status;
    /**
     * Both timestamps are primitive longs, so a missing value reads as 0.
     */
    private long createdAt;
    private long modifiedAt;

    public RoleJDONew() {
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

}
