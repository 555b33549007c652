/*
 * Builds and posts requests to the server's HTTP API through one shared, lazily created instance.
 * Each request method makes a fresh HtyyRequestParams, puts its arguments as string fields and
 * passes the params and a response handler to HttpUtil.post at Url + "api/" plus the endpoint
 * name, so replies reach callers only through handler callbacks. The methods share only the
 * instance field Url, which each call reads again, so reassigning it sends every later request to
 * the new server. Uploads and web pages are not posted here; helpers give their address and extra
 * fields for other code to use.
 */
package com.calneno.huatuoyouyue.net;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calneno.huatuoyouyue.model.DoctorEntity;
import com.calneno.huatuoyouyue.vo.HospitalVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's API. Every request posts its arguments, under their own names, to
 * Url + "api/<member name>"; HtyyRequestParams adds the api key. Replies are
 * {"s":{"c":code,"m":message},"data":...}. The session is the cookie the server sets, kept by
 * HttpUtil's client.
 */
public class ServerProxy {
    /**
     * Set on the first getInstance call and reused after that, so every caller of getInstance
     * reads and changes the same Url.
     */
    private static ServerProxy instance;

    public static ServerProxy getInstance() {
        if (instance == null) {
            instance = new ServerProxy();
        }
        return instance;
    }

    // 服务器地址，以 "/" 结尾
    public String Url = System.getProperty("htyy.server", "http://127.0.0.1:8088/");

    // DES 密钥
    public static String desKey = "htyy2017";
    // 接口密钥，每个请求都带上
    public static String api = "htyyapp";

    /**
     * Public, static and not final, so any class can reassign these values, and every reader sees
     * the change.
     */
    public static int RESULT_OK = 1;
    public static int RESULT_NOT_LOGIN = 100;

    //================================ 上传、网页 ================================

    public String getUploadUrl() {
        return Url + "api/upload";
    }

    /**
     * Form fields sent with an upload, which does not go through HttpUtil.
     */
    public Map<String, String> getUploadParams() {
        // A new map is built on each call, so fields a caller adds to it do not carry over to
        // later uploads.
        Map<String, String> params = new HashMap<String, String>();
        params.put("api", api);
        return params;
    }

    /**
     * Appended to a web page's address: starts with "&" when the address already has a query.
     */
    public String getWebviewParams(boolean hasQuery, String timeStamp, String token) {
        // Example: hasQuery true, timeStamp "123" and token "a b" give "&timeStamp=123&t=a%20b",
        // because Uri.encode escapes the space.
        return (hasQuery ? "&" : "?") + "timeStamp=" + Uri.encode(timeStamp) + "&t=" + Uri.encode(token);
    }

