/*
 * Part of the stand-in for the app's HTTP server: the in-memory store shared by all route
 * classes (users, sessions, SMS codes, id sequence, and named tables areas add for themselves).
 * The server runs each handler while holding this object's lock.
 */
package server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public class Store {

    /** user id -> the user as the app reads it (User bean fields). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** session token -> user id. */
    public final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> logins = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, Object> tables = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    /** A named table an area keeps for itself, made on first use. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T table(String name, Supplier<T> make) {
        return (T) tables.computeIfAbsent(name, k -> make.get());
    }

    /** "Sends" a new 6-digit code for the purpose (login, register, forget, user). */
    public synchronized String sendSms(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(purpose + ":" + phone, code);
        lastCodes.put(phone, code);
        return code;
    }

    /** True when the code is the one sent for the purpose; useUp ends it then. */
    public synchronized boolean checkSms(String purpose, String phone, String code, boolean useUp) {
        String key = purpose + ":" + phone;
        boolean ok = code != null && code.equals(smsCodes.get(key));
        if (ok && useUp) smsCodes.remove(key);
        return ok;
    }

    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized JsonObject userByLogin(String loginName) {
        String id = loginName == null ? null : logins.get(loginName);
        return id == null ? null : users.get(id);
    }

    /** Creates a user with a personal organisation as current org; password may be null. */
    public synchronized JsonObject newUser(String loginName, String mobile, String password) {
        String id = nextId();
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("loginName", loginName);
        if (mobile != null) u.addProperty("mobile", mobile);
        u.addProperty("imNo", "im" + id);
        u.addProperty("imToken", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("allowRecruit", false);
        JsonObject ext = new JsonObject();
        ext.addProperty("id", nextId());
        ext.addProperty("balance", new BigDecimal("0.00"));
        ext.addProperty("userPoint", new BigDecimal("0.00"));
        u.add("userExtendInfo", ext);
        JsonObject org = new JsonObject();
        String orgId = nextId();
        org.addProperty("id", orgId);
        org.addProperty("orgName", "个人");
        org.addProperty("shortName", "个人");
        org.addProperty("withdrawAble", false);
        JsonObject orgExt = new JsonObject();
        orgExt.addProperty("id", nextId());
        orgExt.addProperty("orgCode", "P" + orgId);
        org.add("sysOrgExtendInfo", orgExt);
        u.add("currentOrg", org);
        users.put(id, u);
        logins.put(loginName, id);
        if (password != null) setPassword(id, password);
        return u;
    }

    public synchronized void setPassword(String userId, String password) {
        passwords.put(userId, sha256(userId + ":" + password));
    }

    public synchronized boolean checkPassword(String userId, String password) {
        String hash = passwords.get(userId);
        return hash != null && password != null && hash.equals(sha256(userId + ":" + password));
    }

    /** Opens a session for the user and returns its token. */
    public synchronized String signIn(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /** Ends every session of the user. */
    public synchronized void signOutAll(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    /** An order another area made payable (a shop pay id, a repair service id): who pays, how much
     *  (orgId null: the user's own wallet; else that organisation's account) and what paying does. */
    public static class Payable {
        public final String id, userId, orgId;
        public final BigDecimal amount;
        public final Runnable onPaid;
        public boolean paid;

        Payable(String id, String userId, String orgId, BigDecimal amount, Runnable onPaid) {
            this.id = id; this.userId = userId; this.orgId = orgId; this.amount = amount; this.onPaid = onPaid;
        }
    }

    /** Registers (or replaces) the payable order under id; the wallet routes pay it and
     *  then run onPaid (under this store's lock). */
    public synchronized Payable payable(String id, String userId, String orgId, BigDecimal amount, Runnable onPaid) {
        Payable p = new Payable(id, userId, orgId, amount, onPaid);
        this.<Map<String, Payable>>table("payments", LinkedHashMap::new).put(id, p);
        return p;
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
