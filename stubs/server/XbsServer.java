/*
 * Stand-in for the app's HTTP server (its base URL is not in the tree): a small working
 * replacement on the JDK's com.sun.net.httpserver with an in-memory Store. Every API answer is
 * {"returnCode","returnMsg","data"}; "0" = success, "401" = not signed in, else failure.
 * Each area registers its routes through the list in areas().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XbsServer {

    /** One route class per area; each area adds its own here. */
    private static List<Routes> areas() {
        List<Routes> areas = new ArrayList<>();
        areas.add(new AccountRoutes());
        areas.add(new UserRoutes());
        areas.add(new WalletRoutes());
        areas.add(new QaDocRoutes());
        areas.add(new ZoneRoutes());
        areas.add(new RecruitRoutes());
        areas.add(new ShopRoutes());
        areas.add(new NewsDeviceRoutes());
        areas.add(new RepairRoutes());
        areas.add(new ImRoutes());
        areas.add(new StartRoutes());
        return areas;
    }

    /** A route class registers its paths on the server. */
    public interface Routes {
        void register(XbsServer server);
    }

    /** Handles one request; answers through c.ok(...) or by throwing c.fail(...). */
    public interface Handler {
        void handle(Ctx c) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] parts;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = split(pattern);
            this.handler = handler;
        }

        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method) || parts.length != path.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].startsWith("{") && parts[i].endsWith("}")) {
                    params.put(parts[i].substring(1, parts[i].length() - 1), path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    public static XbsServer start(int port) {
        XbsServer s = new XbsServer();
        for (Routes r : areas()) r.register(s);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
        s.executor = Executors.newFixedThreadPool(4);
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public static void main(String[] args) {
        XbsServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server at " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    /** The last SMS code "sent" to the phone (any purpose), or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** Registers a user with the phone as account, as registration does; returns the user id. */
    public String addUser(String phone, String password) {
        synchronized (store) {
            if (store.userByLogin(phone) != null) throw new IllegalStateException("exists: " + phone);
            return store.newUser(phone, phone, password).get("id").getAsString();
        }
    }

    static String[] split(String path) {
        String p = path.startsWith("/") ? path.substring(1) : path;
        return p.isEmpty() ? new String[0] : p.split("/");
    }

    private void serve(HttpExchange ex) throws IOException {
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath();
            String[] parts = split(path);
            for (int i = 0; i < parts.length; i++) parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
            Ctx c = new Ctx(ex, ex.getRequestBody().readAllBytes());
            synchronized (store) {
                String token = ex.getRequestHeaders().getFirst("userToken");
                c.userId = token == null ? null : store.tokens.get(token);
                c.user = c.userId == null ? null : store.users.get(c.userId);
                c.token = c.user == null ? null : token;
                if (path.startsWith("/a/u/") && c.user == null) {
                    c.answer("401", "请先登录", null);
                } else {
                    Route hit = null;
                    for (Route r : routes) {
                        Map<String, String> m = r.match(ex.getRequestMethod(), parts);
                        if (m != null) {
                            c.params.putAll(m);
                            hit = r;
                            break;
                        }
                    }
                    if (hit == null) {
                        c.answer("404", "接口不存在", null);
                    } else {
                        run(hit, c);
                    }
                }
            }
            type = c.contentType;
            out = c.out;
        } catch (Exception e) {
            out = Ctx.envelope("500", "服务器错误", null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void run(Route route, Ctx c) {
        try {
            c.parseBody();
            route.handler.handle(c);
            if (c.out == null) c.ok(null);
        } catch (Ctx.Fail f) {
            c.answer(f.code, f.getMessage(), null);
        } catch (Exception e) {
            c.answer("500", "服务器错误: " + e, null);
        }
    }

}
