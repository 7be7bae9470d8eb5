/*
 * Stand-in for the vendor's login server, on this machine only: answers POST /api/v2/login over
 * HTTPS on 127.0.0.1:443 with a new random api_token when the username and password stand on a
 * line of the users file, else 401. Run by start-login.sh: java LoginServer.java <keys> <users>
 */
import com.sun.net.httpserver.*;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;

public class LoginServer {

    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(args[0]), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        List<String> users = Files.readAllLines(Path.of(args[1]));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v2/login", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            boolean known = exchange.getRequestMethod().equals("POST")
                    && users.contains(field(body, "username") + " " + field(body, "password"));
            byte[] answer = (known
                    ? "{\"api_token\":\"" + UUID.randomUUID() + "\"}"
                    : "{\"success\":false}").getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(known ? 200 : 401, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    /** The string value of a field of a flat JSON object. */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }
}
