/*
 * Stand-in for the app's server: bookings and their payment from a health card, the user's
 * health cards, their billing and top-ups (paid through a payment service: unpaid until it
 * confirms).
 */
package server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import static server.Store.m;

class Orders {
    private final Store st;

    Orders(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, Object>> members) {
        members.put("saveOrder2", this::saveOrder2);
        members.put("getOrderInfo", r -> st.order(order(r), r));
        members.put("payOrder", this::payOrder);
        members.put("cancelOrder", this::cancelOrder);
        members.put("checkOrder", r -> orders(r, r.user().uid, null));
        members.put("getOrderWithCard", r -> orders(r, null, card(r, r.p("cardid")).cardid));
        members.put("orderTracking", this::orderTracking);
        members.put("prediagnosis", this::prediagnosis);
        members.put("getBalance", this::getBalance);
        members.put("getCardBilling", this::getCardBilling);
        members.put("createNewCard", this::createNewCard);
        members.put("getBandCardVcode", this::getBandCardVcode);
        members.put("bandCard", this::bandCard);
        members.put("unBandCard", this::unBandCard);
        members.put("getHeadcardByPhoneVcode", this::getHeadcardByPhoneVcode);
        members.put("getHeadcardByPhone", this::getHeadcardByPhone);
        members.put("bindCardByPhone", this::bindCardByPhone);
        members.put("rechargeCard", this::rechargeCard);
    }

    /** One of the user's cards. */
    private Store.Card card(Req r, String cardid) {
        Store.Card c = st.card(cardid);
        if (c == null || !c.users.contains(r.user().uid)) throw new Fail(300, "请选择健康卡");
        return c;
    }

    /** One of the user's orders. */
    private Store.Order order(Req r) {
        Store.Order o = st.order(r.p("oid"));
        if (o == null || !o.uid.equals(r.user().uid)) throw new Fail(300, "预约不存在");
        return o;
    }

    /**
     * Books the next ticket of a slot: did names the doctor (and hospital), date the day, timeType the slot.
     * Tickets are numbered down from the slot's count: the number is the count left when booking, the
     * number the doctor page hands on as `ticket` and the payment screen shows; after a cancel, the
     * highest number no booking of the slot holds.
     */
    private Object saveOrder2(Req r) {
        Store.User u = r.user();
        Store.Doctor d = st.doctor(r.p("did").split("-")[0]);
        Store.Slot s = d == null ? null : st.slot(d, st.dayOf(r.p("date")), Integer.parseInt(r.p("timeType")));
        if (s == null) throw new Fail(300, "该时段没有排班");
        if (s.stop) throw new Fail(300, "该时段停诊");
        if (s.left() <= 0) throw new Fail(300, "该时段已约满");
        Store.Card c = card(r, r.p("cardid"));
        Store.Order o = new Store.Order();
        o.ticket = s.tickets;
        while (st.ticketHeld(d.did, s, o.ticket)) o.ticket--;
        s.booked++;
        o.oid = st.newId("O");
        o.uid = u.uid;
        o.did = d.did;
        o.hosid = s.hosid;
        o.cardid = c.cardid;
        o.day = s.day;
        o.date = st.firstDay.plusDays(s.day).toString();
        o.slot = s.slot;
        o.state = 1;
        o.price = BigDecimal.valueOf(d.price);
        o.time = Store.now();
        st.orders.add(o);
        return m("oid", o.oid);
    }

    /**
     * Pays an unpaid order from a card; a short balance is refused. A hospital without online
     * payment takes the fee at the desk: the booking is confirmed and the card is not charged.
     */
    private Object payOrder(Req r) {
        Store.Order o = order(r);
        if (o.state != 1) throw new Fail(300, "该预约已支付");
        Store.Card c = card(r, r.p("cardid"));
        if (st.hospital(o.hosid).onlinePay == 1) {
            if (c.balance.compareTo(o.price) < 0) throw new Fail(300, "余额不足");
            c.bill("挂号费-" + st.doctor(o.did).dname, o.price.negate());
            o.payCard = c.cardid;
        }
        o.state = 2;
        return m();
    }

