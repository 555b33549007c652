/*
 * Stand-in for the app's server: circle categories, circles (each with its doctor), following,
 * topics and their comments.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static server.Store.m;

class Circles {
    private final Store st;

    Circles(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, Object>> members) {
        members.put("getCircleType", this::getCircleType);
        members.put("searchGroups", this::searchGroups);
        members.put("submitFollow", this::submitFollow);
        members.put("searchTopics", this::searchTopics);
        members.put("createTopic", this::createTopic);
        members.put("topicDetail", this::topicDetail);
        members.put("updateTopic", this::updateTopic);
        members.put("deleteTopic", this::deleteTopic);
        members.put("searchComments", this::searchComments);
        members.put("submitCommentCircle", this::submitCommentCircle);
        members.put("deleteComment", this::deleteComment);
        members.put("submitBestCommnent", this::submitBestCommnent);
    }

    private List<Object> followed(Req r, String uid) {
        List<Object> list = new ArrayList<>();
        for (Store.Circle c : st.circles) if (c.followers.contains(uid)) list.add(st.circle(c, uid, r));
        return list;
    }

    /** The categories, and the circles the user (if logged in) follows. */
    private Object getCircleType(Req r) {
        List<Object> types = new ArrayList<>();
        for (Store.CircleType t : st.circleTypes) {
            types.add(m("categoryId", t.categoryId, "name", t.name, "desc", t.desc, "icon", r.abs(t.icon)));
        }
        return m("list", types, "mine", followed(r, r.session.uid));
    }

    /** The user's circles, or the circles of a category ("" for all). */
    private Object searchGroups(Req r) {
        if (r.p("isMine").equals("true")) return m("list", followed(r, r.user().uid));
        List<Object> list = new ArrayList<>();
        for (Store.Circle c : st.circles) {
            if (r.p("cateId").isEmpty() || c.categoryId.equals(r.p("cateId"))) list.add(st.circle(c, r.session.uid, r));
        }
        return m("list", list);
    }

    private Store.Circle circle(String groupId) {
        Store.Circle c = st.circle(groupId);
        if (c == null) throw new Fail(300, "圈子不存在");
        return c;
    }

    private Object submitFollow(Req r) {
        String uid = r.user().uid;
        Store.Circle c = circle(r.p("groupId"));
        c.followers.remove(uid);
        if (r.p("follow").equals("1")) c.followers.add(uid);
        return m();
    }

    /** type "2": the user's own topics, otherwise a circle's; topicType filters by state. Newest first. */
    private Object searchTopics(Req r) {
        boolean mine = r.p("type").equals("2");
        String uid = mine ? r.user().uid : null;
        Store.Circle c = mine ? null : circle(r.p("groupId"));
        List<Store.Topic> found = new ArrayList<>();
        for (Store.Topic t : st.topics) {
            if (mine ? !t.uid.equals(uid) : !t.groupId.equals(c.groupId)) continue;
            if (r.p("topicType").isEmpty() || t.state.equals(r.p("topicType"))) found.add(t);
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        List<Object> list = new ArrayList<>();
        for (Store.Topic t : found) list.add(st.topic(t, r));
        Map<String, Object> page = Store.page(list, r.p("pageSize"), r.p("page"));
        if (c != null) page.put("groupinfo", st.circle(c, r.session.uid, r));
        return page;
    }

    /** hospital is the hospital the user chose ("" when none): the topic is "from" it. */
    private Object createTopic(Req r) {
        Store.User u = r.user();
        Store.Circle c = circle(r.p("groupId"));
        if (r.p("title").isEmpty()) throw new Fail(300, "请输入标题");
        Store.Topic t = new Store.Topic();
        t.topicid = st.newId("t");
        t.groupId = c.groupId;
        t.uid = u.uid;
        t.title = r.p("title");
        t.desc = r.p("content");
        t.hosid = r.p("hospital");
        t.pictures = st.uploaded(r.p("pictureIds"));
        t.time = Store.now();
        st.topics.add(t);
        return m("topicid", t.topicid);
    }

    private Store.Topic topic(String topicid) {
        Store.Topic t = st.topic(topicid);
        if (t == null) throw new Fail(300, "话题不存在");
        return t;
    }

    /** The best answer (commentId "" when there is none), the author, and the area of the topic. */
    private Object topicDetail(Req r) {
        Store.Topic t = topic(r.p("topicid"));
        Store.Comment best = st.comment(t.best);
        Object bestComment = best != null ? st.comment(best, r)
                : m("commentId", "", "content", "", "time", 0, "author", m(), "thumb", "", "hospitals", List.of());
        String hosid = t.hosid != null && !t.hosid.isEmpty() ? t.hosid
                : st.doctor(st.circle(t.groupId).did).schedule.get(0).hosid;
        return m("bestComment", bestComment, "author", List.of(st.author(t.uid, r)), "cityId", st.areaOf(hosid).areaId);
    }

    private boolean mayChange(Store.User u, String owner) {
        return u.uid.equals(owner) || u.role.equals("1");
    }

    /** Marks the topic resolved (role "1" only). */
    private Object updateTopic(Req r) {
        Store.User u = r.user();
        Store.Topic t = topic(r.p("topicid"));
        if (!u.role.equals("1")) throw new Fail(300, "没有权限");
        t.state = "1";
        return m();
    }

    private Object deleteTopic(Req r) {
        Store.User u = r.user();
        Store.Topic t = topic(r.p("topicid"));
        if (!mayChange(u, t.uid)) throw new Fail(300, "没有权限");
        st.topics.remove(t);
        st.comments.removeIf(c -> c.topicid.equals(t.topicid));
        return m();
    }

    /** Oldest first. */
    private Object searchComments(Req r) {
        Store.Topic t = topic(r.p("topicid"));
        List<Object> list = new ArrayList<>();
        for (Store.Comment c : st.comments) if (c.topicid.equals(t.topicid)) list.add(st.comment(c, r));
        return Store.page(list, r.p("pageSize"), r.p("page"));
    }

    /** doctors: ids of the doctors the comment recommends, comma-joined. */
    private Object submitCommentCircle(Req r) {
        Store.User u = r.user();
        Store.Topic t = topic(r.p("topicid"));
        if (r.p("content").isEmpty() && r.p("pictureIds").isEmpty()) throw new Fail(300, "请输入评论内容");
        Store.Comment c = new Store.Comment();
        c.commentId = st.newId("c");
        c.topicid = t.topicid;
        c.uid = u.uid;
        c.content = r.p("content");
        c.pictures = st.uploaded(r.p("pictureIds"));
        for (String did : r.p("doctors").split(",")) {
            if (did.isEmpty()) continue;
            if (st.doctor(did) == null) throw new Fail(300, "医生不存在");
            c.doctors.add(did);
        }
        c.time = Store.now();
        st.comments.add(c);
        return m("commentId", c.commentId);
    }

    private Object deleteComment(Req r) {
        Store.User u = r.user();
        Store.Comment c = st.comment(r.p("commentId"));
        if (c == null) throw new Fail(300, "评论不存在");
        if (!mayChange(u, c.uid)) throw new Fail(300, "没有权限");
        st.comments.remove(c);
        Store.Topic t = st.topic(c.topicid);
        if (t.best.equals(c.commentId)) t.best = "";
        return m();
    }

    /** The topic's author chooses the best answer; the topic is then resolved. */
    private Object submitBestCommnent(Req r) {
        Store.User u = r.user();
        Store.Topic t = topic(r.p("topicId"));
        Store.Comment c = st.comment(r.p("commentId"));
        if (c == null || !c.topicid.equals(t.topicid)) throw new Fail(300, "评论不存在");
        if (!mayChange(u, t.uid)) throw new Fail(300, "没有权限");
        t.best = c.commentId;
        t.state = "1";
        return m();
    }
}
