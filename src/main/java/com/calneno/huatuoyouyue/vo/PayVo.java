/*
 * Holds the payment parameters the server returns for an order, ready to hand to a payment SDK.
 * initWithJson copies the JSON fields and then DES-decrypts the sensitive ones with
 * ServerProxy.desKey, so callers must read the fields only after that call.
 */
package com.calneno.huatuoyouyue.vo;

import com.calneno.huatuoyouyue.net.ServerProxy;
import com.calneno.huatuoyouyue.utils.DES;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class PayVo {
    /**
     * Payment-type codes as strings; "1" and "2" name the two providers.
     */
    public static String aliPay = "1";
    public static String wxPay  = "2";

    public String payOrder = "";
    public String subject = "";
    public String body = "";
    public String totalPay = "";

    public String cardid = "";
    public String cardnum = "";
    public String name = "";
    public String pay = "";
    public String otherpay = "";
    public String otherpaytype = "";

    public String notifyurl = "";
    public String partner = "";
    public String key = "";
    public String sellerid = "";

    public String appid;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String packageName;
    public String pu = "";
    public String ai = "";

    /**
     * Every non-optional key is read with getString, so one missing key aborts the rest of the
     * parse and all decryption through the outer empty catch. The "package" key lands in
     * packageName. cardid, cardnum, name and pay are never set here.
     */
    public void initWithJson(JSONObject json) {
        try{
            this.payOrder = json.getString("payOrder");
            this.subject = json.getString("subject");
            this.body = json.getString("body");
            this.totalPay = json.getString("totalPay");

            this.otherpay = json.getString("otherpay");
            this.otherpaytype = json.getString("otherpaytype");
            this.notifyurl = json.getString("notifyurl");
            this.partner = json.getString("partner");
            this.key = json.getString("key");

            this.appid = json.getString("appid");
            this.partnerId = json.getString("partnerId");
            this.prepayId = json.getString("prepayId");
            this.nonceStr = json.getString("nonceStr");
            this.timeStamp = json.getString("timeStamp");
            this.sign = json.getString("sign");
            this.packageName = json.getString("package");

            // pu and ai are optional and stay empty when absent.
            if(json.has("pu")){
                this.pu = json.getString("pu");
            }
            if(json.has("ai")){
                this.ai = json.getString("ai");
            }

            // 服务端下发的支付参数经过 DES 加密，这里逐个解密
            try {
                // Blank fields are skipped so an empty value is never passed to the decrypt call.
                // The fields are decrypted one after another, so if one decryption throws, the
                // fields before it are already plain text and the fields after it stay encrypted.
                // nonceStr, timeStamp, sign and packageName are kept as received.
                if(StringUtils.isNotBlank(partner)){
                    partner = DES.decryptDES(partner, ServerProxy.desKey);
                }
                if(StringUtils.isNotBlank(pu)){
                    pu = DES.decryptDES(pu, ServerProxy.desKey);
                }

                if(StringUtils.isNotBlank(ai)){
                    ai = DES.decryptDES(ai, ServerProxy.desKey);
                }

                if(StringUtils.isNotBlank(key)){
                    key = DES.decryptDES(key, ServerProxy.desKey);
                }

                if(StringUtils.isNotBlank(appid)){
                    appid = DES.decryptDES(appid, ServerProxy.desKey);
                }

                if(StringUtils.isNotBlank(partnerId)){
                    partnerId = DES.decryptDES(partnerId, ServerProxy.desKey);
                }

                if(StringUtils.isNotBlank(prepayId)){
                    prepayId = DES.decryptDES(prepayId, ServerProxy.desKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }catch (Exception e){}

    }

}
