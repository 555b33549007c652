/*
 * Parses a push payload into a list of articles and a list of messages and reports how many items
 * it holds. PullVO.initWithJson builds PullArticleVO and PullMsg2VO elements and lets each parse
 * its own JSON object. Each list stays null until its key appears, and the length getters treat
 * null as zero.
 */
package com.calneno.huatuoyouyue.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PullVO {
    public ArrayList<PullArticleVO> articleList;
    public ArrayList<PullMsg2VO> msgList;

    public PullVO(){}

    public int getMsgLength(){
        int length = 0;
        if(msgList != null) {
            length += msgList.size();
        }
        return length;
    }

    /**
     * Total count across both lists; getMsgLength above counts messages alone.
     */
    public int getLength() {
        int length = 0;
        if(msgList != null) {
            length += msgList.size();
        }
        if(articleList != null) {
            length += articleList.size();
        }

        return length;
    }

    /**
     * Articles are parsed before messages, so a failure while reading the article array leaves
     * msgList untouched. An element's own missing keys are swallowed inside its initWithJson, so a
     * partly filled element is still added.
     */
    public void initWithJson(JSONObject json) {
        try {
            if(json.has("article")) {
                articleList = new ArrayList<PullArticleVO>();
                JSONArray jsonArray = json.getJSONArray("article");
                int size = jsonArray.length();
                for(int i = 0 ; i< size; i++) {
                    PullArticleVO articleVo = new PullArticleVO();
                    articleVo.initWithJson(jsonArray.getJSONObject(i) );
                    // Inserting at index 0 reverses the server order: [a, b, c] is stored as [c,
                    // b, a].
                    articleList.add(0,articleVo);
                }
            }

            if(json.has("msg")) {
                msgList = new ArrayList<PullMsg2VO>();
                JSONArray jsonArray = json.getJSONArray("msg");
                int size = jsonArray.length();
                for(int i = 0 ; i< size; i++) {
                    PullMsg2VO msg2VO = new PullMsg2VO();
                    msg2VO.initWithJson(jsonArray.getJSONObject(i) );
                    msgList.add(0,msg2VO);
                }
            }

        } catch (Exception e) {}
    }
}
