/*
 * Stand-in for the item-list and ad servers (items.example, android.vendor.example, ads.example),
 * JDK only, HTTPS on 127.0.0.1:443; run by stubs/with-server.sh. Answers from the files under the
 * data folder it is given:
 *   /app/item/getitemlist.php?pname=P       items/P, or ERR for a package without a file
 *   /ad/<kind>/get_ad.php?p=android&lang=L  ad/<kind>/L.json
 *   any other path                          the file at that path (ad images), or 404
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]).toAbsolutePath().normalize();
        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> answer(root, exchange));
        server.start();
        System.out.println("stub server listening on 127.0.0.1:443");
    }

    private static void answer(Path root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        Path file;
        if (path.equals("/app/item/getitemlist.php")) {
            file = root.resolve("items").resolve(query.getOrDefault("pname", ""));
        } else if (path.endsWith("/get_ad.php")) {
            file = root.resolve(path.substring(1, path.lastIndexOf('/'))).resolve(query.getOrDefault("lang", "") + ".json");
        } else {
            file = root.resolve(path.substring(1));
        }
        file = file.normalize();
        byte[] body;
        int status = 200;
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
        } else if (path.equals("/app/item/getitemlist.php")) {
            body = "ERR".getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }
}
