// Stand-in for VK's API server (https://api.vk.com, a sign-in service that can't be had here), on
// 127.0.0.1:443. Surefire's argLine points api.vk.com at this machine (the hosts file beside this one)
// and trusts this server's certificate (server.p12, truststore.p12 beside it; password changeit).
// A request whose access_token is a token given to addUser gets, for users.get, that user in VK's
// {"response":[...]} form and, for any other method, {"response":1}; any other token gets VK's
// {"error":{...}} form with error_code 5.
package vk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VkApiServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
    private final HttpsServer server;

    public VkApiServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/vk/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/method/", this::answer);
        server.start();
    }

    public void addUser(String accessToken, long id, String firstName, String lastName) {
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("id", id);
        user.put("first_name", firstName);
        user.put("last_name", lastName);
        users.put(accessToken, new JSONObject(user));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().substring("/method/".length());
        Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        // The token is read only from the form body; VK's API also takes it in the query string,
        // which here gets error 5.
        Matcher token = Pattern.compile("(?:^|&)access_token=([^&]*)").matcher(body.hasNext() ? body.next() : "");
        JSONObject user = token.find() ? users.get(URLDecoder.decode(token.group(1), "UTF-8")) : null;

        String answer;
        if (user == null) {
            // request_params is always empty here; VK's error lists the request's parameters.
            answer = "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed: invalid access_token.\",\"request_params\":[]}}";
        } else if (method.equals("users.get")) {
            // user_ids and fields are ignored and the token's own user is returned, unlike VK's
            // users.get, which returns the users named in user_ids.
            answer = "{\"response\":[" + user + "]}";
        } else {
            answer = "{\"response\":1}";
        }

        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