    /** Gives the ticket back, and the money to the card that paid. */
    private Object cancelOrder(Req r) {
        Store.Order o = order(r);
        if (!st.canCancel(o)) throw new Fail(300, "该预约不能取消");
        if (o.state == 2 && o.payCard != null) st.card(o.payCard).bill("退号退款-" + st.doctor(o.did).dname, o.price);
        Store.Slot s = st.slot(st.doctor(o.did), o.day, o.slot);
        if (s != null) s.booked--;
        st.orders.remove(o);
        return m();
    }

    /**
     * orderType 0 lists all, otherwise the orders in that state; a paid order is being treated (4)
     * until its day has passed, then it is to be rated (2). Newest first.
     */
    private Object orders(Req r, String uid, String cardid) {
        int type = Integer.parseInt(r.p("orderType"));
        List<Object> list = new ArrayList<>();
        for (Store.Order o : st.latestOrders()) {
            if (uid != null && !o.uid.equals(uid) || cardid != null && !o.cardid.equals(cardid)) continue;
            if (type == 0 || st.state(o) == type) list.add(st.order(o, r));
        }
        return m("list", list);
    }

    private Object orderTracking(Req r) {
        Store.Order o = order(r);
        Store.Hospital h = st.hospital(o.hosid);
        return m("appointment", "预约成功：" + h.hosName + " " + o.date + " " + Store.SLOT_NAMES[o.slot] + " 第" + o.ticket + "号",
                "inspection", o.state < 2 ? "待缴费" : o.payCard == null ? "请于" + o.date + " " + Store.CHECK_TIMES[o.slot]
                        + "到医馆换号并缴费" : "已缴费，请于" + o.date + " " + Store.CHECK_TIMES[o.slot] + "到第"
                        + st.doctor(o.did).clinic + "诊室报到",
                "prescription", o.state == 3 ? "已就诊" : "",
                "frying", "");
    }

    /** The patient's note and pictures for the doctor before the visit (a paid visit not yet past). */
    private Object prediagnosis(Req r) {
        Store.Order o = order(r);
        if (o.state != 2 || st.visited(o)) throw new Fail(300, "该预约不能预诊");
        if (r.p("content").isEmpty() && r.p("pictureIds").isEmpty()) throw new Fail(300, "请输入内容");
        o.prediagnosis = r.p("content");
        o.pictures = st.uploaded(r.p("pictureIds"));
        return m();
    }

    // ---------------------------------------------------------------- cards

    /** The user's cards (data is a list). */
    private Object getBalance(Req r) {
        String uid = r.user().uid;
        List<Object> list = new ArrayList<>();
        for (Store.Card c : st.cards) if (c.users.contains(uid)) list.add(st.card(c));
        return list;
    }

    private Object getCardBilling(Req r) {
        Store.Card c = card(r, r.p("cardid"));
        List<Object> list = new ArrayList<>();
        for (Store.Bill b : c.bills) list.add(0, m("title", b.title, "time", b.time, "money", b.money, "balance", b.balance));
        return Store.page(list, r.p("pageSize"), r.p("page"));
    }

    /** A new card for the user's phone, bound to the user. */
    private Object createNewCard(Req r) {
        Store.User u = r.user();
        if (r.p("name").isEmpty()) throw new Fail(300, "请输入姓名");
        Store.Card c = new Store.Card();
        String n = st.newId("");
        c.cardid = "0025" + n;
        c.cardnum = "6300" + n;
        c.name = r.p("name");
        c.sex = r.p("sex");
        c.address = r.p("address");
        c.phone = u.phone;
        c.users.add(u.uid);
        st.cards.add(c);
        st.pictures.add(Store.qr(c));
        return st.card(c);
    }

