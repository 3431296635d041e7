// Stand-in for the LeanCloud feedback SDK, which no registry serves: one message of a feedback
// thread, written by the user (USER) or by the developers (DEV).
package com.avos.avoscloud.feedback;

import java.util.Date;

public class Comment {
    public enum CommentType {
        DEV, USER
    }

    private final String content;
    private final CommentType commentType;
    private Date createdAt;

    /** A comment by the user; it gets its time when the thread sends it. */
    public Comment(String content) {
        this(content, CommentType.USER, new Date());
    }

    Comment(String content, CommentType commentType, Date createdAt) {
        this.content = content;
        this.commentType = commentType;
        this.createdAt = createdAt;
    }

    public String getContent() {
        return content;
    }

    public CommentType getCommentType() {
        return commentType;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
}
