package com.dalsanix.anywhereworks.database;

import com.dalsanix.anywhereworks.object.Contact;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A comment on a feed post, read by Jackson from the feed and comment responses and kept in the
 * feed table's comment_jdo column. userJdo is the comment's author, content the text that
 * CommentsActivity posts as "content", createdAt the time in milliseconds (as FeedJDO's).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentJDO implements Serializable {
    private static final long serialVersionUID = 1L;

    private Contact userJdo;
    private String content;
    private long createdAt;

    public CommentJDO() {
    }

    public Contact getUserJdo() {
        return userJdo;
    }

    public void setUserJdo(Contact userJdo) {
        this.userJdo = userJdo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }
}
