/*
 * Stand-in for the app's server: areas, hospitals, departments, doctors with their week
 * schedules, favourites and reviews.
 */
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import static server.Store.m;

class Doctors {
    static final int DAYS = 7;
    private final Store st;

    Doctors(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, Object>> members) {
        members.put("getAreaList", this::getAreaList);
        members.put("getHospitalDetail", this::getHospitalDetail);
        members.put("updateHosid", this::updateHosid);
        members.put("getHome", this::getHome);
        members.put("getDepartmentList", r -> m("list", st.departments));
        members.put("searchDoctor", r -> search(r, r.p("city"), r.p("areaId")));
        members.put("searchDoctor2", this::searchDoctor2);
        members.put("getDoctorInfo", this::getDoctorInfo);
        members.put("getFavDoctor", this::getFavDoctor);
        members.put("addFavDoctor", r -> fav(r, true));
        members.put("removeFavDoctor", r -> fav(r, false));
        members.put("getPraiseList", this::getPraiseList);
        members.put("submitComment", this::submitComment);
        members.put("getFinderList", this::getFinderList);
    }

    private Object getAreaList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Area a : st.areas) {
            List<Object> hospitals = new ArrayList<>();
            for (Store.Hospital h : a.hospitals) hospitals.add(st.hospital(h));
            list.add(m("areaId", a.areaId, "areaName", a.areaName, "hospitals", hospitals));
        }
        return m("arealist", list);
    }

    private Store.Hospital hospital(String hosid) {
        Store.Hospital h = st.hospital(hosid);
        if (h == null) throw new Fail(300, "医馆不存在");
        return h;
    }

    private Object getHospitalDetail(Req r) {
        Store.Hospital h = hospital(r.p("hospitalID"));
        return m("hospitalID", h.hosid, "hospitalImage", h.hospitalImage, "hospitalName", h.hosName,
                "hospitalAddress", h.hospitalAddress, "hospitalPhone", h.hospitalPhone,
                "hospitalTraffic", h.hospitalTraffic, "hospitalIntroduction", h.hospitalIntroduction);
    }

    /** The hospital the user chose; getHome falls back to it. */
    private Object updateHosid(Req r) {
        r.session.hosid = hospital(r.p("hosid")).hosid;
        return m();
    }

    /** The working days the hospital books, "yyyy-MM-dd". */
    private Object getHome(Req r) {
        String hosid = r.p("hosid").isEmpty() ? r.session.hosid : r.p("hosid");
        Store.Hospital h = hospital(hosid);
        List<String> days = new ArrayList<>();
        for (int i = 0; i < DAYS; i++) days.add(st.firstDay.plusDays(i).toString());
        return m("hosid", h.hosid, "tlist", days);
    }

    /**
     * Doctors by department, area, hospital and key; duty and timeList describe the date at that
     * area and hospital.
     */
    private Object search(Req r, String areaId, String hosid) {
        String sid = r.p("sid"), key = r.p("key");
        Integer day = r.p("date").isEmpty() ? null : st.dayOf(r.p("date"));
        Predicate<Store.Slot> at = s -> (areaId.isEmpty() || st.areaOf(s.hosid).areaId.equals(areaId))
                && (hosid.isEmpty() || s.hosid.equals(hosid));
        List<Object> found = new ArrayList<>();
        for (Store.Doctor d : st.doctors) {
            if (!sid.isEmpty() && !sid.equals(d.sid)) continue;
            if (!key.isEmpty() && !(d.dname + d.skill + d.jtitle + st.department(d.sid).sname).contains(key)) continue;
            if (areaId.isEmpty() && hosid.isEmpty() || d.schedule.stream().anyMatch(at)) {
                found.add(st.doctor(d, day, at, r));
            }
        }
        return Store.page(found, r.p("pageSize"), r.p("page"));
    }

    /** As searchDoctor by area, with thumbs relative to the server: the comment page puts Url in front. */
    @SuppressWarnings("unchecked")
    private Object searchDoctor2(Req r) {
        Map<String, Object> page = (Map<String, Object>) search(r, r.p("areaId"), "");
        for (Object d : (List<?>) page.get("list")) {
            Map<String, Object> doc = (Map<String, Object>) d;
            doc.put("thumb", st.doctor((String) doc.get("did")).thumb);
        }
        return page;
    }

    private Store.Doctor doctor(String did) {
        Store.Doctor d = st.doctor(did);
        if (d == null) throw new Fail(300, "医生不存在");
        return d;
    }

    /**
     * The doctor, the week schedule (per day: tickets left per slot, "" none, "-1" stopped, and
     * the slot's hospital, whose did names the doctor at that hospital), the reviews, doctors of
     * the same department and doctors the user has seen.
     */
    private Object getDoctorInfo(Req r) {
        Store.Doctor d = doctor(r.p("did"));
        Map<String, Object> info = st.doctor(d, null, r);
        List<Object> week = new ArrayList<>();
        for (int day = 0; day < DAYS; day++) {
            List<Object> tickets = new ArrayList<>(Arrays.asList("", "", ""));
            List<Object> hospitals = new ArrayList<>(Arrays.asList(null, null, null));
            boolean any = false;
            for (Store.Slot s : d.schedule) {
                if (s.day != day) continue;
                any = true;
                Store.Hospital h = st.hospital(s.hosid);
                tickets.set(s.slot, s.stop ? "-1" : String.valueOf(s.left()));
                hospitals.set(s.slot, m("did", d.did + "-" + h.hosid, "hosid", h.hosid, "hosName", h.hosName,
                        "onlinePay", h.onlinePay));
            }
            if (any) {
                week.add(m("date", st.firstDay.plusDays(day).toString().replace("-", ""), "ticket0", "已约满",
                        "tickets", tickets, "hospitals", hospitals));
            }
        }
        info.put("schedule", week);
        List<Object> praise = new ArrayList<>();
        int[] counts = new int[5];
        for (Store.Review v : st.latestReviews(d.did)) {
            praise.add(m("content", v.content, "author", v.author, "praiseTime", v.time,
                    "score", String.valueOf(v.score), "title", v.title));
            counts[Math.max(v.score, 1) - 1]++;
        }
        info.put("praiseList", praise);
        info.put("praiseCount", counts);
        List<Object> same = new ArrayList<>();
        for (Store.Doctor o : st.doctors) if (o != d && o.sid.equals(d.sid)) same.add(st.doctor(o, null, r));
        info.put("sameDepart", same);
        List<Object> seen = new ArrayList<>();
        List<String> seenIds = new ArrayList<>();
        for (Store.Order o : st.latestOrders()) {
            if (o.uid.equals(r.session.uid) && o.state >= 2 && st.visited(o) && !seenIds.contains(o.did)) {
                seenIds.add(o.did);
                seen.add(st.doctor(st.doctor(o.did), null, r));
            }
        }
        info.put("seen", seen);
        return info;
    }

    private Object getFavDoctor(Req r) {
        List<Object> list = new ArrayList<>();
        for (String did : r.user().fav) list.add(st.doctor(st.doctor(did), null, r));
        return m("list", list);
    }

    private Object fav(Req r, boolean add) {
        Store.User u = r.user();
        Store.Doctor d = doctor(r.p("did"));
        u.fav.remove(d.did);
        if (add) u.fav.add(d.did);
        return m();
    }

    /** The tags a review can be made of. */
    private Object getPraiseList(Req r) {
        doctor(r.p("did"));
        List<Object> tags = new ArrayList<>();
        for (String t : st.praiseTags) tags.add(m("desc", t));
        return m("commentList", tags);
    }

    /** Rates the doctor of a paid visit whose day has passed; the visit is then finished. */
    private Object submitComment(Req r) {
        Store.User u = r.user();
        Store.Order o = st.order(r.p("oid"));
        if (o == null || !o.uid.equals(u.uid) || o.state != 2 || !st.visited(o) || !o.did.equals(r.p("did"))) {
            throw new Fail(300, "该预约不能评价");
        }
        int score = Integer.parseInt(r.p("score"));
        if (score < 0 || score > 5) throw new Fail(300, "评分不正确");
        Store.Review v = new Store.Review();
        v.did = o.did;
        v.uid = u.uid;
        v.author = u.phone;
        v.score = score;
        v.content = r.p("content");
        v.title = st.hospital(o.hosid).hosName;
        v.time = Store.now();
        st.reviews.add(v);
        o.state = 3;
        return m();
    }

    /** The discover feed: the latest reviews of all doctors. */
    private Object getFinderList(Req r) {
        List<Object> list = new ArrayList<>();
        for (Store.Review v : st.latestReviews(null)) {
            Store.Doctor d = st.doctor(v.did);
            Store.User u = v.uid == null ? null : st.user(v.uid);
            list.add(m("authorId", v.uid == null ? "" : v.uid, "author", v.author,
                    "authorLogo", u == null ? "" : r.abs(u.logo), "docotorId", d.did, "doctorName", d.dname,
                    "doctorLogo", r.abs(d.thumb), "score", String.valueOf(v.score), "content", v.content,
                    "time", v.time, "jtitle", d.jtitle));
        }
        return Store.page(list, r.p("pageSize"), r.p("page"));
    }
}