    /**
     * Tells the server the hospital the user chose.
     */
    public void updateHosid(String hosid) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("hosid", hosid);
        // The bare AsyncHttpResponseHandler gives the reply and any failure to no caller, so this
        // method cannot report whether the server stored the hospital.
        HttpUtil.post(Url + "api/updateHosid", params, new AsyncHttpResponseHandler());
    }

    //================================ 账号 ================================

    public void getInit(BaseAsyncResponseHandler h) {
        // No fields are put, so the request carries only what HtyyRequestParams adds itself; the
        // other methods that put nothing work the same way.
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getInit", params, h);
    }

    public void getVersion(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getVersion", params, h);
    }

    /**
     * force: "0" register, "1" send anyway, "2" forgot password.
     */
    public void sendVeriCode(String phone, String type, String force, String extra, BaseAsyncResponseHandler h) {
        // All four values are put as given, with no check here, so an unexpected force or type
        // string reaches the server unchanged.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("phone", phone);
        params.put("type", type);
        params.put("force", force);
        params.put("extra", extra);
        HttpUtil.post(Url + "api/sendVeriCode", params, h);
    }

    /**
     * Unlike sendVeriCode, this sends no phone: only the code, the new password, the device id and
     * the same type and force strings.
     */
    public void submitCode(String code, String password, String type, String force, String deviceId, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("code", code);
        params.put("password", password);
        params.put("type", type);
        params.put("force", force);
        params.put("deviceId", deviceId);
        HttpUtil.post(Url + "api/submitCode", params, h);
    }

    /**
     * secret is the SMS code or the password.
     */
    public void login(String phone, String secret, String deviceId, BaseAsyncResponseHandler h) {
        // Code and password share the single "secret" field, so this request does not say which
        // one it carries.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("phone", phone);
        params.put("secret", secret);
        params.put("deviceId", deviceId);
        HttpUtil.post(Url + "api/login", params, h);
    }

    /**
     * Sends an account under "account" and the password under "password", where login uses "phone"
     * and "secret".
     */
    public void login2(String account, String password, String deviceId, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("account", account);
        params.put("password", password);
        params.put("deviceId", deviceId);
        HttpUtil.post(Url + "api/login2", params, h);
    }

    public void logout(BaseAsyncResponseHandler h) {
        // Puts no fields; the user to log out follows from the session cookie that HttpUtil's
        // client sends.
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/logout", params, h);
    }

    public void updateDevice(String deviceId, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("deviceId", deviceId);
        HttpUtil.post(Url + "api/updateDevice", params, h);
    }

    public void getUserInfo(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getUserInfo", params, h);
    }

    /**
     * An empty argument leaves that field unchanged.
     */
    public void modifyUserInfo(String name, String birthday, String gender, String pictureId, String nickname, String address, BaseAsyncResponseHandler h) {
        // Every field is put on each call, so a caller that changes one value passes "" for the
        // other five.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("name", name);
        params.put("birthday", birthday);
        params.put("gender", gender);
        params.put("pictureId", pictureId);
        params.put("nickname", nickname);
        params.put("address", address);
        HttpUtil.post(Url + "api/modifyUserInfo", params, h);
    }

    public void updatePwd(String oldPwd, String newPwd, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        HttpUtil.post(Url + "api/updatePwd", params, h);
    }

    /**
     * Sends both the current and the new phone; updatePhone then sends only newPhone with a code.
     */
    public void getPhoneVcode(String oldPhone, String newPhone, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("oldPhone", oldPhone);
        params.put("newPhone", newPhone);
        HttpUtil.post(Url + "api/getPhoneVcode", params, h);
    }

    public void updatePhone(String newPhone, String code, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("newPhone", newPhone);
        params.put("code", code);
        HttpUtil.post(Url + "api/updatePhone", params, h);
    }

    public void getToken(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getToken", params, h);
    }

    //================================ 医馆、医生 ================================

    public void getAreaList(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getAreaList", params, h);
    }

    /**
     * The field here is "hospitalID", while getHome and updateHosid send the hospital under
     * "hosid".
     */
    public void getHospitalDetail(String hospitalID, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("hospitalID", hospitalID);
        HttpUtil.post(Url + "api/getHospitalDetail", params, h);
    }

    public void getHome(String hosid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("hosid", hosid);
        HttpUtil.post(Url + "api/getHome", params, h);
    }

    public void getDepartmentList(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getDepartmentList", params, h);
    }

    /**
     * areaId carries a hospital id here.
     */
    public void searchDoctor(String sid, String city, String key, String date, String areaId, String pageSize, String page, BaseAsyncResponseHandler h) {
        // city is the only field that searchDoctor2 does not send; the other six are put the same
        // way. The method takes pageSize before page, as do getCardBilling and searchComments,
        // while getFinderList, historyArticle and historyQuestion take page first.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("sid", sid);
        params.put("city", city);
        params.put("key", key);
        params.put("date", date);
        params.put("areaId", areaId);
        params.put("pageSize", pageSize);
        params.put("page", page);
        HttpUtil.post(Url + "api/searchDoctor", params, h);
    }

    /**
     * The same fields as searchDoctor without city, posted to a different endpoint.
     */
    public void searchDoctor2(String sid, String key, String date, String areaId, String pageSize, String page, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("sid", sid);
        params.put("key", key);
        params.put("date", date);
        params.put("areaId", areaId);
        params.put("pageSize", pageSize);
        params.put("page", page);
        HttpUtil.post(Url + "api/searchDoctor2", params, h);
    }

    public void getDoctorInfo(String did, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("did", did);
        HttpUtil.post(Url + "api/getDoctorInfo", params, h);
    }

    public void getFavDoctor(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getFavDoctor", params, h);
    }

    /**
     * addFavDoctor and removeFavDoctor send the same single "did" field and differ only in the
     * endpoint.
     */
    public void addFavDoctor(String did, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("did", did);
        HttpUtil.post(Url + "api/addFavDoctor", params, h);
    }

    public void removeFavDoctor(String did, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("did", did);
        HttpUtil.post(Url + "api/removeFavDoctor", params, h);
    }

    public void getPraiseList(String did, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("did", did);
        HttpUtil.post(Url + "api/getPraiseList", params, h);
    }

    /**
     * score is a string put as given; no range or number check is made here.
     */
    public void submitComment(String did, String score, String content, String oid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("did", did);
        params.put("score", score);
        params.put("content", content);
        params.put("oid", oid);
        HttpUtil.post(Url + "api/submitComment", params, h);
    }

    /**
     * Arguments come page first, then pageSize, the reverse of searchDoctor's order, so swapped
     * arguments still compile.
     */
    public void getFinderList(String page, String pageSize, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpUtil.post(Url + "api/getFinderList", params, h);
    }

    //================================ 预约、订单 ================================

    /**
     * did is the schedule slot's id (HospitalOderEntity.did); date is "yyyy-MM-dd"; timeType
     * is the slot index.
     */
    public void saveOrder2(String did, String date, String ticket, String timeType, String cardid, String name, String phone, String isSMS, BaseAsyncResponseHandler h) {
        // All eight values are put as given, with no format check, so a date in any form other
        // than the one above reaches the server unchanged.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("did", did);
        params.put("date", date);
        params.put("ticket", ticket);
        params.put("timeType", timeType);
        params.put("cardid", cardid);
        params.put("name", name);
        params.put("phone", phone);
        params.put("isSMS", isSMS);
        HttpUtil.post(Url + "api/saveOrder2", params, h);
    }

    public void getOrderInfo(String oid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("oid", oid);
        HttpUtil.post(Url + "api/getOrderInfo", params, h);
    }

    /**
     * cardid and payType are put as given; this method does not check that the card is one
     * returned by getBalance.
     */
    public void payOrder(String oid, String cardid, String payType, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("oid", oid);
        params.put("cardid", cardid);
        params.put("payType", payType);
        HttpUtil.post(Url + "api/payOrder", params, h);
    }

    public void cancelOrder(String oid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("oid", oid);
        HttpUtil.post(Url + "api/cancelOrder", params, h);
    }

    public void checkOrder(int orderType, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        // orderType becomes its decimal string, for example 2 is sent as "2"; getOrderWithCard
        // converts it the same way.
        params.put("orderType", String.valueOf(orderType));
        HttpUtil.post(Url + "api/checkOrder", params, h);
    }

    public void getOrderWithCard(int orderType, String cardid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("orderType", String.valueOf(orderType));
        params.put("cardid", cardid);
        HttpUtil.post(Url + "api/getOrderWithCard", params, h);
    }

    public void orderTracking(String oid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("oid", oid);
        HttpUtil.post(Url + "api/orderTracking", params, h);
    }

    /**
     * pictureIds is one string put as given; the caller joins several ids itself, unlike
     * submitCommentCircle, which joins doctor ids here.
     */
    public void prediagnosis(String oid, String content, String pictureIds, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("oid", oid);
        params.put("content", content);
        params.put("pictureIds", pictureIds);
        HttpUtil.post(Url + "api/prediagnosis", params, h);
    }

    //================================ 健康卡 ================================

    /**
     * The user's health cards.
     */
    public void getBalance(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getBalance", params, h);
    }

    /**
     * Takes pageSize before page, like searchDoctor and unlike historyArticle.
     */
    public void getCardBilling(String cardid, String pageSize, String page, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("cardid", cardid);
        params.put("pageSize", pageSize);
        params.put("page", page);
        HttpUtil.post(Url + "api/getCardBilling", params, h);
    }

    public void createNewCard(int sex, String name, String address, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        // sex is an int sent as its decimal string, for example 1 becomes "1".
        params.put("sex", String.valueOf(sex));
        params.put("name", name);
        params.put("address", address);
        HttpUtil.post(Url + "api/createNewCard", params, h);
    }

    public void getBandCardVcode(String cardId, String phone, BaseAsyncResponseHandler h) {
        // The field is "cardId" here and in bandCard, but "cardid" in unBandCard, bindCardByPhone
        // and the other card calls.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("cardId", cardId);
        params.put("phone", phone);
        HttpUtil.post(Url + "api/getBandCardVcode", params, h);
    }

    public void bandCard(String cardId, String phone, String vCode, BaseAsyncResponseHandler h) {
        // vCode carries the code that getBandCardVcode requested for the same cardId and phone.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("cardId", cardId);
        params.put("phone", phone);
        params.put("vCode", vCode);
        HttpUtil.post(Url + "api/bandCard", params, h);
    }

    public void unBandCard(String cardid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("cardid", cardid);
        HttpUtil.post(Url + "api/unBandCard", params, h);
    }

    public void getHeadcardByPhoneVcode(String phone, BaseAsyncResponseHandler h) {
        // Sends only the phone; getHeadcardByPhone then sends the same phone with the received
        // vCode.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("phone", phone);
        HttpUtil.post(Url + "api/getHeadcardByPhoneVcode", params, h);
    }

    public void getHeadcardByPhone(String phone, String vCode, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("phone", phone);
        params.put("vCode", vCode);
        HttpUtil.post(Url + "api/getHeadcardByPhone", params, h);
    }

    /**
     * type: "1" bind, "0" unbind.
     */
    public void bindCardByPhone(String cardid, String type, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("cardid", cardid);
        params.put("type", type);
        HttpUtil.post(Url + "api/bindCardByPhone", params, h);
    }

    /**
     * Starts a top-up; the reply is the payment (PayVo), unpaid until the payment service
     * confirms it.
     */
    public void rechargeCard(String cardid, String money, BaseAsyncResponseHandler h) {
        // money is a string put as given, so its format and any limit are left to the server.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("cardid", cardid);
        params.put("money", money);
        HttpUtil.post(Url + "api/rechargeCard", params, h);
    }

    //================================ 资讯、咨询、消息 ================================

    public void articleCategory(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/articleCategory", params, h);
    }

    /**
     * categoryId is put next to the paging fields; takes page before pageSize.
     */
    public void historyArticle(String page, String pageSize, String categoryId, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        params.put("categoryId", categoryId);
        HttpUtil.post(Url + "api/historyArticle", params, h);
    }

    /**
     * Takes page before pageSize, like historyArticle.
     */
    public void historyQuestion(String page, String pageSize, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("page", page);
        params.put("pageSize", pageSize);
        HttpUtil.post(Url + "api/historyQuestion", params, h);
    }

    /**
     * content, pictureIds and audio are three separate fields; each is put as given.
     */
    public void sendQuestion(String content, String pictureIds, String audio, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("content", content);
        params.put("pictureIds", pictureIds);
        params.put("audio", audio);
        HttpUtil.post(Url + "api/sendQuestion", params, h);
    }

    /**
     * Takes any AsyncHttpResponseHandler rather than a BaseAsyncResponseHandler, so callers of
     * this method can pass a plain loopj handler.
     */
    public void updateMsg(String pullTime, AsyncHttpResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("pullTime", pullTime);
        HttpUtil.post(Url + "api/updateMsg", params, h);
    }

    //================================ 圈子 ================================

    /**
     * The circle categories, and the circles the user follows.
     */
    public void getCircleType(BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        HttpUtil.post(Url + "api/getCircleType", params, h);
    }

    public void searchGroups(Boolean isMine, String cateId, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        // String.valueOf on the Boolean sends "true" or "false", and a null isMine is sent as the
        // text "null".
        params.put("isMine", String.valueOf(isMine));
        params.put("cateId", cateId);
        HttpUtil.post(Url + "api/searchGroups", params, h);
    }

    /**
     * follow: "1" follow, "0" unfollow.
     */
    public void submitFollow(String follow, String groupId, BaseAsyncResponseHandler h) {
        // follow and groupId are put as given; the same call follows or unfollows depending on the
        // follow string.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("follow", follow);
        params.put("groupId", groupId);
        HttpUtil.post(Url + "api/submitFollow", params, h);
    }

    /**
     * type: "0" a circle's topics, "2" the user's own; topicType: "" all, "1" resolved, "0" open.
     */
    public void searchTopics(String type, String groupId, String topicType, String pageSize, String page, BaseAsyncResponseHandler h) {
        // Each field is put as given; topicType "" is sent as an empty field, not left out.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("type", type);
        params.put("groupId", groupId);
        params.put("topicType", topicType);
        params.put("pageSize", pageSize);
        params.put("page", page);
        HttpUtil.post(Url + "api/searchTopics", params, h);
    }

    public void createTopic(String groupId, String title, String content, String pictureIds, BaseAsyncResponseHandler h, HospitalVO hospital) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("groupId", groupId);
        params.put("title", title);
        params.put("content", content);
        params.put("pictureIds", pictureIds);
        // A null hospital sends "" under "hospital"; otherwise the request carries the hosid field
        // of the HospitalVO.
        params.put("hospital", hospital == null ? "" : hospital.hosid);
        HttpUtil.post(Url + "api/createTopic", params, h);
    }

    public void topicDetail(String topicid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("topicid", topicid);
        HttpUtil.post(Url + "api/topicDetail", params, h);
    }

    /**
     * Marks the topic resolved.
     */
    public void updateTopic(String topicid, BaseAsyncResponseHandler h) {
        // Sends only the topic id, so the change this makes is fixed by the endpoint alone.
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("topicid", topicid);
        HttpUtil.post(Url + "api/updateTopic", params, h);
    }

    public void deleteTopic(String topicid, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("topicid", topicid);
        HttpUtil.post(Url + "api/deleteTopic", params, h);
    }

    /**
     * Takes pageSize before page, like searchDoctor, and sends the topic under "topicid".
     */
    public void searchComments(String topicid, String pageSize, String page, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("topicid", topicid);
        params.put("pageSize", pageSize);
        params.put("page", page);
        HttpUtil.post(Url + "api/searchComments", params, h);
    }

    /**
     * doctors are sent as their ids joined with ",".
     */
    public void submitCommentCircle(String topicid, String parentCommentId, String content, String pictureIds, BaseAsyncResponseHandler h, List<DoctorEntity> doctors) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("topicid", topicid);
        params.put("parentCommentId", parentCommentId);
        params.put("content", content);
        params.put("pictureIds", pictureIds);
        // Joins the dids with "," and no trailing comma: doctors with dids "7" and "9" give "7,9",
        // and an empty list gives "".
        StringBuilder ids = new StringBuilder();
        // doctors must not be null, because the loop reads it directly; pass an empty list when no
        // doctor is named.
        for (DoctorEntity doctor : doctors) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(doctor.getDid());
        }
        params.put("doctors", ids.toString());
        HttpUtil.post(Url + "api/submitCommentCircle", params, h);
    }

    /**
     * Sends only the comment id; topicid is not part of this request.
     */
    public void deleteComment(String commentId, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        params.put("commentId", commentId);
        HttpUtil.post(Url + "api/deleteComment", params, h);
    }

    public void submitBestCommnent(String topicId, String commentId, BaseAsyncResponseHandler h) {
        HtyyRequestParams params = new HtyyRequestParams();
        // The topic is sent under "topicId" with a capital I, while topicDetail, updateTopic,
        // deleteTopic and searchComments send "topicid".
        params.put("topicId", topicId);
        params.put("commentId", commentId);
        HttpUtil.post(Url + "api/submitBestCommnent", params, h);
    }
}
