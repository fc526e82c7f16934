/*
 * Part of the stand-in for the app's HTTP server: the newest released version of the app, which
 * the start-up update check asks for. None is released until a run or a test publishes one.
 */
package server;

import com.google.gson.JsonObject;

public class StartRoutes implements XbsServer.Routes {

    @Override
    public void register(XbsServer s) {
        Store store = s.store();
        s.route("GET", "/a/sysAppVersion/getNewestVersion/{platform}",
                c -> c.ok(store.table("versions", JsonObject::new).get(c.param("platform"))));
    }

    /** Publishes a version of the app for a platform ("android"). */
    public static void publish(XbsServer server, String platform, int versionCode, String versionName,
                               String content, String downloadUrl) {
        JsonObject version = new JsonObject();
        version.addProperty("versionCode", versionCode);
        version.addProperty("versionName", versionName);
        version.addProperty("content", content);
        version.addProperty("downloadUrl", downloadUrl);
        synchronized (server.store()) {
            server.store().table("versions", JsonObject::new).add(platform, version);
        }
    }
}
