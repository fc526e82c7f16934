/*
 * Part of the stand-in for the app's HTTP server: the message box and the IM users. Each user has
 * a system box (text notices and friend requests) and a business box (workflow notices), with read
 * state and unread counts; IM users are found by name or phone, friend requests are applied,
 * confirmed or rejected (a request is a message in the other side's system box), the friend list,
 * and the customer-service user of each city (plain data). Other areas and tests put messages into
 * a box through addMsg / addSysMsg.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImRoutes implements XbsServer.Routes {

    /** Customer-service users per city id: city, id, name. */
    private static final String[][] SERVICE = {
            {"320100", "cs320100", "客服小维(南京)"}, {"320500", "cs320500", "客服小维(苏州)"},
            {"310100", "cs310100", "客服小维(上海)"}, {"110100", "cs110100", "客服小维(北京)"},
    };
    static final String SYS = "sys", BUS = "bus";

    /** A message as the app reads it (Msg bean); owner and box stay on the server. */
    static class Msg {
        transient String owner, box;
        String id, createTime, msgType, msgTypeLogo, sourceId;
        int readStatus, result;
        final Map<String, String> content = new HashMap<>();
    }

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        String m = "/a/u/msgBox/", u = "/a/u/im/user/";
        s.route("GET", m + "getMsgCount", this::count);
        s.route("GET", m + "findSysMsg/{p}/{s}", c -> c.ok(page(c, SYS)));
        s.route("GET", m + "findBusMsg/{p}/{s}", c -> c.ok(page(c, BUS)));
        s.route("GET", m + "readMsg/{id}", c -> msg(c, c.param("id")).readStatus = 1);
        s.route("POST", u + "findImUser", this::find);
        s.route("GET", u + "getImUser/{id}", this::imUser);
        s.route("GET", u + "getImList", this::friendList);
        s.route("POST", u + "relation/applyFriendConnect", this::apply);
        s.route("POST", u + "relation/confirmFriendConnect", c -> answer(c, 1));
        s.route("POST", u + "relation/rejectFriendConnect", c -> answer(c, 2));
        s.route("GET", u + "getCustomerServiceUser/{city}", this::serviceUser);
    }

    private static List<Msg> msgs(Store store) {
        return store.table("im.msgs", ArrayList::new);
    }

    private static Set<String> friends(Store store, String userId) {
        Map<String, Set<String>> all = store.table("im.friends", HashMap::new);
        return all.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** Puts a message into the user's box (SYS or BUS) and returns its id. */
    public static String addMsg(Store store, String userId, String box, String msgType, String text, String billId) {
        synchronized (store) {
            Msg g = new Msg();
            g.owner = userId;
            g.box = box;
            g.id = store.nextId();
            g.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            g.msgType = msgType;
            g.msgTypeLogo = "";
            g.content.put("message", text);
            g.content.put("content", text);
            if (billId != null) g.content.put("billId", billId);
            msgs(store).add(g);
            return g.id;
        }
    }

    /** A system text notice to the user (what the back office sends); returns its id. */
    public static String addSysMsg(XbsServer server, String userId, String text) {
        return addMsg(server.store(), userId, SYS, "RC:TxtMsg", text, null);
    }

    private List<Msg> box(String userId, String box) {
        List<Msg> out = new ArrayList<>();
        for (Msg g : msgs(store)) if (g.owner.equals(userId) && g.box.equals(box)) out.add(0, g);
        return out;
    }

    private void count(Ctx c) {
        List<Msg> sys = box(c.userId, SYS), bus = box(c.userId, BUS);
        JsonObject o = new JsonObject();
        o.addProperty("sysCount", sys.stream().filter(g -> g.readStatus == 0).count());
        o.addProperty("busCount", bus.stream().filter(g -> g.readStatus == 0).count());
        o.addProperty("allCount", o.get("sysCount").getAsInt() + o.get("busCount").getAsInt());
        if (!sys.isEmpty()) o.add("sysLatestMsg", Ctx.GSON.toJsonTree(sys.get(0)));
        if (!bus.isEmpty()) o.add("busLatestMsg", Ctx.GSON.toJsonTree(bus.get(0)));
        c.ok(o);
    }

    private List<Msg> page(Ctx c, String box) {
        int p = Integer.parseInt(c.param("p")), s = Integer.parseInt(c.param("s"));
        c.require(p >= 1 && s >= 1, "分页参数错误");
        List<Msg> all = box(c.userId, box);
        return all.subList(Math.min(all.size(), (p - 1) * s), Math.min(all.size(), p * s));
    }

    private Msg msg(Ctx c, String id) {
        Msg g = byId(id);
        if (g == null || !g.owner.equals(c.userId)) throw c.fail("消息不存在");
        return g;
    }

    private Msg byId(String id) {
        for (Msg g : msgs(store)) if (g.id.equals(id)) return g;
        return null;
    }

    private static String name(JsonObject u) {
        return u.has("name") ? u.get("name").getAsString() : u.get("loginName").getAsString();
    }

    private static String photo(JsonObject u) {
        return u.has("photo") ? u.get("photo").getAsString() : "";
    }

    /** The user as a list row (UserInfo2 bean). */
    private static JsonObject row(JsonObject u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.get("id").getAsString());
        o.addProperty("code", u.get("imNo").getAsString());
        o.addProperty("name", name(u));
        o.addProperty("photo", photo(u));
        return o;
    }

    private void find(Ctx c) {
        String key = c.str("name");
        c.require(key != null && !key.isEmpty(), "请输入姓名或手机号");
        JsonArray out = new JsonArray();
        for (JsonObject u : store.users.values()) {
            String mobile = u.has("mobile") ? u.get("mobile").getAsString() : "";
            if (name(u).contains(key) || mobile.contains(key)) out.add(row(u));
        }
        c.ok(out);
    }

    private JsonObject user(Ctx c, String id) {
        JsonObject u = id == null ? null : store.users.get(id);
        if (u == null) throw c.fail("用户不存在");
        return u;
    }

    private void imUser(Ctx c) {
        JsonObject u = user(c, c.param("id"));
        JsonObject shown = new JsonObject();
        for (String k : new String[]{"id", "name", "imNo", "photo", "userExtendInfo"}) if (u.has(k)) shown.add(k, u.get(k));
        boolean me = c.userId.equals(u.get("id").getAsString());
        JsonObject o = new JsonObject();
        o.add("user", shown);
        o.addProperty("me", me);
        o.addProperty("addAble", !me && !friends(store, c.userId).contains(c.param("id")));
        c.ok(o);
    }

    private void friendList(Ctx c) {
        JsonArray list = new JsonArray();
        for (String id : friends(store, c.userId)) {
            JsonObject f = new JsonObject();
            f.add("userInfo", row(store.users.get(id)));
            list.add(f);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", c.userId);
        o.add("friends", list);
        c.ok(o);
    }

    private static String targetId(Ctx c) {
        JsonObject im = c.obj().has("imUser") && c.obj().get("imUser").isJsonObject() ? c.obj().getAsJsonObject("imUser") : null;
        return im == null || !im.has("id") || im.get("id").isJsonNull() ? null : im.get("id").getAsString();
    }

    private Msg pending(String owner, String from) {
        for (Msg g : msgs(store))
            if (g.owner.equals(owner) && "RC:ContactNtf".equals(g.msgType) && from.equals(g.sourceId) && g.result == 0) return g;
        return null;
    }

    private void connect(String a, String b) {
        friends(store, a).add(b);
        friends(store, b).add(a);
    }

    /** Applies to be the target's friend; answers true when that made them friends at once (the
     * target had applied first), else false (a request waits in the target's system box). */
    private void apply(Ctx c) {
        String to = targetId(c);
        user(c, to);
        c.require(!to.equals(c.userId), "不能添加自己为好友");
        c.require(!friends(store, c.userId).contains(to), "对方已经是你的好友");
        Msg theirs = pending(c.userId, to);
        if (theirs != null) {
            theirs.result = 1;
            theirs.readStatus = 1;
            connect(c.userId, to);
            c.ok(true);
            return;
        }
        c.require(pending(to, c.userId) == null, "已发送过好友请求，请等待对方验证");
        JsonObject extra = c.obj().has("createConnectExtra") && c.obj().get("createConnectExtra").isJsonObject()
                ? c.obj().getAsJsonObject("createConnectExtra") : new JsonObject();
        String note = extra.has("validationMsg") ? extra.get("validationMsg").getAsString() : "";
        String text = name(c.user) + " 请求添加你为好友" + (note.isEmpty() ? "" : "：" + note);
        Msg g = byId(addMsg(store, to, SYS, "RC:ContactNtf", text, null));
        g.sourceId = c.userId;
        g.msgTypeLogo = photo(c.user);
        g.content.put("extra", extra.toString());
        c.ok(false);
    }

    /** Accepts (1) or refuses (2) the pending request of the message; accepting makes them friends. */
    private void answer(Ctx c, int result) {
        Msg g = msg(c, c.str("msgId"));
        c.require("RC:ContactNtf".equals(g.msgType), "不是好友请求");
        c.require(g.result == 0, "该请求已处理");
        c.require(g.sourceId.equals(targetId(c)), "请求人不符");
        g.result = result;
        g.readStatus = 1;
        if (result == 1) connect(c.userId, g.sourceId);
    }

    private void serviceUser(Ctx c) {
        for (String[] s : SERVICE) {
            if (s[0].equals(c.param("city"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s[1]);
                o.addProperty("code", s[1]);
                o.addProperty("name", s[2]);
                o.addProperty("photo", "");
                c.ok(o);
                return;
            }
        }
        throw c.fail("该城市暂无客服");
    }
}
