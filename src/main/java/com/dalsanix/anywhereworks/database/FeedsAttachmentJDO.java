package com.dalsanix.anywhereworks.database;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * An image attached to a feed post: link is its file URL (signed with the file token before it
 * is loaded). Serializable so a list of them can go in the "attachment_list" extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedsAttachmentJDO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String link;

    public FeedsAttachmentJDO() {
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
