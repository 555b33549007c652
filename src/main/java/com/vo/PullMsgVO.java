/*
 * Holds a message's type, id, text, time and title, with time and title defaulting to empty.
 */
package com.vo;

public class PullMsgVO {

    public String type;
    public String mid;
    public String time="";
    public String msg;
    public String title="";
    
}
