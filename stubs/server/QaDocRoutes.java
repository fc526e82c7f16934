/*
 * Part of the stand-in for the app's HTTP server: community questions and answers (ask, list,
 * read, answer, delete, collect) and the document library (publish with price, class and labels;
 * list, read counts, buying from the buyer's wallet into the owner's, collecting, download
 * address; the classes to file under; the code a PC uses to connect for an upload). Questions and
 * documents live in the tables "zone.questions" and "zone.libraries", which the zone's user pages
 * count; follows are the zone's ("zone.follows").
 * A published document is registered with the document reader ("docs", read by /a/doc/readDoc).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

public class QaDocRoutes implements XbsServer.Routes {

    /** Document classes: {id, name, parent id} ("0": top level). */
    static final String[][] CLASSES = {
            {"1", "技术资料", "0"}, {"2", "产品手册", "0"}, {"3", "标准规范", "0"},
            {"11", "监控系统", "1"}, {"12", "门禁系统", "1"}, {"13", "楼宇对讲", "1"},
            {"21", "安装手册", "2"}, {"22", "使用说明", "2"},
            {"31", "国家标准", "3"}, {"32", "行业标准", "3"}};
    /** Bytes of a document counted as one page by the reader stand-in. */
    static final int PAGE_BYTES = 4096;

    private Store store;
    private Map<String, JsonObject> questions, answers, libraries;
    private Set<String> follows, collects, purchases;
    private Map<String, String> pcCodes;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        questions = store.table("zone.questions", LinkedHashMap::new);
        answers = store.table("qa.answers", LinkedHashMap::new);
        libraries = store.table("zone.libraries", LinkedHashMap::new);
        follows = store.table("zone.follows", HashSet::new);
        collects = collects(store);
        purchases = store.table("doc.purchases", HashSet::new);
        pcCodes = store.table("doc.pcCodes", HashMap::new);
        s.route("POST", "/a/u/communityLogin/submitCommunityQuestion", this::ask);
        s.route("POST", "/a/communityNoLogin/getAllListCommunityQuestion/{p}/{s}", this::listQuestions);
        s.route("GET", "/a/communityNoLogin/getQuestion/{id}/{viewer}", c -> c.ok(question(question(c, c.param("id")), viewer(c))));
        s.route("GET", "/a/u/communityLogin/deleteCommunityQuestion/{id}", c -> delete(c, question(c, c.param("id"))));
        s.route("POST", "/a/u/communityLogin/submitCommunityAnswer", this::answer);
        s.route("POST", "/a/communityNoLogin/getListAllCommunityAnswer/{p}/{s}", this::listAnswers);
        s.route("GET", "/a/u/communityLogin/getMyCommunityQuestion/{p}/{s}",
                c -> c.ok(page(c, live(questions, q -> c.userId.equals(str(q, "userId"))), q -> question(q, c.userId))));
        s.route("GET", "/a/u/communityLogin/getMyCommunityAnswer/{p}/{s}", this::myAnswered);
        s.route("POST", "/a/u/communityLogin/submitCommunityLibrary", this::publish);
        s.route("POST", "/a/communityNoLogin/getAllListCommunityLibrary/{p}/{s}", this::listLibraries);
        s.route("GET", "/a/communityNoLogin/getLibrary/{id}/{viewer}", c -> c.ok(library(library(c, c.param("id")), viewer(c))));
        s.route("GET", "/a/communityNoLogin/getLibraryReadNum/{id}", c -> inc(library(c, c.param("id")), "readNumber"));
        s.route("GET", "/a/u/communityLogin/submitCommunityPurchaseRecord/{id}", this::buy);
        s.route("POST", "/a/u/communityLogin/submitCollect", this::toggleCollect);
        s.route("GET", "/a/u/communityLogin/downloadLibrary/{id}", this::download);
        s.route("GET", "/a/u/communityLogin/deleteCommunityLibrary/{id}", c -> delete(c, library(c, c.param("id"))));
        s.route("GET", "/a/u/communityLogin/getMyCommunityLibrary/{p}/{s}",
                c -> c.ok(page(c, live(libraries, l -> c.userId.equals(str(l, "userId"))), l -> library(l, c.userId))));
        s.route("POST", "/a/u/communityLogin/getClassify", this::classes);
        s.route("POST", "/a/u/communityLogin/getClassify2", this::classes);
        s.route("POST", "/a/u/communityLogin/getCode", this::pcCode);
    }

    /** The signed-in users' collected questions and documents ("userId:itemId"). */
    static Set<String> collects(Store store) {
        return store.table("qa.collects", LinkedHashSet::new);
    }

    /** Collects a question or document for the signed-in user (the zone's onlyCollect route). */
    static void collect(Store store, Ctx c, String itemId) {
        Map<String, JsonObject> q = store.table("zone.questions", LinkedHashMap::new), l = store.table("zone.libraries", LinkedHashMap::new);
        JsonObject item = q.containsKey(itemId) ? q.get(itemId) : l.get(itemId);
        c.require(item != null && !item.has("deleted"), "内容不存在或已删除");
        collects(store).add(c.userId + ":" + itemId);
    }

    // ---- questions and answers

    private void ask(Ctx c) {
        JsonObject b = c.obj();
        String text = c.str("questionText");
        c.require(text != null && !text.isEmpty(), "问题不能为空");
        String gold = c.str("questionGold");
        c.require(gold == null || gold.matches("\\d+(\\.\\d{1,2})?"), "悬赏金额格式错误");
        JsonObject q = item(c, "questionText", "isAnonymit", "uploadType");
        q.addProperty("questionGold", gold == null ? "0" : gold);
        files(b, q, "questionImg", 3);
        q.addProperty("answerNumber", 0);
        questions.put(str(q, "id"), q);
    }

    private void listQuestions(Ctx c) {
        JsonObject b = c.obj();
        String viewer = ZoneRoutes.idOf(b, "loginUser"), author = ZoneRoutes.idOf(b, "user");
        boolean named = "2".equals(c.str("isAnonymit"));
        c.ok(page(c, live(questions, q -> (author == null || author.equals(str(q, "userId")))
                && !(named && "1".equals(str(q, "isAnonymit")))), q -> question(q, viewer)));
    }

    private void answer(Ctx c) {
        String text = c.str("answerText");
        c.require(text != null && !text.isEmpty(), "输入内容不能为空");
        JsonObject q = question(c, ZoneRoutes.idOf(c.obj(), "communityQuestion"));
        JsonObject a = item(c, "answerText", "isAnonymit");
        a.addProperty("questionId", str(q, "id"));
        files(c.obj(), a, "answerImg", 3);
        answers.put(str(a, "id"), a);
        inc(q, "answerNumber");
    }

    private void listAnswers(Ctx c) {
        String qid = ZoneRoutes.idOf(c.obj(), "communityQuestion");
        c.ok(page(c, live(answers, a -> str(a, "questionId").equals(qid)), a -> {
            JsonObject o = a.deepCopy();
            o.add("user", user(str(o, "userId")));
            o.remove("userId");
            return o;
        }));
    }

    /** The questions the signed-in user answered, newest answer first, each once. */
    private void myAnswered(Ctx c) {
        Map<String, JsonObject> hit = new LinkedHashMap<>();
        for (JsonObject a : live(answers, a -> c.userId.equals(str(a, "userId")))) {
            JsonObject q = questions.get(str(a, "questionId"));
            if (q != null && !q.has("deleted")) hit.putIfAbsent(str(q, "id"), q);
        }
        c.ok(page(c, new ArrayList<>(hit.values()), q -> question(q, c.userId)));
    }

    private JsonObject question(Ctx c, String id) {
        JsonObject q = id == null ? null : questions.get(id);
        if (q == null || q.has("deleted")) throw c.fail("该问题不存在或已删除");
        return q;
    }

    /** The question as the app reads it (CommunityQuestion) for the viewer (id or null). */
    private JsonObject question(JsonObject q, String viewer) {
        JsonObject o = withUser(q, viewer);
        o.addProperty("collectStatus", viewer != null && collects.contains(viewer + ":" + str(q, "id")) ? "1" : "0");
        return o;
    }

    // ---- documents

    private void publish(Ctx c) {
        String url = c.str("fileUrl"), price = c.str("purchasePrice");
        c.require(!empty(c.str("fileTitle")), "标题不能为空");
        c.require(!empty(c.str("fileSummary")), "简介不能为空");
        c.require(!empty(c.str("classify")), "文档分类不能为空");
        c.require(url != null && url.startsWith("http"), "文件地址错误");
        c.require(price == null || price.isEmpty() || price.matches("\\d+(\\.\\d{1,2})?"), "价格格式错误");
        JsonObject l = item(c, "fileTitle", "fileSummary", "fileUrl", "classify", "isPrivate");
        l.addProperty("purchasePrice", empty(price) ? "0" : price);
        long size = c.obj().has("size") ? c.obj().get("size").getAsLong() : 0;
        l.addProperty("size", size);
        l.addProperty("readNumber", 0);
        l.addProperty("purchaseNumber", 0);
        String docId = "doc" + store.nextId();
        l.addProperty("docId", docId);
        JsonObject doc = new JsonObject();
        doc.addProperty("pageCount", Math.max(1, (size + PAGE_BYTES - 1) / PAGE_BYTES));
        doc.addProperty("sizeInBytes", size);
        store.<Map<String, JsonObject>>table("docs", HashMap::new).put(docId, doc);
        libraries.put(str(l, "id"), l);
    }

    /** Public documents (and the viewer's own private ones), optionally of one user. */
    private void listLibraries(Ctx c) {
        JsonObject b = c.obj();
        String viewer = ZoneRoutes.idOf(b, "loginUser"), author = ZoneRoutes.idOf(b, "user");
        c.ok(page(c, live(libraries, l -> (author == null || author.equals(str(l, "userId")))
                && (!"1".equals(str(l, "isPrivate")) || str(l, "userId").equals(viewer))), l -> library(l, viewer)));
    }

    /** Buys the paid document from the buyer's balance (refused when short) into the owner's, a statement row each. */
    private void buy(Ctx c) {
        JsonObject l = library(c, c.param("id"));
        c.require(!c.userId.equals(str(l, "userId")), "不能购买自己的文档");
        c.require(!free(l), "该文档免费");
        c.require(!purchases.contains(c.userId + ":" + str(l, "id")), "已购买该文档");
        BigDecimal price = new BigDecimal(str(l, "purchasePrice"));
        String issue = "购买文档：" + str(l, "fileTitle");
        WalletRoutes.post(store, "u:" + c.userId, 1, price.negate(), issue, "文档购买", str(l, "id"), c.userId);
        WalletRoutes.post(store, "u:" + str(l, "userId"), 1, price, issue, "文档售出", str(l, "id"), c.userId);
        purchases.add(c.userId + ":" + str(l, "id"));
        inc(l, "purchaseNumber");
    }

    /** Collects or un-collects the document; answers its id when collected now, "" when not. */
    private void toggleCollect(Ctx c) {
        JsonObject l = library(c, ZoneRoutes.idOf(c.obj(), "communityLibrary"));
        String key = c.userId + ":" + str(l, "id");
        if (collects.remove(key)) {
            c.ok("");
        } else {
            collects.add(key);
            c.ok(str(l, "id"));
        }
    }

    /** Where the file is fetched from and its format (the suffix of its name). */
    private void download(Ctx c) {
        JsonObject l = library(c, c.param("id"));
        String url = str(l, "fileUrl");
        Map<String, String> m = new HashMap<>();
        m.put("downloadUrl", url);
        m.put("format", url.substring(url.lastIndexOf('.') + 1));
        c.ok(m);
    }

    private JsonObject library(Ctx c, String id) {
        JsonObject l = id == null ? null : libraries.get(id);
        if (l == null || l.has("deleted")) throw c.fail("该文档不存在或已删除");
        return l;
    }

    /** The document as the app reads it (CommunityLibrary) for the viewer (id or null). */
    private JsonObject library(JsonObject l, String viewer) {
        JsonObject o = withUser(l, viewer);
        o.addProperty("isFree", free(l) ? "1" : "0");
        o.addProperty("buyStatus", viewer != null && purchases.contains(viewer + ":" + str(l, "id")));
        o.addProperty("collectStatus", viewer != null && collects.contains(viewer + ":" + str(l, "id")) ? "1" : "0");
        return o;
    }

    private boolean free(JsonObject l) {
        return Double.parseDouble(str(l, "purchasePrice")) == 0;
    }

    private void classes(Ctx c) {
        String parent = c.obj().has("parent") ? ZoneRoutes.idOf(c.obj(), "parent") : "0";
        JsonArray a = new JsonArray();
        for (String[] k : CLASSES) {
            if (k[2].equals(parent)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", k[0]);
                o.addProperty("name", k[1]);
                a.add(o);
            }
        }
        c.ok(a);
    }

    /** A fresh six-digit code a PC enters to send the signed-in user a file; the last one counts. */
    private void pcCode(Ctx c) {
        String code;
        do {
            code = String.valueOf(100000 + (int) (Math.random() * 900000));
        } while (pcCodes.containsKey(code));
        pcCodes.values().remove(c.userId);
        pcCodes.put(code, c.userId);
        c.ok(code);
    }

    // ---- helpers

    /** A new record of the signed-in user with the given body members, an id and a date. */
    private JsonObject item(Ctx c, String... keys) {
        JsonObject o = new JsonObject();
        o.addProperty("id", store.nextId());
        o.addProperty("userId", c.userId);
        for (String k : keys) if (c.str(k) != null) o.addProperty(k, c.str(k));
        for (int i = 1; i <= 3; i++) if (!empty(c.str("label" + i))) o.addProperty("label" + i, c.str("label" + i));
        o.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return o;
    }

    /** Copies the body's file members prefix1..prefixN ({fileContent}) into o. */
    private void files(JsonObject b, JsonObject o, String prefix, int n) {
        for (int i = 1; i <= n; i++) {
            JsonElement f = b.get(prefix + i);
            if (f != null && f.isJsonObject() && !empty(str(f.getAsJsonObject(), "fileContent"))) {
                JsonObject meta = new JsonObject();
                meta.addProperty("id", store.nextId());
                meta.add("fileContent", f.getAsJsonObject().get("fileContent"));
                o.add(prefix + i, meta);
            }
        }
    }

    private void delete(Ctx c, JsonObject o) {
        c.require(c.userId.equals(str(o, "userId")), "只能删除自己发布的内容");
        o.addProperty("deleted", true);
    }

    /** The record with its author (User) and the viewer's follow state instead of userId. */
    private JsonObject withUser(JsonObject r, String viewer) {
        JsonObject o = r.deepCopy();
        String author = str(r, "userId");
        o.remove("userId");
        JsonObject u = store.users.get(author), user = new JsonObject();
        user.addProperty("id", author);
        if (u != null) {
            JsonObject ext = u.getAsJsonObject("userExtendInfo");
            String nick = ext != null && ext.has("nickName") ? ext.get("nickName").getAsString() : null;
            user.addProperty("name", u.has("name") ? str(u, "name") : nick != null ? nick : str(u, "loginName"));
            if (u.has("photo")) user.add("photo", u.get("photo"));
        }
        o.add("user", user);
        o.addProperty("followStatus", author.equals(viewer) ? "-1" : viewer != null && follows.contains(viewer + ":" + author) ? "1" : "0");
        return o;
    }

    private JsonObject user(String uid) {
        JsonObject w = new JsonObject();
        w.addProperty("userId", uid);
        return withUser(w, null).getAsJsonObject("user");
    }

    /** The live records matching, newest first. */
    private static List<JsonObject> live(Map<String, JsonObject> table, Predicate<JsonObject> match) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : table.values()) if (!o.has("deleted") && match.test(o)) list.add(0, o);
        return list;
    }

    /** Page {p} (from 1) of size {s} of the list, each mapped. */
    private static JsonArray page(Ctx c, List<JsonObject> list, Function<JsonObject, JsonObject> f) {
        int p = Math.max(1, Integer.parseInt(c.param("p"))), n = Math.max(1, Integer.parseInt(c.param("s")));
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * n; i < Math.min(list.size(), p * n); i++) a.add(f.apply(list.get(i)));
        return a;
    }

    private static void inc(JsonObject o, String key) {
        o.addProperty(key, o.get(key).getAsInt() + 1);
    }

    private static String viewer(Ctx c) {
        String v = c.param("viewer");
        return v == null || "0".equals(v) ? null : v;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(JsonObject o, String key) {
        return ZoneRoutes.str(o, key);
    }
}
