/*
 * Part of the stand-in for the app's HTTP server: account routes (SMS codes, registration,
 * password / SMS / QQ / Weibo login, forgotten and changed password, user info, logout) and the
 * service-agreement page the licence screen loads.
 */
package server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AccountRoutes implements XbsServer.Routes {

    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>软件许可及服务协议</title></head><body>"
            + "<h3>软件许可及服务协议</h3>"
            + "<p>1. 用户注册时应提供真实、有效的手机号码，并对账号和密码的安全负责。</p>"
            + "<p>2. 用户不得利用本软件发布违法、侵权或虚假信息。</p>"
            + "<p>3. 平台依法保护用户个人信息，未经用户同意不向第三方提供。</p>"
            + "<p>4. 用户违反本协议的，平台有权暂停或终止其使用服务。</p>"
            + "<div id=\"btns\" style=\"display:none\">"
            + "<button id=\"agree\" onclick=\"window.androidM.regist()\">同意</button> "
            + "<button id=\"refuse\" onclick=\"window.androidM.refuse()\">不同意</button></div>"
            + "<script>function showButton(){document.getElementById('btns').style.display='block';}</script>"
            + "</body></html>";

    private Store store;

    @Override
    public void register(XbsServer s) {
        store = s.store();
        s.route("GET", "/a/login/getMsgVerificationCode/{phone}", c -> sendCode(c, "login", true));
        s.route("GET", "/a/register/getMsgVerificationCode/{phone}", c -> sendCode(c, "register", false));
        s.route("GET", "/a/forget/getMsgVerificationCode/{phone}", c -> sendCode(c, "forget", true));
        s.route("POST", "/a/register/registerByCode/{phone}", this::register);
        s.route("POST", "/a/login/loginOnPassword", this::loginOnPassword);
        s.route("POST", "/a/login/loginOnSmsCode", this::loginOnSmsCode);
        s.route("POST", "/a/login/checkLoginQQ", c -> c.ok(bound(c, "qq") != null));
        s.route("POST", "/a/login/checkLoginSina", c -> c.ok(bound(c, "sina") != null));
        s.route("POST", "/a/login/loginOnQQ", c -> loginOnThird(c, "qq"));
        s.route("POST", "/a/login/loginOnSina", c -> loginOnThird(c, "sina"));
        s.route("POST", "/a/forget/valiMsgVerificationCode/{phone}",
                c -> c.require(store.checkSms("forget", phone(c, true), c.str("code"), false), "验证码错误"));
        s.route("POST", "/a/forget/editPass/{phone}", this::editPass);
        s.route("GET", "/a/u/user/getUserInfo", c -> c.ok(c.user));
        s.route("POST", "/a/u/user/editPassword", this::editPassword);
        s.route("GET", "/a/u/user/loginOut", c -> store.tokens.remove(c.token));
        s.route("GET", "/serviceRegulations/getALL",
                c -> c.raw("text/html; charset=utf-8", AGREEMENT.getBytes(StandardCharsets.UTF_8)));
    }

    /** The {phone} path param, checked for format and (not) being registered. */
    private String phone(Ctx c, boolean registered) {
        String phone = c.param("phone");
        c.require(phone.matches("\\d{11}"), "手机号格式错误");
        boolean exists = store.userByLogin(phone) != null;
        c.require(exists || !registered, "该手机号未注册");
        c.require(!exists || registered, "该手机号已注册");
        return phone;
    }

    private void sendCode(Ctx c, String purpose, boolean registered) {
        String phone = phone(c, registered);
        System.out.println("SMS " + purpose + " " + phone + ": " + store.sendSms(purpose, phone));
    }

    private void checkNewPassword(Ctx c, String password, String repeat) {
        c.require(password != null && !password.isEmpty(), "密码不能为空");
        c.require(password.equals(repeat), "两次输入的密码不一致");
        c.require(password.length() >= 6, "密码长度不低于6位");
    }

    private void register(Ctx c) {
        String phone = phone(c, false);
        checkNewPassword(c, c.str("password"), c.str("rePassword"));
        c.require(store.checkSms("register", phone, c.str("code"), true), "验证码错误");
        store.newUser(phone, phone, c.str("password"));
    }

    private void signIn(Ctx c, JsonObject user) {
        JsonObject login = new JsonObject();
        login.addProperty("userToken", store.signIn(user.get("id").getAsString()));
        login.add("user", user);
        c.ok(login);
    }

    private void loginOnPassword(Ctx c) {
        String loginName = c.str("loginName");
        c.require(loginName != null && !loginName.isEmpty(), "请输入账号");
        JsonObject user = store.userByLogin(loginName);
        c.require(user != null, "账号不存在");
        c.require(store.checkPassword(user.get("id").getAsString(), c.str("password")), "密码错误");
        signIn(c, user);
    }

    /** password is "phone,code". */
    private void loginOnSmsCode(Ctx c) {
        String[] pc = String.valueOf(c.str("password")).split(",");
        c.require(pc.length == 2, "请输入手机号和验证码");
        JsonObject user = store.userByLogin(pc[0].trim());
        c.require(user != null, "该手机号未注册");
        c.require(store.checkSms("login", pc[0].trim(), pc[1].trim(), true), "验证码错误");
        signIn(c, user);
    }

    /** The user id bound to the QQ / Weibo credential sent as password, or null. */
    private String bound(Ctx c, String kind) {
        String credential = c.str("password");
        c.require(credential != null && !credential.isEmpty(), "授权信息为空");
        Map<String, String> binds = store.table("bind." + kind, HashMap::new);
        return binds.get(credential);
    }

    /** Signs in the bound user; an unbound credential registers a new user (agreement accepted). */
    private void loginOnThird(Ctx c, String kind) {
        String id = bound(c, kind);
        if (id == null) {
            id = store.newUser(kind + "_" + store.nextId(), null, null).get("id").getAsString();
            store.<Map<String, String>>table("bind." + kind, HashMap::new).put(c.str("password"), id);
        }
        signIn(c, store.users.get(id));
    }

    private void editPass(Ctx c) {
        String phone = phone(c, true);
        checkNewPassword(c, c.str("password"), c.str("rePassword"));
        c.require(store.checkSms("forget", phone, c.str("code"), true), "验证码错误");
        String id = store.userByLogin(phone).get("id").getAsString();
        store.setPassword(id, c.str("password"));
        store.signOutAll(id);
    }

    private void editPassword(Ctx c) {
        c.require(store.checkPassword(c.userId, c.str("origenPass")), "原密码错误");
        checkNewPassword(c, c.str("password"), c.str("repeatPass"));
        store.setPassword(c.userId, c.str("password"));
        store.signOutAll(c.userId);
    }
}
