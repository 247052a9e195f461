package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the app's remote config CDN, https://cdn.config-host.example, from the files in
 * stubs/data/config/:
 * - GET /config/ip2local/ip2localUrl.json: where to look the country up, {"url": ".../config/ip2local/country"};
 * - GET /config/ip2local/country: the country code of the caller's address, from the address-range table
 *   ip2local/ranges.csv (plain text; 404 for an address outside it);
 * - GET /config/{country}.json: that country's config file, a JSON array of {"param", "value"} items; 404 when
 *   the country has none.
 */
public final class ConfigServer {
    private static final Path DATA = Paths.get("stubs/data/config").toAbsolutePath();
    private static HttpsServer server;

    private ConfigServer() {
    }

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = Https.start("cdn.config-host.example");
            server.createContext("/config/", ConfigServer::handle);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/config/ip2local/country")) {
            String country = countryOf(ex.getRemoteAddress().getAddress().getHostAddress());
            Https.send(ex, country == null ? 404 : 200, "text/plain", country == null ? "" : country);
            return;
        }
        Path file = DATA.resolve(path.substring("/config/".length())).normalize();
        if (path.endsWith(".json") && file.startsWith(DATA) && Files.isRegularFile(file)) {
            Https.send(ex, 200, "application/json", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } else {
            Https.send(ex, 404, "text/plain", "");
        }
    }

    /** The country of the first range (first,last,country) that holds the IPv4 address, or null. */
    private static String countryOf(String address) throws IOException {
        long ip = toNumber(address);
        for (String line : Files.readAllLines(DATA.resolve("ip2local/ranges.csv"))) {
            String[] range = line.split(",");
            if (!line.startsWith("#") && range.length == 3 && toNumber(range[0]) <= ip && ip <= toNumber(range[1])) {
                return range[2].trim();
            }
        }
        return null;
    }

    private static long toNumber(String dotted) {
        long n = 0;
        for (String part : dotted.trim().split("\\.")) {
            n = n * 256 + Integer.parseInt(part);
        }
        return n;
    }
}
