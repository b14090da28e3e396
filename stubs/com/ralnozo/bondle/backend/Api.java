/*
 * Answers requests to a MockWebServer in place of the app's backend and sign-in service, using the
 * in-memory Store. The constructor registers each route as a method, a path pattern split on '/'
 * and a handler. dispatch drops empty path segments, answers a WebSocket upgrade with the Store's
 * STOMP listener, and for api/ paths resolves the user from the Authorization token or replies
 * 401. route takes the matching pattern with the fewest '*' segments and passes those segments on
 * as path variables. Route handlers run under the Store's lock. respond turns their results into
 * responses, and an Err becomes its code and body.
 */
package com.ralnozo.bondle.backend;

import static com.ralnozo.bondle.backend.Store.found;
import static com.ralnozo.bondle.backend.Store.map;
import static com.ralnozo.bondle.backend.Store.now;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralnozo.bondle.backend.Store.Conv;
import com.ralnozo.bondle.backend.Store.Doc;
import com.ralnozo.bondle.backend.Store.Member;
import com.ralnozo.bondle.backend.Store.Milestone;
import com.ralnozo.bondle.backend.Store.Msg;
import com.ralnozo.bondle.backend.Store.Note;
import com.ralnozo.bondle.backend.Store.Task;
import com.ralnozo.bondle.backend.Store.Topic;
import com.ralnozo.bondle.backend.Store.User;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stands in for the app's servers: routes every REST call the app makes (api/**), the sign-in service's routes
 * (dbconnections, oauth, delegation, userinfo), the link-preview route, the signed-URL downloads and the STOMP
 * WebSocket upgrade to the in-memory Store.
 */
class Api extends Dispatcher {
    static class Err extends RuntimeException {
        final int code;
        final Map<String, Object> body;
        Err(int code, String message) { this(code, map("message", message)); }
        Err(int code, Map<String, Object> body) { super(String.valueOf(body)); this.code = code; this.body = body; }
    }

    static class Part { String file, type; byte[] bytes; }

    interface H { Object h(Req c) throws Exception; }

    /** One request: path variables, query, JSON body, multipart parts and the signed-in user. */
    class Req {
        final RecordedRequest r;
        final HttpUrl url;
        final List<String> vars = new ArrayList<>();
        User u;
        private JsonObject body;
        private Map<String, Part> parts;

        Req(RecordedRequest r) { this.r = r; this.url = r.getRequestUrl(); }

        String p(int i) { return vars.get(i); }
        String q(String name) { return url.queryParameter(name); }
        List<String> qs(String name) { return url.queryParameterValues(name).stream().filter(v -> v != null).collect(java.util.stream.Collectors.toList()); }
        int qi(String name, int def) { return q(name) == null ? def : Integer.parseInt(q(name)); }
        String host() { return "http://" + r.getHeader("Host"); }

        JsonObject b() {
            if (body == null) {
                JsonElement e = r.getBodySize() > 0 ? JsonParser.parseString(r.getBody().clone().readUtf8()) : null;
                body = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return body;
        }

        String s(String... keys) {
            for (String k : keys) { JsonElement e = b().get(k); if (e != null && !e.isJsonNull()) return e.getAsString(); }
            return null;
        }

        List<String> l(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = b().get(key);
            if (e != null && e.isJsonArray()) for (JsonElement x : (JsonArray) e) out.add(x.getAsString());
            return out;
        }

        boolean bool(String key) { JsonElement e = b().get(key); return e != null && !e.isJsonNull() && e.getAsBoolean(); }

        Map<String, Part> parts() throws Exception {
            if (parts == null) {
                parts = new HashMap<>();
                MediaType t = MediaType.parse(String.valueOf(r.getHeader("Content-Type")));
                if (t != null && t.type().equals("multipart"))
                    try (MultipartReader mr = new MultipartReader(r.getBody().clone(), t.parameter("boundary"))) {
                        for (MultipartReader.Part p; (p = mr.nextPart()) != null; ) {
                            String cd = p.headers().get("Content-Disposition");
                            Part x = new Part();
                            x.file = param(cd, "filename");
                            x.type = p.headers().get("Content-Type");
                            x.bytes = p.body().readByteArray();
                            parts.put(param(cd, "name"), x);
                        }
                    }
            }
            return parts;
        }

        String text(String name) throws Exception {
            Part p = parts().get(name);
            String v = p == null ? null : new String(p.bytes, java.nio.charset.StandardCharsets.UTF_8);
            return v == null || v.isEmpty() ? null : v;
        }

        Part file() throws Exception {
            for (Part p : parts().values()) if (p.file != null) return p;
            throw new Err(400, "No file part");
        }
    }

    private final Store st;
    private final List<Object[]> routes = new ArrayList<>();
    private static final OkHttpClient WEB = new OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build();
    MockWebServer server;

