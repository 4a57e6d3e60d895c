/*
 * Holds one stream with its account key, display fields, member id list and guest flag, filled by
 * Jackson through the setters with unknown properties ignored.
 */
package com.dalsanix.anywhereworks.object;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.util.ArrayList;
import java.util.List;

/** A collab (stream) of the account with its members. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamJDO {
    private String id;
    private String acctId;
    private String name;
    private String imageUrl;
    private String description;
    /**
     * Starts as an empty list, so getMembers returns a usable list when the JSON has no members.
     * setMembers replaces the list by reference and accepts null, and the getter hands out this
     * same list, so changes made through it alter the stream.
     */
    private ArrayList<String> members = new ArrayList<>();
    /**
     * isGuestStream makes this the bean property guestStream; it defaults to false.
     */
    private boolean guestStream;

    public StreamJDO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAcctId() {
        return acctId;
    }

    public void setAcctId(String acctId) {
        this.acctId = acctId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public boolean isGuestStream() {
        return guestStream;
    }

    public void setGuestStream(boolean guestStream) {
        this.guestStream = guestStream;
    }

}
