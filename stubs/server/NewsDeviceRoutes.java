/*
 * Part of the stand-in for the app's HTTP server: news (headlines, read counts, comments, the
 * article and promo pages), annual-maintenance and engineering-reform requests, the user's devices
 * (registered under an organisation and a class, searchable, found by QR code, with photos and
 * drawings), the organisations' drawing and document library, and document reading.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class NewsDeviceRoutes implements XbsServer.Routes {

    /** Device classes every organisation registers devices under: {id, name}. */
    private static final String[][] CLASSES = {
            {"101", "空调"}, {"102", "电梯"}, {"103", "配电柜"}, {"104", "消防设备"},
            {"105", "给排水泵"}, {"106", "监控设备"},
    };

    /** Promo pages: {path name, title, text}. */
    private static final String[][] PAGES = {
            {"aboutXbs", "关于小扳手", "小扳手为企业和个人提供设备维修、维保与工程改造服务。"},
            {"maintenance", "年度维保", "签订年度维保合同，专业工程师定期上门巡检、保养您的设备。"},
            {"invite", "邀请有礼", "邀请好友注册，好友在活动期间完成维修即可获得现金奖励。"},
            {"reform", "工程改造", "为您的机房、配电、暖通等系统提供改造方案与施工服务。"},
    };

    /** Headlines the server starts with: {title, text}. */
    private static final String[][] NEWS = {
            {"夏季空调保养指南", "入夏前请清洗滤网、检查冷媒压力和排水管路。"},
            {"电梯年检新规解读", "新规要求电梯每年由检验机构进行定期检验。"},
            {"配电房安全巡检要点", "巡检应关注温度、异响、接头发热和绝缘状况。"},
    };

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        for (String[] n : NEWS) addNews(store, n[0], n[1]);

        s.route("GET", "/a/sysNews/getInfo/{type}/{p}/{s}", c -> c.ok(page(c, news(c.param("type")))));
        s.route("GET", "/a/sysNews/getNews/{id}", c -> c.ok(newsById(c, c.param("id"))));
        s.route("GET", "/a/sysNews/getReadNum/{id}", c -> inc(newsById(c, c.param("id")), "readNum"));
        s.route("POST", "/a/sysNews/getComment/{p}/{s}", this::comments);
        s.route("POST", "/a/u/sysNewsLogin/submitComment", this::submitComment);
        s.route("GET", "/news/content/{id}/{flag}", this::articlePage);
        s.route("GET", "/news/{page}/{uid}", this::promoPage);
        s.route("POST", "/a/sysNewsAnnualMaintenance/submitMaintenance", c -> request(c, "maintenance"));
        s.route("POST", "/a/sysNewsEngineeringReconstruction/submitEngineering", c -> request(c, "engineering"));

        s.route("GET", "/a/u/equipment/getMyEquipmentClassify/{p}/{s}", this::myClasses);
        s.route("GET", "/a/u/equipment/getMyEquipmentByClassify/{cid}/{p}/{s}",
                c -> c.ok(page(c, summaries(mine(c, e -> c.param("cid").equals(classId(e)))))));
        s.route("POST", "/a/u/equipment/searchMyEquipment", this::search);
        s.route("POST", "/a/u/equipment/searchMyEquipment/{p}/{s}", this::search);
        s.route("GET", "/a/u/equipment/getMyEquipmentByCode/{code}", c -> byCode(c, true));
        s.route("GET", "/a/qr/getMyEquipmentByCode/{code}", c -> byCode(c, false));
        s.route("GET", "/a/u/equipment/getMyEquipment/{id}", this::myEquipment);
        s.route("POST", "/a/u/equipment/saveMyEquipment", this::save);
        s.route("GET", "/a/u/equipment/getMyEquipmentClassifyByOrg/{org}/{p}/{s}", this::classesOfOrg);
        s.route("GET", "/a/u/equipment/getMyEquipmentList2Repair/{org}/{service}",
                c -> c.ok(summaries(mine(c, e -> c.param("org").equals(orgId(e))))));
        s.route("POST", "/a/u/org/getSysOrgList/{p}/{s}", this::orgList);

        s.route("GET", "/a/u/orgAttachment/getALLListOrgAttachment/{p}/{s}", this::attachmentClasses);
        s.route("GET", "/a/u/orgAttachment/getALLListOrgAttachment/{p}/{s}/{cid}",
                c -> c.ok(page(c, attachments(c, a -> c.param("cid").equals(a.get("classifyId").getAsString())))));
        s.route("GET", "/a/u/orgAttachment/getListMyEquipment/{p}/{s}/{aid}", this::attachmentDevices);
        s.route("GET", "/a/doc/readDoc/{id}", this::readDoc);
    }

    // ---- shared helpers

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The {p}/{s} page (1-based) of the list; a missing page means all. */
    private static <T> List<T> page(Ctx c, List<T> all) {
        if (c.param("p") == null) return all;
        int p = Math.max(1, Integer.parseInt(c.param("p"))), size = Math.max(1, Integer.parseInt(c.param("s")));
        int from = Math.min(all.size(), (p - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static void inc(JsonObject o, String key) {
        o.addProperty(key, o.get(key).getAsInt() + 1);
    }

    private void html(Ctx c, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>";
        c.raw("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- news

    private Map<String, JsonObject> newsTable() {
        return store.table("news", LinkedHashMap::new);
    }

    private List<JsonObject> commentTable() {
        return store.table("news.comments", ArrayList::new);
    }

    /** Publishes a headline (type 1, opening the article page); returns it. */
    public static JsonObject addNews(Store store, String title, String text) {
        synchronized (store) {
            JsonObject n = new JsonObject();
            String id = store.nextId();
            String time = now();
            n.addProperty("id", id);
            n.addProperty("type", "1");
            n.addProperty("newsTitle", title);
            n.addProperty("text", text);
            n.addProperty("listTime", time.substring(0, 10));
            n.addProperty("noYearTime", time.substring(5, 16));
            n.addProperty("refType", "1");
            n.addProperty("refId", id);
            n.addProperty("readNum", 0);
            n.addProperty("commentNum", 0);
            store.<Map<String, JsonObject>>table("news", LinkedHashMap::new).put(id, n);
            return n;
        }
    }

    /** Headlines of a type, newest first. */
    private List<JsonObject> news(String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : newsTable().values()) if (type.equals(str(n, "type"))) list.add(0, n);
        return list;
    }

    private JsonObject newsById(Ctx c, String id) {
        JsonObject n = newsTable().get(id);
        c.require(n != null, "该资讯不存在");
        return n;
    }

    private static String newsIdOf(Ctx c) {
        JsonElement n = c.obj().get("sysNews");
        return n != null && n.isJsonObject() ? str(n.getAsJsonObject(), "id") : null;
    }

    /** Comments of the article in the body, newest first, paged. */
    private void comments(Ctx c) {
        String id = newsIdOf(c);
        newsById(c, id);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : commentTable()) if (id.equals(str(m, "newsId"))) list.add(0, m);
        c.ok(page(c, list));
    }

    private void submitComment(Ctx c) {
        JsonObject n = newsById(c, newsIdOf(c));
        String text = c.str("text");
        c.require(!blank(text), "请填写评论");
        c.require(text.length() <= 500, "评论不能超过500字");
        String nick = str(c.user.getAsJsonObject("userExtendInfo"), "nickName");
        c.require(!blank(nick), "请先设置昵称");
        JsonObject u = new JsonObject();
        u.addProperty("id", c.userId);
        u.addProperty("name", nick);
        u.addProperty("photo", str(c.user, "photo"));
        JsonObject m = new JsonObject();
        m.addProperty("id", store.nextId());
        m.addProperty("newsId", str(n, "id"));
        m.addProperty("text", text);
        m.addProperty("createDate", now());
        m.add("user", u);
        commentTable().add(m);
        inc(n, "commentNum");
    }

    private void articlePage(Ctx c) {
        JsonObject n = newsTable().get(c.param("id"));
        if (n == null) {
            html(c, "资讯不存在", "<p>该资讯不存在或已下线。</p>");
        } else {
            html(c, esc(str(n, "newsTitle")), "<p>" + esc(str(n, "listTime")) + "</p><p>" + esc(str(n, "text")) + "</p>");
        }
    }

    private void promoPage(Ctx c) {
        for (String[] p : PAGES) {
            if (p[0].equals(c.param("page"))) {
                String uid = c.param("uid");
                String invite = "0".equals(uid) || store.users.get(uid) == null ? ""
                        : "<p>邀请码：" + esc(uid) + "</p>";
                html(c, p[1], "<p>" + p[2] + "</p>" + invite);
                return;
            }
        }
        throw c.fail("404", "页面不存在");
    }

    /** Stores a maintenance or reform request (name = contract party, remarks = the need). */
    private void request(Ctx c, String kind) {
        String name = c.str("name"), mobile = c.str("mobile"), remarks = c.str("remarks");
        c.require(!blank(name) && !blank(mobile) && !blank(remarks), "请填写完整");
        c.require(mobile.matches("[0-9-]{7,20}"), "请填写正确的联系电话");
        JsonObject r = new JsonObject();
        r.addProperty("id", store.nextId());
        r.addProperty("kind", kind);
        r.addProperty("name", name);
        r.addProperty("mobile", mobile);
        r.addProperty("remarks", remarks);
        r.addProperty("createDate", now());
        store.<List<JsonObject>>table("news.requests", ArrayList::new).add(r);
    }

    // ---- organisations and devices

    /** The organisations the user belongs to (kept in the user routes' table). */
    private List<JsonObject> orgs(Ctx c) {
        Map<String, List<JsonObject>> all = store.table("user.orgs", HashMap::new);
        return all.computeIfAbsent(c.userId, k -> {
            List<JsonObject> list = new ArrayList<>();
            list.add(c.user.getAsJsonObject("currentOrg"));
            return list;
        });
    }

    private JsonObject myOrg(Ctx c, String id) {
        for (JsonObject o : orgs(c)) if (o.get("id").getAsString().equals(id)) return o;
        return null;
    }

    private Map<String, JsonObject> devices() {
        return store.table("equipment", LinkedHashMap::new);
    }

    private static String orgId(JsonObject e) {
        return str(e.getAsJsonObject("sysOrg"), "id");
    }

    private static String classId(JsonObject e) {
        return str(e.getAsJsonObject("myEquipmentClassify"), "id");
    }

    /** The devices of the user's organisations that match, newest first. */
    private List<JsonObject> mine(Ctx c, Predicate<JsonObject> match) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : devices().values()) {
            if (myOrg(c, orgId(e)) != null && match.test(e)) list.add(0, e);
        }
        return list;
    }

    /** A device as the lists show it. */
    private static List<JsonObject> summaries(List<JsonObject> devices) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : devices) {
            JsonObject s = new JsonObject();
            for (String k : new String[]{"id", "deviceName", "brand", "model", "imageUrl", "maintenanceTimes"}) {
                s.add(k, e.get(k));
            }
            out.add(s);
        }
        return out;
    }

    private static JsonObject classify(String id) {
        for (String[] k : CLASSES) {
            if (k[0].equals(id)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", k[0]);
                o.addProperty("classify", k[1]);
                return o;
            }
        }
        return null;
    }

    private static List<JsonObject> allClasses() {
        List<JsonObject> list = new ArrayList<>();
        for (String[] k : CLASSES) list.add(classify(k[0]));
        return list;
    }

    /** The classes the user has devices in. */
    private void myClasses(Ctx c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject k : allClasses()) {
            if (!mine(c, e -> k.get("id").getAsString().equals(classId(e))).isEmpty()) list.add(k);
        }
        c.ok(page(c, list));
    }

    private void classesOfOrg(Ctx c) {
        c.require(myOrg(c, c.param("org")) != null, "您不属于该组织");
        c.ok(page(c, allClasses()));
    }

    private void orgList(Ctx c) {
        String name = c.str("orgName");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orgs(c)) {
            if (blank(name) || String.valueOf(str(o, "orgName")).contains(name)
                    || String.valueOf(str(o, "shortName")).contains(name)) list.add(o);
        }
        c.ok(page(c, list));
    }

    /** Keyword search over name, keywords, brand, model and code, within a class when one is given. */
    private void search(Ctx c) {
        String key = c.str("search");
        c.require(!blank(key), "请输入关键字");
        JsonElement k = c.obj().get("myEquipmentClassify");
        String cid = k != null && k.isJsonObject() ? str(k.getAsJsonObject(), "id") : null;
        c.ok(page(c, summaries(mine(c, e -> (cid == null || cid.equals(classId(e)))
                && java.util.stream.Stream.of("deviceName", "remarks", "brand", "model", "code")
                .anyMatch(f -> String.valueOf(str(e, f)).contains(key))))));
    }

    private JsonObject deviceByCode(String code) {
        for (JsonObject e : devices().values()) if (code.equals(str(e, "code"))) return e;
        return null;
    }

    private static JsonObject qr(boolean addAble, boolean editAble, JsonObject equipment) {
        JsonObject q = new JsonObject();
        q.addProperty("addAble", addAble);
        q.addProperty("editAble", editAble);
        q.add("myEquipment", equipment);
        JsonArray classes = new JsonArray();
        for (JsonObject k : allClasses()) classes.add(k);
        q.add("myEquipmentClassifies", classes);
        return q;
    }

    /** A scanned code: its device, or (signed in) a new device to register under that code. */
    private void byCode(Ctx c, boolean signedIn) {
        String code = c.param("code").trim();
        c.require(!code.isEmpty(), "无效的二维码");
        JsonObject e = deviceByCode(code);
        if (e != null) {
            c.ok(qr(false, signedIn && myOrg(c, orgId(e)) != null, e));
            return;
        }
        c.require(signedIn, "该设备尚未登记，请登录后扫码添加");
        JsonObject fresh = new JsonObject();
        fresh.addProperty("code", code);
        fresh.add("sysOrg", c.user.getAsJsonObject("currentOrg"));
        c.ok(qr(true, false, fresh));
    }

    private void myEquipment(Ctx c) {
        JsonObject e = devices().get(c.param("id"));
        c.require(e != null && myOrg(c, orgId(e)) != null, "设备不存在");
        c.ok(qr(false, true, e));
    }

    private static final String[] FIELDS = {"averageLifeSpan", "brand", "company", "contact", "contractEnd",
            "contractStart", "deviceAddress", "deviceDescription", "deviceName", "functionary", "model",
            "operationCondition", "propose", "putInTime", "remarks", "serviceLife", "specifications",
            "technicalParameter", "cityId", "traceLatitudes", "traceLongitudes"};

    /** Registers a new device (under a QR code) or edits one of the user's organisations. */
    private void save(Ctx c) {
        JsonObject b = c.obj();
        c.require(!blank(c.str("deviceName")), "请填写设备名称");
        JsonElement org = b.get("sysOrg");
        JsonObject o = org != null && org.isJsonObject() ? myOrg(c, str(org.getAsJsonObject(), "id")) : null;
        c.require(o != null, "请选择组织");
        JsonObject k = classify(str(b.getAsJsonObject("myEquipmentClassify"), "id"));
        c.require(k != null, "请选择设备分类");
        String id = c.str("id");
        JsonObject e;
        if (!blank(id)) {
            e = devices().get(id);
            c.require(e != null && myOrg(c, orgId(e)) != null, "无权编辑该设备");
        } else {
            String code = c.str("code");
            c.require(!blank(code), "请扫描设备二维码");
            c.require(deviceByCode(code) == null, "该二维码已绑定设备");
            e = new JsonObject();
            e.addProperty("id", store.nextId());
            e.addProperty("code", code);
            e.addProperty("maintenanceTimes", 0);
            e.add("myEquipmentImages", new JsonArray());
            e.add("myEquipmentBluePrint", new JsonArray());
        }
        for (String f : FIELDS) {
            JsonElement v = b.get(f);
            if (v != null && !v.isJsonNull() && !(v.isJsonPrimitive() && v.getAsString().isEmpty())) e.add(f, v);
            else e.remove(f);
        }
        e.add("sysOrg", o);
        e.add("myEquipmentClassify", k);
        applyImages(e.getAsJsonArray("myEquipmentImages"), b.get("myEquipmentImages"));
        applyImages(e.getAsJsonArray("myEquipmentBluePrint"), b.get("myEquipmentBluePrint"));
        JsonArray images = e.getAsJsonArray("myEquipmentImages");
        if (images.size() > 0) e.add("imageUrl", images.get(0).getAsJsonObject().get("fileContent"));
        else e.remove("imageUrl");
        devices().put(e.get("id").getAsString(), e);
        syncDrawings(e);
    }

    /** Adds the entries marked "add" (with a new id) and removes those marked "delete" (by id). */
    private void applyImages(JsonArray have, JsonElement changes) {
        if (changes == null || !changes.isJsonArray()) return;
        for (JsonElement x : changes.getAsJsonArray()) {
            JsonObject m = x.getAsJsonObject();
            if ("add".equals(str(m, "fileStatus")) && !blank(str(m, "fileContent"))) {
                JsonObject img = new JsonObject();
                img.addProperty("id", store.nextId());
                img.addProperty("fileContent", str(m, "fileContent"));
                have.add(img);
            } else if ("delete".equals(str(m, "fileStatus"))) {
                for (int i = have.size() - 1; i >= 0; i--) {
                    if (String.valueOf(str(m, "id")).equals(str(have.get(i).getAsJsonObject(), "id"))) have.remove(i);
                }
            }
        }
    }

    // ---- drawings and documents library

    private List<JsonObject> attachmentTable() {
        return store.table("org.attachments", ArrayList::new);
    }

    /** A device's drawings are its organisation's drawing attachments, filed under its class. */
    private void syncDrawings(JsonObject e) {
        String id = e.get("id").getAsString();
        attachmentTable().removeIf(a -> id.equals(str(a, "equipmentId")));
        for (JsonElement x : e.getAsJsonArray("myEquipmentBluePrint")) {
            JsonObject a = new JsonObject();
            a.addProperty("id", str(x.getAsJsonObject(), "id"));
            a.addProperty("orgId", orgId(e));
            a.addProperty("classifyId", classId(e));
            a.addProperty("classifyName", str(e.getAsJsonObject("myEquipmentClassify"), "classify"));
            a.addProperty("title", str(e, "deviceName") + "图纸");
            a.addProperty("fileType", "2");
            a.addProperty("fileUrl", str(x.getAsJsonObject(), "fileContent"));
            a.addProperty("equipmentId", id);
            attachmentTable().add(a);
        }
    }

    /** Files a document (as an organisation's admin upload would) under a library class; returns it. */
    public static JsonObject addOrgDocument(Store store, String orgId, String classifyName, String title,
                                            String fileUrl, int pageCount) {
        synchronized (store) {
            String classId = "doc-" + classifyName;
            JsonObject a = new JsonObject();
            a.addProperty("id", store.nextId());
            a.addProperty("orgId", orgId);
            a.addProperty("classifyId", classId);
            a.addProperty("classifyName", classifyName);
            a.addProperty("title", title);
            a.addProperty("fileType", "1");
            a.addProperty("fileUrl", fileUrl);
            a.addProperty("docId", "doc" + store.nextId());
            store.<List<JsonObject>>table("org.attachments", ArrayList::new).add(a);
            JsonObject d = new JsonObject();
            d.addProperty("pageCount", pageCount);
            store.<Map<String, JsonObject>>table("docs", HashMap::new).put(a.get("docId").getAsString(), d);
            return a;
        }
    }

    private List<JsonObject> attachments(Ctx c, Predicate<JsonObject> match) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : attachmentTable()) if (myOrg(c, str(a, "orgId")) != null && match.test(a)) list.add(a);
        return list;
    }

    private void attachmentClasses(Ctx c) {
        Map<String, JsonObject> classes = new LinkedHashMap<>();
        for (JsonObject a : attachments(c, a -> true)) {
            JsonObject k = new JsonObject();
            k.addProperty("id", str(a, "classifyId"));
            k.addProperty("classifyName", str(a, "classifyName"));
            classes.putIfAbsent(str(a, "classifyId"), k);
        }
        c.ok(page(c, new ArrayList<>(classes.values())));
    }

    /** The devices a drawing belongs to (devices carrying the same drawing file). */
    private void attachmentDevices(Ctx c) {
        List<JsonObject> hit = attachments(c, a -> c.param("aid").equals(str(a, "id")));
        c.require(!hit.isEmpty(), "附件不存在");
        String url = str(hit.get(0), "fileUrl");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : attachments(c, a -> url.equals(str(a, "fileUrl")) && a.has("equipmentId"))) {
            JsonObject e = devices().get(str(a, "equipmentId"));
            if (e != null && !list.contains(e)) list.add(e);
        }
        c.ok(page(c, list));
    }

    /** Read access to a published document: reader host, a fresh read token, page count. */
    private void readDoc(Ctx c) {
        JsonObject d = store.<Map<String, JsonObject>>table("docs", HashMap::new).get(c.param("id"));
        c.require(d != null, "文档不存在");
        JsonObject read = new JsonObject();
        read.addProperty("docId", c.param("id"));
        read.addProperty("host", "http://" + c.header("Host"));
        read.addProperty("token", UUID.randomUUID().toString());
        JsonObject r = new JsonObject();
        r.addProperty("status", "PUBLISHED");
        r.add("publishInfo", d);
        r.add("readInfo", read);
        c.ok(r);
    }
}
