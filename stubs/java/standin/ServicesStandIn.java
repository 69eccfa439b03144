// Stand-in for the app's servers, which can't be reached here: the news service, the bootstrap
// service and the is.gd URL shortener, served on loopback by one small HTTP server. The app is
// pointed at it through the system properties named in the README.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServicesStandIn {

    public static final String NEWS_URI_PROPERTY = "steelersnews.news.uri";
    public static final String BOOTSTRAP_URI_PROPERTY = "steelersnews.bootstrap.uri";
    public static final String SHORTENER_HOST_PROPERTY = "steelersnews.isgd.host";
    public static final String SHORTENER_PORT_PROPERTY = "steelersnews.isgd.port";

    /** The password the app's WSSE tokens are built with. */
    public static final String WSSE_PASSWORD = "WSSE_PASSWORD_PLACEHOLDER";
    private static final String WSSE_USERNAME = "websvc-client";
    private static final String ERROR_ENVELOPE = "ErrorResponse";
    private static final Pattern WSSE_FIELD = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final HttpServer mServer;
    private final File mArticlesFile;
    private final Map<String, String> mProperties;
    private final String mWssePassword;
    private final Map<String, String> mShortLinks = new HashMap<String, String>();

    /**
     * @param articlesFile JSON array of articles, read anew for each request
     * @param properties   bootstrap properties to serve, by key
     * @param wssePassword the password that X-WSSE tokens must be built with
     */
    public ServicesStandIn(File articlesFile, Map<String, String> properties, String wssePassword)
            throws IOException {
        mArticlesFile = articlesFile;
        mWssePassword = wssePassword;
        mProperties = new LinkedHashMap<String, String>(properties);
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                send(exchange, 500, "text/plain", e.toString());
            }
        });
    }

    /** Starts serving and points the app's settings at this server. */
    public ServicesStandIn start() {
        mServer.start();
        String base = "http://127.0.0.1:" + getPort();
        System.setProperty(NEWS_URI_PROPERTY, base + "/v1/news/");
        System.setProperty(BOOTSTRAP_URI_PROPERTY, base + "/v1/bootstrap/");
        System.setProperty(SHORTENER_HOST_PROPERTY, "127.0.0.1");
        System.setProperty(SHORTENER_PORT_PROPERTY, Integer.toString(getPort()));
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.endsWith("/api.php")) {
            send(exchange, 200, "text/plain", shorten(query.get("longurl")));
        } else if (!isValidWsse(exchange.getRequestHeaders().getFirst("X-WSSE"))) {
            JsonObject error = new JsonObject();
            error.addProperty("errorCode", 401);
            error.addProperty("errorMessage", "Invalid X-WSSE token");
            sendJson(exchange, ERROR_ENVELOPE, error);
        } else if (path.endsWith("/get_news_articles.json")) {
            sendJson(exchange, "GetNewsArticlesResponse", newsArticles(query));
        } else if (path.endsWith("/get_bootstrap_config.json")) {
            JsonArray properties = new JsonArray();
            for (Map.Entry<String, String> entry : mProperties.entrySet()) {
                JsonObject property = new JsonObject();
                property.addProperty("key", entry.getKey());
                property.addProperty("value", entry.getValue());
                properties.add(property);
            }
            JsonObject config = new JsonObject();
            config.add("properties", properties);
            sendJson(exchange, "GetBootstrapConfigResponse", config);
        } else {
            send(exchange, 404, "text/plain", "Not found: " + path);
        }
    }

    /** The newest articles first, only those after {@code since}, at most {@code limit}. */
    private JsonObject newsArticles(Map<String, String> query) throws IOException {
        long now = System.currentTimeMillis();
        long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : Long.MIN_VALUE;
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;

        String json = new String(Files.readAllBytes(mArticlesFile.toPath()), StandardCharsets.UTF_8);
        List<JsonObject> articles = new ArrayList<JsonObject>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject article = element.getAsJsonObject();
            if (articleTime(article) > since) {
                articles.add(article);
            }
        }
        articles.sort((a, b) -> Long.compare(articleTime(b), articleTime(a)));

        JsonArray answer = new JsonArray();
        for (JsonObject article : articles.subList(0, Math.min(limit, articles.size()))) {
            answer.add(article);
        }
        JsonObject response = new JsonObject();
        response.add("articles", answer);
        response.addProperty("nextPollTimestamp", Long.toString(now));
        return response;
    }

    private static long articleTime(JsonObject article) {
        JsonElement date = article.has("updatedOn") ? article.get("updatedOn") : article.get("createdOn");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(date.getAsString()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad article date: " + date, e);
        }
    }

    private synchronized String shorten(String longUrl) {
        String shortLink = mShortLinks.get(longUrl);
        if (shortLink == null) {
            // Unlike is.gd, this points back at the loopback server, numbering links in base 36
            // from the map size (the first is /1, the thirty-sixth /10).
            shortLink = "http://127.0.0.1:" + getPort() + "/" + Integer.toString(mShortLinks.size() + 1, 36);
            mShortLinks.put(longUrl, shortLink);
        }
        return shortLink;
    }

    /** Checks the header as the app builds it: Base64 of the hex SHA-1 of nonce + created + password. */
    private boolean isValidWsse(String header) {
        if (header == null || !header.startsWith("UsernameToken ")) {
            return false;
        }
        Map<String, String> fields = new HashMap<String, String>();
        Matcher matcher = WSSE_FIELD.matcher(header);
        while (matcher.find()) {
            fields.put(matcher.group(1), matcher.group(2));
        }
        String nonce = fields.get("Nonce");
        String created = fields.get("Created");
        if (!WSSE_USERNAME.equals(fields.get("Username")) || nonce == null || created == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((nonce + created + mWssePassword).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            String expected = Base64.getEncoder().encodeToString(hex.toString().getBytes(StandardCharsets.UTF_8));
            return expected.equals(fields.get("PasswordDigest"));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                if (!query.containsKey(key)) {
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static void sendJson(HttpExchange exchange, String envelope, JsonObject body) throws IOException {
        JsonObject root = new JsonObject();
        root.add(envelope, body);
        send(exchange, 200, "application/json", new Gson().toJson(root));
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
