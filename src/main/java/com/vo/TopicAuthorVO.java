/*
 * Holds an author's id, name and logo strings, none of which this class fills.
 */
package com.vo;

public class TopicAuthorVO {
    public String authorId;
    public String authorName;
    public String authorLogo;
}
