package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the upgrade server of the in-app upgrade (com.common.upgrade), https://upgrade.updates.example,
 * working from stubs/data/upgrade/settings.json. Its answers are {"code":0,"message":..,"data":..}; a refusal has
 * another code and no data.
 * - POST uploadapk/auth/whitelist, form uuid = MD5 hex of package + app key: for a whitelisted app, a uuid it
 *   issues, AES/ECB/PKCS5Padding-encrypted with the MD5 of the app key, in Base64 (data: sessionId, uuid).
 * - POST uploadapk/auth/uuid, form uuid = an issued uuid: a JWT (HS256, the secret) naming the app (data: jwt).
 * - POST uploadapk/jwt/APKCheckVersion, form key (package) and version (code), headers x-uuid, x-timestamp, x-token
 *   and x-signature = SHA-256 hex of path, method, then the three headers and the form fields as sorted key=value:
 *   when they hold and key's latest version is newer, data = its UpgradeInfo fields with url and md5.
 * - GET uploadapk/apk/NAME: the APK file NAME.
 */
public final class UpgradeServer {
    private static final Path DATA = Paths.get("stubs/data/upgrade");
    private static final Map<String, String> ISSUED = new ConcurrentHashMap<>();
    private static JSONObject settings;
    private static HttpsServer server;

    private UpgradeServer() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            settings = new JSONObject(new String(Files.readAllBytes(DATA.resolve("settings.json")), UTF_8));
            server = Https.start("upgrade.updates.example");
            server.createContext("/uploadapk/", UpgradeServer::handle);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Map<String, String> form = Https.form(Https.body(ex));
            if (path.equals("uploadapk/auth/whitelist")) {
                answer(ex, whitelist(form.get("uuid")));
            } else if (path.equals("uploadapk/auth/uuid")) {
                answer(ex, token(form.get("uuid")));
            } else if (path.equals("uploadapk/jwt/APKCheckVersion")) {
                answer(ex, check(path + ex.getRequestMethod(), ex.getRequestHeaders(), form));
            } else if (path.startsWith("uploadapk/apk/") && Files.isRegularFile(DATA.resolve(path.substring(14)))) {
                Https.send(ex, 200, "application/vnd.android.package-archive",
                        Files.readAllBytes(DATA.resolve(path.substring(14))));
            } else {
                Https.send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            Https.send(ex, 500, "text/plain", e.toString());
        }
    }

    private static JSONObject whitelist(String hash) throws Exception {
        JSONObject apps = settings.getJSONObject("whitelist");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            String app = it.next();
            String appKey = apps.getString(app);
            if (Https.hex("MD5", (app + appKey).getBytes(UTF_8)).equals(hash)) {
                String uuid = UUID.randomUUID().toString();
                ISSUED.put(uuid, app);
                return ok("ok", new JSONObject().put("sessionId", UUID.randomUUID().toString())
                        .put("uuid", Https.seal(appKey, uuid)));
            }
        }
        return refused(403, "not whitelisted");
    }

    private static JSONObject token(String uuid) throws Exception {
        String app = uuid == null ? null : ISSUED.remove(uuid);
        if (app == null) {
            return refused(401, "unknown uuid");
        }
        return ok("ok", new JSONObject().put("jwt", Https.jwt(settings.getString("secret"),
                new JSONObject().put("app", app).toString())));
    }

    private static JSONObject check(String pathAndMethod, Headers headers, Map<String, String> form) throws Exception {
        String[] jwt = String.valueOf(headers.getFirst("x-token")).split("\\.");
        if (jwt.length != 3 || !Https.hmac(settings.getString("secret"), jwt[0] + "." + jwt[1]).equals(jwt[2])) {
            return refused(401, "bad token");
        }
        String app = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), UTF_8)).getString("app");
        String appKey = settings.getJSONObject("whitelist").getString(app);
        if (!Https.hex("MD5", (app + appKey).getBytes(UTF_8)).equals(headers.getFirst("x-uuid"))
                || !Https.signature(pathAndMethod, headers, form).equals(headers.getFirst("x-signature"))) {
            return refused(401, "bad signature");
        }
        JSONObject latest = settings.getJSONObject("latest").optJSONObject(String.valueOf(form.get("key")));
        if (latest == null || Long.parseLong(latest.getString("version")) <= Long.parseLong(form.get("version"))) {
            return ok("up to date", null);
        }
        JSONObject info = new JSONObject(latest.toString());
        String apk = (String) info.remove("apk");
        return ok("newer version", info.put("url", "https://upgrade.updates.example/uploadapk/apk/" + apk)
                .put("md5", Https.hex("MD5", Files.readAllBytes(DATA.resolve(apk)))));
    }

    private static JSONObject ok(String message, JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("message", message).put("data", data);
    }

    private static JSONObject refused(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static void answer(HttpExchange ex, JSONObject answer) throws IOException {
        Https.send(ex, 200, "application/json", answer.toString());
    }
}
