/*
 * Holds a note's title and its nid string.
 */
package com.vo;

public class NoteVo {

    public String title;
    public String nid;
}
