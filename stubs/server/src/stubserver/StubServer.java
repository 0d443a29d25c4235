/*
 * Stand-in for SeneShop's back end, for runs and tests on this machine. One server on 127.0.0.1
 * answers for all of:
 *   - orders.shop.example  (LoginApi, SeneApi): login and tokens, catalogue, carts, checkout,
 *                          addresses, cards, orders, renewals;
 *   - notify.shop.example  (AnalyticsApi, SeneMobileApi): pass keys, app version, devices,
 *                          new / back-in-stock product lists;
 *   - cache.shop.example   (ShopCacheApi): the catalogue in the cache's key format;
 *   - the billing service's hosted card-capture page (capture/page, capture/return).
 * The paths of the five Retrofit interfaces don't collide, so all clients can share one base URL.
 * Data comes from plain JSON files (stubs/server/data, or the system property stubserver.data);
 * each instance keeps its own state in memory and never writes the files.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Json.*;

public final class StubServer {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store;
    private final List<Route> routes = new ArrayList<>();
    private final boolean log;

    // ---- lifecycle ---------------------------------------------------------------------------

    /** Starts a server with fresh state on 127.0.0.1; port 0 picks any free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("stub server failed to start: " + e.getMessage(), e);
        }
    }

    private StubServer(int port) throws IOException {
        String dataDir = System.getProperty("stubserver.data");
        Path data = dataDir != null && !dataDir.isEmpty() ? Paths.get(dataDir) : Paths.get("stubs", "server", "data");
        store = new Store(data.toAbsolutePath());
        log = Boolean.getBoolean("stubserver.log");
        defineRoutes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        if (System.getProperty("stubserver.log") == null) System.setProperty("stubserver.log", "true");
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("SeneShop stand-in server at " + server.baseUrl() + " (data: " + server.store.dir + ")");
        new CountDownLatch(1).await();
    }

    // ---- HTTP plumbing -----------------------------------------------------------------------

    /** A response: status, content type, body and extra headers. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, JsonElement e) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int status, String message) {
            return json(status, o("message", message));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location) {
            Reply r = new Reply(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }

    /** One request as the handlers see it. */
    final class Req {
        String method, path, body, base;
        Map<String, String> params = new HashMap<>();
        Map<String, String> query = new HashMap<>();
        HttpExchange exchange;
        JsonObject dist;

        JsonElement json() {
            return parse(body);
        }

        JsonObject obj() {
            return Json.obj(json());
        }

        String p(String name) {
            return params.getOrDefault(name, "");
        }

        String distId() {
            return str(dist, "distId");
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final class Route {
        final String method;
        final String[] segments;
        final boolean auth;
        final Handler handler;

        Route(String method, String[] segments, boolean auth, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** auth = a SeneApi call: needs "Authorization: Bearer <token>" of a logged-in distributor. */
    private void route(String method, String pattern, boolean auth, Handler h) {
        routes.add(new Route(method, pattern.isEmpty() ? new String[0] : pattern.split("/"), auth, h));
    }

    private void exchange(HttpExchange x) throws IOException {
        Reply reply;
        Req r = new Req();
        try {
            r.exchange = x;
            r.method = x.getRequestMethod().toUpperCase();
            String raw = x.getRequestURI().getRawPath();
            r.path = raw.startsWith("/") ? raw.substring(1) : raw;
            if (r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
            r.query = form(x.getRequestURI().getRawQuery());
            r.body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = x.getRequestHeaders().getFirst("Host");
            r.base = host != null && !host.isEmpty() ? "http://" + host + "/" : baseUrl();
            synchronized (store) {
                reply = dispatch(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.error(500, "Server error: " + e);
        }
        if (log) System.err.println("[stubserver] " + r.method + " /" + r.path + " -> " + reply.status);
        x.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach((k, v) -> x.getResponseHeaders().set(k, v));
        if (reply.body.length == 0) {
            x.sendResponseHeaders(reply.status, -1);
        } else {
            x.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(reply.body);
            }
        }
        x.close();
    }

    private Reply dispatch(Req r) throws Exception {
        String[] segs = r.path.isEmpty() ? new String[0] : r.path.split("/", -1);
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = match(route.segments, segs);
            if (params == null) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.params = params;
            if (route.auth) {
                r.dist = authorize(r);
                if (r.dist == null) return Reply.error(401, "Authorization has been denied for this request.");
                if (params.containsKey("distId") && !params.get("distId").equals(r.distId()))
                    return Reply.error(403, "Distributor " + params.get("distId") + " does not match the signed-in distributor.");
            }
            Object result = route.handler.handle(r);
            if (result instanceof Reply) return (Reply) result;
            return Reply.json(200, el(result));
        }
        return pathKnown ? Reply.error(405, "Method not allowed") : Reply.error(404, "No such endpoint: /" + r.path);
    }

    private static Map<String, String> match(String[] pattern, String[] segs) {
        if (pattern.length != segs.length) return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            String seg = decode(segs[i]);
            if (pattern[i].startsWith("{")) params.put(pattern[i].substring(1, pattern[i].length() - 1), seg);
            else if (!pattern[i].equalsIgnoreCase(seg)) return null;
        }
        return params;
    }

    private JsonObject authorize(Req r) {
        String header = r.exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        JsonObject token = store.tokens.get(header.substring(7).trim());
        if (token == null) return null;
        if (lng(token, "expires", 0) < System.currentTimeMillis()) {
            store.tokens.remove(header.substring(7).trim());
            return null;
        }
        return store.distributors.get(str(token, "distId"));
    }

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- routes ------------------------------------------------------------------------------

    private void defineRoutes() {
        // orders host: LoginApi
        route("POST", "api/accounts/loginMobileUser", false, this::login);
        route("POST", "api/UsersManagement/SendPasswordResetRequest", false, this::resetPassword);
        route("POST", "api/UsersManagement/CheckAppAvailability", false, this::shopStatus);

        // orders host: SeneApi — account and renewal
        route("GET", "api/accounts/userinfo/ShopAccountInfo", true, r -> store.distributorJson(r.dist, r.base));
        route("GET", "api/accounts/{distId}/userinfo", true, r -> store.userJson(r.dist, r.base));
        route("GET", "api/accounts/{distId}/renewal-status", true, r -> store.renewalStatusJson(r.dist, false));
        route("POST", "api/accounts/{distId}/validate-social", true, this::validateSocial);
        route("POST", "api/accounts/{distId}/accept-renewal", true, this::acceptRenewal);
        route("POST", "api/accounts/{distId}/accept-renewal/by-documents", true, this::acceptRenewalByDocs);
        route("GET", "api/products/renewal-product", true, r -> Store.addCartProductJson(store.renewalProduct(),
                store.renewalFee(Store.country(r.dist)), r.base));

        // catalogue
        route("POST", "api/Products/GetSeneShopCategories", true, this::categories);
        route("POST", "api/Products/GetSeneShopSubCategories", true, this::subCategories);
        route("POST", "api/Products/GetSeneShopProducts", true, this::products);
        route("GET", "api/Products/GetShopFeaturedProductsSlides/{countryCode}", true, this::promos);
        route("GET", "api/Products/ShopHomeFeaturedProducts/{countryCode}/{langCode}", true, this::featured);
        route("GET", "api/countries/{countryCode}/regions", true, this::regions);

        // cart
        route("GET", "api/cart/{distId}/getcart", true, r -> Checkout.cartResponse(store, r.dist, r.base));
        route("POST", "api/cart/{distId}", true, r -> {
            Checkout.setLines(store, r.dist, objects(arr(r.json())));
            return Checkout.cartResponse(store, r.dist, r.base);
        });
        route("POST", "api/cart/{distId}/product/update", true, r -> {
            Checkout.setLines(store, r.dist, List.of(obj(r.obj(), "product")));
            return Checkout.cartResponse(store, r.dist, r.base);
        });
        route("POST", "api/cart/{distId}/product/delete", true, r -> {
            Checkout.removeLine(store, r.dist, obj(r.obj(), "product"));
            return Checkout.cartResponse(store, r.dist, r.base);
        });
        route("DELETE", "api/cart/{distId}/delete", true, r -> {
            store.carts.get(r.distId()).clear();
            return Checkout.cartResponse(store, r.dist, r.base);
        });

        // addresses
        route("GET", "api/accounts/{distId}/addresses", true, r -> store.addresses.get(r.distId()));
        route("POST", "api/accounts/address/validate", true, this::validateAddress);
        route("POST", "api/accounts/{distId}/address/save", true, this::saveAddress);
        route("POST", "api/accounts/{distId}/default-mailing-address/save", true, this::saveMailingAddress);
        route("DELETE", "api/accounts/{distId}/address/{addressId}", true, r -> {
            store.addresses.get(r.distId()).removeIf(a -> str(a, "id").equals(r.p("addressId")));
            return store.addresses.get(r.distId());
        });
        route("GET", "api/orders/customer-pickup", true, r -> Checkout.pickupAddresses(store, r.dist));

        // cards, balances, capture
        route("GET", "api/{distId}/payments", true, r -> paymentResponse(r.dist, null));
        route("POST", "api/{distId}/payments", true, this::addCard);
        route("DELETE", "api/payments/{paymentId}", true, r -> {
            List<JsonObject> cards = store.cards.get(r.distId());
            cards.removeIf(c -> str(c, "paymentId").equals(r.p("paymentId")));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : cards) list.add(Store.cardJson(c));
            return list;
        });
        route("GET", "api/{distId}/senecash-balance", true, r -> store.balance(r.dist, "seneCash"));
        route("GET", "api/{distId}/senebucks-balance", true, r -> store.balance(r.dist, "seneBucks"));
        route("POST", "api/start-capture", true, this::startCapture);

        // orders
        route("POST", "api/orders/shipping-options", true, r -> Checkout.shippingOptionsJson(store, r.dist, r.obj(), r.base));
        route("POST", "api/orders/validate-order", true, r -> Checkout.validate(store, r.dist, r.obj(), r.base).cart);
        route("POST", "api/orders/submit-order", true, r -> Checkout.submit(store, r.dist, r.obj(), r.base));
        route("POST", "api/orders/{distId}/order-history", true, r -> Checkout.orderHistory(store, r.dist, r.obj(), r.base));

        // notify host: AnalyticsApi and SeneMobileApi (pass-key based, no login)
        route("POST", "api/getPassKey", false, this::passKey);
        route("POST", "api/checkAppVersion", false, this::checkAppVersion);
        route("POST", "api/updateMobileDevices", false, this::deviceInfo);
        route("POST", "api/registerDevice", false, this::registerDevice);
        route("POST", "api/seneshop/notifications/getNewProducts", false, r -> stockList(r, "newProducts"));
        route("POST", "api/seneshop/notifications/getBackInStockProducts", false, r -> stockList(r, "backInStock"));

        // cache host: ShopCacheApi (function key in ?code=)
        route("POST", "api/ShopCacheCategories", false, this::cachedCategories);
        route("POST", "api/ShopGetCachedProductChanges", false, this::cachedProducts);

        // billing service's hosted card capture, product images
        route("GET", "capture/page", false, this::capturePage);
        route("POST", "capture/page", false, this::capturePage);
        route("GET", "capture/return", false, this::captureReturn);
        route("GET", "images/{name}", false, this::image);
    }

    // ---- login host handlers -----------------------------------------------------------------

    private Object login(Req r) {
        JsonObject b = r.obj();
        String user = str(b, "UserName").trim(), password = str(b, "Password");
        JsonObject shop = obj(store.settings(), "shop");
        if (!bool(shop, "open")) return loginError(str(shop, "closedMessage", "The shop is closed."));
        if (user.isEmpty() || password.isEmpty()) return loginError("Please enter your distributor ID and password.");
        JsonObject d = findDistributor(user);
        if (d == null || !password.equals(str(d, "password"))) return loginError("Invalid distributor ID or password.");
        long lifetime = lng(store.settings(), "tokenLifetimeSeconds", 86400);
        String token = randomHex(24);
        store.tokens.put(token, o("distId", str(d, "distId"), "expires", System.currentTimeMillis() + lifetime * 1000));
        return o("accessToken", token, "tokenType", "Bearer", "expiresIn", lifetime, "country", Store.country(d),
                "distId", str(d, "distId"));
    }

    private static JsonObject loginError(String message) {
        return o("accessToken", "", "tokenType", "", "expiresIn", 0, "country", "", "distId", "", "error", message);
    }

    private JsonObject findDistributor(String idOrEmail) {
        for (JsonObject d : store.distributors.values())
            if (str(d, "distId").equals(idOrEmail) || str(d, "email").equalsIgnoreCase(idOrEmail)) return d;
        return null;
    }

    private Object resetPassword(Req r) {
        String email = text(r.json()).trim();
        JsonObject d = email.isEmpty() ? null : findDistributor(email);
        if (d == null || !str(d, "email").equalsIgnoreCase(email)) return false;
        store.passwordResets.add(o("distId", str(d, "distId"), "email", str(d, "email"), "requestedAt", Instant.now().toString()));
        return true;
    }

    private Object shopStatus(Req r) {
        JsonObject shop = obj(store.settings(), "shop");
        String app = str(r.obj(), "AppName");
        if (!app.equalsIgnoreCase(str(store.settings(), "appName", "SeneShop")))
            return o("isActive", false, "errorMessage", "Unknown application '" + app + "'.");
        boolean open = bool(shop, "open");
        return o("isActive", open, "errorMessage", open ? "" : str(shop, "closedMessage", "The shop is closed."));
    }

    // ---- renewal -----------------------------------------------------------------------------

    private Object validateSocial(Req r) {
        String given = text(r.json()).trim();
        return given.length() == 4 && given.equals(str(r.dist, "taxIdLast4"));
    }

    /** Old flow: last 4 of the tax id (or, in AU, the distributor id) confirms the renewal. */
    private Object acceptRenewal(Req r) {
        String given = text(r.json()).trim();
        if (!store.needsToRenew(r.dist)) return false;
        boolean ok = given.equals(str(r.dist, "taxIdLast4"))
                || (Store.country(r.dist).equals("AU") && given.equals(r.distId()));
        if (ok) store.renewalAcceptances.get(r.distId()).add(o("by", "identity", "at", Instant.now().toString()));
        return ok;
    }

    /** New flow: every agreement id must be accepted. */
    private Object acceptRenewalByDocs(Req r) {
        if (!store.needsToRenew(r.dist)) return o("success", false, "error", "No renewal is due for this account.", "updatedAgreements", new JsonArray());
        Set<Integer> given = new HashSet<>();
        for (JsonElement e : arr(r.json())) if (e.isJsonPrimitive()) given.add(e.getAsInt());
        for (JsonObject a : store.agreements())
            if (!given.contains(num(a, "id", 0)))
                return o("success", false, "error", "All agreements must be accepted.", "updatedAgreements", store.agreementsJson());
        store.renewalAcceptances.get(r.distId()).add(o("by", "agreements", "ids", a(given), "at", Instant.now().toString()));
        return o("success", true, "updatedAgreements", store.agreementsJson());
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private Object categories(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject c : objects(arr(store.catalog(str(r.obj(), "CountryCode")), "categories")))
            list.add(o("tableId", 0, "categoryID", num(c, "categoryID", 0), "categoryName", str(c, "categoryName"),
                    "categorySortOrder", num(c, "categorySortOrder", 0)));
        return list;
    }

    private Object subCategories(Req r) {
        JsonObject b = r.obj();
        JsonObject c = store.category(str(b, "CountryCode"), num(b, "CatId", -1));
        JsonArray list = new JsonArray();
        if (c != null)
            for (JsonObject s : objects(arr(c, "subCategories")))
                list.add(o("tableId", 0, "subCategoryID", num(s, "subCategoryID", 0), "subCategoryName", str(s, "subCategoryName"),
                        "subCategorySortOrder", num(s, "subCategorySortOrder", 0), "categoryId", num(c, "categoryID", 0),
                        "categoryName", str(c, "categoryName")));
        return list;
    }

    private Object products(Req r) {
        JsonObject b = r.obj();
        int cat = num(b, "CatId", -1), sub = num(b, "SubCatId", -1);
        JsonArray list = new JsonArray();
        for (JsonObject p : store.products(str(b, "CountryCode")))
            if (num(p, "categoryID", 0) == cat && num(p, "subCategoryID", 0) == sub) list.add(Store.productJson(p, r.base));
        return list;
    }

    private Object featured(Req r) {
        String country = Store.cc(r.p("countryCode"));
        JsonArray list = new JsonArray();
        for (JsonElement item : arr(store.catalog(country), "featured")) {
            JsonObject p = store.productByItem(country, item.getAsString());
            if (p != null) list.add(store.featuredJson(p, country, r.base));
        }
        return list;
    }

    private Object promos(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject p : objects(arr(store.catalog(r.p("countryCode")), "promos")))
            list.add(o("tableId", 0, "src", Store.url(r.base, str(p, "src")), "link", str(p, "link")));
        return list;
    }

    private Object regions(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject g : store.regions(r.p("countryCode"))) list.add(o("code", str(g, "code"), "name", str(g, "name")));
        return list;
    }

    // ---- addresses ---------------------------------------------------------------------------

    /** Cleans an address up; returns the problem, or null when it is acceptable. */
    private String checkAddress(JsonObject a, JsonObject dist, boolean needName) {
        String country = Store.country(dist);
        if (!str(a, "country").equals(country)) return "Addresses must be in " + country + ".";
        for (String k : new String[]{"addressLine1", "locality", "region", "postalCode"})
            if (str(a, k).isEmpty()) return "The address is incomplete (" + k + ").";
        if (needName && str(a, "name").isEmpty()) return "The address needs a name.";
        JsonObject region = store.region(country, str(a, "region"));
        if (region == null) return "Unknown region '" + str(a, "region") + "' for " + country + ".";
        a.addProperty("region", str(region, "code"));
        String postal = str(a, "postalCode").toUpperCase();
        if (country.equals("CA") && postal.matches("[A-Z]\\d[A-Z]\\d[A-Z]\\d")) postal = postal.substring(0, 3) + " " + postal.substring(3);
        a.addProperty("postalCode", postal);
        String pattern = str(store.countryCfg(country), "postalCodePattern");
        if (!pattern.isEmpty() && !postal.matches(pattern)) return "The postal code '" + postal + "' is not valid.";
        return null;
    }

    private Object saveAddress(Req r) {
        JsonObject a = Store.address(r.obj(), Store.country(r.dist));
        String problem = checkAddress(a, r.dist, true);
        if (problem != null) return Reply.error(400, problem);
        List<JsonObject> list = store.addresses.get(r.distId());
        for (int i = 0; i < list.size(); i++)
            if (!str(a, "id").isEmpty() && str(list.get(i), "id").equals(str(a, "id"))) {
                a.addProperty("createDate", str(list.get(i), "createDate"));
                list.set(i, a);
                return a;
            }
        a.addProperty("id", store.newId("ADDR"));
        a.addProperty("createDate", Store.ISO.format(LocalDateTime.now()));
        list.add(a);
        return a;
    }

    private Object saveMailingAddress(Req r) {
        JsonObject a = Store.address(r.obj(), Store.country(r.dist));
        String problem = checkAddress(a, r.dist, false);
        if (problem != null) return Reply.error(400, problem);
        JsonObject old = store.mailing.get(r.distId());
        a.addProperty("id", str(old, "id"));
        a.addProperty("createDate", str(old, "createDate"));
        if (str(a, "name").isEmpty()) a.addProperty("name", str(old, "name"));
        store.mailing.put(r.distId(), a);
        return a;
    }

    /** Valid as sent, valid after clean-up (then the cleaned form is the suggestion), or invalid. */
    private Object validateAddress(Req r) {
        JsonObject original = Store.address(r.obj(), Store.country(r.dist));
        JsonObject suggested = original.deepCopy();
        suggested.addProperty("locality", titleCase(str(suggested, "locality")));
        suggested.addProperty("addressLine1", titleCase(str(suggested, "addressLine1")));
        String problem = checkAddress(suggested, r.dist, false);
        if (problem != null) return o("isValid", false, "isInvalidWithSuggestion", false, "originalAddress", original, "suggestedAddress", original);
        boolean same = suggested.equals(original);
        return o("isValid", same, "isInvalidWithSuggestion", !same, "originalAddress", original, "suggestedAddress", suggested);
    }

    private static String titleCase(String s) {
        StringBuilder sb = new StringBuilder();
        for (String w : s.trim().split("\\s+")) {
            if (w.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(w.matches(".*\\d.*") ? w.toUpperCase() : Character.toUpperCase(w.charAt(0)) + w.substring(1).toLowerCase());
        }
        return sb.toString();
    }

    // ---- cards and card capture --------------------------------------------------------------

    private JsonObject paymentResponse(JsonObject d, String error) {
        JsonArray views = new JsonArray();
        for (JsonObject c : store.cards.get(str(d, "distId"))) views.add(Store.cardJson(c));
        JsonObject cfg = store.countryCfg(Store.country(d));
        JsonArray brands = new JsonArray();
        for (JsonObject b : objects(arr(cfg, "acceptedBrands")))
            brands.add(o("name", str(b, "name"), "logo", str(b, "logo"), "currencyCode", str(cfg, "currency"),
                    "numberValidation", str(b, "numberValidation"), "isSynchronous", true, "processor", "PaymentGatewayProvider"));
        return o("acceptedBrands", brands, "creditCardViewModels", views, "error", error);
    }

    private String brandOf(String country, String number) {
        for (JsonObject b : objects(arr(store.countryCfg(country), "acceptedBrands")))
            if (number.matches(str(b, "numberValidation"))) return str(b, "name");
        return null;
    }

    static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return digits.length() >= 12 && sum % 10 == 0;
    }

    /** Problem with a card number and expiry, or null; the brand goes into out[0]. */
    private String checkCard(String country, String number, int month, int year, String[] out) {
        if (!number.matches("\\d{12,19}") || !luhn(number)) return "The card number is not valid.";
        out[0] = brandOf(country, number);
        if (out[0] == null) return "This card type is not accepted.";
        if (year < 100) year += 2000;
        if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) return "The card has expired or the expiry date is not valid.";
        return null;
    }

    private Object addCard(Req r) {
        JsonObject c = r.obj();
        List<JsonObject> cards = store.cards.get(r.distId());
        String country = Store.country(r.dist);
        JsonObject billing = Store.address(obj(c, "billingAddress"), country);
        if (str(billing, "addressLine1").isEmpty() || str(billing, "locality").isEmpty()
                || str(billing, "region").isEmpty() || str(billing, "postalCode").isEmpty())
            return paymentResponse(r.dist, "The billing address is incomplete.");
        for (JsonObject saved : cards)
            if (!str(c, "paymentId").isEmpty() && str(saved, "paymentId").equals(str(c, "paymentId"))) {
                saved.add("billingAddress", billing);
                return paymentResponse(r.dist, null);
            }
        String number = str(c, "creditCardNumber").replaceAll("[\\s-]", "");
        String[] brand = new String[1];
        String problem = checkCard(country, number, num(c, "expMonth", 0), num(c, "expYear", 0), brand);
        if (problem == null && !str(c, "cvv2").matches("\\d{3,4}")) problem = "The security code is not valid.";
        if (problem == null && (str(c, "firstName").isEmpty() || str(c, "lastName").isEmpty())) problem = "The name on the card is required.";
        if (problem != null) return paymentResponse(r.dist, problem);
        int year = num(c, "expYear", 0);
        cards.add(0, o("paymentId", store.newId("PM"), "cardType", brand[0], "last4", number.substring(number.length() - 4),
                "expMonth", num(c, "expMonth", 0), "expYear", year < 100 ? year + 2000 : year,
                "firstName", str(c, "firstName"), "lastName", str(c, "lastName"), "billingAddress", billing));
        return paymentResponse(r.dist, null);
    }

    private Object startCapture(Req r) {
        JsonObject b = r.obj();
        JsonObject m = obj(b, "paymentMethodViewModel");
        String country = Store.country(r.dist);
        JsonObject cfg = store.countryCfg(country);
        JsonObject billing = Store.address(obj(m, "billingAddress"), country);
        BigDecimal amount = money(has(b, "amount") ? dec(b, "amount") : dec(m, "amount"));
        String error = null;
        if (str(billing, "addressLine1").isEmpty() || str(billing, "locality").isEmpty()
                || str(billing, "region").isEmpty() || str(billing, "postalCode").isEmpty())
            error = "The billing address is incomplete.";
        else if (amount.signum() < 0)
            error = "The amount is not valid.";
        String session = randomHex(12);
        String navigateUrl = r.base + "capture/page?session=" + session;
        if (error == null)
            store.captureSessions.put(session, o("distId", r.distId(), "amount", amount, "billing", billing,
                    "firstName", str(m, "firstName", str(r.dist, "firstName")), "lastName", str(m, "lastName", str(r.dist, "lastName")),
                    "savePayment", bool(m, "savePayment")));
        String first = str(m, "firstName", str(r.dist, "firstName")), last = str(m, "lastName", str(r.dist, "lastName"));
        List<String> lines = new ArrayList<>();
        for (String k : new String[]{"addressLine1", "addressLine2"}) if (!str(billing, k).isEmpty()) lines.add(str(billing, k));
        JsonObject billingStatus = o("addressLines", lines, "country", str(billing, "country"), "emailAddress", str(r.dist, "email"),
                "firstName", first, "fullName", first + " " + last, "lastName", last, "locality", str(billing, "locality"),
                "phone", str(r.dist, "phone"), "postalCode", str(billing, "postalCode"), "region", str(billing, "region"));
        return o("authorizationId", "", "brandProviderId", 0, "currencyString", str(cfg, "currency"),
                "eventNotificationNotBefore", "", "eventNotificationQueue", "", "externalOrderId", "", "isTestMode", true,
                "metaData", o("CaptureNavigateUrl", navigateUrl, "CaptureReturnUrl", r.base + "capture/return",
                        "DistributorId", r.distId(), "HideSavedPayments", "true"),
                "navigateUrl", navigateUrl, "parentTransactionId", "",
                "paymentInfo", o("accountNumber", "", "amount", amount.movePointRight(2).intValue(), "billingAddress", billingStatus,
                        "brandCodeInternal", "", "brandProviderId", 0, "currency", num(cfg, "currencyNumeric", 0),
                        "expirationMonth", 0, "expirationShort", "", "expirationYear", 0, "nonceId", session,
                        "overrideAVS", false, "savePayment", bool(m, "savePayment"), "securityCode", "",
                        "shippingAddress", billingStatus.deepCopy(), "walletGuid", "", "walletItemGuid", "", "walletItemName", ""),
                "providerTransactionId", session, "providerUsed", "PaymentGatewayProvider", "status", error == null ? 1 : 0,
                "statusString", error == null ? "Pending" : "Failed", "systemMessages", new JsonArray(),
                "transactionId", session, "transactionType", 1, "transactionTypeString", "Authorization",
                "userMessages", error == null ? new JsonArray() : a(List.of(error)), "error", error);
    }

    /** GET shows the form; POST (or GET carrying cardNumber) captures the card and redirects. */
    private Object capturePage(Req r) {
        Map<String, String> f = new HashMap<>(r.query);
        if (r.method.equals("POST")) f.putAll(form(r.body));
        String id = f.getOrDefault("session", "");
        JsonObject session = store.captureSessions.get(id);
        if (session == null)
            return Reply.html(404, page("Unknown payment session", "<p>This payment session is not known.</p>"));
        if (!r.method.equals("POST") && !f.containsKey("cardNumber")) return Reply.html(200, captureForm(session, id, f, null));

        String number = f.getOrDefault("cardNumber", "").replaceAll("[\\s-]", "");
        String name = f.getOrDefault("name", "").trim();
        int month = 0, year = 0;
        String expiry = f.getOrDefault("expiry", "").trim();
        java.util.regex.Matcher mm = java.util.regex.Pattern.compile("(\\d{1,2})\\s*/\\s*(\\d{2}|\\d{4})").matcher(expiry);
        if (mm.matches()) {
            month = Integer.parseInt(mm.group(1));
            year = Integer.parseInt(mm.group(2));
        }
        String[] brand = new String[1];
        String country = Store.country(store.distributors.get(str(session, "distId")));
        String problem = name.isEmpty() ? "Please enter the name on the card." : checkCard(country, number, month, year, brand);
        if (problem != null) return Reply.html(200, captureForm(session, id, f, problem));

        if (year < 100) year += 2000;
        String token = randomHex(16);
        String last4 = number.substring(number.length() - 4);
        String first = name.contains(" ") ? name.substring(0, name.lastIndexOf(' ')) : name;
        String last = name.contains(" ") ? name.substring(name.lastIndexOf(' ') + 1) : str(session, "lastName");
        store.capturedPayments.put(token, o("distId", str(session, "distId"), "cardType", brand[0], "last4", last4,
                "expMonth", month, "expYear", year, "name", name, "amount", dec(session, "amount")));
        if (bool(session, "savePayment") || f.containsKey("save"))
            store.cards.get(str(session, "distId")).add(0, o("paymentId", store.newId("PM"), "cardType", brand[0],
                    "last4", last4, "expMonth", month, "expYear", year, "firstName", first, "lastName", last,
                    "billingAddress", obj(session, "billing")));
        return Reply.redirect(r.base + "capture/return?token=" + token);
    }

    private String captureForm(JsonObject session, String id, Map<String, String> f, String problem) {
        return page("Secure card entry",
                "<p>Amount to authorize: <b>" + esc(str(session, "amount")) + "</b></p>"
                        + (problem == null ? "" : "<p id=\"error\" style=\"color:#b00\">" + esc(problem) + "</p>")
                        + "<form id=\"capture\" method=\"post\" action=\"/capture/page?session=" + esc(id) + "\">"
                        + "<input type=\"hidden\" name=\"session\" value=\"" + esc(id) + "\">"
                        + "<p><label>Card number <input id=\"cardNumber\" name=\"cardNumber\" inputmode=\"numeric\" autocomplete=\"cc-number\" value=\""
                        + esc(f.getOrDefault("cardNumber", "")) + "\"></label></p>"
                        + "<p><label>Expiry (MM/YY) <input id=\"expiry\" name=\"expiry\" placeholder=\"MM/YY\" value=\""
                        + esc(f.getOrDefault("expiry", "")) + "\"></label></p>"
                        + "<p><label>Name on card <input id=\"name\" name=\"name\" value=\""
                        + esc(f.getOrDefault("name", str(session, "firstName") + " " + str(session, "lastName"))) + "\"></label></p>"
                        + "<p><label><input type=\"checkbox\" id=\"save\" name=\"save\""
                        + (bool(session, "savePayment") ? " checked" : "") + "> Save this card</label></p>"
                        + "<p><button id=\"submit\" type=\"submit\">Submit</button></p></form>");
    }

    private Object captureReturn(Req r) {
        JsonObject captured = store.capturedPayments.get(r.query.getOrDefault("token", ""));
        if (captured == null) return Reply.html(404, page("Unknown payment", "<p>This payment token is not known.</p>"));
        return Reply.html(200, page("Card accepted", "<p>" + esc(str(captured, "cardType")) + " ending in "
                + esc(str(captured, "last4")) + " was accepted. Returning to SeneShop&hellip;</p>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- notify host -------------------------------------------------------------------------

    private Object passKey(Req r) {
        String service = str(r.obj(), "serviceID");
        JsonArray services = arr(store.settings(), "passKeyServices");
        boolean known = false;
        for (JsonElement e : services) known |= e.getAsString().equals(service);
        if (!known) return o("success", false, "passKey", "");
        String key = randomHex(16);
        store.passKeys.put(key, System.currentTimeMillis() + lng(store.settings(), "passKeyLifetimeSeconds", 43200) * 1000);
        return o("success", true, "passKey", key);
    }

    private boolean passKeyValid(JsonObject body) {
        Long expires = store.passKeys.get(str(body, "passKey"));
        return expires != null && expires >= System.currentTimeMillis();
    }

    private Object checkAppVersion(Req r) {
        JsonObject b = r.obj();
        if (!passKeyValid(b)) return Reply.error(403, "Invalid or expired pass key.");
        JsonObject v = obj(store.settings(), "appVersion");
        String version = str(b, "appVersion");
        return o("appName", str(b, "appName", "seneshop"), "latestVersion", str(v, "latest"),
                "updateAvailable", compareVersions(version, str(v, "latest")) < 0,
                "updateRequired", compareVersions(version, str(v, "minimum")) < 0);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseIntOr0(x[i]) : 0, q = i < y.length ? parseIntOr0(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parseIntOr0(String s) {
        String digits = s.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    private Object deviceInfo(Req r) {
        JsonObject b = r.obj();
        if (!passKeyValid(b)) return Reply.error(403, "Invalid or expired pass key.");
        JsonObject info = obj(b, "deviceInfo").deepCopy();
        if (str(info, "deviceId").isEmpty()) return o("success", false, "message", "deviceId is required.");
        info.addProperty("receivedAt", Instant.now().toString());
        store.deviceInfo.put(str(info, "deviceId"), info);
        return o("success", true, "message", "Device info updated.");
    }

    private Object registerDevice(Req r) {
        JsonObject b = r.obj();
        if (!passKeyValid(b)) return Reply.error(403, "Invalid or expired pass key.");
        if (str(b, "deviceID").isEmpty() || str(b, "pushToken").isEmpty())
            return o("success", false, "message", "deviceID and pushToken are required.");
        JsonObject reg = b.deepCopy();
        reg.remove("passKey");
        reg.addProperty("registeredAt", Instant.now().toString());
        boolean known = store.devices.containsKey(str(b, "deviceID"));
        store.devices.put(str(b, "deviceID"), reg);
        return o("success", true, "message", known ? "Device registration updated." : "Device registered.");
    }

    /** New-in-stock / back-in-stock list; SKUs in the catalogue take name, price and image from it. */
    private Object stockList(Req r, String key) {
        JsonObject b = r.obj();
        if (!passKeyValid(b)) return Reply.error(403, "Invalid or expired pass key.");
        String country = Store.cc(str(b, "countryCode"));
        JsonArray list = new JsonArray();
        for (JsonObject n : objects(arr(obj(store.notifications, country), key))) {
            JsonObject p = store.productByItem(country, str(n, "productSKU"));
            if (p == null) p = new JsonObject();
            list.add(o("tableId", 0, "productSKU", str(n, "productSKU"),
                    "productName", str(n, "productName", str(p, "productName")),
                    "pv", has(n, "pv") ? dec(n, "pv") : dec(p, "pv"),
                    "unitPrice", money(has(n, "unitPrice") ? dec(n, "unitPrice") : dec(p, "price")),
                    "countryCode", country, "image", Store.url(r.base, str(n, "image", str(p, "image"))),
                    "productDetails", str(n, "productDetails", str(p, "details")),
                    "productIngredients", str(n, "productIngredients", str(p, "ingredients")),
                    "availableOn", str(n, "availableOn"), "updatedBy", str(n, "updatedBy", "catalog"), "isViewed", false));
        }
        return list;
    }

    // ---- cache host --------------------------------------------------------------------------

    private boolean cacheKeyOk(Req r, String which) {
        return r.query.getOrDefault("code", "").equals(str(obj(store.settings(), "cacheFunctionKeys"), which));
    }

    private Object cachedCategories(Req r) {
        if (!cacheKeyOk(r, "categories")) return Reply.error(401, "Invalid function key.");
        JsonArray list = new JsonArray();
        for (JsonObject c : objects(arr(store.catalog(str(r.obj(), "CountryCode")), "categories"))) {
            JsonArray subs = new JsonArray();
            for (JsonObject s : objects(arr(c, "subCategories")))
                subs.add(o("ShopSubcategoryID", num(s, "subCategoryID", 0), "ShopSubcategoryName", str(s, "subCategoryName"),
                        "ShopSubcategorySortOrder", num(s, "subCategorySortOrder", 0)));
            list.add(o("ShopCategoryID", num(c, "categoryID", 0), "ShopCategoryName", str(c, "categoryName"),
                    "SubCatList", subs, "ShopCategorySortOrder", num(c, "categorySortOrder", 0)));
        }
        return list;
    }

    /** Products whose changedAt is after LastChangeDateTimeUTC (all of them when it is empty). */
    private Object cachedProducts(Req r) {
        if (!cacheKeyOk(r, "products")) return Reply.error(401, "Invalid function key.");
        JsonObject b = r.obj();
        Instant since = parseInstant(str(b, "LastChangeDateTimeUTC"));
        if (since == null) return Reply.error(400, "LastChangeDateTimeUTC is not a date: " + str(b, "LastChangeDateTimeUTC"));
        JsonArray list = new JsonArray();
        for (JsonObject p : store.products(str(b, "CountryCode"))) {
            Instant changed = parseInstant(str(p, "changedAt"));
            if (changed != null && !changed.isAfter(since)) continue;
            list.add(o("Id", num(p, "id", 0), "ShopCategoryID", num(p, "categoryID", 0), "ShopSubCategoryID", num(p, "subCategoryID", 0),
                    "ItemNumber", str(p, "itemNumber"), "PV", dec(p, "pv"), "ProductName", str(p, "productName"),
                    "ShortProductName", str(p, "shortProductName", str(p, "productName")),
                    "ProductImage", Store.url(r.base, str(p, "image")), "Details", str(p, "details"),
                    "Ingredients", str(p, "ingredients"), "ProductPrice", money(dec(p, "price")), "IsActive", 1,
                    "IsForSale", Store.isForSale(p), "IsTemporaryOutOfStock", bool(p, "outOfStock"),
                    "brandId", num(p, "brandId", 1), "productTypeId", num(p, "productTypeId", 1)));
        }
        return list;
    }

    static Instant parseInstant(String s) {
        s = s.trim();
        if (s.isEmpty()) return Instant.EPOCH;
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(s.replace(' ', 'T')).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    // ---- images ------------------------------------------------------------------------------

    private final Map<String, byte[]> images = new HashMap<>();

    /** A small generated PNG for any images/<name> (one solid colour a name), so no image URL leaves this machine. */
    private Object image(Req r) throws IOException {
        String name = r.p("name");
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Color base = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.35f, 0.9f);
            for (int y = 0; y < 96; y++)
                for (int x = 0; x < 96; x++)
                    img.setRGB(x, y, base.getRGB());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(name, png);
        }
        return new Reply(200, "image/png", png);
    }
}
