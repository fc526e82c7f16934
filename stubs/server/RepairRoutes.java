/*
 * Part of the stand-in for the app's HTTP server: service orders (repair / operations, large-screen
 * installation and maintenance, mail-in delivery). A small catalogue of services, items and prices
 * per city as plain data; bookings stored as task bills with their executed bills; the bill moves
 * through filled in -> cancelled, or executed (engineer, through execute(...)) -> confirmed or
 * rejected -> paid (wallet routes, Store.payable) -> evaluated; each state hands the app its formKey.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Binds catalogue, booking and order-state routes on the server, keeping orders in the Store's
 * tables so every route and execute(...) share them. Prices come from the static service list,
 * with a city's "default:unit" override applied to a copy. A booking needs two calls in order: get
 * with id 0 reserves an id tied to process and user, then fillIn validates and prices it and
 * stores the task with a first executed bill. setState writes each code's labels and formKey onto
 * the task and mirrors them onto its current bill. Customer actions act only on that current bill,
 * and only in the state they expect.
 */
public class RepairRoutes implements XbsServer.Routes {

    /** Process id -> the formKey suffix of its customer actions. */
    private static final Map<String, String> ORDER = Map.of("procOperation", "OperationOrder",
            "procBigView", "BigViewOrder", "procBigViewOp", "BigViewOpOrder", "procDelivery", "DeliveryOrder");
    private static final String[][] STATES = {{"00", "已取消"}, {"10", "待接单"}, {"20", "已驳回,待重新服务"},
            {"30", "待确认"}, {"40", "待支付"}, {"50", "已完成"}, {"60", "已评价"}};
    private static final String[][] GROUPS = {{"全部", ""}, {"待处理", "10,30,40"}, {"服务中", "20"},
            {"已完成", "50,60"}, {"已取消", "00"}};
    /** The cities services are offered in: province id, province, city id, city. */
    private static final String[][] CITIES = {{"320000", "江苏省", "320100", "南京市"},
            {"320000", "江苏省", "320500", "苏州市"}, {"110000", "北京市", "110100", "北京市"}};
    private static final List<JsonObject> SERVICES = new ArrayList<>();

    static {
        // id, type, name, process, default price, unit price, activity (subject, default, unit), cities, vip, items
        service("rs1", 10, "电脑维修", "procOperation", "30", "20", null, "320100,320500,110100", false, "上门维修", "系统安装");
        service("rs2", 10, "打印机维护", "procOperation", "40", "25", "开业特惠:20:15", "320100", false, "打印机检修");
        service("rs3", 20, "LED大屏安装", "procBigView", "100", "50", null, "320100,320500", false, "大屏安装");
        service("rs4", 30, "大屏维保", "procBigViewOp", "80", "40", null, "320100,320500", false, "大屏维保");
        service("rs5", 50, "寄修服务", "procDelivery", "15", "5", null, "320100,320500", false, "手机寄修", "电脑寄修");
        service("rs6", 10, "驻场运维(专属)", "procOperation", "0", "0", null, "320100,320500,110100", true, "驻场运维");
        // Unit prices differ in Suzhou.
        SERVICES.get(0).getAsJsonObject("cityPrice").addProperty("320500", "35:22");
    }