    /** The card by its id or number, when the phone is the card's. */
    private Store.Card cardOfPhone(Req r) {
        for (Store.Card c : st.cards) {
            if ((c.cardid.equals(r.p("cardId")) || c.cardnum.equals(r.p("cardId"))) && c.phone.equals(r.p("phone"))) return c;
        }
        throw new Fail(300, "卡号或手机号码不正确");
    }

    private Object getBandCardVcode(Req r) {
        r.user();
        st.sendCode(cardOfPhone(r).phone);
        return m();
    }

    private Object bandCard(Req r) {
        Store.User u = r.user();
        Store.Card c = cardOfPhone(r);
        if (!st.codeOk(c.phone, r.p("vCode"))) throw new Fail(300, "验证码错误");
        if (!c.users.contains(u.uid)) c.users.add(u.uid);
        return m();
    }

    private Object unBandCard(Req r) {
        card(r, r.p("cardid")).users.remove(r.user().uid);
        return m();
    }

    private Object getHeadcardByPhoneVcode(Req r) {
        r.user();
        for (Store.Card c : st.cards) {
            if (c.phone.equals(r.p("phone"))) {
                st.sendCode(c.phone);
                return m();
            }
        }
        throw new Fail(300, "该手机号码没有健康卡");
    }

    /** The cards of a phone proven by its code; bind tells whether the user has each one. */
    private Object getHeadcardByPhone(Req r) {
        String uid = r.user().uid, phone = r.p("phone");
        if (!st.codeOk(phone, r.p("vCode"))) throw new Fail(300, "验证码错误");
        r.session.foundPhone = phone;
        List<Object> list = new ArrayList<>();
        for (Store.Card c : st.cards) {
            if (!c.phone.equals(phone)) continue;
            Map<String, Object> card = st.card(c);
            card.put("bind", c.users.contains(uid) ? 1 : 0);
            list.add(card);
        }
        return list;
    }

    /** type "1" binds, "0" unbinds a card found by phone. */
    private Object bindCardByPhone(Req r) {
        String uid = r.user().uid;
        Store.Card c = st.card(r.p("cardid"));
        if (c == null || !c.phone.equals(r.session.foundPhone)) throw new Fail(300, "请先验证手机号码");
        c.users.remove(uid);
        if (r.p("type").equals("1")) c.users.add(uid);
        return m();
    }

    /** Starts a top-up with the payment service; its protocol fields are DES-encrypted. */
    private Object rechargeCard(Req r) {
        Store.Card c = card(r, r.p("cardid"));
        BigDecimal money;
        try {
            money = new BigDecimal(r.p("money")).setScale(2);
        } catch (RuntimeException e) {
            throw new Fail(300, "充值金额不正确");
        }
        if (money.signum() <= 0) throw new Fail(300, "充值金额不正确");
        Store.Payment p = new Store.Payment();
        p.orderNo = st.newId("R");
        p.cardid = c.cardid;
        p.money = money;
        st.payments.add(p);
        Map<String, String> pay = st.payment;
        String amount = Store.money(money), nonce = UUID.randomUUID().toString().replace("-", "");
        String prepayId = "prepay" + p.orderNo, stamp = String.valueOf(Store.now());
        String sign = md5("appid=" + pay.get("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + pay.get("partnerId") + "&prepayid=" + prepayId + "&timestamp=" + stamp + "&key=" + pay.get("key"));
        return m("payOrder", p.orderNo, "subject", "健康卡充值", "body", "健康卡" + c.cardnum + "充值" + amount + "元",
                "totalPay", amount, "cardid", c.cardid, "cardnum", c.cardnum, "name", c.name, "pay", amount,
                "otherpay", amount, "otherpaytype", "2", "notifyurl", r.abs(pay.get("notifyurl")),
                "partner", StandInServer.des(pay.get("partner")), "key", StandInServer.des(pay.get("key")),
                "appid", StandInServer.des(pay.get("appid")), "partnerId", StandInServer.des(pay.get("partnerId")),
                "prepayId", StandInServer.des(prepayId), "nonceStr", nonce, "timeStamp", stamp, "sign", sign,
                "package", "Sign=WXPay");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
