/*
 * Holds one review, with a getter that hides most of the author's name.
 */
package com.calneno.huatuoyouyue.vo;

public class PraiseVo {
    public String content;
    public String author;
    public long praiseTime;
    public String score;
    public String title;

    public PraiseVo() {
    }

    /**
     * A name longer than four characters keeps only its last four, so "abcdefg" becomes
     * "****defg". A name of one to four characters keeps its first character, so "abc" becomes
     * "a**". Null or empty gives "".
     */
    public String getAuthor() {
        if(author != null && author.length() > 0) {
            if(author.length() > 4) {
                String last4 = author.substring(author.length() -4);
                return "****" + last4;
            } else {
                return (author.substring(0, 1) + "**");
            }
        } else {
            return "";
        }
    }

}
