package com.dalsanix.anywhereworks.database;

import com.dalsanix.anywhereworks.object.Contact;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A comment on a feed post, read by Jackson from the feed and comment responses and kept in the
 * feed table's comment_jdo column. userJdo is the comment's author.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentJDO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Contact userJdo;

    public CommentJDO() {
    }

    public Contact getUserJdo() {
        return userJdo;
    }

    public void setUserJdo(Contact userJdo) {
        this.userJdo = userJdo;
    }
}
