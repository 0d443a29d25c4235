// Part of the SeneShop stand-in back end; StubServer.java says what it stands for.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Json.*;

/**
 * The server's data and state: read from the data directory when a server starts, then kept and
 * changed in memory only (the files are never written).
 */
final class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    final Path dir;
    final JsonObject countries;
    final JsonObject regions;
    final JsonObject renewal;
    final JsonObject promotions;
    final JsonObject notifications;
    final Map<String, JsonObject> catalogs = new HashMap<>();
    final Map<String, JsonObject> distributors = new LinkedHashMap<>();

    // per-distributor state, keyed by distId
    final Map<String, LinkedHashMap<Integer, JsonObject>> carts = new HashMap<>(); // productId -> {id, itemNumber, productName, quantity}
    final Map<String, List<JsonObject>> addresses = new HashMap<>();
    final Map<String, JsonObject> mailing = new HashMap<>();
    final Map<String, List<JsonObject>> cards = new HashMap<>();
    final Map<String, List<JsonObject>> orders = new HashMap<>();
    final Map<String, List<JsonObject>> renewalAcceptances = new HashMap<>();

    // sessions and records
    final Map<String, JsonObject> tokens = new HashMap<>();        // token -> {distId, expires}
    final Map<String, Long> passKeys = new HashMap<>();            // passKey -> expiry millis
    final Map<String, JsonObject> captureSessions = new HashMap<>();
    final Map<String, JsonObject> capturedPayments = new HashMap<>(); // token -> card
    final Map<String, JsonObject> devices = new LinkedHashMap<>();    // deviceID -> registration
    final Map<String, JsonObject> deviceInfo = new LinkedHashMap<>(); // deviceId -> analytics
    final List<JsonObject> passwordResets = new ArrayList<>();

    long nextOrderNumber;
    int nextId = 1;

    Store(Path dir) throws IOException {
        this.dir = dir;
        JsonObject settings = settings();
        countries = obj(read(dir.resolve("countries.json")));
        regions = obj(read(dir.resolve("regions.json")));
        renewal = obj(read(dir.resolve("renewal.json")));
        promotions = obj(read(dir.resolve("promotions.json")));
        notifications = obj(read(dir.resolve("notifications.json")));
        for (String c : countries.keySet()) {
            Path f = dir.resolve("catalog").resolve(c + ".json");
            if (!Files.exists(f)) continue;
            JsonObject catalog = obj(read(f));
            for (JsonElement item : arr(catalog, "featured"))
                for (JsonObject p : objects(arr(catalog, "products")))
                    if (str(p, "itemNumber").equalsIgnoreCase(item.getAsString())) p.addProperty("featured", true);
            catalogs.put(c, catalog);
        }
        nextOrderNumber = lng(settings, "firstOrderNumber", 7100001);

        LocalDateTime now = LocalDateTime.now().withNano(0);
        for (JsonObject d : objects(arr(read(dir.resolve("distributors.json"))))) {
            String id = str(d, "distId");
            if (has(d, "startDaysAgo")) d.addProperty("startDate", ISO.format(now.minusDays(num(d, "startDaysAgo", 0))));
            distributors.put(id, d);
            carts.put(id, new LinkedHashMap<>());
            JsonObject m = obj(d, "mailingAddress").deepCopy();
            if (!has(m, "id")) m.addProperty("id", "MAIL-" + id);
            if (!has(m, "name")) m.addProperty("name", str(d, "firstName") + " " + str(d, "lastName"));
            mailing.put(id, address(m, country(d)));
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject a : objects(arr(d, "addresses"))) list.add(address(a, country(d)));
            addresses.put(id, list);
            List<JsonObject> saved = new ArrayList<>();
            for (JsonObject c : objects(arr(d, "cards"))) saved.add(c.deepCopy());
            cards.put(id, saved);
            orders.put(id, new ArrayList<>());
            renewalAcceptances.put(id, new ArrayList<>());
        }
        JsonObject seeded = obj(read(dir.resolve("orders.json")));
        for (String id : seeded.keySet()) {
            JsonObject d = distributors.get(id);
            if (d == null) continue;
            for (JsonObject o : objects(arr(seeded.get(id)))) orders.get(id).add(Checkout.seededOrder(this, d, o));
        }
    }

    /** Read on every use, so the shop switch and app versions can be changed while running. */
    JsonObject settings() {
        try {
            return obj(read(dir.resolve("settings.json")));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read settings.json in " + dir, e);
        }
    }

    String newId(String prefix) {
        return prefix + "-" + (nextId++);
    }

    // ---- look-ups --------------------------------------------------------------------------

    /** Catalogue calls send "CN" for Canada; everything is kept under ISO codes. */
    static String cc(String code) {
        String c = code == null ? "" : code.trim().toUpperCase();
        return c.equals("CN") ? "CA" : c;
    }

    static String country(JsonObject dist) {
        return cc(str(dist, "country"));
    }

    JsonObject countryCfg(String country) {
        return obj(countries, cc(country));
    }

    JsonObject catalog(String country) {
        JsonObject c = catalogs.get(cc(country));
        return c == null ? new JsonObject() : c;
    }

    List<JsonObject> products(String country) {
        return objects(arr(catalog(country), "products"));
    }

    JsonObject productById(String country, int id) {
        for (JsonObject p : products(country)) if (num(p, "id", -1) == id) return p;
        return null;
    }

    JsonObject productByItem(String country, String itemNumber) {
        for (JsonObject p : products(country)) if (str(p, "itemNumber").equalsIgnoreCase(itemNumber)) return p;
        return null;
    }

    JsonObject category(String country, int categoryId) {
        for (JsonObject c : objects(arr(catalog(country), "categories")))
            if (num(c, "categoryID", -1) == categoryId) return c;
        return null;
    }

    List<JsonObject> regions(String country) {
        return objects(arr(regions, cc(country)));
    }

    JsonObject region(String country, String code) {
        for (JsonObject r : regions(country)) if (str(r, "code").equalsIgnoreCase(code == null ? "" : code.trim())) return r;
        return null;
    }

    JsonObject renewalProduct() {
        return obj(renewal, "product");
    }

    BigDecimal renewalFee(String country) {
        return money(dec(obj(renewalProduct(), "prices"), cc(country)));
    }

    List<JsonObject> agreements() {
        return objects(arr(renewal, "agreements"));
    }

    boolean needsToRenew(JsonObject dist) {
        JsonObject r = obj(dist, "renewal");
        return bool(r, "due") && !bool(r, "renewed");
    }

    boolean renewalAccepted(JsonObject dist) {
        return !renewalAcceptances.get(str(dist, "distId")).isEmpty();
    }

    BigDecimal balance(JsonObject dist, String key) {
        return money(dec(dist, key));
    }

    /** PV of the distributor's orders placed in the current month. */
    BigDecimal monthToDatePv(String distId) {
        YearMonth month = YearMonth.now();
        BigDecimal pv = BigDecimal.ZERO;
        for (JsonObject o : orders.get(distId)) {
            LocalDateTime placed = LocalDateTime.parse(str(o, "_placed"), ISO);
            if (YearMonth.from(placed).equals(month)) pv = pv.add(dec(o, "totalPv"));
        }
        return money(pv);
    }

    static boolean isNewAccount(JsonObject dist) {
        LocalDateTime start = LocalDateTime.parse(str(dist, "startDate"), ISO);
        return ChronoUnit.DAYS.between(start, LocalDateTime.now()) < 30;
    }

    // ---- response shapes -------------------------------------------------------------------

    static String url(String base, String path) {
        if (path == null || path.isEmpty()) return "";
        if (path.startsWith("http://") || path.startsWith("https://")) return path;
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Product as the app's Product entity reads it (keys categoryID / subCategoryID). */
    static JsonObject productJson(JsonObject p, String base) {
        return o("tableId", 0, "id", num(p, "id", 0), "categoryID", num(p, "categoryID", 0),
                "subCategoryID", num(p, "subCategoryID", 0), "itemNumber", str(p, "itemNumber"),
                "pv", dec(p, "pv"), "productName", str(p, "productName"),
                "shortProductName", str(p, "shortProductName", str(p, "productName")),
                "productImage", url(base, str(p, "image")), "details", str(p, "details"),
                "ingredients", str(p, "ingredients"), "productPrice", money(dec(p, "price")), "active", 1,
                "isForSale", isForSale(p), "isTemporaryOutOfStock", bool(p, "outOfStock"),
                "itemTypeId", num(p, "itemTypeId", 1), "brandId", num(p, "brandId", 1),
                "productTypeId", num(p, "productTypeId", 1), "isFeatured", bool(p, "featured"),
                "promotionId", 0, "promotionItemType", 0, "quantityLimit", num(p, "quantityLimit", 0),
                "eventPickupOnly", bool(p, "eventPickupOnly"));
    }

    static boolean isForSale(JsonObject p) {
        return !has(p, "isForSale") || bool(p, "isForSale");
    }

    JsonObject featuredJson(JsonObject p, String country, String base) {
        int cat = num(p, "categoryID", 0);
        return o("id", num(p, "id", 0), "isAvailableForCustomer", isForSale(p), "category", cat,
                "categoryID", cat, "subCategoryID", num(p, "subCategoryID", 0),
                "itemNumber", str(p, "itemNumber"), "productName", str(p, "productName"),
                "shortProductName", str(p, "shortProductName", str(p, "productName")), "pv", dec(p, "pv"),
                "productImage", url(base, str(p, "image")), "discountApplies", num(p, "productTypeId", 1) == 1,
                "specialEventsOnly", bool(p, "eventPickupOnly"), "minRank", 0, "isReturnable", true,
                "isAvailableForOrdering", isForSale(p) && !bool(p, "outOfStock"), "isAvailableForSeneSites", true,
                "itemTypeId", num(p, "itemTypeId", 1), "startDate", str(p, "startDate", "2020-01-01T00:00:00"),
                "brandId", num(p, "brandId", 1), "productTypeId", num(p, "productTypeId", 1),
                "weightOz", dec(p, "weightOz"), "productPrice", money(dec(p, "price")),
                "isTemporaryOutOfStock", bool(p, "outOfStock"), "dropShipOutOfStock", false,
                "dropShipOutOfStockComments", "", "otherComments", "", "isForSale", isForSale(p),
                "limitTurnedOffSale", "", "currencySymbols", str(countryCfg(country), "currencySymbol", "$"),
                "productColorCode", 0,
                "temporaryOutOfStockComments", bool(p, "outOfStock") ? str(p, "outOfStockComments", "Temporarily out of stock") : "",
                "details", str(p, "details"), "ingredients", str(p, "ingredients"), "benefits", str(p, "benefits"),
                "applicationTechniques", str(p, "applicationTechniques"), "promotionId", 0, "promotionItemType", 0,
                "quantityLimit", num(p, "quantityLimit", 0), "eventPickupOnly", bool(p, "eventPickupOnly"));
    }

    /** The AddCartProduct shape (used for the renewal product). */
    static JsonObject addCartProductJson(JsonObject p, BigDecimal price, String base) {
        String image = url(base, str(p, "image"));
        return o("brandId", num(p, "brandId", 1), "category", num(p, "categoryID", 0),
                "categoryDisplayId", num(p, "categoryID", 0), "categoryDisplayName", str(p, "categoryName"),
                "dropShipOutOfStock", false, "id", num(p, "id", 0), "image", image, "imageUrl", image,
                "isAvailableForCustomer", true, "isInCart", false, "isOutOfStock", false,
                "itemNumber", str(p, "itemNumber"), "itemType", num(p, "itemTypeId", 1), "languageCode", 0,
                "longDescription", str(p, "details"), "otherComments", "", "outOfStockComments", "",
                "productName", str(p, "productName"), "productTypeId", num(p, "productTypeId", 1),
                "pv", dec(p, "pv"), "quantity", 1, "shortDescription", str(p, "shortProductName"),
                "thumbnailUrl", image, "unitPersonalVolume", dec(p, "pv"), "unitPrice", price,
                "weightOz", dec(p, "weightOz"));
    }

    static final String[] ADDRESS_KEYS = {"addressLine1", "addressLine2", "addressLine3", "classification",
            "country", "createDate", "email", "id", "locality", "name", "phone", "postalCode", "region", "ship_BusinessName"};

    /** A ShippingAddress with all 14 keys present ("" where unknown). */
    static JsonObject address(JsonObject a, String defaultCountry) {
        JsonObject r = new JsonObject();
        for (String k : ADDRESS_KEYS) r.addProperty(k, str(a, k).trim());
        if (str(r, "country").isEmpty()) r.addProperty("country", defaultCountry);
        r.addProperty("country", cc(str(r, "country")));
        return r;
    }

    static JsonObject cardJson(JsonObject c) {
        String number = str(c, "number");
        String last4 = number.length() >= 4 ? number.substring(number.length() - 4) : str(c, "last4");
        int month = num(c, "expMonth", 0), year = num(c, "expYear", 0);
        boolean expired = YearMonth.of(Math.max(year, 1), Math.min(Math.max(month, 1), 12)).isBefore(YearMonth.now());
        JsonObject billing = address(obj(c, "billingAddress"), "");
        if (str(billing, "name").isEmpty()) billing.addProperty("name", (str(c, "firstName") + " " + str(c, "lastName")).trim());
        return o("expired", expired, "paymentId", str(c, "paymentId"), "vaultId", "VAULT-" + str(c, "paymentId"),
                "initialTransactionId", "", "cardType", str(c, "cardType"),
                "paymentProvider", "PaymentGatewayProvider", "firstName", str(c, "firstName"),
                "lastName", str(c, "lastName"), "creditCardNumber", "************" + last4,
                "profileName", str(c, "profileName", str(c, "cardType") + " ending in " + last4),
                "savePayment", true, "paymentTypeDisplay", "Credit Card", "authorizationStatusDisplay", "",
                "paymentType", "CreditCard", "externalOrderIdReference", "", "uniqueIdentifier", str(c, "paymentId"),
                "paymentDateDisplay", "", "isAync", false, "authorizationStatus", "", "paymentTransactionId", "",
                "expMonth", month, "expYear", year, "displayExpDate", String.format("%02d/%d", month, year),
                "billingAddress", billing, "shippingAddress", billing.deepCopy(), "amount", money(BigDecimal.ZERO),
                "transactionId", "");
    }

    static String maskedTaxId(JsonObject d) {
        return "***-**-" + str(d, "taxIdLast4");
    }

    JsonObject distributorJson(JsonObject d, String base) {
        return o("distId", Integer.parseInt(str(d, "distId")), "countryCode", country(d),
                "distributorImageUrl", url(base, str(d, "image", "images/dist-" + str(d, "distId") + ".png")),
                "birthDate", str(d, "birthDate"), "firstName", str(d, "firstName"), "lastName", str(d, "lastName"),
                "middleName", str(d, "middleName"), "gender", str(d, "gender"),
                "languages", has(d, "languages") ? arr(d, "languages") : a(List.of("en")),
                "discountLevel", dec(d, "discountLevel"), "phoneNumber", str(d, "phone"),
                "rankId", num(d, "rankId", 1), "nextRankName", str(d, "nextRankName"),
                "seneSiteUrl", has(d, "seneSiteUrl") ? str(d, "seneSiteUrl") : null, "taxId", maskedTaxId(d),
                "mobilePhoneNumber", str(d, "mobilePhone"), "emailAddress", str(d, "email"),
                "nextRankId", num(d, "nextRankId", 2), "startDate", str(d, "startDate"));
    }

    JsonObject userJson(JsonObject d, String base) {
        String id = str(d, "distId");
        return o("id", id, "firstName", str(d, "firstName"), "lastName", str(d, "lastName"),
                "middleName", str(d, "middleName"), "gender", str(d, "gender"), "emailAddress", str(d, "email"),
                "profileImage", url(base, str(d, "image", "images/dist-" + id + ".png")),
                "currencyCode", str(countryCfg(country(d)), "currency"), "birthDate", str(d, "birthDate"),
                "phoneNumber", str(d, "phone"), "mobilePhoneNumber", str(d, "mobilePhone"),
                "businessName", str(d, "businessName"), "company", str(d, "company"),
                "seneSiteUrl", has(d, "seneSiteUrl") ? str(d, "seneSiteUrl") : null,
                "startDate", str(d, "startDate"), "taxId", maskedTaxId(d),
                "state", str(mailing.get(id), "region"), "country", country(d), "impersonationEmployeeId", 0,
                "canManageContent", false, "canOverrideOrder", false, "showSpecialEventsProducts", false,
                "orderTypeId", 1, "rankName", str(d, "rankName"), "recognitionRankName", str(d, "rankName"),
                "emeritusRankName", "", "rankId", num(d, "rankId", 1), "emeritusRankId", 0,
                "recognitionsRankId", num(d, "rankId", 1), "nextRankId", num(d, "nextRankId", 2),
                "nextRankName", str(d, "nextRankName"), "mailingAddress", mailing.get(id).deepCopy());
    }

    JsonArray agreementsJson() {
        JsonArray list = new JsonArray();
        for (JsonObject a : agreements())
            list.add(o("tableId", 0, "acceptLabel", str(a, "acceptLabel"), "acceptType", str(a, "acceptType"),
                    "affirmative", !has(a, "affirmative") || bool(a, "affirmative"), "content", str(a, "content"),
                    "id", num(a, "id", 0), "name", str(a, "name"), "title", str(a, "title"),
                    "version", str(a, "version"), "isSelected", false));
        return list;
    }

    /** RenewalStatus; agreements are listed only for distributors on the agreements flow. */
    JsonObject renewalStatusJson(JsonObject d, boolean forceAgreements) {
        boolean needs = needsToRenew(d);
        JsonObject texts = obj(renewal, "status");
        boolean agreementsFlow = forceAgreements || str(obj(d, "renewal"), "flow").equals("agreements");
        JsonElement list = needs && agreementsFlow ? agreementsJson() : new JsonArray();
        return o("tableId", 0, "needsToRenew", needs,
                "renewalAgreementText", str(texts, country(d).equals("AU") ? "renewalAgreementTextAU" : "renewalAgreementText"),
                "renewalMessageTitle", str(texts, "renewalMessageTitle"),
                "renewalMessageContent", str(texts, "renewalMessageContent"), "agreements", list);
    }
}
