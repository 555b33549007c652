/*
 * Stand-in for the app's server: the data it keeps, seeded from seed.json and changed by the
 * requests, and the JSON shapes the app reads.
 */
package server;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

public class Store {
    public static class Hospital {
        public String hosid, hosName, lbs, hospitalAddress, hospitalImage, payDesc;
        public String hospitalPhone, hospitalTraffic, hospitalIntroduction;
        public int onlinePay;
    }

    public static class Area {
        public String areaId, areaName;
        public List<Hospital> hospitals = new ArrayList<>();
    }

    public static class Department {
        public String sid, sname, thumb;
    }

    /** One bookable half day: day is the offset from the first working day, slot 0-2. */
    public static class Slot {
        public int day, slot, tickets, booked;
        public String hosid;
        public boolean stop;

        int left() {
            return tickets - booked;
        }
    }

    public static class Doctor {
        public String did, dname, sid, jtitle, skill, intro, thumb, clinic;
        public int price;
        public List<Slot> schedule = new ArrayList<>();
    }

    public static class Review {
        public String did, uid, author, content, title;
        public int score, ago;
        public long time;
    }

    public static class User {
        public String uid, phone, password, nick, name, gender, birthday, area, place, role, logo, deviceId;
        public List<String> fav = new ArrayList<>();
    }

    public static class Bill {
        public String title, money, balance;
        public int ago;
        public long time;
    }

    public static class Card {
        public String cardid, cardnum, name, phone, sex, address;
        public BigDecimal balance = BigDecimal.ZERO;
        public List<String> users = new ArrayList<>();
        public List<Bill> bills = new ArrayList<>();

        void bill(String title, BigDecimal money) {
            balance = balance.add(money);
            Bill b = new Bill();
            b.title = title;
            b.money = money.setScale(2).toPlainString();
            b.balance = balance.setScale(2).toPlainString();
            b.time = now();
            bills.add(b);
        }
    }

    /** state: 1 unpaid, 2 paid and not yet rated, 3 rated. */
    public static class Order {
        public String oid, uid, did, hosid, cardid, payCard, date, prediagnosis = "";
        public List<String> pictures = new ArrayList<>();
        public int day, slot, ticket, state, ago;
        public BigDecimal price;
        public long time;
    }

    /** A card top-up waiting for the payment service. */
    public static class Payment {
        public String orderNo, cardid;
        public BigDecimal money;
        public boolean paid;
    }

    public static class Article {
        public String articleId, title, thumb, content, category;
        public int ago;
        public long time;
    }

    public static class Category {
        public String id, name;
    }

    public static class Message {
        public String id, title, content, picUrl, pageUrl;
        public int ago;
        public long time;
    }

    public static class CircleType {
        public String categoryId, name, desc, icon;
    }

    public static class Circle {
        public String groupId, categoryId, name, logo, skill, did;
        public List<String> followers = new ArrayList<>();
    }

    public static class Topic {
        public String topicid, groupId, uid, title, desc, hosid, best = "", state = "0";
        public int praisenum, ago;
        public long time;
        public List<String> pictures = new ArrayList<>();
    }

    public static class Comment {
        public String commentId, topicid, uid, content;
        public int ago;
        public long time;
        public List<String> pictures = new ArrayList<>();
        public List<String> doctors = new ArrayList<>();
    }

    /** A message in the user's (uid) consultation; answer: the consultation service's reply. */
    public static class Question {
        public String questionId, uid, content, picture;
        public boolean answer;
        public int ago;
        public long time;
    }

    public static class Upload {
        byte[] bytes;
        String type;
    }

