/*
 * Plain holder for a topic author's id, display name and logo.
 */
package com.calneno.huatuoyouyue.vo;

public class TopicAuthorVO {
    public String authorId;
    public String authorName;
    public String authorLogo;

    public TopicAuthorVO(){}
}
