/*
 * Plain holder for one list entry, flagged as an area or not.
 */
package com.calneno.huatuoyouyue.vo;

public class AreaListItemVO {
    public String itmeId;
    public String itemName;
    public Boolean isArea = false;
}
