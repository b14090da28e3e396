package com.ralnozo.bondle.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app's servers: the in-memory state of the replacement backend (users, conversations, messages,
 * topics, tasks, milestones, documents, My Drive, notes, signatures, audit log) and the tokens its sign-in routes
 * issue. Every user is unpaid; nothing here gives a plan or a custom e-mail domain (only the tests' Plans helper does).
 */
public class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[][] TEMPLATES = {{"Project", "Plan", "Build", "Deliver"}, {"Onboarding", "Welcome", "Set up", "First week"}};

    static class Plan { String planName = "smart"; List<String> features = new ArrayList<>(); }

    static class User {
        UUID id, organizationId;
        String email, firstName, lastName, displayName, avatar, b2eDomain, myDocumentId, phone, country;
        Plan subscriptionPlan = new Plan();
        transient String password, pictureType;
        transient byte[] picture;
        transient boolean enableTracking = true, enableB2, demo;
        transient Map<String, String> signatures = new LinkedHashMap<>();
    }

    static class Member { UUID userId, inviter; boolean owner, accepted, left, subscribed = true, favorite; long invitedAt, readSeq; }

    static class Conv {
        String id, topic, purpose, customB2eEmail, templateId, templateName, features = "";
        boolean open = true;
        long created;
        UUID creator;
        final Map<UUID, Member> members = new LinkedHashMap<>();
        final List<Msg> msgs = new ArrayList<>();
        List<Milestone> milestones = new ArrayList<>();
    }

    static class Msg {
        String id, cursor, type, subtype, userId, userDisplayName, avatar, participantId, text = "", eventText, comment, topicId,
                fileId, fileName, taskId, taskName;
        long ut, time, version = 1;
        Map<String, Object> quotedMessage;
        List<Map<String, Object>> resources;
        Doc file;
        Task task;
        transient long seq;
        transient Conv conv;
    }

    static class Topic { String id, name; int sequence; transient Conv conv; }

    static class Milestone { String id, name; int sequence; boolean dummy; Long startDate, endDate; List<Task> tasks; }

    static class Task {
        String id, conversationId, conversationName, title, description, status = "OPEN", priority = "MEDIUM", dueDateTimeZone,
                assignedUserId, assigneeDisplayName, assigneeAvatar, stepId;
        Long dueDate;
        User creator;
        int notesCount, attachmentsCount;
        long lastModifiedDate, createdDate;
        transient List<String> files = new ArrayList<>();
        transient Conv conv;
    }

    static class Rev { int revision; long createdDate; Rev(int r, long d) { revision = r; createdDate = d; } }

    static class Doc {
        String id, name, extension, type, parentId;
        long size, lastModifiedDate;
        boolean folder, isFolder, archive, isArchive;
        int revision, noOfNotes;
        User creator, modifier;
        List<Rev> fileRevisions = new ArrayList<>();
        transient Conv conv;
        transient UUID owner;
        transient boolean annotated;
        transient Map<Integer, byte[]> data = new HashMap<>();
    }

    static class Note {
        String id, comment, createdBy;
        long createdDate, lastModifiedDate;
        Long version = 1L;
        User creator;
        List<Map<String, Object>> resources;
        transient String parent;
        transient UUID owner;
    }

    static class Log {
        String createdById, createdByDislayName, createdBy, createdByAvatar, message, auditLogType, activityType;
        long creationTime;
        List<Object> detail;
        transient String convId;
    }

    final Map<UUID, User> users = new LinkedHashMap<>();
    final Map<String, Conv> convs = new LinkedHashMap<>();
    final Map<String, Msg> msgs = new HashMap<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Task> tasks = new LinkedHashMap<>();
    final Map<String, Doc> docs = new LinkedHashMap<>();
    final Map<String, Note> notes = new LinkedHashMap<>();
    final Map<String, UUID> refreshTokens = new HashMap<>();
    final List<Log> logs = new ArrayList<>();
    final Stomp stomp = new Stomp(this);
    private final byte[] key = new byte[32];
    private long seq, lastUt;

    Store() { new SecureRandom().nextBytes(key); }

    static String uuid() { return UUID.randomUUID().toString(); }

    static long now() { return System.currentTimeMillis(); }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static <T> T snap(T o) { return (T) GSON.fromJson(GSON.toJson(o), o.getClass()); }

    static <T> T found(T o) { if (o == null) throw new Api.Err(404, "Not found"); return o; }

    // ---- users and tokens
    User user(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User userOrNew(String email) {
        User u = user(email);
        if (u != null) return u;
        u = new User();
        u.id = UUID.randomUUID();
        u.organizationId = UUID.randomUUID();
        u.email = email.trim().toLowerCase();
        u.displayName = u.email;
        users.put(u.id, u);
        u.myDocumentId = newDoc(null, u.id, null, "My Drive", true, u).id;
        return u;
    }

    void named(User u) {
        String full = ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
        u.displayName = full.isEmpty() ? u.email : full;
    }

    String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An HS256 JWT: the id token (and access token) the sign-in stand-in issues and the API accepts. */
    String jwt(User u, String aud, String issuer) {
        Base64.Encoder b = Base64.getUrlEncoder().withoutPadding();
        long t = now() / 1000;
        String body = b.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "." + b.encodeToString(GSON.toJson(map(
                "iss", issuer, "sub", u.id.toString(), "aud", aud, "email", u.email, "email_verified", true, "name", u.displayName,
                "iat", t, "exp", t + 36000)).getBytes(StandardCharsets.UTF_8));
        return body + "." + sign(body);
    }

    User verify(String token) {
        if (token == null) return null;
        String[] p = token.replaceFirst("^Bearer ", "").trim().split("\\.");
        // Only the HMAC over header and payload with this store's key, and below the exp claim,
        // are checked; the header's alg and the aud and iss claims are never read, while RFC 7519
        // has a token rejected when its aud is present and does not name the reader.
        if (p.length != 3 || !sign(p[0] + "." + p[1]).equals(p[2])) return null;
        JsonObject claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8), JsonObject.class);
        // RFC 7519 accepts a token only before its exp time, but this comparison still accepts it
        // during the second equal to exp, since only exp below the current second is refused.
        if (claims.get("exp").getAsLong() < now() / 1000) return null;
        return users.get(UUID.fromString(claims.get("sub").getAsString()));
    }

    // ---- audit log and pushes
    void log(Conv c, User u, String type, Object... detail) {
        Log l = new Log();
        l.convId = c == null ? null : c.id;
        l.createdById = u.id.toString();
        l.createdByDislayName = u.displayName;
        l.createdBy = u.email;
        l.createdByAvatar = u.avatar;
        l.creationTime = now();
        String[] t = type.split(":"); // an AuditLogType name, then what happened when the app has no type for it
        l.auditLogType = t[0];
        l.activityType = t[t.length - 1];
        l.message = u.displayName + ": " + t[t.length - 1].toLowerCase().replace('_', ' ');
        l.detail = new ArrayList<>(List.of(map(detail)));
        logs.add(l);
    }

    Map<String, Object> ev(String id, String subtype, Conv c, User u, Object... kv) {
        Map<String, Object> e = map("id", id, "subtype", subtype, "conversationId", c == null ? null : c.id, "userId", u.id.toString(), "ut", now());
        e.putAll(map(kv));
        return e;
    }

    /** Writes the audit entry and pushes the event to every participant of the conversation (My Drive: the owner). */
    void changed(Conv c, User u, Map<String, Object> ev, String audit, Object... detail) {
        log(c, u, audit, detail);
        if (c == null) stomp.send(u.id, null, ev);
        else for (Member m : c.members.values()) if (!m.left) stomp.send(m.userId, c.id, ev);
    }

    void done(Conv c, User u, Msg m, String audit, Object... detail) {
        changed(c, u, ev(m.id, m.subtype == null ? m.type : m.subtype, c, u, "topicId", m.topicId, "fileId", m.fileId, "taskId", m.taskId, "comment", m.comment), audit, detail);
    }

    // ---- conversations
    Conv conv(String id) { return found(convs.get(id)); }

    Member member(Conv c, User u) {
        Member m = c.members.get(u.id);
        return m != null ? m : new Member();
    }

    Msg msg(Conv c, User u, String subtype) {
        Msg m = new Msg();
        m.id = uuid();
        m.seq = ++seq;
        m.cursor = String.valueOf(m.seq);
        m.ut = m.time = lastUt = Math.max(now(), lastUt + 1); // strictly increasing: the app sorts messages by ut
        m.type = subtype;
        m.subtype = subtype.equals("message") ? null : subtype; // a plain message has a type but no subtype
        m.userId = u.id.toString();
        m.userDisplayName = u.displayName;
        m.avatar = u.avatar;
        m.conv = c;
        c.msgs.add(m);
        msgs.put(m.id, m);
        return m;
    }

    Conv create(User u, String topic, String purpose, Collection<String> emails) {
        Conv c = new Conv();
        c.id = uuid();
        c.topic = topic;
        c.purpose = purpose;
        c.created = now();
        c.creator = u.id;
        convs.put(c.id, c);
        Member m = join(c, u.id, u.id);
        m.owner = m.accepted = true;
        done(c, u, msg(c, u, "create"), "CREATE_CONVERSATION", "topic", topic);
        invite(c, u, emails);
        return c;
    }

    Member join(Conv c, UUID userId, UUID inviter) {
        Member m = new Member();
        m.userId = userId;
        m.inviter = inviter;
        m.invitedAt = now();
        m.readSeq = seq;
        c.members.put(userId, m);
        return m;
    }

    Map<String, Object> invite(Conv c, User u, Collection<String> emails) {
        List<Object> dup = new ArrayList<>();
        for (String email : emails == null ? List.<String>of() : emails) {
            User x = userOrNew(email);
            Member m = c.members.get(x.id);
            if (m != null && !m.left) { dup.add(participant(m)); continue; }
            join(c, x.id, u.id);
            Msg e = msg(c, u, "invited");
            e.eventText = x.id.toString();
            done(c, u, e, "ADD_PARTICIPANT", "emailAddress", x.email, "firstName", x.firstName, "lastName", x.lastName);
        }
        return map("conversation", details(c), "duplicateParticipants", dup, "notFoundUsers", List.of());
    }

    /** A membership change written as a conversation event: joined, rejected, left, removed. */
    void membership(Conv c, User u, User x, String subtype, String audit) {
        Msg e = msg(c, u, subtype);
        e.eventText = x.id.toString();
        e.participantId = x.id.toString();
        done(c, u, e, audit, "emailAddress", x.email, "firstName", x.firstName, "lastName", x.lastName);
    }

    Map<String, Object> details(Conv c) { return map("id", c.id, "topic", c.topic, "purpose", c.purpose); }

    Map<String, Object> participant(Member m) {
        User x = users.get(m.userId);
        return map("userId", x.id.toString(), "firstName", x.firstName, "lastName", x.lastName, "emailAddress", x.email, "avatar", x.avatar,
                "displayName", x.displayName, "owner", m.owner, "accepted", m.accepted, "left", m.left);
    }

    List<Object> participants(Conv c, boolean all) {
        List<Object> out = new ArrayList<>();
        for (Member m : c.members.values()) if (all || (m.accepted && !m.left)) out.add(participant(m));
        return out;
    }

    Msg latest(Conv c) { return c.msgs.isEmpty() ? null : c.msgs.get(c.msgs.size() - 1); }

    Map<String, Object> ui(Conv c, User u) {
        Member m = member(c, u);
        User creator = users.get(c.creator), inviter = m.inviter == null ? creator : users.get(m.inviter);
        long unread = 0;
        String unreadCursor = null;
        for (Msg x : c.msgs)
            if (x.seq > m.readSeq && !x.userId.equals(u.id.toString())) { unread++; if (unreadCursor == null) unreadCursor = x.cursor; }
        return map("id", c.id, "topic", c.topic, "purpose", c.purpose, "open", c.open, "accepted", m.accepted, "subscribed", m.subscribed,
                "favorite", m.favorite, "latest", latest(c), "state", map("unreadCount", unread, "unreadCursor", unreadCursor, "messageUpdated", unread > 0),
                "owner", creator.displayName, "creatorName", creator.displayName, "creatorAvatar", creator.avatar, "creationTime", c.created,
                "inviterName", inviter.displayName, "inviterAvatar", inviter.avatar, "invitationTime", m.invitedAt,
                "appliedTemplateId", c.templateId, "appliedTemplateName", c.templateName, "pro", !c.features.isEmpty(), "features", c.features);
    }

    List<Map<String, Object>> list(User u, Boolean open, String name, List<String> withUsers) {
        List<Conv> out = new ArrayList<>();
        for (Conv c : convs.values()) {
            Member m = c.members.get(u.id);
            if (m == null || m.left || (open != null && c.open != open)) continue;
            if (name != null && !c.topic.toLowerCase().contains(name.toLowerCase())) continue;
            boolean all = true;
            for (String id : withUsers) { Member w = c.members.get(UUID.fromString(id)); all &= w != null && !w.left; }
            if (all) out.add(c);
        }
        out.sort(Comparator.comparing((Conv c) -> !c.members.get(u.id).favorite).thenComparing(c -> -latest(c).ut));
        List<Map<String, Object>> views = new ArrayList<>();
        for (Conv c : out) views.add(ui(c, u));
        return views;
    }

    Map<String, Object> history(Conv c, String cursor, String topicId, int size, boolean onlyMessages) {
        long before = cursor == null || cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor);
        List<Msg> all = new ArrayList<>();
        for (Msg m : c.msgs)
            if (m.seq < before && (topicId == null || topicId.equals(m.topicId))
                    && (!onlyMessages || "message".equals(m.type) || "message_edit".equals(m.subtype))) all.add(m);
        List<Msg> page = new ArrayList<>(all.subList(Math.max(0, all.size() - size), all.size()));
        return map("messages", page, "hasMore", page.size() < all.size(), "cursor", page.isEmpty() ? cursor : page.get(0).cursor);
    }

    List<Topic> topics(Conv c) {
        List<Topic> out = new ArrayList<>();
        for (Topic t : topics.values()) if (t.conv == c) out.add(t);
        out.sort(Comparator.comparingInt(t -> t.sequence));
        return out;
    }

    static List<Map<String, Object>> resources(String text) {
        List<Map<String, Object>> out = new ArrayList<>();
        Matcher m = Pattern.compile("https?://\\S+").matcher(text == null ? "" : text);
        while (m.find()) out.add(map("link", m.group(), "label", ""));
        return out;
    }

    // ---- tasks and milestones
    Task task(String id) { return found(tasks.get(id)); }

    List<Task> tasks(Conv c) {
        List<Task> out = new ArrayList<>();
        for (Task t : tasks.values()) if (t.conv == c) out.add(t);
        return out;
    }

    Map<String, Object> taskView(Task t) {
        return map("title", t.title, "description", t.description, "assigneeDisplayName", t.assigneeDisplayName, "dueDate", t.dueDate,
                "dueDateTimeZone", t.dueDateTimeZone, "status", t.status, "priority", t.priority);
    }

    void taskEvent(Task t, User u, String subtype, String audit, Object... detail) {
        t.lastModifiedDate = now();
        Msg m = msg(t.conv, u, subtype);
        m.taskId = t.id;
        m.taskName = t.title;
        m.task = snap(t);
        done(t.conv, u, m, audit, detail);
    }

    List<Milestone> milestones(Conv c) {
        List<Milestone> out = new ArrayList<>();
        List<Task> all = tasks(c);
        if (c.milestones.isEmpty()) {
            Milestone d = new Milestone();
            d.id = "dummy-" + c.id;
            d.name = "Tasks";
            d.sequence = 1;
            d.dummy = true;
            d.tasks = all;
            out.add(d);
            return out;
        }
        for (Milestone ms : c.milestones) {
            Milestone v = snap(ms);
            v.tasks = new ArrayList<>();
            for (Task t : all)
                if (ms.id.equals(t.stepId) || (ms == c.milestones.get(0) && c.milestones.stream().noneMatch(x -> x.id.equals(t.stepId)))) v.tasks.add(t);
            out.add(v);
        }
        return out;
    }

    static String templateId(String name) { return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString(); }

    // ---- documents (a conversation's when conv is set, a user's My Drive when owner is set)
    Doc doc(String id) { return found(docs.get(id)); }

    Doc newDoc(Conv c, UUID owner, String parent, String name, boolean folder, User u) {
        Doc d = new Doc();
        d.id = uuid();
        d.name = name;
        d.extension = folder || !name.contains(".") ? "" : name.substring(name.lastIndexOf('.') + 1);
        d.type = folder ? "folder" : "application/octet-stream";
        d.folder = d.isFolder = folder;
        d.conv = c;
        d.owner = owner;
        d.parentId = parent;
        d.creator = d.modifier = u;
        d.lastModifiedDate = now();
        docs.put(d.id, d);
        return d;
    }

    List<Doc> kids(Conv c, UUID owner, String parent) {
        List<Doc> out = new ArrayList<>();
        for (Doc d : docs.values())
            if (d.conv == c && Objects.equals(d.owner, owner) && Objects.equals(d.parentId, parent) && !d.archive) out.add(d);
        return out;
    }

    Doc find(Conv c, UUID owner, String parent, String name, Boolean folder) {
        for (Doc d : kids(c, owner, parent)) if (d.name.equalsIgnoreCase(name) && (folder == null || d.folder == folder)) return d;
        return null;
    }

    /** A new file, or a new revision of the file with that name in that folder. */
    Doc put(Conv c, UUID owner, String parent, String name, String type, byte[] bytes, User u) {
        Doc d = find(c, owner, parent, name, false);
        if (d == null) d = newDoc(c, owner, parent, name, false, u);
        d.revision++;
        d.data.put(d.revision, bytes);
        d.size = bytes.length;
        d.type = type == null ? "application/octet-stream" : type;
        d.modifier = u;
        d.lastModifiedDate = now();
        d.fileRevisions.add(new Rev(d.revision, d.lastModifiedDate));
        return d;
    }

    Doc copy(Doc s, Conv c, UUID owner, String parent, User u) {
        if (!s.folder) {
            Doc d = put(c, owner, parent, s.name, s.type, s.data.get(s.revision), u);
            d.annotated |= s.annotated;
            return d;
        }
        Doc d = find(c, owner, parent, s.name, true);
        if (d == null) d = newDoc(c, owner, parent, s.name, true, u);
        for (Doc k : kids(s.conv, s.owner, s.id)) copy(k, c, owner, d.id, u);
        return d;
    }

    /** Tells the conversation (or the My Drive owner) about a new file, revision or folder. */
    void shared(Conv c, User u, Doc d, String comment) {
        String sub = d.folder ? "folder_create" : d.revision > 1 ? "file_version" : "file_share", audit = d.revision > 1 ? "OVERWRITE_FILE" : "ADD_FILE";
        if (c == null || d.folder) { changed(c, u, ev(d.id, sub, c, u, "fileId", d.id), audit, "name", d.name, "revision", d.revision); return; }
        Msg m = msg(c, u, sub);
        m.fileId = d.id;
        m.fileName = d.name;
        m.file = snap(d);
        m.comment = comment;
        done(c, u, m, audit, "name", d.name, "revision", d.revision);
    }

    void remove(Doc d) {
        docs.remove(d.id);
        for (Doc k : kids(d.conv, d.owner, d.id)) remove(k);
        for (Task t : tasks.values()) if (t.files.remove(d.id)) t.attachmentsCount = t.files.size();
    }

    /** Moves files into a folder (null = root); returns those whose name is taken there. */
    List<Doc> move(Conv c, UUID owner, String folder, List<String> ids, boolean restore, User u) {
        List<Doc> clashes = new ArrayList<>();
        for (String id : ids) {
            Doc d = doc(id);
            Doc same = find(c, owner, folder, d.name, d.folder);
            if (same != null && same != d) { clashes.add(d); continue; }
            String from = d.parentId;
            d.parentId = folder;
            if (restore) d.archive = d.isArchive = false;
            changed(c, u, ev(d.id, restore ? "file_restore" : "file_move", c, u, "fileId", d.id), restore ? "UNARCHIVE_FILE" : "CHANGE_FILE_PATH",
                    "name", d.name, "oldValue", map("filePath", path(from)), "newValue", map("filePath", path(folder)));
        }
        return clashes;
    }

    String path(String folder) {
        Doc f = folder == null ? null : docs.get(folder);
        return f == null || f.parentId == null ? "/" : path(f.parentId) + f.name + "/";
    }

    // ---- notes (file notes, task notes, personal conversation notes)
    Note note(String id) { return found(notes.get(id)); }

    Note newNote(String parent, User u, String comment) {
        Note n = new Note();
        n.id = uuid();
        n.parent = parent;
        n.owner = u.id;
        n.creator = u;
        n.createdBy = u.email;
        n.comment = comment;
        n.resources = resources(comment);
        n.createdDate = n.lastModifiedDate = now();
        notes.put(n.id, n);
        return n;
    }

    List<Note> notesOf(String parent) {
        List<Note> out = new ArrayList<>();
        for (Note n : notes.values()) if (parent.equals(n.parent)) out.add(n);
        return out;
    }

    /** A file or task note change, written as a conversation message and pushed with the note's data. */
    void noteEvent(Note n, User u, String subtype, String audit) {
        Doc d = docs.get(n.parent);
        Task t = tasks.get(n.parent);
        Conv c = d != null ? d.conv : t.conv;
        if (d != null) d.noOfNotes = notesOf(d.id).size();
        if (t != null) t.notesCount = notesOf(t.id).size();
        Map<String, Object> e = ev(n.id, subtype, c, u, "fileId", d == null ? null : d.id, "taskId", t == null ? null : t.id, "comment", n.comment,
                "version", n.version, "creator", n.creator, "ut", n.createdDate, "resources", n.resources);
        Object[] detail = {d != null ? "file" : "task", d != null ? map("name", d.name) : map("title", t.title), "comment", n.comment};
        if (c == null) { changed(null, u, e, audit, detail); return; }
        Msg m = msg(c, u, subtype);
        if (subtype.equals("file_comment")) { msgs.remove(m.id); msgs.put(m.id = n.id, m); } // the feed opens the comments with this id highlighted
        m.comment = n.comment;
        m.fileId = d == null ? null : d.id;
        m.fileName = d == null ? null : d.name;
        m.taskId = t == null ? null : t.id;
        m.taskName = t == null ? null : t.title;
        log(c, u, audit, detail);
        for (Member x : c.members.values()) if (!x.left) stomp.send(x.userId, c.id, e);
    }
}