    static String param(String header, String key) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + key + "=\"([^\"]*)\"").matcher(header == null ? "" : header);
        return m.find() ? m.group(1) : null;
    }

    static String blank(String s) { return s == null || s.isEmpty() ? null : s; }

    void on(String method, String pattern, H h) { routes.add(new Object[]{method, pattern.split("/"), h}); }

    @Override
    public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
        while (server != null && server.takeRequest(0, TimeUnit.MILLISECONDS) != null) { } // keep no bodies around
        if ("websocket".equalsIgnoreCase(r.getHeader("Upgrade"))) return new MockResponse().withWebSocketUpgrade(st.stomp);
        Req c = new Req(r);
        try {
            String path = String.join("/", c.url.pathSegments().stream().filter(x -> !x.isEmpty()).toArray(String[]::new));
            if (path.equals("external/link-preview")) return respond(preview(c));
            Object out;
            synchronized (st) {
                if (path.startsWith("api/") && (c.u = st.verify(r.getHeader("Authorization"))) == null) throw new Err(401, "Unauthorized");
                out = route(r.getMethod(), path.split("/"), c);
            }
            return respond(out);
        } catch (Err e) {
            return json(e.code, e.body);
        } catch (Exception e) {
            e.printStackTrace();
            return json(500, map("message", String.valueOf(e)));
        }
    }

    private Object route(String method, String[] seg, Req c) throws Exception {
        Object[] best = null;
        int fewest = Integer.MAX_VALUE;
        for (Object[] rt : routes) {
            String[] p = (String[]) rt[1];
            if (!rt[0].equals(method) || p.length != seg.length) continue;
            int wild = 0;
            boolean ok = true;
            for (int i = 0; i < p.length && ok; i++) { if (p[i].equals("*")) wild++; else ok = p[i].equals(seg[i]); }
            if (ok && wild < fewest) { best = rt; fewest = wild; }
        }
        if (best == null) throw new Err(404, "No route " + method + " " + String.join("/", seg));
        String[] p = (String[]) best[1];
        for (int i = 0; i < p.length; i++) if (p[i].equals("*")) c.vars.add(seg[i]);
        return ((H) best[2]).h(c);
    }

    static MockResponse json(int code, Object o) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(Store.GSON.toJson(o));
    }

    static MockResponse respond(Object out) {
        if (out instanceof MockResponse) return (MockResponse) out;
        if (out == null) return new MockResponse();
        if (out instanceof String || out instanceof Boolean) return new MockResponse().setHeader("Content-Type", "text/plain").setBody(out.toString());
        return json(200, out);
    }

    static MockResponse bytes(String type, byte[] data, String name) {
        MockResponse m = new MockResponse().setHeader("Content-Type", type).setBody(new Buffer().write(data));
        return name == null ? m : m.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"");
    }

    /** Reads a page on this machine for a link card; any other address gets no card. */
    private Object preview(Req c) throws Exception {
        String link = c.r.getHeader("preview-url") != null ? c.r.getHeader("preview-url") : c.q("q");
        HttpUrl url = link == null ? null : HttpUrl.parse(link);
        if (url == null || !Set.of("localhost", "127.0.0.1", "::1").contains(url.host())) throw new Err(404, "No card");
        String page; // read over plain http: the app turns every http link into https before asking
        try (okhttp3.Response res = WEB.newCall(new Request.Builder().url(url.newBuilder().scheme("http").build()).build()).execute()) { page = res.body().string(); }
        String title = find(page, "<title[^>]*>([^<]*)</title>");
        if (title == null) throw new Err(404, "No card");
        return map("title", title.trim(), "description", find(page, "<meta[^>]+(?:name|property)=\"(?:og:)?description\"[^>]+content=\"([^\"]*)\""),
                "image", find(page, "<meta[^>]+property=\"og:image\"[^>]+content=\"([^\"]*)\""),
                "icon", find(page, "<link[^>]+rel=\"[^\"]*icon[^\"]*\"[^>]+href=\"([^\"]*)\""));
    }

    static String find(String text, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    // ---- sign-in stand-in
    private Object tokens(Req c, User u, boolean refresh) {
        String aud = c.s("client_id");
        Map<String, Object> t = map("id_token", st.jwt(u, aud, c.host() + "/"), "access_token", st.jwt(u, aud, c.host() + "/"),
                "token_type", "Bearer", "expires_in", 36000, "scope", "openid offline_access email");
        if (refresh) {
            String rt = Store.uuid();
            st.refreshTokens.put(rt, u.id);
            t.put("refresh_token", rt);
        }
        return t;
    }

    /**
     * The sign-in service rejects an email it does not know with invalid_grant, but this creates
     * the account on first sign-in. An account with no password yet takes whatever password is
     * sent, and only a later mismatch is refused.
     */
    private Object login(Req c) {
        String email = c.s("username", "email");
        User u = st.userOrNew(found(email));
        if (u.password == null) u.password = c.s("password");
        else if (!u.password.equals(c.s("password"))) throw new Err(403, map("error", "invalid_grant", "error_description", "Wrong email or password."));
        return tokens(c, u, true);
    }

    private Object delegation(Req c) {
        UUID id = st.refreshTokens.get(String.valueOf(c.s("refresh_token")));
        if (id == null) throw new Err(403, map("error", "invalid_grant", "error_description", "Unknown or revoked refresh token."));
        return tokens(c, st.users.get(id), false);
    }

    private Object profile(User u) {
        if (u == null) throw new Err(401, map("error", "invalid_token", "error_description", "Bad token"));
        return map("user_id", u.id.toString(), "sub", u.id.toString(), "email", u.email, "email_verified", true, "name", u.displayName,
                "nickname", u.email.split("@")[0], "picture", u.avatar == null ? "" : u.avatar);
    }

    // ---- small helpers for the routes
    private Conv conv(Req c, String key) { return st.conv(c.s(key)); }

    private Map<String, Object> page(Req c, List<?> all) {
        int page = c.qi("page", 0), size = c.qi("size", 20);
        int from = (int) Math.min(all.size(), (long) page * size), to = (int) Math.min(all.size(), (long) from + size);
        return map("content", new ArrayList<>(all.subList(from, to)), "number", page, "size", size, "totalElements", all.size(),
                "totalPages", size == 0 ? 0 : (all.size() + size - 1) / size, "first", page == 0, "last", to >= all.size());
    }

    private void flag(Req c, java.util.function.BiConsumer<Member, Conv> change, String subtype) {
        Conv cv = st.conv(c.p(0));
        change.accept(st.member(cv, c.u), cv);
        st.changed(cv, c.u, st.ev(cv.id, subtype, cv, c.u), "UNDEFINED:" + subtype, "topic", cv.topic);
    }

    private Object rename(Req c, String name, String purpose) {
        Conv cv = st.conv(c.p(0));
        String old = cv.topic;
        cv.topic = name.length() > 150 ? name.substring(0, 150) : name;
        if (purpose != null) cv.purpose = purpose;
        for (Task t : st.tasks(cv)) t.conversationName = cv.topic;
        st.changed(cv, c.u, st.ev(cv.id, "update", cv, c.u), "EDIT_CONVERSATION_NAME", "oldValue", map("topic", old), "newValue", map("topic", cv.topic));
        return st.details(cv);
    }

    private Msg message(String id) { return found(st.msgs.get(id)); }

    private Object assign(Req c, boolean on) {
        Msg m = message(c.s("messageId", "conversationMessageId", "id"));
        Topic t = on ? found(st.topics.get(c.s("topicId"))) : null;
        m.topicId = t == null ? null : t.id;
        st.changed(m.conv, c.u, st.ev(m.id, on ? "topic_assigned" : "topic_unassigned", m.conv, c.u, "topicId", c.s("topicId")), "UNDEFINED:" + (on ? "topic assigned" : "topic unassigned"), "topic", t == null ? null : t.name);
        return map("id", m.id, "topicId", m.topicId, "topic", t);
    }

    private void applyTask(Req c, Task t) {
        if (c.s("title") != null) t.title = c.s("title");
        t.description = c.s("description");
        t.assignedUserId = blank(c.s("assignedUserId"));
        User a = t.assignedUserId == null ? null : st.users.get(UUID.fromString(t.assignedUserId));
        t.assigneeDisplayName = a == null ? null : a.displayName;
        t.assigneeAvatar = a == null ? null : a.avatar;
        t.stepId = blank(c.s("stepId"));
        if (c.s("priority") != null) t.priority = c.s("priority");
        String due = blank(c.s("dueDate"));
        t.dueDate = due == null ? null : due.matches("\\d+") ? Long.valueOf(due) : OffsetDateTime.parse(due).toInstant().toEpochMilli();
        t.dueDateTimeZone = t.dueDate == null ? null : c.s("dueDateTimeZone");
    }

    private Object uploadTo(Req c, Conv cv, String folder) throws Exception {
        Part f = c.file();
        Doc d = st.put(cv, null, folder, f.file, f.type, f.bytes, c.u);
        d.annotated |= "true".equals(c.text("annotated"));
        st.shared(cv, c.u, d, c.text("comment"));
        return d;
    }

    private Object myUpload(Req c) throws Exception {
        Part f = c.file();
        String folder = c.text("folderId") == null ? c.u.myDocumentId : c.text("folderId");
        Doc d = st.put(null, c.u.id, folder, f.file, f.type, f.bytes, c.u);
        d.annotated |= "true".equals(c.text("annotated"));
        st.shared(null, c.u, d, null);
        return d.id;
    }

    private Object attach(Req c) throws Exception {
        Task t = st.task(c.q("taskId"));
        Doc d = (Doc) uploadTo(c, t.conv, c.text("folderId"));
        link(c, t, d, true);
        return d.id;
    }

    private void link(Req c, Task t, Doc d, boolean on) {
        t.files.remove(d.id);
        if (on) t.files.add(d.id);
        t.attachmentsCount = t.files.size();
        st.taskEvent(t, c.u, "task_edit", "UPDATE_TASK", "oldValue", st.taskView(t), "newValue", st.taskView(t));
    }

    private Object signedUrl(Req c) {
        Doc d = st.doc(c.p(0));
        int rev = c.q("revision") == null ? d.revision : Integer.parseInt(c.q("revision"));
        found(d.data.get(rev));
        return map("response", c.host() + "/blob/" + d.id + "/" + rev + "?t=" + st.sign("blob/" + d.id + "/" + rev));
    }

    private Object archive(Req c, Conv cv, List<String> ids) {
        for (String id : ids) {
            Doc d = st.doc(id);
            d.archive = d.isArchive = true;
            st.changed(cv != null ? cv : d.conv, c.u, st.ev(d.id, "file_delete", d.conv, c.u, "fileId", d.id), "ARCHIVE_FILE", "name", d.name);
        }
        return null;
    }

    private Object deleteMine(Req c, List<String> ids) {
        for (String id : ids) {
            Doc d = st.doc(id);
            st.remove(d);
            st.changed(null, c.u, st.ev(d.id, "file_delete", null, c.u, "fileId", d.id), "DELETE_FILE", "name", d.name);
        }
        return "{}";
    }

    private Object renameDoc(Req c, Doc d, String name) {
        String old = d.name;
        d.name = name;
        if (!d.folder && name.contains(".")) d.extension = name.substring(name.lastIndexOf('.') + 1);
        d.lastModifiedDate = now();
        st.changed(d.conv, c.u, st.ev(d.id, "file_rename", d.conv, c.u, "fileId", d.id), "CHANGE_NAME", "oldValue", map("name", old), "newValue", map("name", name));
        return map("oldName", old, "newName", name);
    }

    private Object newFolder(Req c, Conv cv, UUID owner, String parent) {
        Doc d = st.newDoc(cv, owner, parent, c.s("folderName"), true, c.u);
        st.shared(cv, c.u, d, null);
        return map("id", d.id);
    }

    private Object deleteFolder(Req c, Doc d) {
        st.remove(d);
        st.changed(d.conv, c.u, st.ev(d.id, "folder_delete", d.conv, c.u, "fileId", d.id), "DELETE_FILE", "name", d.name);
        return null;
    }

    private Object addNote(Req c, String parent, String subtype, String audit) {
        Note n = st.newNote(parent, c.u, c.s("comment"));
        st.noteEvent(n, c.u, subtype, audit);
        return null;
    }

    private Object editNote(Req c, String subtype, String audit) {
        Note n = st.note(c.s("noteId", "id"));
        n.comment = c.s("comment");
        n.resources = Store.resources(n.comment);
        n.version++;
        n.lastModifiedDate = now();
        st.noteEvent(n, c.u, subtype, audit);
        return null;
    }

    private Object deleteNote(Req c, String subtype, String audit) {
        Note n = st.note(c.p(0));
        st.notes.remove(n.id);
        st.noteEvent(n, c.u, subtype, audit);
        return null;
    }

    private Object convNote(Req c, Note n, String audit) {
        Conv cv = st.conv(n.parent);
        st.changed(cv, c.u, st.ev(n.id, "note", cv, c.u), audit, "comment", n.comment);
        return null;
    }

    private List<Doc> files(Conv cv, UUID owner, String folder, boolean annotatedOnly) {
        List<Doc> out = st.kids(cv, owner, folder);
        if (annotatedOnly) out.removeIf(d -> !d.folder && !d.annotated);
        return out;
    }

    private Conv demo(User u) {
        u.demo = true;
        Conv cv = st.create(u, "Getting started", "A sample conversation to try messages, topics, tasks and documents.", List.of());
        for (String text : new String[]{"Welcome! Messages, files and tasks of a conversation show up here.", "Tag a message with a topic to find it later."}) {
            Msg m = st.msg(cv, u, "message");
            m.text = text;
            st.done(cv, u, m, "ADD_CONVERSATION_MESSAGE", "message", text);
        }
        return cv;
    }

    Api(Store st) {
        this.st = st;
        // sign-in service stand-in
        on("GET", "client/*", c -> new MockResponse().setHeader("Content-Type", "application/javascript").setBody("Auth0.setClient({\"id\":\""
                + c.p(0).replace(".js", "") + "\",\"tenant\":\"local\",\"authorize\":\"" + c.host() + "/authorize\",\"callback\":\"" + c.host()
                + "/cb\",\"strategies\":[{\"name\":\"auth0\",\"connections\":[{\"name\":\"Username-Password-Authentication\",\"showSignup\":true,"
                + "\"showForgot\":true,\"requires_username\":false}]}]});"));
        // Reports email_verified as true at once, where the sign-in service's signup reports false
        // until the address is confirmed. An existing account without a password is given one here
        // rather than refused as user_exists.
        on("POST", "dbconnections/signup", c -> {
            User u = st.user(found(c.s("email")));
            if (u != null && u.password != null) throw new Err(400, map("code", "user_exists", "description", "The user already exists."));
            u = st.userOrNew(c.s("email"));
            u.password = c.s("password");
            return map("_id", u.id.toString(), "email", u.email, "email_verified", true);
        });
        // Only returns the sign-in service's confirmation text: no email is sent and the stored
        // password stays as it is.
        on("POST", "dbconnections/change_password", c -> "We've just sent you an email to reset your password.");
        on("POST", "oauth/ro", this::login);
        // Any grant_type other than refresh_token, authorization codes included, is handled as a
        // password sign-in from username or email and password.
        on("POST", "oauth/token", c -> "refresh_token".equals(c.s("grant_type")) ? delegation(c) : login(c));
        on("POST", "delegation", this::delegation);
        on("GET", "userinfo", c -> profile(st.verify(c.r.getHeader("Authorization"))));
        on("POST", "tokeninfo", c -> profile(st.verify(c.s("id_token"))));
        on("GET", "blob/*/*", c -> {
            Doc d = st.docs.get(c.p(0));
            byte[] data = d == null || !st.sign("blob/" + c.p(0) + "/" + c.p(1)).equals(c.q("t")) ? null : d.data.get(Integer.valueOf(c.p(1)));
            return data == null ? json(404, map("message", "Link expired")) : bytes(d.type, data, d.name);
        });
        on("GET", "avatar/*", c -> {
            User u = found(st.users.get(UUID.fromString(c.p(0))));
            return bytes(u.pictureType, found(u.picture), null);
        });
        on("GET", "subscription", c -> new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><head><title>Plans</title></head><body><h3>Plans</h3>"
                + "<p>Plans are not sold on this machine; your account stays on its current plan.</p><a href=\"https://bondle.app/\">Back to the app</a></body></html>"));

        // conversations
        on("GET", "api/con/conversations-in-page", c -> page(c, st.list(c.u, c.q("open") == null ? null : Boolean.valueOf(c.q("open")), c.q("name"), c.qs("participantIds[]"))));
        on("GET", "api/conversations", c -> map("conversations", st.list(c.u, c.q("open") == null ? null : Boolean.valueOf(c.q("open")), null, List.of())));
        on("GET", "api/conversations/*", c -> st.ui(st.conv(c.p(0)), c.u));
        on("POST", "api/conversations/create-and-invite-external-users", c -> {
            Conv cv = st.create(c.u, c.s("topic"), c.s("purpose"), c.l("emailAddresses"));
            String prefix = c.s("customB2eEmailPrefix"); // empty: none, the conversation keeps its default address
            if (prefix != null && !prefix.isEmpty()) cv.customB2eEmail = prefix + "@" + c.u.b2eDomain; // as set-custom-b2eEmail does
            return map("conversation", st.details(cv));
        });
        on("POST", "api/conversations/*/accept", c -> {
            Conv cv = st.conv(c.p(0));
            found(cv.members.get(c.u.id)).accepted = true;
            st.membership(cv, c.u, c.u, "joined", "ACCEPT_INVITATION");
            return null;
        });
        on("POST", "api/conversations/*/reject", c -> {
            Conv cv = st.conv(c.p(0));
            st.membership(cv, c.u, c.u, "rejected", "REJECT_INVITATION");
            found(cv.members.get(c.u.id)).left = true;
            return null;
        });
        for (String s : new String[]{"close", "reopen"})
            on("POST", "api/conversations/*/" + s, c -> {
                Conv cv = st.conv(c.p(0));
                cv.open = s.equals("reopen");
                st.done(cv, c.u, st.msg(cv, c.u, s), s.equals("close") ? "CLOSE_CONVERSATION" : "REOPEN_CONVERSATION", "topic", cv.topic);
                return null;
            });
        on("DELETE", "api/conversations/*/leave", c -> {
            Conv cv = st.conv(c.p(0));
            Member m = found(cv.members.get(c.u.id));
            st.membership(cv, c.u, c.u, "left", "LEFT_CONVERSATION");
            m.left = true;
            m.owner = false;
            return null;
        });
        on("PUT", "api/conversations/*/mute", c -> { flag(c, (m, cv) -> m.subscribed = false, "mute"); return null; });
        on("PUT", "api/conversations/*/unmute", c -> { flag(c, (m, cv) -> m.subscribed = true, "unmute"); return null; });
        on("PUT", "api/conversations/favorite", c -> {
            for (String id : c.l("conversationIds")) {
                Conv cv = st.conv(id);
                st.member(cv, c.u).favorite = c.bool("favorite");
                st.changed(cv, c.u, st.ev(cv.id, "favorite", cv, c.u), "UNDEFINED:favorite", "topic", cv.topic);
            }
            return map("favorite", c.bool("favorite"));
        });
        on("PUT", "api/conversations/*/edit-name", c -> rename(c, c.q("name"), null));
        on("PUT", "api/conversations/*/update-name-and-purpose", c -> rename(c, c.s("name"), c.s("purpose")));
        on("POST", "api/conversations/*/set-custom-b2eEmail", c -> {
            Conv cv = st.conv(c.p(0));
            cv.customB2eEmail = c.s("string") + "@" + c.u.b2eDomain; // the prefix at the owner's domain, as the app shows it
            st.changed(cv, c.u, st.ev(cv.id, "update", cv, c.u), "UPDATE_CONVERSATION", "topic", cv.topic);
            return null;
        });
        on("GET", "api/conversations/need-to-create-demo-conversation", c -> !c.u.demo);
        on("POST", "api/conversations/create-system-conversations", c -> { demo(c.u); return null; });

        // messages
        on("GET", "api/con/*/view", c -> {
            Conv cv = st.conv(c.p(0));
            return map("topics", st.topics(cv), "participants", st.participants(cv, true), "b2eEmail", "conversation-" + cv.id + "@" + c.url.host(),
                    "customB2eEmail", cv.customB2eEmail, "pro", !cv.features.isEmpty(), "features", cv.features,
                    "history", st.history(cv, c.q("cursor"), c.q("topicId"), c.qi("size", 20), Boolean.parseBoolean(c.q("onlyMessage"))));
        });
        on("GET", "api/con/*/messages", c -> st.history(st.conv(c.p(0)), c.q("cursor"), c.q("topicId"), c.qi("size", 20), Boolean.parseBoolean(c.q("onlyMessage"))));
        on("POST", "api/con/*/read", c -> {
            Conv cv = st.conv(c.p(0));
            Msg last = st.latest(cv);
            st.member(cv, c.u).readSeq = last == null ? 0 : last.seq; // reading changes nothing others see: no event, no audit entry
            return null;
        });
        on("POST", "api/conversations/messages", c -> {
            Conv cv = conv(c, "conversationId");
            Msg m = st.msg(cv, c.u, "message");
            m.text = c.s("message");
            m.topicId = blank(c.s("topicId"));
            m.resources = Store.resources(m.text);
            String quote = blank(c.s("quoteCursodId", "quoteCursorId"));
            for (Msg q : cv.msgs)
                if (q.cursor.equals(quote)) m.quotedMessage = map("id", q.id, "message", q.text, "deleted", false, "creator", map("displayName", q.userDisplayName), "quoteCursorId", q.cursor);
            st.done(cv, c.u, m, "ADD_CONVERSATION_MESSAGE", "message", m.text);
            return null;
        });
        on("PATCH", "api/conversations/messages", c -> {
            Msg m = message(c.s("conversationMessageId"));
            String old = m.text;
            m.text = c.s("message");
            m.resources = Store.resources(m.text);
            m.type = m.subtype = "message_edit";
            m.version++;
            st.done(m.conv, c.u, m, "EDIT_CONVERSATION_MESSAGE", "oldValue", map("message", old), "newValue", map("message", m.text));
            return m;
        });
        on("DELETE", "api/conversations/messages/*", c -> {
            Msg m = message(c.p(0));
            m.conv.msgs.remove(m);
            st.msgs.remove(m.id);
            for (Msg q : m.conv.msgs) if (q.quotedMessage != null && m.id.equals(q.quotedMessage.get("id"))) q.quotedMessage.put("deleted", true);
            st.done(m.conv, c.u, st.msg(m.conv, c.u, "message_delete"), "DELETE_CONVERSATION_MESSAGE", "message", m.text);
            return null;
        });

        // participants
        on("GET", "api/conversations/*/participants", c -> st.participants(st.conv(c.p(0)), false));
        on("GET", "api/conversations/*/participants/all", c -> st.participants(st.conv(c.p(0)), true));
        on("POST", "api/conversations/*/participants/all", c -> st.invite(st.conv(c.p(0)), c.u, c.l("emailAddresses")));
        on("DELETE", "api/conversations/*/participants/*", c -> {
            Conv cv = st.conv(c.p(0));
            Member m = found(cv.members.get(UUID.fromString(c.p(1))));
            User x = st.users.get(m.userId);
            st.membership(cv, c.u, x, "removed", "REMOVE_PARTICIPANT");
            m.left = true;
            m.owner = false;
            return map("email", x.email, "conversationDetails", st.details(cv));
        });
        on("GET", "api/conversations/*/owners", c -> {
            List<Object> out = new ArrayList<>();
            for (Member m : st.conv(c.p(0)).members.values()) if (m.owner && !m.left) out.add(st.participant(m));
            return out;
        });
        on("GET", "api/conversations/all-participants-in-all-conversations", c -> {
            Set<UUID> seen = new LinkedHashSet<>();
            for (Conv cv : st.convs.values())
                if (cv.members.containsKey(c.u.id) && !cv.members.get(c.u.id).left)
                    for (Member m : cv.members.values()) if (!m.left && !m.userId.equals(c.u.id)) seen.add(m.userId);
            List<List<String>> out = new ArrayList<>();
            for (UUID id : seen) {
                User x = st.users.get(id);
                out.add(List.of(x.id.toString(), x.firstName == null ? "" : x.firstName, x.lastName == null ? "" : x.lastName, x.email));
            }
            return out;
        });

        // topics
        on("GET", "api/conversations/*/topics", c -> st.topics(st.conv(c.p(0))));
        on("POST", "api/conversations/*/topics", c -> {
            Conv cv = st.conv(c.p(0));
            Topic t = new Topic();
            t.id = Store.uuid();
            t.name = c.q("topic");
            t.sequence = st.topics(cv).stream().mapToInt(x -> x.sequence).max().orElse(0) + 1;
            t.conv = cv;
            st.topics.put(t.id, t);
            st.changed(cv, c.u, st.ev(t.id, "topic_added", cv, c.u, "topicId", t.id), "UNDEFINED:topic added", "topic", t.name);
            return t;
        });
        on("PATCH", "api/conversations/topics/*", c -> {
            Topic t = found(st.topics.get(c.p(0)));
            t.name = c.q("topic");
            st.changed(t.conv, c.u, st.ev(t.id, "topic_updated", t.conv, c.u, "topicId", t.id), "UNDEFINED:topic renamed", "topic", t.name);
            return null;
        });
        on("DELETE", "api/conversations/topics/*", c -> {
            Topic t = found(st.topics.remove(c.p(0)));
            for (Msg m : t.conv.msgs) if (t.id.equals(m.topicId)) m.topicId = null;
            st.changed(t.conv, c.u, st.ev(t.id, "topic_removed", t.conv, c.u, "topicId", t.id), "UNDEFINED:topic removed", "topic", t.name);
            return null;
        });
        on("POST", "api/conversations/messages/topic/assign", c -> assign(c, true));
        on("POST", "api/conversations/messages/topic/unassign", c -> assign(c, false));

        // notes: personal conversation notes, task notes, file notes
        on("GET", "api/conversations/*/notes", c -> st.notesOf(c.p(0)).stream().filter(n -> n.owner.equals(c.u.id)).toArray());
        on("GET", "api/conversations/*/notes/search", c -> st.notesOf(c.p(0)).stream()
                .filter(n -> n.owner.equals(c.u.id) && n.comment.toLowerCase().contains(String.valueOf(c.q("searchText")).toLowerCase())).toArray());
        on("POST", "api/conversations/*/notes", c -> convNote(c, st.newNote(st.conv(c.p(0)).id, c.u, c.s("comment")), "UNDEFINED:note added"));
        on("PATCH", "api/conversations/notes/*", c -> {
            Note n = st.note(c.p(0));
            n.comment = c.s("comment");
            n.lastModifiedDate = now();
            return convNote(c, n, "UNDEFINED:note edited");
        });
        on("DELETE", "api/conversations/notes/*", c -> convNote(c, st.notes.remove(st.note(c.p(0)).id), "UNDEFINED:note deleted"));
        on("GET", "api/tasks/comments/*", c -> st.notesOf(c.p(0)));
        on("POST", "api/tasks/notes", c -> addNote(c, st.task(c.s("taskId")).id, "task_comment", "ADD_TASK_NOTE"));
        on("PATCH", "api/tasks/notes", c -> editNote(c, "task_comment_update", "UPDATE_TASK_NOTE"));
        on("DELETE", "api/tasks/notes/*", c -> deleteNote(c, "task_comment_delete", "DELETE_TASK_NOTE"));
        on("GET", "api/files/*/comments", c -> st.notesOf(c.p(0)));
        on("POST", "api/documents/notes", c -> addNote(c, st.doc(c.s("fileId")).id, "file_comment", "ADD_FILE_NOTE"));
        on("PATCH", "api/documents/notes", c -> editNote(c, "file_comment_update", "UPDATE_FILE_NOTE"));
        on("DELETE", "api/documents/notes/*", c -> deleteNote(c, "file_comment_delete", "DELETE_FILE_NOTE"));

        // milestones and templates
        on("GET", "api/conversations/*/milestones", c -> st.milestones(st.conv(c.p(0))));
        for (String s : new String[]{"start", "complete"})
            on("POST", "api/conversations/*/milestone/*/" + s, c -> {
                Conv cv = st.conv(c.p(0));
                Milestone ms = found(cv.milestones.stream().filter(x -> x.id.equals(c.p(1))).findFirst().orElse(null));
                if (s.equals("start")) ms.startDate = now(); else ms.endDate = now();
                st.changed(cv, c.u, st.ev(ms.id, "milestone_" + s, cv, c.u), "UNDEFINED:milestone " + s, "name", ms.name);
                return null;
            });
        on("GET", "api/conversations-templates", c -> {
            List<Object> out = new ArrayList<>();
            for (String[] t : Store.TEMPLATES) out.add(map("id", Store.templateId(t[0]), "name", t[0], "published", true, "archived", false));
            return out;
        });
        on("POST", "api/conversations-templates/*/apply-existing-conversation", c -> {
            Conv cv = conv(c, "conversationId");
            String[] t = found(java.util.Arrays.stream(Store.TEMPLATES).filter(x -> Store.templateId(x[0]).equals(c.p(0))).findFirst().orElse(null));
            cv.templateId = c.p(0);
            cv.templateName = t[0];
            cv.milestones = new ArrayList<>();
            for (int i = 1; i < t.length; i++) {
                Milestone ms = new Milestone();
                ms.id = Store.uuid();
                ms.name = t[i];
                ms.sequence = i;
                cv.milestones.add(ms);
            }
            for (Task k : st.tasks(cv)) k.stepId = cv.milestones.get(0).id;
            st.changed(cv, c.u, st.ev(cv.id, "template_applied", cv, c.u), "UPDATE_CONVERSATION", "topic", cv.topic);
            return null;
        });

        // tasks
        on("POST", "api/conversations/tasks", c -> {
            Conv cv = conv(c, "conversationId");
            Task t = new Task();
            t.id = Store.uuid();
            t.conv = cv;
            t.conversationId = cv.id;
            t.conversationName = cv.topic;
            t.creator = c.u;
            t.createdDate = now();
            applyTask(c, t);
            st.tasks.put(t.id, t);
            st.taskEvent(t, c.u, "task_create", "CREATE_TASK", "title", t.title, "description", t.description, "assigneeDisplayName", t.assigneeDisplayName,
                    "dueDate", t.dueDate, "dueDateTimeZone", t.dueDateTimeZone);
            JsonObject out = Store.GSON.toJsonTree(t).getAsJsonObject();
            out.add("task", Store.GSON.toJsonTree(t));
            return out;
        });
        on("GET", "api/conversations/*/tasks/*", c -> st.task(c.p(1)));
        on("PUT", "api/conversations/tasks/*", c -> {
            Task t = st.task(c.p(0));
            Map<String, Object> old = st.taskView(t);
            applyTask(c, t);
            st.taskEvent(t, c.u, "task_edit", "UPDATE_TASK", "oldValue", old, "newValue", st.taskView(t));
            return t;
        });
        on("PUT", "api/conversations/tasks/*/status", c -> {
            Task t = st.task(c.p(0));
            Map<String, Object> old = st.taskView(t);
            t.status = c.s("taskStatus");
            st.taskEvent(t, c.u, "COMPLETED".equals(t.status) ? "task_complete" : "task_reopen", "CHANGE_TASK_STATUS", "oldValue", old, "newValue", st.taskView(t));
            return null;
        });
        on("GET", "api/mytasks", c -> {
            List<Task> mine = new ArrayList<>();
            String search = c.q("search") == null ? "" : c.q("search").toLowerCase();
            for (Task t : st.tasks.values())
                if (c.u.id.toString().equals(t.assignedUserId) && (c.q("status") == null || c.q("status").equals(t.status)) && t.title.toLowerCase().contains(search)) mine.add(t);
            mine.sort(Comparator.comparingLong((Task t) -> t.lastModifiedDate).reversed());
            return page(c, mine);
        });
        on("GET", "api/tasks/my-created-tasks", c -> st.tasks.values().stream().filter(t -> t.creator.id.equals(c.u.id)).toArray());
        on("GET", "api/tasks/attachments/*", c -> st.task(c.p(0)).files.stream().map(st.docs::get).toArray());
        on("POST", "api/tasks/attachments", this::attach);
        on("PUT", "api/tasks/attachments", this::attach);
        on("PUT", "api/tasks/attachments/link-document-to-task", c -> { link(c, st.task(c.s("taskId")), st.doc(c.s("fileId")), true); return null; });
        on("PUT", "api/tasks/attachments/unlink-document-from-task", c -> { link(c, st.task(c.s("taskId")), st.doc(c.s("fileId")), false); return c.b(); });

        // conversation documents
        on("GET", "api/documents/files-and-folders", c -> files(st.conv(c.q("conversationId")), null, blank(c.q("folderId")), false));
        on("GET", "api/documents/archived-files", c -> {
            Conv cv = st.conv(c.q("conversationId"));
            return st.docs.values().stream().filter(d -> d.conv == cv && d.archive).toArray();
        });
        on("GET", "api/documents/exists", c -> st.find(st.conv(c.q("conversationId")), null, null, c.q("fileName"), false) != null);
        on("GET", "api/documents/find-by-name", c -> {
            Doc d = st.find(st.conv(c.q("conversationId")), null, blank(c.q("folderId")), c.q("fileName"), false);
            return d != null ? d : new MockResponse().setResponseCode(204);
        });
        on("GET", "api/documents/*", c -> st.doc(c.p(0)));
        on("DELETE", "api/documents/*", c -> archive(c, null, List.of(c.p(0))));
        on("DELETE", "api/documents/batch/delete", c -> archive(c, st.conv(c.q("conversationId")), c.qs("fileIds[]")));
        on("DELETE", "api/documents/*/delete-file-permanently", c -> {
            Doc d = st.doc(c.p(0));
            int rev = Integer.parseInt(c.q("revision"));
            d.data.remove(rev);
            d.fileRevisions.removeIf(x -> x.revision == rev);
            if (d.data.isEmpty()) st.remove(d);
            else d.revision = d.data.keySet().stream().max(Integer::compare).get();
            Msg m = st.msg(d.conv, c.u, "file_revision_delete");
            m.fileId = d.id;
            m.fileName = d.name;
            st.done(d.conv, c.u, m, "DELETE_FILE_REVISION", "fileName", d.name, "revision", rev);
            return null;
        });
        on("GET", "api/documents/*/signed-url", this::signedUrl);
        on("POST", "api/documents", c -> ((Doc) uploadTo(c, st.conv(c.text("conversationId")), c.text("folderId"))).id);
        on("PATCH", "api/documents", c -> ((Doc) uploadTo(c, st.conv(c.text("conversationId")), c.text("folderId"))).id);
        on("POST", "api/documents/create-folder", c -> newFolder(c, conv(c, "conversationId"), null, blank(c.s("parentFolderId"))));
        on("PUT", "api/documents/rename-folder", c -> renameDoc(c, st.doc(c.s("folderId")), c.s("folderName")));
        on("DELETE", "api/documents/delete-folder", c -> deleteFolder(c, st.doc(c.q("folderId"))));
        on("PUT", "api/documents/*/rename", c -> renameDoc(c, st.doc(c.p(0)), c.q("fileName")));
        on("PUT", "api/documents/move-files-into-folder", c -> st.move(conv(c, "conversationId"), null, blank(c.s("folderId")), c.l("fileIds"), !c.bool("archive"), c.u));
        for (String s : new String[]{"copy-file", "copy-folder"})
            on("PUT", "api/documents/" + s, c -> {
                Conv to = conv(c, "targetConversationId");
                Doc d = st.copy(st.doc(c.s("fileId", "folderId")), to, null, blank(c.s("targetFolderId")), c.u);
                st.shared(to, c.u, d, c.s("comment"));
                return null;
            });
        on("POST", "api/documents/copy-support-folder-fully", c -> {
            Doc d = st.copy(st.doc(c.s("fileId")), null, c.u.id, c.s("folderId") == null ? c.u.myDocumentId : c.s("folderId"), c.u);
            st.shared(null, c.u, d, null);
            return d.id;
        });
        on("PUT", "api/documents/copy-folder-to-mydrive", c -> {
            Doc d = st.copy(st.doc(c.s("folderId")), null, c.u.id, c.s("targetFolderId") == null ? c.u.myDocumentId : c.s("targetFolderId"), c.u);
            st.shared(null, c.u, d, null);
            return d.id;
        });

        // My Drive
        on("GET", "api/mydocuments/files-and-folders", c -> files(null, c.u.id, c.q("folderId") == null ? c.u.myDocumentId : c.q("folderId"), "true".equals(c.q("annotated"))));
        on("GET", "api/mydocuments/*", c -> st.doc(c.p(0)));
        on("POST", "api/mydocuments", this::myUpload);
        on("PATCH", "api/mydocuments", this::myUpload);
        on("POST", "api/mydocuments/find", c -> {
            Doc d = st.find(null, c.u.id, c.s("folderId") == null ? c.u.myDocumentId : c.s("folderId"), c.s("fileName"), null);
            return map("found", d != null, "file", d);
        });
        on("POST", "api/mydocuments/create-folder", c -> newFolder(c, null, c.u.id, c.s("parentFolderId") == null ? c.u.myDocumentId : c.s("parentFolderId")));
        on("PUT", "api/mydocuments/rename-folder", c -> renameDoc(c, st.doc(c.q("folderId")), c.q("folderName")));
        on("PUT", "api/mydocuments/*/rename", c -> renameDoc(c, st.doc(c.p(0)), c.q("fileName")));
        on("DELETE", "api/mydocuments/delete-folder", c -> deleteFolder(c, st.doc(c.q("folderId"))));
        on("DELETE", "api/mydocuments/batch/delete", c -> deleteMine(c, c.qs("fileIds[]")));
        on("POST", "api/mydocuments/batch/delete", c -> deleteMine(c, c.l("fileIds")));
        on("PUT", "api/mydocuments/move-files-into-folder", c -> st.move(null, c.u.id, c.s("folderId") == null ? c.u.myDocumentId : c.s("folderId"), c.l("fileIds"), false, c.u));
        on("GET", "api/mydocuments/*/signed-url", this::signedUrl);
        on("POST", "api/mydocuments/copy", c -> {
            Conv to = conv(c, "conversationId");
            Doc s = found(st.docs.values().stream().filter(d -> c.u.id.equals(d.owner) && !d.folder && d.name.equals(c.s("fileName"))).findFirst().orElse(null));
            Doc d = st.copy(s, to, null, null, c.u);
            st.shared(to, c.u, d, null);
            return d.id;
        });
        on("POST", "api/mydocuments/copy-support-folder-fully", c -> {
            Conv to = conv(c, "conversationId");
            Doc d = st.copy(st.doc(c.s("fileId")), to, null, blank(c.s("folderId")), c.u);
            st.shared(to, c.u, d, c.s("comment"));
            return d; // the chat's share reads the copy's details (FileDetails)
        });
        on("PUT", "api/mydocuments/copy-folder-to-conversation", c -> {
            Conv to = conv(c, "conversationId");
            Doc d = st.copy(st.doc(c.s("folderId")), to, null, blank(c.s("targetFolderId")), c.u);
            st.shared(to, c.u, d, null);
            return d.id;
        });

        // signatures
        on("GET", "api/users/signatures", c -> map("signatures", c.u.signatures.entrySet().stream()
                .map(e -> map("signatureId", e.getKey(), "signatureJsonData", e.getValue())).toArray()));
        on("POST", "api/users/signatures", c -> {
            List<String> ids = new ArrayList<>();
            for (String json : c.l("signatures")) { String id = Store.uuid(); c.u.signatures.put(id, json); ids.add(id); }
            st.log(null, c.u, "ADD_SIGNATURE", "count", ids.size());
            return map("signatureIds", ids);
        });
        on("DELETE", "api/users/signatures", c -> {
            List<String> ids = c.l("signatureIds");
            if (ids.isEmpty()) c.u.signatures.clear(); else c.u.signatures.keySet().removeAll(ids);
            st.log(null, c.u, "DELETE_SIGNATURE", "count", ids.size());
            return null;
        });

        // users
        on("GET", "api/users/my/profile", c -> c.u);
        on("GET", "api/users/me", c -> map("user", c.u, "intercomUserHash", null, "enableTracking", c.u.enableTracking, "enableB2", c.u.enableB2));
        on("PATCH", "api/users/my/profile", c -> {
            if (c.s("firstName") != null) c.u.firstName = c.s("firstName");
            if (c.s("lastName") != null) c.u.lastName = c.s("lastName");
            st.named(c.u);
            c.u.phone = c.s("phone");
            c.u.country = c.s("country");
            st.log(null, c.u, "UPDATE_PROFILE", "name", c.u.displayName);
            return null;
        });
        on("PATCH", "api/users/my/profile-name", c -> {
            c.u.firstName = c.s("firstName");
            c.u.lastName = c.s("lastName");
            st.named(c.u);
            st.log(null, c.u, "UPDATE_PROFILE", "name", c.u.displayName);
            return null;
        });
        on("POST", "api/users/my/picture", c -> {
            Part f = c.file();
            c.u.picture = f.bytes;
            c.u.pictureType = f.type;
            c.u.avatar = c.host() + "/avatar/" + c.u.id + "?v=" + now();
            st.log(null, c.u, "UPDATE_PROFILE", "avatar", c.u.avatar);
            return null;
        });
        on("GET", "api/users/find-users-in-bondle", c -> {
            List<String> in = new ArrayList<>(), out = new ArrayList<>();
            for (String e : c.qs("emailAddresses[]")) { User x = st.user(e); (x != null && x.password != null ? in : out).add(e); }
            return map("userEmailsInBondle", in, "userEmailsNotInBondle", out);
        });
        on("POST", "api/users/devices", c -> {
            JsonObject d = c.b().deepCopy();
            d.addProperty("id", Store.uuid());
            st.log(null, c.u, "ADD_DEVICE", "deviceName", c.s("deviceName"));
            return map("userDevice", d);
        });
        on("POST", "api/users/logout", c -> { st.log(null, c.u, "LOGOUT"); return "{}"; });
        on("PATCH", "api/users/enable-tracking", c -> {
            c.u.enableTracking = Boolean.parseBoolean(c.q("enableTracking"));
            st.log(null, c.u, "UPDATE_SETTINGS", "enableTracking", c.u.enableTracking);
            return null;
        });
        on("PUT", "api/users/user-setting", c -> {
            c.u.enableB2 = c.bool("enableB2e");
            st.log(null, c.u, "UPDATE_SETTINGS", "enableB2e", c.u.enableB2);
            return null;
        });
        on("GET", "api/secrets/find-api-gateway-link-preview-key", c -> "local-link-preview-key");
        on("POST", "api/users/sub-portal-url", c -> map("access_url", c.host() + "/subscription"));
        on("PATCH", "api/users/upgrade-subscription-plan-smart-to-protrial", c -> { st.log(null, c.u, "TRIAL_REQUEST"); return null; }); // grants nothing

        // audit log
        on("GET", "api/audit/conversations/*", c -> {
            List<Store.Log> all = new ArrayList<>();
            for (int i = st.logs.size() - 1; i >= 0; i--) if (c.p(0).equals(st.logs.get(i).convId)) all.add(st.logs.get(i));
            return page(c, all);
        });
    }
}
