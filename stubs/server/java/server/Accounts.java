/*
 * Stand-in for the app's server: accounts, SMS codes, login and the user's profile.
 */
package server;

import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import static server.Store.m;

class Accounts {
    private final Store st;

    Accounts(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, Object>> members) {
        members.put("sendVeriCode", this::sendVeriCode);
        members.put("submitCode", this::submitCode);
        members.put("login", this::login);
        members.put("login2", this::login2);
        members.put("logout", this::logout);
        members.put("updateDevice", this::updateDevice);
        members.put("getUserInfo", r -> st.user(r.user(), r));
        members.put("modifyUserInfo", this::modifyUserInfo);
        members.put("updatePwd", this::updatePwd);
        members.put("getPhoneVcode", this::getPhoneVcode);
        members.put("updatePhone", this::updatePhone);
        members.put("getToken", this::getToken);
    }

    /** force "0" registers a new phone, "1" sends in any case, "2" (forgotten password) only checks the phone. */
    private Object sendVeriCode(Req r) {
        String phone = r.p("phone"), force = r.p("force");
        if (phone.isEmpty()) throw new Fail(300, "请输入手机号码");
        boolean known = st.userByPhone(phone) != null;
        if (!force.equals("1") && known) throw new Fail(300, "手机号码已经注册");
        if (force.equals("2")) throw new Fail(300, "手机号码尚未注册");
        st.sendCode(phone);
        r.session.phone = phone;
        return m();
    }

    /** Sets the password of the phone the code went to; registers the phone when it is new. */
    private Object submitCode(Req r) {
        String phone = r.session.phone, password = r.p("password");
        if (phone == null || !st.codeOk(phone, r.p("code"))) throw new Fail(300, "验证码错误");
        if (password.length() < 6) throw new Fail(300, "InvalidPassword");
        Store.User u = st.userByPhone(phone);
        if (u == null) {
            u = new Store.User();
            u.uid = st.newId("u");
            u.phone = phone;
            u.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.name = u.gender = u.birthday = u.area = u.place = u.logo = "";
            u.role = "0";
            st.users.add(u);
        } else if (r.p("force").equals("0")) {
            throw new Fail(300, "手机号码已经注册");
        }
        u.password = password;
        u.deviceId = r.p("deviceId");
        return m();
    }

    private Object loggedIn(Req r, Store.User u) {
        u.deviceId = r.p("deviceId");
        r.session.uid = u.uid;
        r.token = r.session.id;
        return st.user(u, r);
    }

    /** The secret is the SMS code or the password. */
    private Object login(Req r) {
        Store.User u = st.userByPhone(r.p("phone"));
        if (u == null) throw new Fail(300, "手机号码尚未注册");
        String secret = r.p("secret");
        if (!st.codeOk(u.phone, secret) && !secret.equals(u.password)) throw new Fail(300, "验证码或密码错误");
        return loggedIn(r, u);
    }

    private Object login2(Req r) {
        Store.User u = st.userByPhone(r.p("account"));
        if (u == null || u.password == null || !u.password.equals(r.p("password"))) throw new Fail(300, "账号或密码错误");
        return loggedIn(r, u);
    }

    private Object logout(Req r) {
        r.session.uid = null;
        return m();
    }

    private Object updateDevice(Req r) {
        r.user().deviceId = r.p("deviceId");
        return m();
    }

    /** Empty fields stay as they are; pictureId is an uploaded picture that becomes the avatar. */
    private Object modifyUserInfo(Req r) {
        Store.User u = r.user();
        if (!r.p("pictureId").isEmpty()) u.logo = st.uploaded(r.p("pictureId")).get(0);
        if (!r.p("name").isEmpty()) u.name = r.p("name");
        if (!r.p("birthday").isEmpty()) u.birthday = r.p("birthday");
        if (!r.p("gender").isEmpty()) u.gender = r.p("gender");
        if (!r.p("nickname").isEmpty()) u.nick = r.p("nickname");
        if (!r.p("address").isEmpty()) u.place = r.p("address");
        return m();
    }

    private Object updatePwd(Req r) {
        Store.User u = r.user();
        if (!r.p("oldPwd").equals(u.password)) throw new Fail(300, "原密码错误");
        if (r.p("newPwd").length() < 6) throw new Fail(300, "新密码不能少于6位");
        u.password = r.p("newPwd");
        return m();
    }

    /** Sends a code to the new phone. */
    private Object getPhoneVcode(Req r) {
        Store.User u = r.user();
        if (!r.p("oldPhone").equals(u.phone)) throw new Fail(300, "原手机号码不正确");
        if (st.userByPhone(r.p("newPhone")) != null) throw new Fail(300, "手机号码已经注册");
        st.sendCode(r.p("newPhone"));
        return m();
    }

    private Object updatePhone(Req r) {
        Store.User u = r.user();
        String phone = r.p("newPhone");
        if (!st.codeOk(phone, r.p("code"))) throw new Fail(300, "验证码错误");
        if (st.userByPhone(phone) != null) throw new Fail(300, "手机号码已经注册");
        u.phone = phone;
        return m("phone", phone);
    }

    /** A token for the web pages, with its time, both DES-encrypted. */
    private Object getToken(Req r) {
        r.user();
        return m("Token", StandInServer.des(UUID.randomUUID().toString().replace("-", "")),
                "TimeStamp", StandInServer.des(String.valueOf(Store.now())));
    }
}
