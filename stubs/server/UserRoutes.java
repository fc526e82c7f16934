/*
 * Part of the stand-in for the app's HTTP server: the user's profile (info, nickname, avatar,
 * real-name info with SMS code), organisation switch, referrals, addresses, the area tree, and
 * cloud storage: STS keys, and the object store the cloud SDK writes to path-style
 * (PUT /v1/{bucket}/{objectKey}, multipart by POST), serving objects back at /{bucket}/{objectKey}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UserRoutes implements XbsServer.Routes {

    /** The bucket every upload goes to; objects are served back under /{BUCKET}/... */
    public static final String BUCKET = "cloud-files";

    /** Area tree: {id, name, parent id, open (serviced)}. */
    private static final String[][] AREAS = {
            {"320000", "江苏省", "0", "1"}, {"320100", "南京市", "320000", "1"},
            {"320200", "无锡市", "320000", "0"}, {"320500", "苏州市", "320000", "1"},
            {"310000", "上海市", "0", "1"}, {"310100", "上海市", "310000", "1"},
            {"330000", "浙江省", "0", "0"}, {"330100", "杭州市", "330000", "0"},
            {"440000", "广东省", "0", "0"}, {"440100", "广州市", "440000", "0"},
            {"440300", "深圳市", "440000", "0"},
    };

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        s.route("GET", "/a/area/getAllAreaListByParentId/{pid}", c -> c.ok(areas(c.param("pid"), false)));
        s.route("GET", "/a/area/getAreaListByParentId/{pid}", c -> c.ok(areas(c.param("pid"), true)));
        s.route("POST", "/a/area/getAreaByName", c -> c.ok(areaByName(c.str("name"))));

        s.route("POST", "/a/u/user/setUserInfo", this::setUserInfo);
        s.route("POST", "/a/u/user/setNickName", c -> setNickName(c, c.str("nickName")));
        s.route("PUT", "/a/u/user/setUserAvatar", this::setUserAvatar);
        s.route("GET", "/a/u/user/getMsgVerificationCode/{phone}", this::sendUserCode);
        s.route("POST", "/a/u/user/setRepairUserInfo", c -> setRepairUserInfo(c, null));
        s.route("POST", "/a/u/user/setRepairUserInfo/{code}", c -> setRepairUserInfo(c, c.param("code")));

        s.route("GET", "/a/u/org/getOrgListChangeAble", c -> c.ok(orgs(c.userId, c.user)));
        s.route("POST", "/a/u/org/changeCurrentOrg", this::changeCurrentOrg);
        s.route("GET", "/a/u/referrer/getList/{p}/{s}", this::referrers);

        s.route("GET", "/a/u/address/findUserAddress", c -> c.ok(addressList(c.userId, false)));
        s.route("GET", "/a/u/address/findUserOpenAddress", c -> c.ok(addressList(c.userId, true)));
        s.route("GET", "/a/u/address/getUserDefaultAddress", c -> c.ok(defaultAddress(c.userId, false)));
        s.route("GET", "/a/u/address/getUserDefaultOpenAddress", c -> c.ok(defaultAddress(c.userId, true)));
        s.route("POST", "/a/u/address/saveUserAddress", c -> saveAddress(c, c.obj()));
        s.route("POST", "/a/u/address/editUserDefaultAddress", this::setDefaultAddress);
        s.route("GET", "/a/u/address/removeUserAddress/{id}", this::removeAddress);

        s.route("POST", "/a/u/upload/getStsAkSk", this::sts);
        s.route("PUT", "/v1/" + BUCKET + "/{type}/{owner}/{name}", this::putObject);
        s.route("POST", "/v1/" + BUCKET + "/{type}/{owner}/{name}", this::multipart);
        s.route("GET", "/" + BUCKET + "/{type}/{owner}/{name}", this::getObject);
    }

    // ---- areas

    private static JsonObject area(String[] a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a[0]);
        o.addProperty("name", a[1]);
        return o;
    }

    static String[] areaRow(String id) {
        for (String[] a : AREAS) {
            if (a[0].equals(id)) return a;
        }
        return null;
    }

    private static JsonArray areas(String parentId, boolean openOnly) {
        JsonArray list = new JsonArray();
        for (String[] a : AREAS) {
            if (a[2].equals(parentId) && (!openOnly || a[3].equals("1"))) list.add(area(a));
        }
        return list;
    }

    private static JsonObject areaByName(String name) {
        for (String[] a : AREAS) {
            if (!a[2].equals("0") && a[1].equals(name)) return area(a);
        }
        return null;
    }

    /** The city {id, name} of a city id; fails for an unknown id or a province. */
    private static String[] city(Ctx c, JsonElement city) {
        String id = city != null && city.isJsonObject() && city.getAsJsonObject().has("id")
                ? city.getAsJsonObject().get("id").getAsString() : null;
        String[] row = id == null ? null : areaRow(id);
        c.require(row != null && !row[2].equals("0"), "请选择城市");
        return row;
    }

    private static String cityStr(String[] city) {
        String province = areaRow(city[2])[1];
        return province.equals(city[1]) ? city[1] : province + city[1];
    }

    // ---- profile

    private JsonObject ext(JsonObject user) {
        return user.getAsJsonObject("userExtendInfo");
    }

    private void setNickName(Ctx c, String nickName) {
        c.require(nickName != null && !nickName.isEmpty(), "昵称不能为空");
        c.require(nickName.length() <= 20, "昵称不能超过20个字");
        for (JsonObject u : store.users.values()) {
            JsonElement other = ext(u).get("nickName");
            c.require(u == c.user || other == null || !nickName.equals(other.getAsString()), "该昵称已被使用");
        }
        ext(c.user).addProperty("nickName", nickName);
    }

    /** Applies the members the body carries: nickName, sex, sign, city. */
    private void setUserInfo(Ctx c) {
        JsonObject b = c.obj();
        c.require(b.has("nickName") || b.has("sex") || b.has("sign") || b.has("city"), "没有要修改的信息");
        String[] city = b.has("city") ? city(c, b.get("city")) : null;
        if (b.has("nickName")) setNickName(c, c.str("nickName"));
        JsonObject ext = ext(c.user);
        if (b.has("sex")) ext.addProperty("sex", b.get("sex").getAsBoolean());
        if (b.has("sign")) ext.addProperty("sign", c.str("sign"));
        if (city != null) {
            ext.add("city", area(city));
            ext.addProperty("cityStr", cityStr(city));
        }
    }

    /** Body: {fileContent: new url, oldFileContent, fileStatus: add|edit}. */
    private void setUserAvatar(Ctx c) {
        String url = c.str("fileContent");
        c.require(url != null && !url.isEmpty(), "头像地址为空");
        c.user.addProperty("photo", url);
    }

    private void sendUserCode(Ctx c) {
        String phone = c.param("phone");
        c.require(phone.matches("1\\d{10}"), "手机号格式错误");
        System.out.println("SMS user " + phone + ": " + store.sendSms("user", phone));
    }

    /**
     * Name, mobile and a first address. A user without a verified mobile, or one changing it,
     * must send the SMS code sent to the new mobile.
     */
    private void setRepairUserInfo(Ctx c, String code) {
        String name = c.str("name");
        String mobile = c.str("mobile");
        c.require(name != null && !name.isEmpty(), "请填写姓名");
        c.require(mobile != null && mobile.matches("1\\d{10}"), "手机号格式错误");
        JsonElement known = c.user.get("mobile");
        if (known == null || !mobile.equals(known.getAsString())) {
            c.require(code != null && store.checkSms("user", mobile, code, false), "验证码错误");
        }
        JsonElement address = c.obj().get("userAddress");
        c.require(address != null && address.isJsonObject(), "请填写地址");
        saveAddress(c, address.getAsJsonObject());
        if (code != null) store.checkSms("user", mobile, code, true);
        c.user.addProperty("name", name);
        c.user.addProperty("mobile", mobile);
    }

    // ---- organisations and referrals

    /** The organisations the user belongs to (the personal one first). */
    private List<JsonObject> orgs(String userId, JsonObject user) {
        Map<String, List<JsonObject>> all = store.table("user.orgs", HashMap::new);
        return all.computeIfAbsent(userId, k -> {
            List<JsonObject> list = new ArrayList<>();
            list.add(user.getAsJsonObject("currentOrg"));
            return list;
        });
    }

    /** Makes the user a member of a new organisation (as an org's admission would); returns it. */
    public static JsonObject joinNewOrg(Store store, String userId, String orgName, String shortName) {
        synchronized (store) {
            UserRoutes r = new UserRoutes();
            r.store = store;
            JsonObject org = new JsonObject();
            String id = store.nextId();
            org.addProperty("id", id);
            org.addProperty("orgName", orgName);
            org.addProperty("shortName", shortName);
            org.addProperty("withdrawAble", true);
            JsonObject ext = new JsonObject();
            ext.addProperty("id", store.nextId());
            ext.addProperty("orgCode", "O" + id);
            org.add("sysOrgExtendInfo", ext);
            r.orgs(userId, store.users.get(userId)).add(org);
            return org;
        }
    }

    private void changeCurrentOrg(Ctx c) {
        String id = c.str("id");
        for (JsonObject org : orgs(c.userId, c.user)) {
            if (org.get("id").getAsString().equals(id)) {
                c.user.add("currentOrg", org);
                return;
            }
        }
        throw c.fail("您不属于该组织");
    }

    /** Records that the referrer brought the referee in (as sign-up through an invite would). */
    public static void addReferral(Store store, String referrerId, String refereeId) {
        synchronized (store) {
            store.<Map<String, List<String>>>table("referrals", HashMap::new)
                    .computeIfAbsent(referrerId, k -> new ArrayList<>()).add(refereeId);
        }
    }

    private void referrers(Ctx c) {
        int page = Integer.parseInt(c.param("p"));
        int size = Integer.parseInt(c.param("s"));
        c.require(page >= 1 && size >= 1, "分页参数错误");
        List<String> ids = store.<Map<String, List<String>>>table("referrals", HashMap::new)
                .getOrDefault(c.userId, new ArrayList<>());
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(ids.size(), page * size); i++) {
            JsonObject u = store.users.get(ids.get(i));
            JsonObject referee = new JsonObject();
            for (String k : new String[]{"id", "name", "mobile", "photo"}) {
                if (u.has(k)) referee.add(k, u.get(k));
            }
            if (!u.has("name") && ext(u).has("nickName")) referee.add("name", ext(u).get("nickName"));
            JsonObject row = new JsonObject();
            row.addProperty("id", ids.get(i));
            row.add("referee", referee);
            list.add(row);
        }
        c.ok(list);
    }

    // ---- addresses

    private Map<String, JsonObject> addresses(String userId) {
        Map<String, Map<String, JsonObject>> all = store.table("addresses", HashMap::new);
        return all.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private static boolean isOpen(JsonObject address) {
        return "1".equals(areaRow(address.getAsJsonObject("city").get("id").getAsString())[3]);
    }

    /** The default address first, then in the order they were added. */
    private JsonArray addressList(String userId, boolean openOnly) {
        JsonArray list = new JsonArray();
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject a : addresses(userId).values()) {
                if (a.get("isDefault").getAsBoolean() == (pass == 0) && (!openOnly || isOpen(a))) list.add(a);
            }
        }
        return list;
    }

    private JsonObject defaultAddress(String userId, boolean openOnly) {
        for (JsonObject a : addresses(userId).values()) {
            if (a.get("isDefault").getAsBoolean() && (!openOnly || isOpen(a))) return a;
        }
        return null;
    }

    private static String text(Ctx c, JsonObject b, String key, String missing) {
        JsonElement e = b.get(key);
        String v = e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        c.require(!v.isEmpty(), missing);
        return v;
    }

    /** Adds (no id) or edits (id of one of the user's addresses) an address. */
    private void saveAddress(Ctx c, JsonObject b) {
        Map<String, JsonObject> mine = addresses(c.userId);
        String id = b.has("id") && !b.get("id").isJsonNull() ? b.get("id").getAsString() : null;
        c.require(id == null || mine.containsKey(id), "地址不存在");
        String[] city = city(c, b.get("city"));
        JsonObject a = new JsonObject();
        a.addProperty("id", id == null ? store.nextId() : id);
        a.addProperty("linkMan", text(c, b, "linkMan", "请填写联系人"));
        String tel = text(c, b, "linkTel", "请填写联系电话");
        c.require(tel.matches("[0-9-]{7,13}"), "联系电话格式错误");
        a.addProperty("linkTel", tel);
        a.addProperty("detailAddress", text(c, b, "detailAddress", "请填写详细地址"));
        a.addProperty("houseNumer", text(c, b, "houseNumer", "请填写门牌号"));
        a.add("city", area(city));
        a.addProperty("cityStr", cityStr(city));
        a.addProperty("lat", b.has("lat") ? b.get("lat").getAsDouble() : 0);
        a.addProperty("lon", b.has("lon") ? b.get("lon").getAsDouble() : 0);
        boolean makeDefault = mine.isEmpty() || (id != null && mine.size() == 1)
                || (b.has("isDefault") && b.get("isDefault").getAsBoolean());
        boolean wasDefault = id != null && mine.get(id).get("isDefault").getAsBoolean();
        if (makeDefault) mine.values().forEach(o -> o.addProperty("isDefault", false));
        a.addProperty("isDefault", makeDefault || wasDefault);
        mine.put(a.get("id").getAsString(), a);
    }

    private void setDefaultAddress(Ctx c) {
        Map<String, JsonObject> mine = addresses(c.userId);
        JsonObject a = mine.get(c.str("id"));
        c.require(a != null, "地址不存在");
        mine.values().forEach(o -> o.addProperty("isDefault", o == a));
    }

    private void removeAddress(Ctx c) {
        c.require(addresses(c.userId).remove(c.param("id")) != null, "地址不存在");
    }

    // ---- cloud storage

    /** Session keys for one upload; objects go under {bizType}/{userId}/ with them. */
    private void sts(Ctx c) {
        JsonObject b = c.obj();
        c.require(b.has("bizType") && b.get("bizType").getAsInt() > 0, "业务类型错误");
        String prefix = b.get("bizType").getAsInt() + "/" + c.userId;
        JsonObject keys = new JsonObject();
        keys.addProperty("accessKeyId", UUID.randomUUID().toString().replace("-", ""));
        keys.addProperty("secretAccessKey", UUID.randomUUID().toString().replace("-", ""));
        String token = UUID.randomUUID().toString();
        keys.addProperty("sessionToken", token);
        store.<Map<String, String>>table("cloud.sessions", HashMap::new).put(token, prefix);
        JsonObject r = new JsonObject();
        r.add("getSessionTokenResponse", keys);
        r.addProperty("bucketName", BUCKET);
        r.addProperty("objectKey", prefix);
        r.addProperty("uriSuffix", "");
        c.ok(r);
    }

    private static String key(Ctx c) {
        return c.param("type") + "/" + c.param("owner") + "/" + c.param("name");
    }

    /** The object key, when the request carries a session token issued for its prefix. */
    private String authorizedKey(Ctx c) {
        String prefix = store.<Map<String, String>>table("cloud.sessions", HashMap::new)
                .get(String.valueOf(c.header("x-bce-security-token")));
        String key = key(c);
        return prefix != null && key.startsWith(prefix + "/") ? key : null;
    }

    private static String etag(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** Stores the object (or one part of a multipart upload) and answers its ETag header. */
    private void putObject(Ctx c) throws Exception {
        String key = authorizedKey(c);
        c.raw("application/json; charset=utf-8", new byte[0]);
        // A PUT whose session token does not match its key prefix ends here with an empty reply
        // and nothing stored, in this stub, unlike the cloud object store, which rejects such a
        // request with an error.
        if (key == null) return;
        String uploadId = c.query.get("uploadId");
        if (uploadId != null) {
            Map<Integer, byte[]> parts = store.<Map<String, Map<Integer, byte[]>>>table("cloud.uploads", HashMap::new)
                    .get(uploadId);
            if (parts == null) return;
            parts.put(Integer.parseInt(c.query.get("partNumber")), c.bytes);
        } else {
            store.<Map<String, byte[]>>table("cloud.objects", HashMap::new).put(key, c.bytes);
        }
        c.exchange.getResponseHeaders().set("ETag", etag(c.bytes));
    }

    /** Multipart upload: ?uploads starts one, ?uploadId=... joins the parts into the object. */
    private void multipart(Ctx c) throws Exception {
        String key = authorizedKey(c);
        c.require(key != null, "无权上传");
        Map<String, Map<Integer, byte[]>> uploads = store.table("cloud.uploads", HashMap::new);
        JsonObject r = new JsonObject();
        r.addProperty("bucket", BUCKET);
        r.addProperty("key", key);
        if (c.query.containsKey("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new java.util.TreeMap<>());
            r.addProperty("uploadId", id);
        } else {
            // Completing joins every part received, in part-number order because the parts sit in
            // a TreeMap, and ignores the request body, in this stub, unlike the cloud object
            // store, which assembles only the parts that the completion body lists.
            Map<Integer, byte[]> parts = uploads.remove(c.query.get("uploadId"));
            c.require(parts != null && !parts.isEmpty(), "上传不存在");
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            for (byte[] p : parts.values()) all.write(p);
            store.<Map<String, byte[]>>table("cloud.objects", HashMap::new).put(key, all.toByteArray());
            r.addProperty("eTag", etag(all.toByteArray()));
            r.addProperty("location", "/" + BUCKET + "/" + key);
        }
        c.raw("application/json; charset=utf-8", Ctx.GSON.toJson(r).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private void getObject(Ctx c) {
        byte[] data = store.<Map<String, byte[]>>table("cloud.objects", HashMap::new).get(key(c));
        c.require(data != null, "文件不存在");
        String type = URLConnection.guessContentTypeFromName(c.param("name"));
        c.raw(type == null ? "application/octet-stream" : type, data);
    }
}
