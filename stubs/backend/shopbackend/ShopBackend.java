// Stand-in for the shop backend and the chat service's user creation (see the class comment).
package shopbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the shop backend (every *.json call of the app) and for the chat service's REST
 * user creation (POST /YOUR_ORG_NAME/YOUR_APP_NAME/users), doing the work in memory: companies,
 * products, chat users, pictures (decoded Base64, kept as files in a temp dir and served by GET).
 * The app keeps its URLs: start() points the JVM's http(s).proxyHost/Port at two local servers,
 * a plain HTTP proxy and a CONNECT tunnel speaking TLS with a certificate signed by a root that
 * javax.net.ssl.trustStore trusts. Calls are told apart by the file name that ends the path.
 */
public class ShopBackend {

    /** Server folder in front of every picture name; the app drops these 39 characters. */
    static final String PREFIX = "/opt/tomcat/webapps/shop-server/upload/";
    static final String[] HOSTS = {"www.app-backend.example", "www.store-api.example", "www.service-host.example", "a1.easemob.com", "localhost"};
    static final String ROOT_PROPERTY = "shopbackend.root.pem";
    private static ShopBackend instance;

    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> products = new HashMap<>();
    private final Map<String, String> chatUsers = new HashMap<>();
    private final Map<String, File> pictures = new HashMap<>();
    private final List<String[]> requests = new ArrayList<>();
    private int members, productIds, pictureIds;
    private final File dir;
    private final MockWebServer proxy = new MockWebServer();
    private final MockWebServer tunnel = new MockWebServer();

