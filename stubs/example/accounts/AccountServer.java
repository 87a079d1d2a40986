// Stand-in for the account sign-in service and the game's order server (accounts.example), which
// are not rebuilt: an HTTPS server on 127.0.0.1:443 that keeps its users in memory. The JVM reaches
// it through the hosts file and trust store that surefire's argLine names (stubs/hosts,
// stubs/accounts.p12); the same key store is its server key.
package example.accounts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountServer {
    private static HttpsServer server;
    private static final AtomicInteger nextId = new AtomicInteger(10001);
    private static final Map<String, JSONObject> byMachine = new HashMap<>();
    private static final Map<String, JSONObject> byAccount = new HashMap<>();
    private static final Map<String, JSONObject> byPhone = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();

    /** Starts the server once in this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/api/v1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = 200;
                String answer;
                try {
                    JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                    answer = answer(exchange.getRequestURI().getPath(), request);
                    if (answer == null) {
                        status = 401;
                        answer = "{\"error\":\"refused\"}";
                    }
                } catch (JSONException e) {
                    status = 400;
                    answer = JSONObject.quote(String.valueOf(e.getMessage()));
                }
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
    }

    /** The answer to path, or null for a refused login. */
    private static synchronized String answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/api/v1/order")) {
            return new JSONObject().put("extension", order(request)).toString();
        }
        JSONObject data = request.getJSONObject("data");
        JSONObject user;
        if (path.equals("/api/v1/token/quick")) {
            String machine = data.getString("machine_code");
            user = byMachine.get(machine);
            if (user == null) {
                user = newUser("guest_" + machine, "");
                byMachine.put(machine, user);
            }
        } else if (path.equals("/api/v1/token/account")) {
            String account = data.getString("account");
            user = byAccount.get(account);
            if (user == null || !data.getString("password").equals(passwords.get(account))) {
                return null;
            }
        } else if (path.equals("/api/v1/token/insert/account")) {
            String account = data.getString("account");
            if (byAccount.containsKey(account)) {
                return null;
            }
            user = newUser(account, "");
            byAccount.put(account, user);
            passwords.put(account, data.getString("password"));
        } else if (path.equals("/api/v1/token/insert/phone")) {
            String phone = data.getString("phone");
            user = byPhone.get(phone);
            if (user == null) {
                user = newUser("", phone);
                byPhone.put(phone, user);
            }
        } else {
            throw new JSONException("no such path: " + path);
        }
        return new JSONObject().put("token", UUID.randomUUID().toString()).put("user", user).toString();
    }

    private static JSONObject newUser(String account, String phone) throws JSONException {
        return new JSONObject().put("user_id", String.valueOf(nextId.getAndIncrement()))
                .put("account", account).put("phone", phone);
    }

    /** The pay channel's order made from the pay parameters. */
    private static String order(JSONObject payParams) throws JSONException {
        String channel = new JSONObject(payParams.getString("extension")).getString("other");
        String amount = String.format(Locale.US, "%.2f", payParams.getDouble("price"));
        if (channel.equals("alipay")) {
            JSONObject biz = new JSONObject().put("out_trade_no", payParams.getString("cpOrderId"))
                    .put("total_amount", amount).put("subject", payParams.getString("productName"))
                    .put("product_code", "QUICK_MSECURITY_PAY");
            // The order string names sign_type=RSA2 but carries no sign or app_id parameter. An
            // Alipay app-pay order string includes both, with the sign made by the merchant.
            return "biz_content=" + encode(biz.toString()) + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=RSA2&version=1.0&timestamp=" + encode(String.valueOf(System.currentTimeMillis() / 1000));
        }
        if (channel.equals("wxpay")) {
            JSONObject req = new JSONObject().put("partnerid", "1900000109")
                    .put("prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""))
                    .put("package", "Sign=WXPay").put("noncestr", UUID.randomUUID().toString().substring(0, 16))
                    .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the uppercase SHA-256 hex of this JSON text, with no merchant key.
            // WeChat Pay signs the sorted key=value pairs, appid included, with the merchant's API
            // key (MD5 or HMAC-SHA256).
            return req.put("sign", sign(req.toString())).toString();
        }
        throw new JSONException("unknown pay channel: " + channel);
    }

    private static String sign(String text) throws JSONException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new JSONException(e.toString());
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
