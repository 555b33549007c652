/*
 * Stand-in for the app's server: one request as the members see it (its parameters, session,
 * uploaded file) and the session kept by the cookie.
 */
package server;

import java.util.Map;

class Req {
    static class Session {
        final String id;
        String uid, phone, foundPhone, hosid;

        Session(String id) {
            this.id = id;
        }

        /**
         * A member has put something in it: only then is a new session kept and named by a cookie. A chosen
         * hospital alone keeps none: the app sends it at start beside its saved login, whose cookie it would
         * otherwise replace.
         */
        boolean used() {
            return uid != null || phone != null || foundPhone != null;
        }
    }

    final Map<String, String> params;
    final Session session;
    final Store store;
    /** The server's address as the client reached it, ending with "/". */
    final String base;
    byte[] file;
    String fileType;
    /** Set by the login members: the reply carries it beside "s". */
    String token;

    Req(Map<String, String> params, Session session, Store store, String base) {
        this.params = params;
        this.session = session;
        this.store = store;
        this.base = base;
    }

    String p(String name) {
        return params.getOrDefault(name, "");
    }

    /** The logged-in user; without one the reply is code 100. */
    Store.User user() {
        if (session.uid == null) throw new Fail(100, "请先登录");
        return store.user(session.uid);
    }

    String abs(String path) {
        return path == null || path.isEmpty() ? "" : base + path;
    }
}
