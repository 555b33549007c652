/*
 * Integer order-status codes that OrderVO.state is compared against; 0 stands for all orders.
 */
package com.calneno.huatuoyouyue.vo;

public class OrderType {
    public static int NOT_PAY      = 1; //未付款
    public static int NOT_PRAISE   = 2; //未评价
    public static int FINISH       = 3; //完成
    public static int TREATING    = 4; //就诊中
    public static int NEED_CHANGE = 5; //请换号
    public static int ALL         = 0;

}
