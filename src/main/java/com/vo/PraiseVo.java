/*
 * Holds one rating entry: author, score, title, content and a long time value.
 */
package com.vo;

public class PraiseVo {

    public String author;
    public String score;
    public String title;
    public String content;
    public long praiseTime;
    
    /**
     * Masks the author in the same way as FinderVO.getAuthor: the last four characters after
     * "****" for long names, otherwise the first character plus "**".
     */
    public String getAuthor(){
        String d="";
        
        if(author!=null&&author.length()>0){
            if(author.length()>4){
                d="****"+author.substring(author.length()-4);
            }else{
                d=author.substring(0,1)+"**";
            }
        }
        
        return d;
    }
}
