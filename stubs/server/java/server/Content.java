/*
 * Stand-in for the app's server: start-up pictures, the app version, articles, the user's
 * questions, pushed messages and picture uploads.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static server.Store.m;

class Content {
    private final Store st;

    Content(Store st) {
        this.st = st;
    }

    void register(Map<String, Function<Req, Object>> members) {
        members.put("getInit", this::getInit);
        members.put("getVersion", r -> m("newVersion", st.version.get("newVersion"),
                "downLoadUrl", r.abs(st.version.get("downLoadUrl")), "msg", st.version.get("msg")));
        members.put("articleCategory", r -> m("list", st.articleCategories));
        members.put("historyArticle", this::historyArticle);
        members.put("historyQuestion", this::historyQuestion);
        members.put("sendQuestion", this::sendQuestion);
        members.put("updateMsg", this::updateMsg);
        members.put("upload", this::upload);
    }

    private Object getInit(Req r) {
        List<String> pics = new ArrayList<>();
        for (String g : st.guides) pics.add(r.abs(g));
        return m("HomePicList", pics, "activeUrl", st.site);
    }

    private List<Store.Article> latest(long since) {
        List<Store.Article> list = new ArrayList<>();
        for (Store.Article a : st.articles) if (a.time > since) list.add(a);
        list.sort((a, b) -> Long.compare(b.time, a.time));
        return list;
    }

    /** categoryId "0" lists every category; newest first. */
    private Object historyArticle(Req r) {
        String cat = r.p("categoryId");
        List<Object> list = new ArrayList<>();
        for (Store.Article a : latest(0)) {
            if (cat.isEmpty() || cat.equals("0") || cat.equals(a.category)) {
                list.add(m("articleId", a.articleId, "title", a.title, "thumb", r.abs(a.thumb), "content", a.content,
                        "pageUrl", r.abs("article/" + a.articleId + ".html"), "category", a.category, "time", a.time));
            }
        }
        return Store.page(list, r.p("pageSize"), r.p("page"));
    }

    /** The user's messages to the consultation service and its answers, newest first. */
    private Object historyQuestion(Req r) {
        Store.User u = r.user();
        List<Object> list = new ArrayList<>();
        for (Store.Question q : st.questions) {
            if (!q.uid.equals(u.uid)) continue;
            Map<String, Object> author = q.answer ? m("userId", "service", "username", "客服", "headerUrl", "", "nick", "客服")
                    : m("userId", u.uid, "username", u.phone, "headerUrl", r.abs(u.logo), "nick", u.nick);
            list.add(0, m("questionId", q.questionId, "picUrl", r.abs(q.picture), "audioUrl", "",
                    "content", q.content, "time", q.time, "author", author));
        }
        return Store.page(list, r.p("pageSize"), r.p("page"));
    }

    /** Text, or an uploaded picture (the first of pictureIds). */
    private Object sendQuestion(Req r) {
        Store.User u = r.user();
        List<String> pictures = st.uploaded(r.p("pictureIds"));
        if (r.p("content").isEmpty() && pictures.isEmpty()) throw new Fail(300, "请输入内容");
        Store.Question q = new Store.Question();
        q.questionId = st.newId("q");
        q.uid = u.uid;
        q.content = r.p("content");
        q.picture = pictures.isEmpty() ? "" : pictures.get(0);
        q.time = Store.now();
        st.questions.add(q);
        return m("questionId", q.questionId);
    }

    /** Articles and messages published after pullTime (seconds). */
    private Object updateMsg(Req r) {
        r.user();
        long since = Long.parseLong(r.p("pullTime"));
        List<Object> articles = new ArrayList<>();
        for (Store.Article a : latest(since)) {
            articles.add(m("articleId", a.articleId, "title", a.title, "content", a.content, "thumb", r.abs(a.thumb),
                    "pageUrl", r.abs("article/" + a.articleId + ".html"), "time", a.time));
        }
        List<Object> msgs = new ArrayList<>();
        for (Store.Message x : st.messages) {
            if (x.time > since) {
                msgs.add(m("id", x.id, "title", x.title, "content", x.content, "picUrl", r.abs(x.picUrl),
                        "pageUrl", r.abs(x.pageUrl), "time", x.time));
            }
        }
        return m("updateTime", String.valueOf(Store.now()), "article", articles, "msg", msgs);
    }

    /** Keeps the file of the "pic" field (an empty one is no picture); it is then served under image/upload/. */
    private Object upload(Req r) {
        if (r.file == null || r.file.length == 0) throw new Fail(300, "没有上传文件");
        String id = st.newId("p");
        Store.Upload up = new Store.Upload();
        up.bytes = r.file;
        up.type = r.fileType == null ? "image/jpeg" : r.fileType;
        st.uploads.put("image/upload/" + id + ".jpg", up);
        return m("pictureId", id);
    }
}
