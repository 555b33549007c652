/*
 * Holds one list row's label and whether that row is an area entry.
 */
package com.vo;

public class AreaListItemVO {
    public String itemName;
    public Boolean isArea=false;
}