    private static void service(String id, int type, String name, String proc, String dp, String up, String activity,
                                String cities, boolean vip, String... items) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("serviceTypeId", type);
        s.addProperty("serviceName", name);
        s.addProperty("serviceMemo", name + "：专业工程师上门，明码标价。");
        s.addProperty("procDefaultId", proc);
        s.addProperty("firstFormKey", "FillIn" + ORDER.get(proc));
        s.addProperty("formKey", s.get("firstFormKey").getAsString());
        s.addProperty("defaultPrice", new BigDecimal(dp));
        s.addProperty("unitPrice", new BigDecimal(up));
        if (activity != null) {
            String[] a = activity.split(":");
            s.addProperty("activitySubject", a[0]);
            s.addProperty("activityDefaultPrice", new BigDecimal(a[1]));
            s.addProperty("activityUnitPrice", new BigDecimal(a[2]));
        }
        s.addProperty("titleImg", "/files/service/" + id + ".png");
        s.addProperty("logoImg", "/files/service/" + id + "_logo.png");
        s.addProperty("areaIds", cities);
        s.addProperty("vip", vip);
        s.add("cityPrice", new JsonObject());
        if (type == 50) {
            s.addProperty("unit", "kg");
            s.addProperty("unitLabel", "公斤");
            s.addProperty("ykg", 1);
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < items.length; i++) {
            JsonObject it = new JsonObject();
            it.addProperty("id", id + "-" + (i + 1));
            it.addProperty("serviceName", items[i]);
            it.addProperty("sortNum", i + 1);
            it.addProperty("formKey", "procBigView".equals(proc) ? "BigviewInstall" : null);
            list.add(it);
        }
        s.add("repairServiceItemList", list);
        SERVICES.add(s);
    }

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        s.route("POST", "/a/repairService/listAllRepairService", c -> c.ok(catalogue(c, false)));
        s.route("POST", "/a/repairService/listVipRepairService/{org}", c -> c.ok(catalogue(c, true)));
        s.route("POST", "/a/repairService/listRepairService/{page}/{size}", this::listServices);
        s.route("POST", "/a/repairService/getRepairService", c -> c.ok(priced(c, c.obj())));
        s.route("POST", "/a/repairService/delivery/getDeliveryService", c -> c.ok(priced(c, c.obj())));
        s.route("GET", "/a/repairService/findRepairServiceItem/{id}", c -> c.ok(service(c, c.param("id")).get("repairServiceItemList")));
        s.route("GET", "/a/repairService/delivery/findDeliveryArea/{id}/{parent}", this::deliveryArea);
        s.route("GET", "/a/repairService/findEvaluates/{id}/{page}/{size}", this::evaluates);
        s.route("GET", "/repairService/memo/{id}", c -> c.raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<script>function reloadHeight(){window.reloadHeight.reloadHeight(document.body.scrollHeight);}</script></head><body><p>"
                + service(c, c.param("id")).get("serviceMemo").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        for (String proc : ORDER.keySet()) {
            s.route("GET", "/a/u/repair/" + proc + "/get/{id}", c -> get(c, proc));
            s.route("POST", "/a/u/repair/customer/" + proc + "/fillInTaskBill", c -> fillIn(c, proc));
            s.route("GET", "/a/u/repair/customer/" + proc + "/cancelTaskBill/{id}", this::cancel);
            s.route("GET", "/a/u/repair/customer/" + proc + "/confirmExecBill/{id}", this::confirm);
            s.route("GET", "/a/u/repair/customer/" + proc + "/rejectExecBill/{id}", this::reject);
            s.route("POST", "/a/u/repair/customer/" + proc + "/rejectExecBill/{id}", this::reject);
            s.route("GET", "/a/u/repair/exec/" + proc + "/get/{id}", c -> c.ok(execView(exec(c, c.param("id")), true)));
        }
        s.route("GET", "/a/u/repair/exec/base/findExecutedBill/{task}", this::executedBills);
        s.route("GET", "/a/u/repair/operate/image/getImages/{id}", c -> {
            JsonObject photos = exec(c, c.param("id")).getAsJsonObject("photos"), o = new JsonObject();
            o.add("beforeImages", photos.has("before") ? photos.get("before") : new JsonArray());
            o.add("afterImages", photos.has("after") ? photos.get("after") : new JsonArray());
            c.ok(o);
        });
        s.route("GET", "/a/u/repair/bigViewOp/image/getBigViewOpBillInfo/{id}", c -> c.ok(photo(c, "bigViewOpBill", false)));
        for (String stage : new String[]{"surveyScenePhoto", "faultViewPhoto", "checkViewBillPhoto"}) {
            s.route("GET", "/a/u/repairTaskBill/bigView/image/" + stage + "/{id}", c -> c.ok(photo(c, stage, true)));
        }
        for (String stage : new String[]{"surveyBillPhoto", "checkViewPhoto", "installPhoto", "installBillPhoto"}) {
            s.route("GET", "/a/u/repairTaskBill/bigView/image/" + stage + "/{id}", c -> c.ok(photo(c, stage, false)));
        }
        s.route("GET", "/a/u/repairTaskBill/base/getStateCodes", c -> {
            JsonArray groups = new JsonArray();
            for (String[] g : GROUPS) {
                JsonObject o = new JsonObject();
                o.addProperty("name", g[0]);
                o.addProperty("codes", g[1]);
                groups.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("stateGroup", groups);
            c.ok(o);
        });
        s.route("POST", "/a/u/repairTaskBill/base/findMyTaskBill/{page}/{size}", this::myTasks);
        s.route("POST", "/a/u/repairTaskBill/base/evaluateBill/{task}", this::evaluate);
        s.route("POST", "/a/u/workProjectOrder/findWorkProjectOrder/{page}/{size}", this::projects);
    }

    // ---- catalogue

    private static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    private JsonObject service(Ctx c, String id) {
        for (JsonObject s : SERVICES) if (s.get("id").getAsString().equals(id)) return s;
        throw c.fail("服务不存在");
    }

    private static boolean offered(JsonObject s, String city) {
        return city == null || ("," + s.get("areaIds").getAsString() + ",").contains("," + city + ",");
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    /** The services offered in the body's city (sysAreaId), grouped by service type. */
    private JsonArray catalogue(Ctx c, boolean vip) {
        String city = text(c.obj(), "sysAreaId");
        String[][] types = {{"10", "运维服务"}, {"20", "大屏安装"}, {"30", "大屏维保"}, {"50", "寄修服务"}};
        // Exclusive services are for organisations, not for the personal one each user has.
        boolean org = vip && !"0".equals(c.param("org")) && store.users.values().stream().noneMatch(u ->
                c.param("org").equals(text(u.getAsJsonObject("currentOrg"), "id")) && "个人".equals(text(u.getAsJsonObject("currentOrg"), "orgName")));
        JsonArray out = new JsonArray();
        for (String[] t : types) {
            JsonArray list = new JsonArray();
            for (JsonObject s : SERVICES) {
                if (s.get("serviceTypeId").getAsString().equals(t[0]) && offered(s, city)
                        && s.get("vip").getAsBoolean() == vip && (!vip || org)) {
                    list.add(prices(copy(s), city));
                }
            }
            if (list.size() == 0) continue;
            JsonObject dict = new JsonObject(), group = new JsonObject();
            dict.addProperty("value", t[0]);
            dict.addProperty("label", t[1]);
            group.add("dict", dict);
            group.add("repairServices", list);
            out.add(group);
        }
        return out;
    }

    private void listServices(Ctx c) {
        String city = text(c.obj(), "sysAreaId");
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject s : SERVICES) if (offered(s, city) && !s.get("vip").getAsBoolean()) all.add(prices(copy(s), city));
        c.ok(page(c, all));
    }

    /** Applies the city's prices to a copy of a service. */
    private static JsonObject prices(JsonObject s, String city) {
        JsonElement p = city == null ? null : s.getAsJsonObject("cityPrice").get(city);
        if (p != null) {
            String[] v = p.getAsString().split(":");
            s.addProperty("defaultPrice", new BigDecimal(v[0]));
            s.addProperty("unitPrice", new BigDecimal(v[1]));
        }
        s.remove("cityPrice");
        return s;
    }

    /** getRepairService / getDeliveryService: the service with its prices in the city and the chosen item. */
    private JsonObject priced(Ctx c, JsonObject q) {
        JsonObject s = service(c, text(q, "id"));
        String city = text(q, "sysAreaId");
        c.require(offered(s, city), "该城市暂未开通此服务");
        JsonObject out = prices(copy(s), city);
        out.add("repairServiceItem", item(c, s, text(q.getAsJsonObject("repairServiceItem"), "id")));
        out.addProperty("sysAreaId", city);
        int n = q.has("orderQuantity") && !q.get("orderQuantity").isJsonNull() ? q.get("orderQuantity").getAsInt() : 1;
        out.addProperty("orderQuantity", n);
        out.addProperty("total", fee(out, n)[2]);
        return out;
    }

    private JsonObject item(Ctx c, JsonObject s, String itemId) {
        JsonArray items = s.getAsJsonArray("repairServiceItemList");
        if (itemId == null || itemId.isEmpty()) return items.get(0).getAsJsonObject().deepCopy();
        for (JsonElement e : items) if (e.getAsJsonObject().get("id").getAsString().equals(itemId)) return e.getAsJsonObject().deepCopy();
        throw c.fail("服务项目不存在");
    }

    /** [visiting fee, unit price, total] for n units, activity prices first. */
    private static BigDecimal[] fee(JsonObject priced, int n) {
        boolean act = priced.has("activitySubject");
        BigDecimal dp = priced.get(act ? "activityDefaultPrice" : "defaultPrice").getAsBigDecimal();
        BigDecimal up = priced.get(act ? "activityUnitPrice" : "unitPrice").getAsBigDecimal();
        return new BigDecimal[]{dp, up, dp.add(up.multiply(BigDecimal.valueOf(n))).setScale(2)};
    }

    private void deliveryArea(Ctx c) {
        JsonObject s = service(c, c.param("id"));
        String parent = c.param("parent");
        JsonArray out = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (String[] a : CITIES) {
            if (!offered(s, a[2])) continue;
            boolean province = "0".equals(parent);
            if (!province && !a[0].equals(parent)) continue;
            String id = province ? a[0] : a[2];
            if (seen.contains(id)) continue;
            seen.add(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", province ? a[1] : a[3]);
            o.addProperty("parentId", province ? "0" : a[0]);
            out.add(o);
        }
        c.ok(out);
    }

    private static JsonObject area(String id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        for (String[] a : CITIES) if (a[2].equals(id)) o.addProperty("name", a[3]);
        return o;
    }

    private static JsonArray page(Ctx c, List<JsonObject> all) {
        int page = Math.max(1, Integer.parseInt(c.param("page"))), size = Math.max(1, Integer.parseInt(c.param("size")));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) out.add(all.get(i));
        return out;
    }

    // ---- tables

    private Map<String, String> drafts() {
        return store.table("repair.drafts", HashMap::new);
    }

    private Map<String, JsonObject> tasks() {
        return store.table("repair.tasks", LinkedHashMap::new);
    }

    private Map<String, JsonObject> execs() {
        return store.table("repair.execs", LinkedHashMap::new);
    }

    private Map<String, List<JsonObject>> evaluations() {
        return store.table("repair.evaluations", HashMap::new);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private JsonObject task(Ctx c, String id) {
        JsonObject t = tasks().get(id);
        c.require(t != null && t.get("userId").getAsString().equals(c.userId), "服务单不存在");
        return t;
    }

    private JsonObject exec(Ctx c, String id) {
        JsonObject e = execs().get(id);
        c.require(e != null, "执行单不存在");
        task(c, e.get("taskId").getAsString());
        return e;
    }

    private static String state(JsonObject t) {
        return t.get("currentStateCode").getAsString();
    }

    /** Moves the task to the state: its labels, the formKey it hands the app and its flags. */
    private void setState(JsonObject t, String code) {
        String label = null;
        for (String[] s : STATES) if (s[0].equals(code)) label = s[1];
        t.addProperty("currentStateCode", code);
        t.addProperty("currentStateCodeLabelCus", label);
        t.addProperty("currentStateCodeLabelEng", label);
        String order = ORDER.get(t.get("proc").getAsString());
        String key = "10".equals(code) ? "CustomerCancel" + order : "30".equals(code) ? "CustomerConfirm" + order
                : "40".equals(code) ? "CustomerPay" + order : null;
        t.addProperty("formKey", key);
        t.addProperty("exec", key != null);
        t.addProperty("claim", false);
        t.addProperty("payed", "50".equals(code) || "60".equals(code));
        if ("50".equals(code)) t.addProperty("evaluate", false);
        else if ("60".equals(code)) t.addProperty("evaluate", true);
        else t.add("evaluate", null);
        JsonObject e = execs().get(t.get("execId").getAsString());
        e.addProperty("stateCodeLabelCus", label);
        e.addProperty("stateCodeLabelEng", label);
        e.addProperty("formKey", key);
    }

    /** A task as the app reads it, with its current executed bill. */
    private JsonObject taskView(JsonObject t, boolean withExec) {
        JsonObject v = t.deepCopy();
        v.remove("userId");
        if (withExec) {
            JsonObject e = execView(execs().get(t.get("execId").getAsString()), false);
            v.add("currRepairExecutedBill", e);
            if ("procDelivery".equals(t.get("proc").getAsString())) v.add("currDeliveryExec", e);
        }
        return v;
    }

    private JsonObject execView(JsonObject e, boolean withTask) {
        JsonObject v = e.deepCopy();
        JsonObject photos = v.getAsJsonObject("photos");
        v.add("beforeRepairPhotos", photos.has("before") ? photos.get("before") : new JsonArray());
        v.add("afterRepairPhotos", photos.has("after") ? photos.get("after") : new JsonArray());
        v.addProperty("checkUpload", photos.size() > 0);
        v.remove("photos");
        if (withTask) v.add("repairTaskBill", taskView(tasks().get(e.get("taskId").getAsString()), false));
        return v;
    }

    // ---- booking

    /** id 0 hands out a new order id for the process; else the task. */
    private void get(Ctx c, String proc) {
        if (!"0".equals(c.param("id"))) {
            c.ok(taskView(task(c, c.param("id")), true));
            return;
        }
        // The server's rule: a booking needs the user's real-name info first.
        String name = text(c.user, "name");
        c.require(name != null && !name.isEmpty(), "repair:taskbill:repairTaskBill:fillInOrder");
        String id = store.nextId();
        drafts().put(id, proc + ":" + c.userId);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("newRecord", true);
        c.ok(o);
    }

    private void fillIn(Ctx c, String pathProc) {
        JsonObject b = c.obj();
        String id = text(b, "id");
        String draft = id == null ? null : drafts().get(id);
        c.require(draft != null && draft.endsWith(":" + c.userId), "订单已失效，请重新下单");
        // The order keeps the process its id was handed out for.
        String proc = draft.substring(0, draft.indexOf(':'));
        JsonObject s = service(c, text(b.getAsJsonObject("repairService"), "id"));
        c.require(proc.equals(s.get("procDefaultId").getAsString()) || proc.equals(pathProc), "服务类型不符");
        for (String[] f : new String[][]{{"linkMan", "联系人不能为空"}, {"linkTel", "联系人电话不能为空"},
                {"detailAddress", "联系地址不能为空"}, {"houseNumer", "地址门牌号不能为空"}, {"appointToDoorTime", "请选择预约时间"}}) {
            String v = text(b, f[0]);
            c.require(v != null && !v.isEmpty(), f[1]);
        }
        c.require(text(b, "linkTel").matches("[0-9+\\- ]{5,20}"), "联系人电话格式错误");
        int n = b.has("serviceCount") && !b.get("serviceCount").isJsonNull() ? b.get("serviceCount").getAsInt() : 0;
        c.require(n >= 1, "请选择数量!");
        String city = text(b.getAsJsonObject("city"), "id");
        c.require(offered(s, city), "该城市暂未开通此服务");
        JsonObject q = new JsonObject();
        q.addProperty("id", s.get("id").getAsString());
        q.addProperty("sysAreaId", city);
        q.add("repairServiceItem", b.get("repairServiceItem"));
        q.addProperty("orderQuantity", n);
        JsonObject priced = priced(c, q);
        BigDecimal[] fee = fee(priced, n);
        drafts().remove(id);

        JsonObject t = b.deepCopy();
        t.addProperty("proc", proc);
        t.addProperty("userId", c.userId);
        t.addProperty("newRecord", false);
        t.addProperty("taskBillNumber", "WXD" + id);
        t.addProperty("createDate", now());
        priced.remove("repairServiceItemList");
        t.add("repairService", priced);
        t.add("repairServiceItem", priced.get("repairServiceItem"));
        t.addProperty("repairTitleImg", priced.get("titleImg").getAsString());
        t.add("city", area(city));
        t.add("repairPerson", person(c.user));
        t.add("repairOrg", c.user.get("currentOrg"));
        for (String unit : new String[]{"unit", "unitLabel"}) {
            if (priced.has(unit)) t.add(unit, priced.get(unit));
        }
        t.addProperty("projectName", text(b, "projectName") == null ? s.get("serviceName").getAsString() : text(b, "projectName"));
        t.addProperty("serviceCount", n);
        t.addProperty("visitingFee", fee[0]);
        t.addProperty("serviceUnitPrice", fee[1]);
        t.addProperty("serviceFee", fee[1].multiply(BigDecimal.valueOf(n)));
        t.addProperty("totalMaterialFee", BigDecimal.ZERO);
        t.addProperty("totalFee", fee[2]);
        t.addProperty("reqPay", !s.get("vip").getAsBoolean() && fee[2].signum() > 0);
        if (b.has("receiveCity")) t.add("receiveCity", area(text(b.getAsJsonObject("receiveCity"), "id")));
        for (String list : new String[]{"repairTaskImages", "repairTaskVoices"}) {
            JsonArray files = b.has(list) && b.get(list).isJsonArray() ? b.getAsJsonArray(list) : new JsonArray();
            for (JsonElement f : files) f.getAsJsonObject().addProperty("id", store.nextId());
            t.add(list, files);
        }
        tasks().put(id, t);
        newExec(t);
        setState(t, "10");
    }

    private static JsonObject person(JsonObject user) {
        JsonObject p = new JsonObject();
        p.add("id", user.get("id"));
        p.add("name", user.get("name"));
        p.add("mobile", user.get("mobile"));
        return p;
    }

    /** A new (pending) executed bill for the task, made its current one. */
    private JsonObject newExec(JsonObject t) {
        String id = store.nextId();
        JsonObject e = new JsonObject();
        e.addProperty("id", id);
        e.addProperty("taskId", t.get("id").getAsString());
        e.addProperty("executedBillNumber", "ZXD" + id);
        e.add("solveService", t.get("repairService"));
        e.add("solveServiceItem", t.get("repairServiceItem"));
        e.add("solveServiceCount", t.get("serviceCount"));
        e.add("solveVisitingFee", t.get("visitingFee"));
        e.add("solveServiceUnitPrice", t.get("serviceUnitPrice"));
        e.add("solveServiceFee", t.get("serviceFee"));
        e.add("solveTotalFee", t.get("totalFee"));
        e.add("appointToDoorTime", t.get("appointToDoorTime"));
        e.add("serviceDesc", t.get("faultDesc"));
        e.add("reqPay", t.get("reqPay"));
        e.addProperty("dispatchTime", now());
        e.add("photos", new JsonObject());
        execs().put(id, e);
        t.addProperty("execId", id);
        return e;
    }

    /**
     * The engineer's side (not in this app): executes the task's current bill, as a test or a run
     * calls it. result may hold acceptName, acceptMobile, orgName, serviceRecord, serviceResult,
     * serviceResultLabel, sysSellMaterialFee, thirdPartSellMaterialFee, materialFeeIssue, and photos:
     * stage -> what that stage's image route answers (before / after lists for operation and
     * maintenance; surveyScenePhoto, surveyBillPhoto, checkViewPhoto, faultViewPhoto,
     * checkViewBillPhoto, installPhoto, installBillPhoto for installation; bigViewOpBill).
     * Returns the executed bill's id.
     */
    public static String execute(XbsServer server, String taskId, JsonObject result) {
        Store store = server.store();
        synchronized (store) {
            RepairRoutes r = new RepairRoutes();
            r.store = store;
            JsonObject t = r.tasks().get(taskId);
            if (t == null || !("10".equals(state(t)) || "20".equals(state(t)))) throw new IllegalStateException("not executable: " + taskId);
            JsonObject e = r.execs().get(t.get("execId").getAsString());
            JsonObject user = new JsonObject(), org = new JsonObject();
            user.addProperty("name", text(result, "acceptName") == null ? "工程师" : text(result, "acceptName"));
            user.addProperty("mobile", text(result, "acceptMobile"));
            org.addProperty("orgName", text(result, "orgName") == null ? "服务中心" : text(result, "orgName"));
            e.add("acceptPerson", user);
            e.add("acceptOrg", org);
            e.add("dispatchPerson", user);
            String now = now();
            for (String k : new String[]{"acceptTime", "setOutTime", "actualToDoorTime", "completedTime"}) e.addProperty(k, now);
            for (String k : new String[]{"serviceRecord", "serviceResult", "serviceResultLabel", "materialFeeIssue"}) {
                if (result.has(k)) e.add(k, result.get(k));
            }
            BigDecimal sys = result.has("sysSellMaterialFee") ? result.get("sysSellMaterialFee").getAsBigDecimal() : BigDecimal.ZERO;
            BigDecimal third = result.has("thirdPartSellMaterialFee") ? result.get("thirdPartSellMaterialFee").getAsBigDecimal() : BigDecimal.ZERO;
            BigDecimal material = sys.add(third);
            BigDecimal total = t.get("visitingFee").getAsBigDecimal().add(t.get("serviceFee").getAsBigDecimal()).add(material).setScale(2);
            e.addProperty("sysSellMaterialFee", sys);
            e.addProperty("thirdPartSellMaterialFee", third);
            e.addProperty("materialFee", material);
            e.addProperty("solveTotalFee", total);
            t.addProperty("totalMaterialFee", material);
            t.addProperty("totalFee", total);
            t.addProperty("reqPay", t.get("reqPay").getAsBoolean() && total.signum() > 0);
            e.add("reqPay", t.get("reqPay"));
            JsonObject photos = result.has("photos") ? result.getAsJsonObject("photos").deepCopy() : new JsonObject();
            for (Map.Entry<String, JsonElement> p : photos.entrySet()) r.giveIds(p.getValue());
            e.add("photos", photos);
            r.setState(t, "30");
            return e.get("id").getAsString();
        }
    }

    /** Gives every attachment (an object with fileContent) in the tree its own id. */
    private void giveIds(JsonElement el) {
        if (el.isJsonArray()) {
            for (JsonElement x : el.getAsJsonArray()) giveIds(x);
        } else if (el.isJsonObject()) {
            JsonObject o = el.getAsJsonObject();
            if (o.has("fileContent") && !o.has("id")) o.addProperty("id", store.nextId());
            for (Map.Entry<String, JsonElement> x : o.entrySet()) giveIds(x.getValue());
        }
    }

    // ---- the customer's actions on the current executed bill ({id} = its id)

    private JsonObject current(Ctx c, String... states) {
        JsonObject e = exec(c, c.param("id"));
        JsonObject t = tasks().get(e.get("taskId").getAsString());
        c.require(t.get("execId").getAsString().equals(e.get("id").getAsString()), "执行单已失效");
        c.require(List.of(states).contains(state(t)), "当前状态不能进行此操作");
        return t;
    }

    /** Cancels a filled-in order, named by its task (delivery) or by its current executed bill. */
    private void cancel(Ctx c) {
        if (tasks().containsKey(c.param("id"))) {
            JsonObject t = task(c, c.param("id"));
            c.require("10".equals(state(t)), "当前状态不能进行此操作");
            setState(t, "00");
        } else {
            setState(current(c, "10"), "00");
        }
    }

    private void confirm(Ctx c) {
        JsonObject t = current(c, "30");
        JsonObject e = execs().get(t.get("execId").getAsString());
        e.addProperty("confirmTime", now());
        // Only the operations order has a payment step in the app.
        if (t.get("reqPay").getAsBoolean() && "procOperation".equals(t.get("proc").getAsString())) {
            setState(t, "40");
            store.payable(e.get("id").getAsString(), c.userId, null, t.get("totalFee").getAsBigDecimal(), () -> setState(t, "50"));
        } else {
            setState(t, "50");
        }
    }

    private void reject(Ctx c) {
        JsonObject t = current(c, "30");
        JsonObject e = execs().get(t.get("execId").getAsString());
        e.addProperty("issue", text(c.obj(), "issue"));
        e.addProperty("stateCodeLabelCus", "已驳回");
        e.addProperty("stateCodeLabelEng", "已驳回");
        e.addProperty("formKey", (String) null);
        newExec(t);
        t.addProperty("totalFee", t.get("visitingFee").getAsBigDecimal().add(t.get("serviceFee").getAsBigDecimal()).setScale(2));
        setState(t, "20");
    }

    private void executedBills(Ctx c) {
        JsonObject t = task(c, c.param("task"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : execs().values()) {
            if (e.get("taskId").getAsString().equals(t.get("id").getAsString()) && e.has("completedTime")) out.add(0, execView(e, false));
        }
        c.ok(out);
    }

    private JsonElement photo(Ctx c, String stage, boolean list) {
        JsonObject photos = exec(c, c.param("id")).getAsJsonObject("photos");
        return photos.has(stage) ? photos.get(stage) : list ? new JsonArray() : new JsonObject();
    }

    // ---- my orders, evaluations, projects

    private void myTasks(Ctx c) {
        String codes = text(c.obj(), "stateCodes"), kw = text(c.obj(), "keyword");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : tasks().values()) {
            if (!t.get("userId").getAsString().equals(c.userId)) continue;
            if (codes != null && !codes.isEmpty() && !List.of(codes.split(",")).contains(state(t))) continue;
            if (kw != null && !kw.isEmpty()) {
                String hay = String.join("|", String.valueOf(text(t, "taskBillNumber")), String.valueOf(text(t, "faultDesc")),
                        String.valueOf(text(t, "linkMan")), String.valueOf(text(t, "linkTel")),
                        String.valueOf(text(t.getAsJsonObject("repairService"), "serviceName")));
                if (!hay.contains(kw)) continue;
            }
            out.add(0, taskView(t, true));
        }
        c.ok(page(c, out));
    }

    private void evaluate(Ctx c) {
        JsonObject t = task(c, c.param("task"));
        c.require("50".equals(state(t)), "当前状态不能评价");
        JsonObject b = c.obj();
        String comment = text(b, "comment");
        c.require(comment != null && !comment.isEmpty(), "请输入您的评价！");
        int star = b.has("serviceStar") && !b.get("serviceStar").isJsonNull() ? b.get("serviceStar").getAsInt() : 0;
        c.require(star >= 1 && star <= 10, "请选择评价等级");
        JsonObject ev = new JsonObject();
        ev.addProperty("id", store.nextId());
        ev.addProperty("comment", comment);
        ev.addProperty("serviceStar", star);
        ev.addProperty("createDate", now());
        JsonObject user = person(c.user);
        JsonObject ext = c.user.getAsJsonObject("userExtendInfo"), nick = new JsonObject();
        if (ext != null && ext.has("nickName")) nick.add("nickName", ext.get("nickName"));
        user.add("userExtendInfo", nick);
        ev.add("user", user);
        JsonArray files = b.has("repairServiceEvaluateAttachments") && b.get("repairServiceEvaluateAttachments").isJsonArray()
                ? b.getAsJsonArray("repairServiceEvaluateAttachments") : new JsonArray();
        giveIds(files);
        ev.add("repairServiceEvaluateAttachments", files);
        evaluations().computeIfAbsent(t.getAsJsonObject("repairService").get("id").getAsString(), k -> new ArrayList<>()).add(0, ev);
        JsonArray mine = new JsonArray();
        mine.add(ev);
        execs().get(t.get("execId").getAsString()).add("repairServiceEvaluates", mine);
        setState(t, "60");
    }

    private void evaluates(Ctx c) {
        service(c, c.param("id"));
        List<JsonObject> all = evaluations().getOrDefault(c.param("id"), new ArrayList<>());
        long good = all.stream().filter(e -> e.get("serviceStar").getAsInt() >= 8).count();
        JsonObject o = new JsonObject();
        o.addProperty("evalCount", all.size());
        o.addProperty("praiseRate", all.isEmpty() ? 0d : (double) good / all.size());
        o.add("evalList", page(c, all));
        c.ok(o);
    }

    /** The large-screen projects (work project orders) of the user's organisation, as plain data. */
    private void projects(Ctx c) {
        String kw = text(c.obj(), "poSubject");
        List<JsonObject> all = new ArrayList<>();
        String[][] data = {{"wpo1", "城市广场LED大屏", "PO-2024-001", "城市广场管理处"},
                {"wpo2", "体育馆户外大屏", "PO-2024-002", "市体育中心"}, {"wpo3", "商场中庭拼接屏", "PO-2024-003", "万达商业"}};
        for (String[] d : data) {
            if (kw != null && !kw.isEmpty() && !d[1].contains(kw)) continue;
            JsonObject client = JsonParser.parseString("{\"fullName\":\"" + d[3] + "\",\"shortName\":\"" + d[3] + "\"}").getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", d[0]);
            o.addProperty("poSubject", d[1]);
            o.addProperty("poCode", d[2]);
            o.add("workClient", client);
            all.add(o);
        }
        c.ok(page(c, all));
    }
}
