/*
 * Holds one account record as plain fields that Jackson fills through the setters after building
 * the object with the no-argument constructor. JSON keys the class does not declare are skipped
 * instead of failing the read. Nothing here goes beyond storing and returning values.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** An account the user belongs to. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AWAccountJDO {
    private String id;
    private String name;
    private String subDomain;
    private String createdBy;
    private String status;
    /**
     * createdAt and modifiedAt are primitive longs, so a response that leaves them out reads as 0,
     * not null.
     */
    private long createdAt;
    private long modifiedAt;

    /**
     * Jackson uses this constructor before it calls any setter.
     */
    public AWAccountJDO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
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