    // seeded
    public List<Area> areas = new ArrayList<>();
    public List<Department> departments = new ArrayList<>();
    public List<Doctor> doctors = new ArrayList<>();
    public List<Review> reviews = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Card> cards = new ArrayList<>();
    public List<Order> orders = new ArrayList<>();
    public List<String> guides = new ArrayList<>();
    /** The official web site. */
    public String site = "";
    public List<String> praiseTags = new ArrayList<>();
    public List<Category> articleCategories = new ArrayList<>();
    public List<Article> articles = new ArrayList<>();
    public List<Message> messages = new ArrayList<>();
    public List<CircleType> circleTypes = new ArrayList<>();
    public List<Circle> circles = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<Comment> comments = new ArrayList<>();
    public Map<String, String> version = new HashMap<>();
    public Map<String, String> payment = new HashMap<>();
    public List<Question> questions = new ArrayList<>();
    // made by the requests
    public List<Payment> payments = new ArrayList<>();
    public Map<String, String> codes = new HashMap<>();
    public Map<String, Upload> uploads = new HashMap<>();
    /** Seeded picture paths, served as generated images. */
    public Set<String> pictures = new HashSet<>();
    /** The first working day: schedules and seeded orders count their days from it. */
    public transient LocalDate firstDay;
    private transient int seq = 2000;
    private final transient Random random = new Random();