    public static synchronized ShopBackend start() {
        if (instance == null) {
            try {
                instance = new ShopBackend();
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.proxy.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(instance.tunnel.getPort()));
        return instance;
    }

    private ShopBackend() throws Exception {
        dir = Files.createTempDirectory("shop-backend").toFile();
        // The JVM reads the trust store once, and this class may be loaded again by another class
        // loader: the first instance keeps its root in a property, later ones sign with the same.
        HeldCertificate root;
        String pem = System.getProperty(ROOT_PROPERTY);
        if (pem == null) {
            root = new HeldCertificate.Builder().certificateAuthority(0)
                    .commonName("shop backend stand-in root").build();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("root", root.certificate());
            File file = new File(dir.getParentFile(), "shop-backend-trust-" + System.nanoTime() + ".p12");
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, "changeit".toCharArray());
            }
            file.deleteOnExit();
            System.setProperty("javax.net.ssl.trustStore", file.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty(ROOT_PROPERTY, root.certificatePem() + root.privateKeyPkcs8Pem());
        } else {
            root = HeldCertificate.decode(pem);
        }
        HeldCertificate.Builder server = new HeldCertificate.Builder().signedBy(root).commonName(HOSTS[0]);
        for (String host : HOSTS) {
            server.addSubjectAlternativeName(host);
        }
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .heldCertificate(server.build(), root.certificate()).build();
        proxy.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request);
            }
        });
        tunnel.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return serve(request);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        });
        tunnel.useHttps(certificates.sslSocketFactory(), true);
        proxy.start(InetAddress.getByName("127.0.0.1"), 0);
        tunnel.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    private MockResponse serve(RecordedRequest request) {
        if ("CONNECT".equals(request.getMethod())) {
            return new MockResponse();
        }
        // Through the proxy the request line holds the absolute URL; in the tunnel only the path.
        String target = request.getRequestLine().split(" ")[1];
        if (target.indexOf('?') >= 0) {
            target = target.substring(0, target.indexOf('?'));
        }
        String name = target.substring(target.lastIndexOf('/') + 1);
        try {
            if ("GET".equals(request.getMethod())) {
                File file = picture(name);
                if (file == null) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "image/jpeg")
                        .setBody(new Buffer().write(Files.readAllBytes(file.toPath())));
            }
            String body = request.getBody().readUtf8();
            synchronized (this) {
                requests.add(new String[]{name, body});
            }
            JsonElement parsed = body.trim().isEmpty() ? null : JsonParser.parseString(body);
            JsonObject reply = call(name, parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject());
            return new MockResponse().setResponseCode(reply.has("error") ? 400 : reply.has("ret_code") || reply.has("entities") ? 200 : 404)
                    .setHeader("Content-Type", "application/json; charset=utf-8").setBody(reply.toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
        }
    }

    /** The logic behind every call, by the file name that ends its path ("users" for the chat service). */
    public synchronized JsonObject call(String name, JsonObject body) {
        String register = text(body, "register");
        String companyRegister = text(body, "company_register");
        JsonObject company = companies.get(register);
        switch (name) {
            case "users": {
                String username = text(body, "username");
                JsonObject out = new JsonObject();
                if (username.isEmpty() || chatUsers.containsKey(username)) {
                    out.addProperty("error", "duplicate_unique_property_exists");
                    out.addProperty("error_description", "username " + username + " already exists");
                    return out;
                }
                chatUsers.put(username, text(body, "password"));
                JsonArray entities = new JsonArray();
                // Each entity in this stub's reply holds only the username and nickname sent,
                // unlike the chat service's user creation, whose entities also carry fields such
                // as uuid, type, created and activated.
                entities.add(pick(body, "username", "nickname"));
                out.addProperty("action", "post");
                out.add("entities", entities);
                return out;
            }
            case "login400010.json": {
                if (register.isEmpty()) {
                    return reply("E999", "执照注册号不能为空");
                }
                if (company != null) {
                    return reply("E999", "该执照注册号已注册");
                }
                company = pick(body, "company_name", "company_type", "legal_name", "register", "password");
                company.addProperty("charter", picture("", body.get("charter")));
                company.addProperty("member", String.valueOf(10000000 + ++members));
                company.addProperty("company_picture", "");
                company.addProperty("introduction", "");
                company.addProperty("address", "");
                company.addProperty("telephone", "");
                companies.put(register, company);
                products.put(register, new ArrayList<JsonObject>());
                JsonObject out = reply("0000", "注册成功");
                out.add("member", company.get("member"));
                return out;
            }
            case "login400020.json":
                if (company == null) {
                    return reply("E999", "该执照注册号未注册");
                }
                return text(company, "password").equals(text(body, "password"))
                        ? reply("0000", "登录成功") : reply("E999", "密码错误");
            case "login400030.json":
                return company == null ? reply("E999", "该执照注册号未注册") : reply("0000", "退出成功");
            case "bus100010.json":
                if (company == null) {
                    return reply("E999", "该企业不存在");
                }
                for (String key : new String[]{"company_name", "company_type", "legal_name", "introduction", "address", "telephone"}) {
                    if (body.has(key) && !body.get(key).isJsonNull()) {
                        company.addProperty(key, text(body, key));
                    }
                }
                company.addProperty("company_picture", picture(text(company, "company_picture"), body.get("company_picture")));
                return reply("0000", "保存成功");
            case "bus100030.json": {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject c : companies.values()) {
                    if (text(c, "company_name").contains(text(body, "company_name"))) {
                        found.add(pick(c, "company_name", "register", "company_picture"));
                    }
                }
                return rows(reply("0000", "成功"), found);
            }
            case "bus100040.json":
            case "bus100050.json":
                if (company == null) {
                    return reply("E999", "该企业不存在");
                }
                return rows(reply("0000", "成功"), List.of("bus100040.json".equals(name)
                        ? pick(company, "company_picture", "company_name", "legal_name", "member")
                        : pick(company, "company_picture", "company_name", "member", "register", "legal_name",
                        "company_type", "introduction", "address", "telephone")));
            case "bus100060.json":
            case "search300040.json": {
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject c : companies.values()) {
                    all.add("bus100060.json".equals(name) ? pick(c, "company_name", "register", "company_picture", "company_type")
                            : pick(c, "company_name", "register", "company_picture"));
                }
                return page(all, body);
            }
            case "search300010.json":
            case "search300020.json": {
                if (!companies.containsKey(companyRegister)) {
                    return reply("E999", "该企业不存在");
                }
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject p : products.get(companyRegister)) {
                    if ("search300010.json".equals(name)) {
                        list.add(p.deepCopy());
                    } else if ("1".equals(text(p, "product_status"))) {
                        list.add(pick(p, "product_id", "product_name", "product_picture", "month_sales", "count", "price", "freight"));
                    }
                }
                return page(list, body);
            }
            case "product200010.json": {
                if (!companies.containsKey(companyRegister)) {
                    return reply("E999", "该企业不存在");
                }
                JsonObject p = pick(body, "product_name", "count", "price", "freight");
                p.addProperty("product_id", String.valueOf(++productIds));
                p.addProperty("product_picture", picture("", body.get("product_picture")));
                p.addProperty("month_sales", "0");
                p.addProperty("product_status", "1");
                products.get(companyRegister).add(p);
                return reply("0000", "商品添加成功");
            }
            case "search300030.json":
            case "product200020.json":
            case "product200030.json": {
                if (!companies.containsKey(companyRegister)) {
                    return reply("E999", "该企业不存在");
                }
                JsonObject p = null;
                for (JsonObject each : products.get(companyRegister)) {
                    if (text(each, "product_id").equals(text(body, "product_id"))) {
                        p = each;
                    }
                }
                if (p == null) {
                    return reply("E999", "该商品不存在");
                }
                if ("search300030.json".equals(name)) {
                    return rows(reply("0000", "成功"), List.of(pick(p, "product_picture", "product_name", "price", "freight")));
                }
                if ("product200030.json".equals(name)) {
                    p.addProperty("product_status", text(body, "product_status"));
                    return reply("0000", "1".equals(text(body, "product_status")) ? "商品已上架" : "商品已下架");
                }
                for (String key : new String[]{"product_name", "count", "price", "freight"}) {
                    if (body.has(key) && !body.get(key).isJsonNull()) {
                        p.addProperty(key, text(body, key));
                    }
                }
                p.addProperty("product_picture", picture(text(p, "product_picture"), body.get("product_picture")));
                return reply("0000", "修改成功");
            }
            default:
                return new JsonObject();
        }
    }

    /** Clears all data and the request log. */
    public synchronized void reset() {
        companies.clear();
        products.clear();
        chatUsers.clear();
        pictures.clear();
        requests.clear();
        members = 0;
        productIds = 0;
    }

    /** {file name ending the path, e.g. "bus100030.json" or "users"; JSON body text}, in order received. */
    public synchronized List<String[]> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized JsonObject company(String register) {
        JsonObject company = companies.get(register);
        return company == null ? null : company.deepCopy();
    }

    public synchronized List<JsonObject> products(String register) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : products.getOrDefault(register, new ArrayList<JsonObject>())) {
            list.add(p.deepCopy());
        }
        return list;
    }

    /** The stored file for a picture value (as replied, or just its name), or null. */
    public synchronized File picture(String value) {
        return value == null ? null : pictures.get(value.substring(value.lastIndexOf('/') + 1));
    }

    /** Stores a Base64 picture and gives its reply value; a value that is empty or not Base64 keeps old. */
    private String picture(String old, JsonElement value) {
        if (value == null || value.isJsonNull() || !value.isJsonPrimitive()) {
            return old;
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(value.getAsString().replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return old;
        }
        if (bytes.length == 0) {
            return old;
        }
        String name = "p" + ++pictureIds + ".jpg";
        File file = new File(dir, name);
        try {
            Files.write(file.toPath(), bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        pictures.put(name, file);
        return PREFIX + "pictures/" + name;
    }

    private static JsonObject page(List<JsonObject> all, JsonObject body) {
        int size = number(body, "size", 5);
        int page = number(body, "page", 1);
        size = size < 1 ? 5 : size;
        page = page < 1 ? 1 : page;
        int from = Math.min(all.size(), (page - 1) * size);
        JsonObject out = reply("0000", "成功");
        out.addProperty("num", (all.size() + size - 1) / size);
        return rows(out, all.subList(from, Math.min(all.size(), from + size)));
    }

    private static JsonObject rows(JsonObject out, List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        out.add("rows", array);
        return out;
    }

    private static JsonObject reply(String code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("ret_code", code);
        out.addProperty("ret_msg", message);
        return out;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject out = new JsonObject();
        for (String key : keys) {
            out.addProperty(key, text(from, key));
        }
        return out;
    }

    private static String text(JsonObject from, String key) {
        JsonElement value = from.get(key);
        return value == null || value.isJsonNull() ? "" : value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    private static int number(JsonObject from, String key, int otherwise) {
        try {
            return Integer.parseInt(text(from, key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
