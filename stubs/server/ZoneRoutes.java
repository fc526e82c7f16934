/*
 * Part of the stand-in for the app's HTTP server: community zone routes (posts with text, photos or
 * a video, labels and topics; comments, likes, follows, collections, shares, reports; search; a
 * user's community page and the signed-in user's own lists).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ZoneRoutes implements XbsServer.Routes {

    /** Topics the zone offers (titleLabel); a topic searches the posts for its text. */
    static final List<String> TOPICS = Arrays.asList("监控系统", "可视对讲系统", "门禁故障问题", "楼宇对讲", "停车场系统", "综合布线");
    /** Labels offered before any post used its own. */
    static final List<String> LABELS = Arrays.asList("监控", "门禁", "对讲", "布线", "维修", "安装", "调试", "停车场", "报警", "网络");

    private Store store;
    /** post id -> post (CommunityMilieu fields, plus userId, deleted). */
    private Map<String, JsonObject> posts;
    private Map<String, JsonObject> comments;
    private Set<String> likes, follows, collects;
    private List<JsonObject> reports;
    private Set<String> labels;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        posts = store.table("zone.posts", LinkedHashMap::new);
        comments = store.table("zone.comments", LinkedHashMap::new);
        likes = store.table("zone.likes", HashSet::new);
        follows = store.table("zone.follows", HashSet::new);
        collects = store.table("zone.collects", LinkedHashSet::new);
        reports = store.table("zone.reports", ArrayList::new);
        labels = store.table("zone.labels", () -> new LinkedHashSet<>(LABELS));
        on(s, "POST", "/a/u/communityLogin/submitCommunityMilieu", this::submit);
        on(s, "POST", "/a/communityNoLogin/getALLListCommunityMilieu/{p}/{s}", this::listPosts);
        on(s, "GET", "/a/communityNoLogin/getMilieu/{id}/{viewer}", c -> c.ok(out(post(c, c.param("id")), viewer(c))));
        on(s, "GET", "/a/u/communityLogin/deleteCommunityMilieu/{id}", this::delete);
        on(s, "POST", "/a/communityNoLogin/getListAllCommunityComment/{p}/{s}", this::listComments);
        on(s, "POST", "/a/u/communityLogin/submitCommunityComment", this::comment);
        on(s, "POST", "/a/u/communityLogin/submitLikedNumRecord", this::like);
        on(s, "GET", "/a/u/communityLogin/submitCommunityFollow/{uid}", this::follow);
        on(s, "GET", "/a/u/communityLogin/submitShareNumber/{id}", c -> inc(post(c, c.param("id")), "shareNumber", 1));
        on(s, "POST", "/a/u/communityLogin/onlyCollect", this::collect);
        on(s, "POST", "/a/u/communityLogin/submitReport", this::report);
        on(s, "POST", "/a/communityNoLogin/getListCommunityLabel", this::listLabels);
        on(s, "POST", "/a/communityNoLogin/getListCommunityTopic", this::listTopics);
        on(s, "POST", "/a/communityNoLogin/searchCommunity/{p}/{s}", this::search);
        on(s, "GET", "/a/communityNoLogin/getCommunityUserInfo/{uid}/{viewer}", c -> c.ok(userInfo(c.param("uid"), viewer(c))));
        on(s, "GET", "/a/u/communityLogin/getMyCommunityInfo", c -> c.ok(userInfo(c.userId, c.userId)));
        on(s, "GET", "/a/u/communityLogin/getMyCommunityMilieu/{p}/{s}", c -> c.ok(page(c, mine(c.userId), p -> out(p, c.userId))));
        on(s, "GET", "/a/u/communityLogin/getMyCommunityCollect/{p}/{s}", this::myCollects);
    }

    private void on(XbsServer s, String method, String path, XbsServer.Handler h) {
        s.route(method, path, c -> {
            synchronized (store) {
                h.handle(c);
            }
        });
    }

    // ---- posts

    private void submit(Ctx c) {
        JsonObject b = c.obj();
        String text = c.str("milieuText");
        boolean media = b.has("milieuImg1") || b.has("milieuVideo");
        c.require(text != null && !text.isEmpty() || media, "内容不能为空");
        c.require(text == null || text.length() <= 1000, "内容不能超过1000字");
        JsonObject p = new JsonObject();
        String id = store.nextId();
        p.addProperty("id", id);
        p.addProperty("userId", c.userId);
        p.addProperty("milieuText", text == null ? "" : text);
        p.addProperty("uploadType", c.str("uploadType"));
        for (int i = 1; i <= 3; i++) {
            String l = c.str("label" + i);
            if (l != null && !l.isEmpty()) {
                p.addProperty("label" + i, l);
                labels.add(l);
            }
        }
        for (String k : new String[]{"milieuImg1", "milieuImg2", "milieuImg3", "milieuImg4", "milieuImg5",
                "milieuImg6", "milieuImg7", "milieuImg8", "milieuImg9", "milieuVideo", "milieuVideoImg"}) {
            JsonElement f = b.get(k);
            if (f != null && f.isJsonObject() && f.getAsJsonObject().has("fileContent")) {
                JsonObject meta = new JsonObject();
                meta.addProperty("id", store.nextId());
                meta.add("fileContent", f.getAsJsonObject().get("fileContent"));
                p.add(k, meta);
            }
        }
        p.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        p.addProperty("likedNumber", 0);
        p.addProperty("commentNumber", 0);
        p.addProperty("shareNumber", 0);
        posts.put(id, p);
    }

    /** The post, failing when it is unknown or deleted. */
    private JsonObject post(Ctx c, String id) {
        JsonObject p = id == null ? null : posts.get(id);
        if (p == null || p.has("deleted")) throw c.fail("该动态不存在或已删除");
        return p;
    }

    private List<JsonObject> live() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts.values()) if (!p.has("deleted")) list.add(0, p);
        return list;
    }

    private List<JsonObject> mine(String uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : live()) if (uid.equals(str(p, "userId"))) list.add(p);
        return list;
    }

    private void listPosts(Ctx c) {
        JsonObject b = c.obj();
        String viewer = idOf(b, "loginUser");
        String author = idOf(b, "user");
        c.ok(page(c, author == null ? live() : mine(author), p -> out(p, viewer)));
    }

    private void delete(Ctx c) {
        JsonObject p = post(c, c.param("id"));
        c.require(c.userId.equals(str(p, "userId")), "只能删除自己的动态");
        p.addProperty("deleted", true);
    }

    /** The post as the app reads it (CommunityMilieu) for the viewer (user id or null). */
    private JsonObject out(JsonObject p, String viewer) {
        JsonObject o = p.deepCopy();
        String author = str(p, "userId");
        o.remove("userId");
        o.add("user", user(author));
        o.addProperty("followStatus", followStatus(viewer, author));
        o.addProperty("likedstatus", viewer != null && likes.contains(viewer + ":" + str(p, "id")) ? "1" : "0");
        return o;
    }

    /** "-1" for one's own posts, else "1" when the viewer follows the author, else "0". */
    private String followStatus(String viewer, String author) {
        if (viewer != null && viewer.equals(author)) return "-1";
        return viewer != null && follows.contains(viewer + ":" + author) ? "1" : "0";
    }

    // ---- comments, likes, follows, shares, collections, reports

    private void listComments(Ctx c) {
        String pid = idOf(c.obj(), "communityMilieu");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : comments.values()) {
            if (pid != null && pid.equals(str(m, "milieuId"))) {
                JsonObject o = m.deepCopy();
                o.add("user", user(str(m, "userId")));
                list.add(0, o);
            }
        }
        c.ok(page(c, list, x -> x));
    }

    private void comment(Ctx c) {
        String text = c.str("commentText");
        c.require(text != null && !text.isEmpty(), "评论内容不能为空");
        JsonObject p = post(c, idOf(c.obj(), "communityMilieu"));
        JsonObject m = new JsonObject();
        String id = store.nextId();
        m.addProperty("id", id);
        m.addProperty("milieuId", str(p, "id"));
        m.addProperty("userId", c.userId);
        m.addProperty("commentText", text);
        m.addProperty("fileType", "1");
        m.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comments.put(id, m);
        inc(p, "commentNumber", 1);
    }

    /** Toggles the like; answers the post id when now liked, "" when the like was taken back. */
    private void like(Ctx c) {
        JsonObject p = post(c, c.str("milieuId"));
        String key = c.userId + ":" + str(p, "id");
        if (likes.remove(key)) {
            inc(p, "likedNumber", -1);
            c.ok("");
        } else {
            likes.add(key);
            inc(p, "likedNumber", 1);
            c.ok(str(p, "id"));
        }
    }

    /** Toggles following the user; answers whether the signed-in user follows them now. */
    private void follow(Ctx c) {
        String uid = c.param("uid");
        c.require(store.users.containsKey(uid), "用户不存在");
        c.require(!uid.equals(c.userId), "不能关注自己");
        String key = c.userId + ":" + uid;
        boolean now = !follows.remove(key);
        if (now) follows.add(key);
        c.ok(now);
    }

    private void collect(Ctx c) {
        String other = idOf(c.obj(), "communityQuestion") != null ? idOf(c.obj(), "communityQuestion") : idOf(c.obj(), "communityLibrary");
        if (other != null) { QaDocRoutes.collect(store, c, other); return; } // questions and documents: QaDocRoutes
        JsonObject p = post(c, idOf(c.obj(), "communityMilieu"));
        collects.add(c.userId + ":" + str(p, "id"));
    }

    private void report(Ctx c) {
        String text = c.str("text");
        c.require(text != null && !text.isEmpty(), "请填写举报理由!");
        String type = c.str("fileType");
        c.require("1".equals(type) || "2".equals(type) || "3".equals(type), "举报类型错误");
        String target = idOf(c.obj(), "1".equals(type) ? "communityMilieu" : "2".equals(type) ? "communityLibrary" : "communityQuestion");
        c.require(target != null, "举报对象不能为空");
        if ("1".equals(type)) post(c, target);
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId());
        r.addProperty("userId", c.userId);
        r.addProperty("fileType", type);
        r.addProperty("targetId", target);
        r.addProperty("text", text);
        reports.add(r);
    }

    /** The signed-in user's collected posts, then the questions and documents QaDocRoutes keeps, newest first. */
    private void myCollects(Ctx c) {
        List<JsonObject> list = new ArrayList<>();
        for (String k : collects) {
            String[] kv = k.split(":");
            JsonObject p = posts.get(kv[1]);
            if (kv[0].equals(c.userId) && p != null && !p.has("deleted")) list.add(0, es(p, c.userId));
        }
        Map<String, JsonObject> questions = store.table("zone.questions", LinkedHashMap::new);
        Map<String, JsonObject> libraries = store.table("zone.libraries", LinkedHashMap::new);
        List<JsonObject> others = new ArrayList<>();
        for (String k : QaDocRoutes.collects(store)) {
            String[] kv = k.split(":");
            JsonObject q = questions.get(kv[1]), l = libraries.get(kv[1]), item = q != null ? q : l;
            if (kv[0].equals(c.userId) && item != null && !item.has("deleted")) {
                others.add(0, es(item, q != null, c.userId));
            }
        }
        list.addAll(others);
        c.ok(page(c, list, x -> x));
    }

    /** The author as a search or collection row carries it (EsSysUser). */
    private JsonObject publishUser(String author) {
        JsonObject u = user(author), pu = new JsonObject();
        pu.add("id", u.get("id"));
        pu.add("name", u.get("name"));
        pu.add("photo", u.get("photo"));
        return pu;
    }

    /** A question (communityType "3") or document ("2") as a collection row (EsCommunity). */
    private JsonObject es(JsonObject item, boolean question, String viewer) {
        JsonObject o = new JsonObject();
        String author = str(item, "userId");
        o.addProperty("id", str(item, "id"));
        o.addProperty("communityType", question ? "3" : "2");
        o.addProperty("createDate", str(item, "createDate"));
        for (int i = 1; i <= 3; i++) if (item.has("label" + i)) o.add("label" + i, item.get("label" + i));
        if (question) {
            o.addProperty("body", str(item, "questionText"));
            o.addProperty("offerCoin", str(item, "questionGold"));
            o.add("answerNum", item.get("answerNumber"));
            o.addProperty("isAnonymous", str(item, "isAnonymit"));
            for (int i = 1; i <= 3; i++) {
                if (item.has("questionImg" + i)) o.add("imageUrl" + i, item.getAsJsonObject("questionImg" + i).get("fileContent"));
            }
        } else {
            o.addProperty("title", str(item, "fileTitle"));
            o.addProperty("body", str(item, "fileSummary"));
            o.add("readNum", item.get("readNumber"));
            o.add("size", item.get("size"));
            o.addProperty("fileUrl", str(item, "fileUrl"));
        }
        o.addProperty("followStatus", followStatus(viewer, author));
        o.add("publishUser", publishUser(author));
        return o;
    }

    // ---- labels, topics, search

    private void listLabels(Ctx c) {
        String text = c.str("labelText");
        JsonArray a = new JsonArray();
        for (String l : labels) {
            if (text == null || l.contains(text)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", "L" + Math.abs(l.hashCode()));
                o.addProperty("labelText", l);
                a.add(o);
            }
        }
        c.ok(a.size() == 0 ? null : a); // no such label yet: the app offers to save the typed one
    }

    private void listTopics(Ctx c) {
        JsonArray a = new JsonArray();
        for (String t : TOPICS) {
            JsonObject o = new JsonObject();
            o.addProperty("id", "T" + Math.abs(t.hashCode()));
            o.addProperty("titleLabel", t);
            a.add(o);
        }
        c.ok(a);
    }

    /** Posts whose text or labels hold the search text (all when empty), as EsCommunity rows. */
    private void search(Ctx c) {
        String q = c.str("search");
        String viewer = c.str("loginUserId");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : live()) {
            String hay = str(p, "milieuText") + " " + str(p, "label1") + " " + str(p, "label2") + " " + str(p, "label3");
            if (q == null || q.isEmpty() || hay.contains(q)) list.add(es(p, viewer));
        }
        c.ok(page(c, list, x -> x));
    }

    /** A post as a search row (EsCommunity, communityType "1"). */
    private JsonObject es(JsonObject p, String viewer) {
        JsonObject o = new JsonObject();
        String author = str(p, "userId");
        o.addProperty("id", str(p, "id"));
        o.addProperty("communityType", "1");
        o.addProperty("body", str(p, "milieuText"));
        o.addProperty("createDate", str(p, "createDate"));
        for (int i = 1; i <= 3; i++) if (p.has("label" + i)) o.add("label" + i, p.get("label" + i));
        for (int i = 1; i <= 9; i++) if (p.has("milieuImg" + i)) o.add("imageUrl" + i, p.getAsJsonObject("milieuImg" + i).get("fileContent"));
        if (p.has("milieuVideo")) o.add("vedioUrl", p.getAsJsonObject("milieuVideo").get("fileContent"));
        if (p.has("milieuVideoImg")) o.add("vedioThumbUrl", p.getAsJsonObject("milieuVideoImg").get("fileContent"));
        o.add("likeNum", p.get("likedNumber"));
        o.add("commentNum", p.get("commentNumber"));
        o.add("shareNum", p.get("shareNumber"));
        o.addProperty("followStatus", followStatus(viewer, author));
        o.addProperty("likedstatus", viewer != null && likes.contains(viewer + ":" + str(p, "id")) ? "1" : "0");
        o.add("publishUser", publishUser(author));
        return o;
    }

    // ---- user pages

    /** UserExtend: the user, follow counts, post count, and whether the viewer follows them. */
    private JsonObject userInfo(String uid, String viewer) {
        JsonObject o = new JsonObject();
        o.add("user", user(uid));
        int mine = 0, fans = 0;
        for (String f : follows) {
            if (f.startsWith(uid + ":")) mine++;
            if (f.endsWith(":" + uid)) fans++;
        }
        o.addProperty("myFollow", mine);
        o.addProperty("followMe", fans);
        o.addProperty("milieuCount", mine(uid).size());
        o.addProperty("libraryCount", count("zone.libraries", uid));
        o.addProperty("questionCount", count("zone.questions", uid));
        o.addProperty("followStatus", viewer != null && follows.contains(viewer + ":" + uid));
        return o;
    }

    /** Items another part of the zone keeps in the named table (id -> object with userId). */
    private int count(String table, String uid) {
        Map<String, JsonObject> t = store.table(table, LinkedHashMap::new);
        int n = 0;
        for (JsonObject o : t.values()) if (uid.equals(str(o, "userId")) && !o.has("deleted")) n++;
        return n;
    }

    /** The user as posts carry it (User: id, name, photo, userExtendInfo.nickName). */
    private JsonObject user(String uid) {
        JsonObject u = uid == null ? null : store.users.get(uid);
        JsonObject o = new JsonObject();
        o.addProperty("id", uid);
        if (u == null) return o;
        JsonObject ext = u.getAsJsonObject("userExtendInfo");
        String nick = ext != null && ext.has("nickName") ? ext.get("nickName").getAsString() : null;
        o.addProperty("name", u.has("name") ? u.get("name").getAsString() : nick != null ? nick : str(u, "loginName"));
        if (u.has("photo")) o.add("photo", u.get("photo"));
        JsonObject e = new JsonObject();
        if (nick != null) e.addProperty("nickName", nick);
        o.add("userExtendInfo", e);
        return o;
    }

    // ---- helpers

    private String viewer(Ctx c) {
        String v = c.param("viewer");
        return v == null || "0".equals(v) ? null : v;
    }

    private interface Map1 {
        JsonObject map(JsonObject o);
    }

    /** Page {p} (from 1) of size {s} of the list, each mapped. */
    private JsonArray page(Ctx c, List<JsonObject> list, Map1 f) {
        int p = Math.max(1, Integer.parseInt(c.param("p"))), n = Math.max(1, Integer.parseInt(c.param("s")));
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * n; i < Math.min(list.size(), p * n); i++) a.add(f.map(list.get(i)));
        return a;
    }

    private void inc(JsonObject p, String key, int by) {
        p.addProperty(key, Math.max(0, p.get(key).getAsInt() + by));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The id of a nested object member ({"key":{"id":..}}), or null. */
    static String idOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? str(e.getAsJsonObject(), "id") : null;
    }
}