    static Store load() throws Exception {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Store s = new Gson().fromJson(in, Store.class);
            s.init();
            return s;
        }
    }

    private void init() {
        firstDay = LocalDate.now();
        long now = now();
        for (Area a : areas) for (Hospital h : a.hospitals) pictures.add(h.hospitalImage);
        for (Doctor d : doctors) picture(d.thumb);
        for (User u : users) picture(u.logo);
        for (Card c : cards) {
            pictures.add(qr(c));
            for (Bill b : c.bills) b.time = now - b.ago * 60L;
        }
        for (Order o : orders) { o.date = firstDay.plusDays(o.day).toString(); o.time = now - o.ago * 60L; }
        for (Review r : reviews) r.time = now - r.ago * 60L;
        for (Article a : articles) { a.time = now - a.ago * 60L; picture(a.thumb); }
        for (Message m : messages) { m.time = now - m.ago * 60L; picture(m.picUrl); }
        for (Question q : questions) q.time = now - q.ago * 60L;
        for (Topic t : topics) { t.time = now - t.ago * 60L; t.pictures.forEach(this::picture); }
        for (Comment c : comments) { c.time = now - c.ago * 60L; c.pictures.forEach(this::picture); }
        for (CircleType t : circleTypes) picture(t.icon);
        for (Circle c : circles) picture(c.logo);
        guides.forEach(this::picture);
    }

    private void picture(String path) {
        if (path != null && !path.isEmpty()) pictures.add(path);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId(String prefix) {
        return prefix + (++seq);
    }

    /** The SMS gateway is a service; its stand-in only logs the code. */
    String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[sms] " + phone + " 验证码 " + code);
        return code;
    }

    boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }

    /** Day strings may come as yyyyMMdd or yyyy-MM-dd; the answer is the day offset. */
    int dayOf(String date) {
        String d = date.replace("-", "");
        LocalDate day = LocalDate.of(Integer.parseInt(d.substring(0, 4)), Integer.parseInt(d.substring(4, 6)), Integer.parseInt(d.substring(6, 8)));
        return (int) (day.toEpochDay() - firstDay.toEpochDay());
    }

    static String qr(Card c) {
        return "image/userqr/" + c.cardid + ".jpg";
    }

    // ---------------------------------------------------------------- look-ups

    Hospital hospital(String hosid) {
        for (Area a : areas) for (Hospital h : a.hospitals) if (h.hosid.equals(hosid)) return h;
        return null;
    }

    Area areaOf(String hosid) {
        for (Area a : areas) for (Hospital h : a.hospitals) if (h.hosid.equals(hosid)) return a;
        return null;
    }

    Department department(String sid) {
        for (Department d : departments) if (d.sid.equals(sid)) return d;
        return null;
    }

    Doctor doctor(String did) {
        for (Doctor d : doctors) if (d.did.equals(did)) return d;
        return null;
    }

    Slot slot(Doctor d, int day, int slot) {
        for (Slot s : d.schedule) if (s.day == day && s.slot == slot) return s;
        return null;
    }

    User user(String uid) {
        for (User u : users) if (u.uid.equals(uid)) return u;
        return null;
    }

    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }

    Card card(String cardid) {
        for (Card c : cards) if (c.cardid.equals(cardid)) return c;
        return null;
    }

    Order order(String oid) {
        for (Order o : orders) if (o.oid.equals(oid)) return o;
        return null;
    }

    Circle circle(String groupId) {
        for (Circle c : circles) if (c.groupId.equals(groupId)) return c;
        return null;
    }

    Topic topic(String topicid) {
        for (Topic t : topics) if (t.topicid.equals(topicid)) return t;
        return null;
    }

    Comment comment(String commentId) {
        for (Comment c : comments) if (c.commentId.equals(commentId)) return c;
        return null;
    }

    List<Order> latestOrders() {
        List<Order> list = new ArrayList<>(orders);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** Newest first; a null did gives every doctor's reviews. */
    List<Review> latestReviews(String did) {
        List<Review> list = new ArrayList<>();
        for (Review r : reviews) if (did == null || r.did.equals(did)) list.add(r);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    // ---------------------------------------------------------------- reply shapes

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String money(BigDecimal v) {
        return v.setScale(2).toPlainString();
    }

    Map<String, Object> user(User u, Req r) {
        return m("uid", u.uid, "nick", u.nick, "phone", u.phone, "area", u.area, "place", u.place,
                "birthday", u.birthday, "name", u.name, "gender", u.gender, "role", u.role, "logoUrl", r.abs(u.logo));
    }

    Map<String, Object> hospital(Hospital h) {
        return m("hosid", h.hosid, "hosName", h.hosName, "lbs", h.lbs, "hospitalAddress", h.hospitalAddress,
                "hospitalImage", h.hospitalImage, "onlinePay", h.onlinePay, "payDesc", h.payDesc);
    }

    /** The doctor as every doctor list reads it; duty and timeList describe the given day. */
    Map<String, Object> doctor(Doctor d, Integer day, Req r) {
        return doctor(d, day, s -> true, r);
    }

    /** As above, duty and timeList counting only the day's slots that {@code at} keeps. */
    Map<String, Object> doctor(Doctor d, Integer day, Predicate<Slot> at, Req r) {
        int score = 0, scount = 0;
        for (Review v : reviews) if (v.did.equals(d.did)) { score += v.score; scount++; }
        List<Integer> timeList = new ArrayList<>(Arrays.asList(0, 0, 0));
        int duty = 0;
        Set<String> hospitals = new java.util.LinkedHashSet<>();
        for (Slot s : d.schedule) {
            hospitals.add(hospital(s.hosid).hosName);
            if (day != null && s.day == day && at.test(s)) {
                timeList.set(s.slot, 1);
                if (!s.stop) duty = 1;
                else if (duty == 0) duty = 2;
            }
        }
        Department dep = department(d.sid);
        return m("did", d.did, "dname", d.dname, "thumb", r.abs(d.thumb), "score", score, "scount", scount,
                "jtitle", d.jtitle, "price", d.price, "skill", d.skill, "intro", d.intro, "sid", d.sid,
                "sname", dep.sname, "duty", duty, "timeList", timeList, "areadesc", String.join(" ", hospitals));
    }

    static final String[] SLOT_NAMES = {"上午 08:00-12:00", "下午 13:30-17:30", "晚上 18:30-21:00"};
    static final String[] CHECK_TIMES = {"07:30-08:00", "13:00-13:30", "18:00-18:30"};

    boolean canCancel(Order o) {
        return o.state <= 2 && o.day >= dayOf(LocalDate.now().toString());
    }

    /** The state the app shows: a paid visit still to come is being treated (4). */
    int state(Order o) {
        return o.state == 2 && !visited(o) ? 4 : o.state;
    }

    /** A booking of the slot holds the ticket number. */
    boolean ticketHeld(String did, Slot s, int ticket) {
        return orders.stream().anyMatch(o -> o.did.equals(did) && o.day == s.day && o.slot == s.slot && o.ticket == ticket);
    }

    /** The visit's day has passed: a paid visit then waits for its rating. */
    boolean visited(Order o) {
        return o.day < dayOf(LocalDate.now().toString());
    }

    /** The union of the keys every order reader needs; an order's score is the doctor's average, as its reader shows it. */
    Map<String, Object> order(Order o, Req r) {
        Doctor d = doctor(o.did);
        Map<String, Object> doc = doctor(d, null, r);
        int scount = (int) doc.get("scount");
        String average = scount == 0 ? "5" : new DecimalFormat("#.#").format((float) (int) doc.get("score") / scount);
        Hospital h = hospital(o.hosid);
        Card c = card(o.cardid);
        return m("oid", o.oid, "data", o.date, "time", SLOT_NAMES[o.slot], "dname", d.dname,
                "sname", department(d.sid).sname, "price", money(o.price), "state", state(o), "did", d.did,
                "uname", c.name, "fname", c.name, "cardid", c.cardid, "cardnum", c.cardnum,
                "ticket", String.valueOf(o.ticket), "checktime", CHECK_TIMES[o.slot], "clinic", d.clinic,
                "thumb", doc.get("thumb"), "score", average, "scount", doc.get("scount"),
                "hosid", h.hosid, "hosName", h.hosName, "hosAdress", h.hospitalAddress,
                "canCancel", canCancel(o) ? 1 : 0, "cancelAttention", "就诊日当天及之前可取消预约，已付的挂号费退回原健康卡。");
    }

    Map<String, Object> card(Card c) {
        return m("name", c.name, "cardid", c.cardid, "cardnum", c.cardnum, "balance", money(c.balance),
                "twoCodeUrl", "~/" + qr(c));
    }

    Map<String, Object> circle(Circle c, String uid, Req r) {
        int topicsnum = 0;
        for (Topic t : topics) if (t.groupId.equals(c.groupId)) topicsnum++;
        return m("groupId", c.groupId, "categoryId", c.categoryId, "name", c.name, "logo", r.abs(c.logo),
                "skill", c.skill, "did", c.did, "fansnum", String.valueOf(c.followers.size()),
                "topicsnum", String.valueOf(topicsnum), "followed", c.followers.contains(uid) ? "1" : "0");
    }

    Map<String, Object> author(String uid, Req r) {
        User u = user(uid);
        return m("id", u.uid, "name", u.name, "nick", u.nick, "logo", r.abs(u.logo), "phone", u.phone);
    }

    String thumbs(List<String> paths, Req r) {
        List<String> urls = new ArrayList<>();
        for (String p : paths) urls.add(r.abs(p));
        return String.join(",", urls);
    }

    Map<String, Object> topic(Topic t, Req r) {
        Comment last = null;
        int commentnum = 0;
        for (Comment c : comments) if (c.topicid.equals(t.topicid)) { last = c; commentnum++; }
        Hospital h = hospital(t.hosid);
        Map<String, Object> map = m("topicid", t.topicid, "groupId", t.groupId, "title", t.title, "desc", t.desc,
                "time", t.time, "state", t.state, "praisenum", String.valueOf(t.praisenum),
                "commentnum", String.valueOf(commentnum), "from", h != null ? h.hosName : circle(t.groupId).name,
                "author", List.of(author(t.uid, r)), "thumb", thumbs(t.pictures, r));
        if (last != null) map.put("lastReplay", comment(last, r));
        return map;
    }

    /** The doctors attached to a comment travel under "hospitals", thumbs relative to the server. */
    Map<String, Object> comment(Comment c, Req r) {
        List<Object> docs = new ArrayList<>();
        for (String did : c.doctors) {
            Doctor d = doctor(did);
            docs.add(m("did", d.did, "dname", d.dname, "jtitle", d.jtitle, "thumb", d.thumb));
        }
        return m("commentId", c.commentId, "content", c.content, "time", c.time, "author", author(c.uid, r),
                "thumb", thumbs(c.pictures, r), "hospitals", docs);
    }

    /** Picture ids from uploads, comma-joined, as stored paths. */
    List<String> uploaded(String pictureIds) {
        List<String> paths = new ArrayList<>();
        for (String id : pictureIds.split(",")) {
            if (id.isEmpty()) continue;
            String path = "image/upload/" + id + ".jpg";
            if (!uploads.containsKey(path)) throw new Fail(300, "图片不存在");
            paths.add(path);
        }
        return paths;
    }

    /** One page of a list, with the paging keys the app reads. */
    static Map<String, Object> page(List<?> all, String pageSize, String page) {
        int size = Integer.parseInt(pageSize), p = Integer.parseInt(page), total = all.size();
        List<?> list = all.subList(Math.min(total, (p - 1) * size), Math.min(total, p * size));
        return m("page", p, "totalPage", Math.max(1, (total + size - 1) / size), "total", total, "list", list);
    }
}
