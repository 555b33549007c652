/*
 * Integer order state codes. OrderVO.getStateDescribe maps them to labels and gives ALL (0) no
 * label.
 */
package com.vo;

public class OrderType {
    public static int ALL=0;
    public static int NOT_PAY=1;
    public static int NEED_CHANGE=5;
    public static int TREATING=4;
    public static int NOT_PRAISE=2;
    public static int FINISH=3;
}
