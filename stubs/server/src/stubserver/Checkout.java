// Part of the SeneShop stand-in back end; StubServer.java says what it stands for.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Json.*;

/** Carts, cart validation (prices, discount, promotions, shipping, taxes, balances), orders. */
final class Checkout {
    private Checkout() {}

    static final String RENEWAL = "RENEWAL";

    /** One priced cart line plus what the totals need to know about it. */
    static final class Line {
        JsonObject json;
        boolean valid = true;
        String kind = "product";   // product | supplies | fee | promo
        BigDecimal total = BigDecimal.ZERO, pv = BigDecimal.ZERO, taxable = BigDecimal.ZERO;
    }

    // ---- the server-kept cart ----------------------------------------------------------------

    /** Sets each sent line's quantity (0 or less removes it); lines not sent stay as they are. */
    static void setLines(Store s, JsonObject d, List<JsonObject> sent) {
        LinkedHashMap<Integer, JsonObject> cart = s.carts.get(str(d, "distId"));
        for (JsonObject p : sent) {
            int id = num(p, "id", 0);
            String item = str(p, "itemNumber");
            if (id == 0 && !item.isEmpty()) {
                JsonObject known = item.equalsIgnoreCase(RENEWAL) ? s.renewalProduct() : s.productByItem(Store.country(d), item);
                if (known != null) id = num(known, "id", 0);
            }
            if (id == 0) continue;
            int qty = num(p, "quantity", 0);
            if (qty <= 0) cart.remove(id);
            else cart.put(id, o("id", id, "itemNumber", item, "productName", str(p, "productName"), "quantity", qty));
        }
    }

    static void removeLine(Store s, JsonObject d, JsonObject p) {
        LinkedHashMap<Integer, JsonObject> cart = s.carts.get(str(d, "distId"));
        int id = num(p, "id", 0);
        if (cart.remove(id) == null)
            cart.values().removeIf(l -> str(l, "itemNumber").equalsIgnoreCase(str(p, "itemNumber")) && !str(p, "itemNumber").isEmpty());
    }

    /** CartProductsResponse for the distributor's kept cart. */
    static JsonObject cartResponse(Store s, JsonObject d, String base) {
        List<Line> lines = lines(s, d, new ArrayList<>(s.carts.get(str(d, "distId")).values()), false, base);
        BigDecimal retail = BigDecimal.ZERO, cost = BigDecimal.ZERO, pv = BigDecimal.ZERO;
        BigDecimal level = dec(d, "discountLevel");
        JsonArray products = new JsonArray();
        for (Line l : lines) {
            products.add(l.json);
            if (!l.valid) continue;
            retail = retail.add(l.total);
            cost = cost.add(l.kind.equals("product") ? money(l.total.multiply(BigDecimal.ONE.subtract(level))) : l.total);
            pv = pv.add(l.pv);
        }
        return o("products", products, "totalCost", money(cost), "totalRetailCost", money(retail), "totalPv", money(pv));
    }

    // ---- lines ---------------------------------------------------------------------------------

    /** Prices each requested line from the catalogue and flags lines that cannot be ordered. */
    static List<Line> lines(Store s, JsonObject d, List<JsonObject> requested, boolean pickup, String base) {
        String country = Store.country(d);
        Map<Integer, JsonObject> merged = new LinkedHashMap<>();
        for (JsonObject r : requested) {
            int qty = num(r, "quantity", 0);
            if (qty <= 0) continue;
            int id = num(r, "id", 0);
            JsonObject prior = merged.get(id);
            if (prior != null) prior.addProperty("quantity", num(prior, "quantity", 0) + qty);
            else merged.put(id, o("id", id, "itemNumber", str(r, "itemNumber"), "productName", str(r, "productName"), "quantity", qty));
        }
        Map<String, Integer> perItem = new HashMap<>();
        List<Line> lines = new ArrayList<>();
        for (JsonObject r : merged.values()) {
            int id = num(r, "id", 0);
            int qty = num(r, "quantity", 0);
            JsonObject renewal = s.renewalProduct();
            boolean fee = id == num(renewal, "id", -1) || str(r, "itemNumber").equalsIgnoreCase(RENEWAL);
            JsonObject p = fee ? renewal : s.productById(country, id);
            if (p == null && !str(r, "itemNumber").isEmpty()) p = s.productByItem(country, str(r, "itemNumber"));
            Line line;
            if (p == null) {
                line = unknownLine(r, qty);
            } else {
                BigDecimal price = fee ? s.renewalFee(country) : money(dec(p, "price"));
                line = line(s, country, p, qty, price, fee ? BigDecimal.ZERO : dec(p, "pv"), base);
                String reason = "";
                if (fee) {
                    line.kind = "fee";
                    if (!s.needsToRenew(d)) reason = "No renewal is due for this account.";
                } else if (!Store.isForSale(p)) {
                    reason = "This item is not available for sale.";
                } else if (bool(p, "outOfStock")) {
                    reason = str(p, "outOfStockComments", "Temporarily out of stock.");
                } else if (bool(p, "eventPickupOnly") && !pickup) {
                    reason = "Available for event pickup only.";
                }
                if (!reason.isEmpty()) invalidate(line, reason, !fee);
                if (!fee && num(p, "productTypeId", 1) == 2) line.kind = "supplies";
                perItem.merge(str(p, "itemNumber").toUpperCase(), qty, Integer::sum);
            }
            lines.add(line);
        }
        for (Line l : lines) {
            int limit = num(l.json, "quantityLimit", 0);
            if (l.valid && limit > 0 && perItem.getOrDefault(str(l.json, "itemNumber").toUpperCase(), 0) > limit)
                invalidate(l, "Limit " + limit + " per order.", false);
        }
        return lines;
    }

    static Line line(Store s, String country, JsonObject p, int qty, BigDecimal price, BigDecimal pv, String base) {
        Line l = new Line();
        l.total = money(price.multiply(BigDecimal.valueOf(qty)));
        l.pv = money(pv.multiply(BigDecimal.valueOf(qty)));
        JsonObject cat = s.category(country, num(p, "categoryID", 0));
        l.json = o("isAvailableForCustomer", true, "pv", money(pv), "unitPrice", price,
                "weightOz", dec(p, "weightOz"), "brandId", num(p, "brandId", 1), "id", num(p, "id", 0),
                "productTypeId", num(p, "productTypeId", 1), "chargeTax", true, "quantity", qty,
                "categoryName", cat == null ? "" : str(cat, "categoryName"),
                "description", str(p, "shortProductName", str(p, "productName")),
                "itemNumber", str(p, "itemNumber"), "productName", str(p, "productName"),
                "category", num(p, "categoryID", 0), "itemType", num(p, "itemTypeId", 1),
                "isOutOfStock", false, "outOfStockComments", "", "taxes", lineTax(BigDecimal.ZERO, null, null),
                "totalPrice", l.total, "totalPv", l.pv, "imageUrl", Store.url(base, str(p, "image")),
                "promotionId", 0, "promotionItemType", 0, "quantityLimit", num(p, "quantityLimit", 0),
                "eventPickupOnly", bool(p, "eventPickupOnly"), "selected", false);
        return l;
    }

    static Line unknownLine(JsonObject r, int qty) {
        Line l = new Line();
        l.json = o("isAvailableForCustomer", false, "pv", money(BigDecimal.ZERO), "unitPrice", money(BigDecimal.ZERO),
                "weightOz", BigDecimal.ZERO, "brandId", 0, "id", num(r, "id", 0), "productTypeId", 0,
                "chargeTax", false, "quantity", qty, "categoryName", "", "description", "",
                "itemNumber", str(r, "itemNumber"), "productName", str(r, "productName", "Unknown item"),
                "category", 0, "itemType", 0, "isOutOfStock", true, "outOfStockComments", "",
                "taxes", lineTax(BigDecimal.ZERO, null, null), "totalPrice", money(BigDecimal.ZERO),
                "totalPv", money(BigDecimal.ZERO), "imageUrl", "", "promotionId", 0, "promotionItemType", 0,
                "quantityLimit", 0, "eventPickupOnly", false, "selected", false);
        invalidate(l, "This item is no longer available.", true);
        return l;
    }

    static void invalidate(Line l, String reason, boolean outOfStock) {
        l.valid = false;
        l.json.addProperty("isAvailableForCustomer", false);
        l.json.addProperty("isOutOfStock", outOfStock);
        l.json.addProperty("outOfStockComments", reason);
    }

    static JsonObject lineTax(BigDecimal taxable, Map<String, BigDecimal> rates, BigDecimal nonTaxable) {
        BigDecimal gst = BigDecimal.ZERO, hst = BigDecimal.ZERO, pst = BigDecimal.ZERO, us = BigDecimal.ZERO;
        if (rates != null) {
            gst = money(taxable.multiply(rates.get("gst")));
            hst = money(taxable.multiply(rates.get("hst")));
            pst = money(taxable.multiply(rates.get("pst")));
            us = money(taxable.multiply(rates.get("us")));
        }
        return o("taxExempt", nonTaxable != null && nonTaxable.signum() > 0 && taxable.signum() == 0,
                "totalTax", gst.add(hst).add(pst).add(us), "totalTaxableAmount", money(taxable),
                "totalNonTaxableAmount", money(nonTaxable == null ? BigDecimal.ZERO : nonTaxable),
                "gst", gst, "hst", hst, "pst", pst);
    }

    // ---- shipping --------------------------------------------------------------------------------

    static List<JsonObject> shippingOptions(Store s, JsonObject d, JsonObject address) {
        JsonObject cfg = s.countryCfg(Store.country(d));
        String region = str(address, "region").toUpperCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject opt : objects(arr(cfg, "shippingOptions"))) {
            boolean excluded = false;
            for (JsonElement r : arr(opt, "excludedRegions")) excluded |= r.getAsString().equalsIgnoreCase(region);
            if (bool(opt, "pickup") && arr(cfg, "pickupAddresses").size() == 0) excluded = true;
            if (!excluded) list.add(opt);
        }
        return list;
    }

    static List<JsonObject> pickupAddresses(Store s, JsonObject d) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : objects(arr(s.countryCfg(Store.country(d)), "pickupAddresses")))
            list.add(Store.address(a, Store.country(d)));
        return list;
    }

    /** The options answer of api/orders/shipping-options: option 1 shows 0.00 when the cart ships free. */
    static JsonArray shippingOptionsJson(Store s, JsonObject d, JsonObject cart, String base) {
        Priced p = validate(s, d, cart, base);
        JsonArray list = new JsonArray();
        for (JsonObject opt : shippingOptions(s, d, p.address)) {
            boolean free = p.hasFreeShipping && num(opt, "shippingOptionId", 0) == 1;
            list.add(o("flatRate", free ? money(BigDecimal.ZERO) : money(dec(opt, "flatRate")),
                    "name", str(opt, "name"),
                    "description", str(opt, "description") + (free ? " - free shipping" : ""),
                    "shippingOptionId", num(opt, "shippingOptionId", 0)));
        }
        return list;
    }

    // ---- validate-order ------------------------------------------------------------------------

    static final class Priced {
        JsonObject cart;
        List<Line> lines = new ArrayList<>();
        List<Line> promoLines = new ArrayList<>();
        JsonObject address, option;
        boolean pickup, physical, hasFreeShipping;
        BigDecimal orderTotal, remaining, seneBucks, seneCash, totalPv;
    }

    static Priced validate(Store s, JsonObject d, JsonObject req, String base) {
        Priced r = new Priced();
        String distId = str(d, "distId");
        String country = Store.country(d);
        JsonObject cfg = s.countryCfg(country);
        JsonObject settings = s.settings();

        // destination and shipping option
        JsonObject address = obj(req, "shippingAddress");
        address = str(address, "addressLine1").isEmpty() ? s.mailing.get(distId).deepCopy() : Store.address(address, country);
        List<JsonObject> options = shippingOptions(s, d, address);
        int wanted = num(req, "shippingOptionId", 1);
        JsonObject option = null;
        for (JsonObject o : options) if (num(o, "shippingOptionId", 0) == wanted) option = o;
        if (option == null && !options.isEmpty()) option = options.get(0);
        r.pickup = option != null && bool(option, "pickup");
        if (r.pickup) {
            List<JsonObject> pickups = pickupAddresses(s, d);
            JsonObject chosen = pickups.get(0);
            for (JsonObject a : pickups) if (str(a, "id").equals(str(address, "id"))) chosen = a;
            address = chosen;
        }
        r.address = address;
        r.option = option;

        // lines and goods
        r.lines = lines(s, d, objects(arr(req, "products")), r.pickup, base);
        BigDecimal level = dec(d, "discountLevel");
        BigDecimal retail = BigDecimal.ZERO, supplies = BigDecimal.ZERO, fees = BigDecimal.ZERO, grossPv = BigDecimal.ZERO;
        JsonArray products = new JsonArray(), adjusted = new JsonArray();
        for (Line l : r.lines) {
            products.add(l.json);
            if (!l.valid) {
                adjusted.add(l.json);
                continue;
            }
            if (l.kind.equals("fee")) fees = fees.add(l.total);
            else if (l.kind.equals("supplies")) supplies = supplies.add(l.total);
            else retail = retail.add(l.total);
            grossPv = grossPv.add(l.pv);
        }
        BigDecimal discount = money(retail.multiply(level));
        BigDecimal goods = retail.subtract(discount);
        for (Line l : r.lines) {
            if (!l.valid || l.kind.equals("fee")) continue;
            l.taxable = l.kind.equals("product") ? l.total.multiply(BigDecimal.ONE.subtract(level)) : l.total;
        }

        // promotions
        JsonArray promoJson = new JsonArray(), optional = new JsonArray(), orderPromos = new JsonArray();
        String promotionLabel = "";
        Map<Integer, JsonObject> sentPromos = new HashMap<>();
        for (JsonObject sp : objects(arr(req, "promotions"))) sentPromos.put(num(sp, "promotionId", 0), sp);
        BigDecimal promoTotal = BigDecimal.ZERO;
        for (JsonObject promo : objects(arr(s.promotions, country))) {
            if (goods.compareTo(dec(promo, "minSubtotal")) < 0) continue;
            List<JsonObject> gifts = new ArrayList<>();
            for (JsonElement item : arr(promo, "options")) {
                JsonObject g = s.productByItem(country, item.getAsString());
                if (g != null) gifts.add(g);
            }
            if (gifts.isEmpty()) continue;
            int promotionId = num(promo, "promotionId", 0);
            JsonObject sent = sentPromos.get(promotionId);
            JsonObject chosen = gifts.get(0);
            for (JsonObject g : gifts) if (sent != null && str(g, "itemNumber").equalsIgnoreCase(str(sent, "itemNumber"))) chosen = g;
            int qty = sent == null ? 1 : Math.max(0, Math.min(1, num(sent, "quantity", 1)));
            Line l = line(s, country, chosen, qty, money(dec(promo, "unitPrice")), BigDecimal.ZERO, base);
            l.kind = "promo";
            l.taxable = l.total;
            l.json.addProperty("promotionId", promotionId);
            l.json.addProperty("promotionItemType", 1);
            l.json.addProperty("quantityLimit", 1);
            l.json.addProperty("selected", sent != null);
            r.promoLines.add(l);
            promoJson.add(l.json);
            promoTotal = promoTotal.add(l.total);
            if (gifts.size() > 1)
                for (JsonObject g : gifts)
                    optional.add(o("selected", g == chosen && sent != null, "parentPromotionId", promotionId,
                            "productId", num(g, "id", 0), "quantity", 1, "name", str(g, "productName"),
                            "description", str(promo, "description"), "itemNumber", str(g, "itemNumber")));
            orderPromos.add(o("orderPromotionId", promotionId, "promotionId", promotionId,
                    "promotionName", str(promo, "name"), "description", str(promo, "description")));
            if (promotionLabel.isEmpty()) promotionLabel = str(promo, "name");
        }
        BigDecimal subTotal = goods.add(supplies).add(promoTotal).add(fees);

        // shipping and handling
        r.physical = promoTotal.signum() > 0 || r.promoLines.stream().anyMatch(l -> num(l.json, "quantity", 0) > 0);
        for (Line l : r.lines) r.physical |= l.valid && !l.kind.equals("fee");
        BigDecimal threshold = dec(cfg, "freeShippingThreshold");
        r.hasFreeShipping = threshold.signum() > 0 && goods.compareTo(threshold) >= 0;
        BigDecimal flatRate = option == null ? BigDecimal.ZERO : money(dec(option, "flatRate"));
        int optionId = option == null ? wanted : num(option, "shippingOptionId", 1);
        BigDecimal shipping = !r.physical || (r.hasFreeShipping && optionId == 1) ? BigDecimal.ZERO : flatRate;
        boolean signature = bool(req, "signatureRequired");
        BigDecimal handling = !r.physical || r.pickup ? BigDecimal.ZERO
                : dec(cfg, "handling").add(signature ? dec(settings, "signatureFee") : BigDecimal.ZERO);
        shipping = money(shipping);
        handling = money(handling);

        // taxes
        JsonObject region = s.region(country, str(address, "region"));
        Map<String, BigDecimal> rates = new HashMap<>();
        rates.put("us", country.equals("US") ? dec(region, "tax") : BigDecimal.ZERO);
        rates.put("gst", has(region, "gst") ? dec(region, "gst") : dec(cfg, "gst"));
        rates.put("hst", dec(region, "hst"));
        rates.put("pst", dec(region, "pst"));
        boolean taxShipping = !has(cfg, "taxShipping") || bool(cfg, "taxShipping");
        BigDecimal shipTaxable = taxShipping ? shipping : BigDecimal.ZERO;
        BigDecimal handTaxable = taxShipping ? handling : BigDecimal.ZERO;
        BigDecimal goodsTaxable = BigDecimal.ZERO;
        JsonArray taxLines = new JsonArray();
        List<Line> taxed = new ArrayList<>(r.lines);
        taxed.addAll(r.promoLines);
        for (Line l : taxed) {
            if (!l.valid) continue;
            BigDecimal nonTaxable = l.kind.equals("fee") ? l.total : BigDecimal.ZERO;
            l.json.add("taxes", lineTax(l.taxable, rates, nonTaxable));
            if (l.kind.equals("fee")) l.json.addProperty("chargeTax", false);
            goodsTaxable = goodsTaxable.add(l.taxable);
            taxLines.add(taxLine(l, rates, country, str(address, "region")));
        }
        Map<String, BigDecimal> goodsTax = new HashMap<>(), shipTax = new HashMap<>(), handTax = new HashMap<>();
        BigDecimal totalTax = BigDecimal.ZERO;
        for (String k : List.of("us", "gst", "hst", "pst")) {
            goodsTax.put(k, money(goodsTaxable.multiply(rates.get(k))));
            shipTax.put(k, money(shipTaxable.multiply(rates.get(k))));
            handTax.put(k, money(handTaxable.multiply(rates.get(k))));
            totalTax = totalTax.add(goodsTax.get(k)).add(shipTax.get(k)).add(handTax.get(k));
        }
        BigDecimal rateSum = rates.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        JsonObject taxes = o("handlingTax", sum(handTax), "handlingTaxableAmount", money(handTaxable),
                "handlingNonTaxableAmount", money(handling.subtract(handTaxable)),
                "shippingTax", sum(shipTax), "shippingTaxableAmount", money(shipTaxable),
                "shippingNonTaxableAmount", money(shipping.subtract(shipTaxable)),
                "taxableTotal", money(goodsTaxable.add(shipTaxable).add(handTaxable)),
                "totalTaxableAmount", money(goodsTaxable.add(shipTaxable).add(handTaxable)),
                "totalNonTaxableAmount", money(fees), "usTax", component(goodsTax, shipTax, handTax, "us"),
                "handlingGST", handTax.get("gst"), "handlingHST", handTax.get("hst"), "handlingPST", handTax.get("pst"),
                "shippingGST", shipTax.get("gst"), "shippingHST", shipTax.get("hst"), "shippingPST", shipTax.get("pst"),
                "goodsAndServicesTax", component(goodsTax, shipTax, handTax, "gst"),
                "harmonizedSalesTax", component(goodsTax, shipTax, handTax, "hst"),
                "provincialSalesTax", component(goodsTax, shipTax, handTax, "pst"),
                "taxPercentage", rateSum.movePointRight(2).setScale(3, RoundingMode.HALF_UP).stripTrailingZeros(),
                "totalTax", money(totalTax), "taxLabel", taxLabel(country, rates),
                "taxDetails", o("totalTax", money(totalTax), "totalTaxable", money(goodsTaxable.add(shipTaxable).add(handTaxable)),
                        "totalDiscounts", discount, "totalExemptions", money(fees), "totalTaxCalculated", money(totalTax),
                        "taxDate", LocalDate.now().toString(),
                        "taxAddress", o("address", str(address, "addressLine1"), "city", str(address, "locality"),
                                "region", str(address, "region"), "postalCode", str(address, "postalCode"),
                                "country", country, "jurisCode", str(address, "region"),
                                "taxRegionId", country + "-" + str(address, "region")),
                        "taxLines", taxLines));
        r.orderTotal = money(subTotal.add(shipping).add(handling).add(totalTax));

        // SeneBucks (clamped to balance and to a share of the discounted goods) and SeneCash
        BigDecimal bucksBalance = s.balance(d, "seneBucks");
        BigDecimal maxFraction = has(settings, "seneBucksMaxFraction") ? dec(settings, "seneBucksMaxFraction") : BigDecimal.ONE;
        BigDecimal maxBucks = money(bucksBalance.min(goods.multiply(maxFraction)).max(BigDecimal.ZERO));
        BigDecimal requestedBucks = money(dec(req, "seneBucksApplied").max(BigDecimal.ZERO));
        r.seneBucks = requestedBucks.min(maxBucks);
        BigDecimal pvDeduction = goods.signum() > 0
                ? grossPv.multiply(r.seneBucks).divide(goods, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
        r.totalPv = money(grossPv.subtract(pvDeduction));
        r.remaining = money(r.orderTotal.subtract(r.seneBucks));
        r.seneCash = money(dec(req, "seneCashApplied").max(BigDecimal.ZERO).min(s.balance(d, "seneCash")).min(r.remaining));

        // PV towards the next discount level
        BigDecimal mtd = s.monthToDatePv(distId);
        BigDecimal toNext = BigDecimal.ZERO;
        for (JsonObject lv : objects(arr(settings, "discountLevels")))
            if (dec(lv, "level").compareTo(level) > 0) {
                toNext = dec(lv, "monthlyPv").subtract(mtd).subtract(r.totalPv).max(BigDecimal.ZERO);
                break;
            }

        JsonArray cardsSent = arr(req, "creditCardPayments").deepCopy();
        BigDecimal paid = r.seneCash;
        for (int i = 0; i < cardsSent.size(); i++) {
            JsonObject c = cardsSent.get(i).getAsJsonObject();
            if (i == 0) c.add("amount", el(money(r.remaining.subtract(r.seneCash).max(BigDecimal.ZERO))));
            paid = paid.add(dec(c, "amount"));
        }

        JsonObject c = req.deepCopy();
        JsonObject out = o("agreementsId", has(req, "agreementsId") ? arr(req, "agreementsId") : new JsonArray(),
                "discount0OrderTotal", bool(req, "discount0OrderTotal"), "discount50Percent", bool(req, "discount50Percent"),
                "isDemoDropShip", false, "pricingUpdated", !adjusted.isEmpty(), "signatureRequired", signature,
                "skipShipping", !r.physical, "hasFreeShipping", r.hasFreeShipping,
                "renewalMessageShown", bool(req, "renewalMessageShown"),
                "adjustedSeneBucksApplied", r.seneBucks, "discountLevel", level, "feesAndServicesSubtotal", money(fees),
                "handling", handling, "miscDiscount", money(BigDecimal.ZERO), "orderTotal", r.orderTotal,
                "productDiscountValue", discount, "promoItemsSubtotal", money(promoTotal),
                "promotionDiscount", money(promoTotal), "remainingBalance", r.remaining, "retailOrderTotal", money(retail),
                "seneBucksPvDeduction", money(pvDeduction), "seneBucksApplied", requestedBucks,
                "maxSeneBucksAllowed", maxBucks, "seneCardApplied", money(BigDecimal.ZERO), "seneCashApplied", r.seneCash,
                "shippingFlatRate", flatRate, "suppliesTestersSubtotal", money(supplies), "subTotal", money(subTotal),
                "adjustedSubTotal", money(subTotal), "totalPv", r.totalPv, "totalShipping", shipping,
                "totalDiscount", discount, "distributorId", Integer.parseInt(distId),
                "shippingOptionId", optionId, "businessNumber", has(cfg, "businessNumber") ? str(cfg, "businessNumber") : null,
                "distributorEmail", str(d, "email"), "distributorFullName", str(d, "firstName") + " " + str(d, "lastName"),
                "ipAddress", str(req, "ipAddress", "::1"),
                "shippingOptionName", option == null ? "" : str(option, "name"),
                "shippingOptionDescription", option == null ? "" : str(option, "description"),
                "shippingAddress", address, "taxes", taxes, "optionalPromotions", optional,
                "trackingInfoViewModels", new JsonArray(), "currencyCode", str(cfg, "currency"),
                "creditCardPayments", cardsSent, "products", products, "adjustedProducts", adjusted,
                "promotions", promoJson, "orderPromotions", orderPromos,
                "isGreenLightOrder", false, "isInternalOrder", false, "employeeId", num(req, "employeeId", -1),
                "isEmployeeOrder", false, "orderStatus", 0, "orderType", num(req, "orderType", 1),
                "monthToDatePv", mtd, "pvToNextDiscount", money(toNext), "orderEngine", str(req, "orderEngine", "SeneShopAndroid"),
                "orderEngineId", 0, "paymentsTotal", money(paid), "approvedPaymentsTotal", money(BigDecimal.ZERO),
                "languageCode", str(req, "languageCode", "en"), "distributorCountry", country,
                "promotionLabel", promotionLabel);
        if (r.pickup) {
            String id = str(address, "id").replaceAll("\\D", "");
            out.addProperty("pickupLocationId", id.isEmpty() ? 1 : Integer.parseInt(id));
        }
        for (String k : out.keySet()) c.add(k, out.get(k));
        if (!r.pickup) c.remove("pickupLocationId");
        c.remove("errorCode");
        r.cart = c;
        return r;
    }

    static BigDecimal sum(Map<String, BigDecimal> m) {
        return money(m.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add));
    }

    static BigDecimal component(Map<String, BigDecimal> a, Map<String, BigDecimal> b, Map<String, BigDecimal> c, String k) {
        return money(a.get(k).add(b.get(k)).add(c.get(k)));
    }

    static String taxLabel(String country, Map<String, BigDecimal> rates) {
        if (country.equals("US")) return "Sales Tax";
        if (rates.get("hst").signum() > 0) return "HST";
        if (rates.get("pst").signum() > 0) return "GST + PST";
        return "GST";
    }

    static JsonObject taxLine(Line l, Map<String, BigDecimal> rates, String country, String region) {
        JsonArray details = new JsonArray();
        BigDecimal tax = BigDecimal.ZERO, rate = BigDecimal.ZERO;
        String[][] names = {{"us", "Sales Tax", "State"}, {"gst", "GST", "Country"}, {"hst", "HST", "Country"}, {"pst", "PST", "State"}};
        for (String[] n : names) {
            BigDecimal r = rates.get(n[0]);
            if (r.signum() == 0) continue;
            BigDecimal t = money(l.taxable.multiply(r));
            tax = tax.add(t);
            rate = rate.add(r);
            details.add(o("jurisCode", n[2].equals("Country") ? country : region, "jurisName", n[2].equals("Country") ? country : region,
                    "jurisType", n[2], "country", country, "region", region, "rate", r, "tax", t,
                    "taxable", money(l.taxable), "taxName", n[1]));
        }
        return o("taxability", l.taxable.signum() > 0, "discount", money(l.total.subtract(l.taxable).max(BigDecimal.ZERO)),
                "exemption", l.kind.equals("fee") ? l.total : money(BigDecimal.ZERO), "rate", rate, "tax", money(tax),
                "taxable", money(l.taxable), "taxCalculated", money(tax), "boundaryLevel", "Zip5",
                "itemNumber", str(l.json, "itemNumber"), "taxCode", l.kind.equals("fee") ? "NT" : "P0000000",
                "taxDetails", details);
    }

    // ---- submit-order --------------------------------------------------------------------------

    static StubServer.Reply submit(Store s, JsonObject d, JsonObject req, String base) {
        String distId = str(d, "distId");
        JsonObject settings = s.settings();
        if (!bool(obj(settings, "shop"), "open"))
            return failure("SHOP_CLOSED", str(obj(settings, "shop"), "closedMessage", "The shop is closed."));
        Priced p = validate(s, d, req, base);

        if (s.needsToRenew(d)) {
            boolean hasFee = p.lines.stream().anyMatch(l -> l.valid && l.kind.equals("fee"));
            Set<Integer> sent = new HashSet<>();
            for (JsonElement e : arr(req, "agreementsId")) if (e.isJsonPrimitive()) sent.add(e.getAsInt());
            boolean agreed = s.renewalAccepted(d);
            if (!agreed) {
                agreed = true;
                for (JsonObject a : s.agreements()) agreed &= sent.contains(num(a, "id", 0));
            }
            if (!hasFee || !agreed) {
                JsonObject body = o("orderDate", "", "displayOrderDate", "", "errorCode", "RENEWAL_REQUIRED",
                        "errorMessage", str(obj(s.renewal, "status"), "submitBlockedMessage",
                                "Your distributorship must be renewed before you can place an order."),
                        "success", false, "paymentConfirmations", new JsonArray(),
                        "changedRenewal", o("renewalStatus", s.renewalStatusJson(d, true), "updatedAgreements", s.agreementsJson()));
                return StubServer.Reply.json(400, body);
            }
        }

        List<Line> valid = new ArrayList<>();
        StringBuilder changed = new StringBuilder();
        for (Line l : p.lines) {
            if (l.valid) valid.add(l);
            else changed.append(changed.length() == 0 ? "" : ", ").append(str(l.json, "itemNumber")).append(" - ").append(str(l.json, "productName"));
        }
        if (changed.length() > 0)
            return failure("CART_CHANGED", "Some items can no longer be ordered: " + changed + ". Please review your bag.");
        if (valid.isEmpty()) return failure("EMPTY_CART", "Your bag is empty.");

        JsonObject a = p.address;
        if (p.physical && !p.pickup && (str(a, "addressLine1").isEmpty() || str(a, "locality").isEmpty()
                || str(a, "postalCode").isEmpty() || s.region(Store.country(d), str(a, "region")) == null))
            return failure("INVALID_ADDRESS", "The shipping address is incomplete or outside " + Store.country(d) + ".");

        BigDecimal cash = money(dec(req, "seneCashApplied"));
        if (cash.signum() < 0 || cash.compareTo(s.balance(d, "seneCash")) > 0)
            return failure("INSUFFICIENT_SENECASH", "The SeneCash applied is more than your SeneCash balance.");
        if (cash.compareTo(p.remaining) > 0)
            return failure("SENECASH_EXCEEDS_TOTAL", "The SeneCash applied is more than the amount due.");
        BigDecimal due = p.remaining.subtract(cash);

        JsonObject confirmation = null;
        if (due.signum() > 0) {
            JsonArray sentCards = arr(req, "creditCardPayments");
            if (sentCards.size() == 0) return failure("PAYMENT_REQUIRED", "A payment card is required for the amount due.");
            JsonObject card = obj(sentCards.get(0));
            String paymentId = str(card, "paymentId");
            JsonObject captured = s.capturedPayments.get(paymentId);
            JsonObject saved = null;
            for (JsonObject c : s.cards.get(distId)) if (str(c, "paymentId").equals(paymentId)) saved = c;
            String last4, brand;
            if (captured != null && str(captured, "distId").equals(distId)) {
                last4 = str(captured, "last4");
                brand = str(captured, "cardType");
            } else if (saved != null) {
                JsonObject view = Store.cardJson(saved);
                if (bool(view, "expired")) return failure("CARD_EXPIRED", "The selected card has expired.");
                if (!str(card, "cvv2").matches("\\d{3,4}")) return failure("CVV_REQUIRED", "Please enter the card's security code.");
                String masked = str(view, "creditCardNumber");
                last4 = masked.substring(masked.length() - 4);
                brand = str(saved, "cardType");
            } else {
                return failure("PAYMENT_DECLINED", "The payment method was not recognised.");
            }
            String tx = s.newId("TX");
            confirmation = o("confirmed", true, "voided", false, "transactionId", tx,
                    "authorizationCode", "AUTH-" + tx.substring(3), "errorMessage", "",
                    "maskedCardNumber", "************" + last4, "paymentProvider", "PaymentGatewayProvider",
                    "uniqueIdentifier", paymentId, "isAsync", false);
            confirmation.addProperty("_brand", brand);
        }

        // accepted: book it
        d.add("seneCash", el(s.balance(d, "seneCash").subtract(cash)));
        d.add("seneBucks", el(s.balance(d, "seneBucks").subtract(p.seneBucks)));
        boolean renewed = valid.stream().anyMatch(l -> l.kind.equals("fee"));
        if (renewed) obj(d, "renewal").addProperty("renewed", true);
        long number = s.nextOrderNumber++;
        LocalDateTime now = LocalDateTime.now().withNano(0);
        List<Line> items = new ArrayList<>(valid);
        for (Line l : p.promoLines) if (num(l.json, "quantity", 0) > 0) items.add(l);
        JsonObject order = order(String.valueOf(number), "SO-" + number, now, "Processing", 1, new JsonArray(), items, p.orderTotal, p.totalPv);
        order.add("_cart", p.cart);
        s.orders.get(distId).add(order);
        s.carts.get(distId).clear();

        JsonArray confirmations = new JsonArray();
        if (confirmation != null) {
            confirmation.remove("_brand");
            confirmations.add(confirmation);
        }
        JsonObject cfg = s.countryCfg(Store.country(d));
        return StubServer.Reply.json(200, o("orderId", "SO-" + number, "orderDate", Store.ISO.format(now),
                "displayOrderDate", Store.DISPLAY_DATE.format(now), "externalOrderId", number,
                "externalOrderIdReference", "ORD-" + number,
                "businessNumber", has(cfg, "businessNumber") ? str(cfg, "businessNumber") : null,
                "errorMessage", "", "success", true, "paymentConfirmations", confirmations));
    }

    static StubServer.Reply failure(String code, String message) {
        return StubServer.Reply.json(200, o("orderDate", "", "displayOrderDate", "", "errorCode", code,
                "errorMessage", message, "success", false, "paymentConfirmations", new JsonArray()));
    }

    // ---- orders and order history --------------------------------------------------------------

    static JsonObject order(String externalId, String internalId, LocalDateTime placed, String status, int statusId,
                            JsonArray tracking, List<Line> items, BigDecimal total, BigDecimal pv) {
        JsonArray list = new JsonArray();
        for (Line l : items) {
            JsonObject j = l.json;
            int qty = num(j, "quantity", 0);
            list.add(o("price", dec(j, "unitPrice"), "pv", dec(j, "pv"), "weightOz", dec(j, "weightOz"),
                    "promotionId", num(j, "promotionId", 0), "quantity", qty, "imageUrl", str(j, "imageUrl"),
                    "imageUrlFull", str(j, "imageUrl"), "itemNumber", str(j, "itemNumber"),
                    "productName", str(j, "productName"), "totalCost", dec(j, "totalPrice"), "totalPv", dec(j, "totalPv"),
                    "totalWeight", dec(j, "weightOz").multiply(BigDecimal.valueOf(qty))));
        }
        return o("externalOrderId", externalId, "internalOrderId", internalId, "isGreenLightOrder", false,
                "isEmployeeOrder", false, "isInternalOrder", false, "orderTypeId", 1,
                "orderDate", Store.DISPLAY_DATE.format(placed), "orderTotal", money(total),
                "orderStatusDescription", status, "orderStatusId", statusId, "isPartiallyShipped", false,
                "totalPv", money(pv), "trackingInfoViewModels", tracking, "orderItems", list,
                "_placed", Store.ISO.format(placed));
    }

    /** An order from orders.json: items name a catalogue itemNumber and a quantity (price optional). */
    static JsonObject seededOrder(Store s, JsonObject d, JsonObject o) {
        String country = Store.country(d);
        List<Line> items = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO, pv = BigDecimal.ZERO;
        for (JsonObject it : objects(arr(o, "items"))) {
            JsonObject p = s.productByItem(country, str(it, "itemNumber"));
            if (p == null) p = o("itemNumber", str(it, "itemNumber"), "productName", str(it, "productName"), "price", dec(it, "price"), "pv", dec(it, "pv"));
            BigDecimal price = has(it, "price") ? money(dec(it, "price")) : money(dec(p, "price"));
            Line l = line(s, country, p, num(it, "quantity", 1), price, dec(p, "pv"), "");
            items.add(l);
            total = total.add(l.total);
            pv = pv.add(l.pv);
        }
        if (has(o, "orderTotal")) total = dec(o, "orderTotal");
        String ext = str(o, "externalOrderId");
        return order(ext, str(o, "internalOrderId", "SO-" + ext), LocalDateTime.parse(str(o, "placedAt"), Store.ISO),
                str(o, "status", "Delivered"), num(o, "statusId", 4), arr(o, "tracking"), items, total, pv);
    }

    static JsonObject orderHistory(Store s, JsonObject d, JsonObject body, String base) {
        LocalDate start = parseDate(str(body, "orderStartDate"), LocalDate.of(2000, 1, 1));
        LocalDate end = parseDate(str(body, "orderEndDate"), LocalDate.now());
        int perPage = Math.max(1, num(body, "ItemsPerPage", num(body, "itemsPerPage", 10)));
        int page = Math.max(1, num(body, "pageNumber", 1));
        String search = str(body, "searchText").trim().toLowerCase();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : s.orders.get(str(d, "distId"))) {
            LocalDate placed = LocalDateTime.parse(str(o, "_placed"), Store.ISO).toLocalDate();
            if (placed.isBefore(start) || placed.isAfter(end)) continue;
            if (!search.isEmpty() && !o.toString().toLowerCase().contains(search)) continue;
            found.add(o);
        }
        found.sort((x, y) -> str(y, "_placed").compareTo(str(x, "_placed")));
        JsonArray orders = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++) {
            JsonObject o = found.get(i).deepCopy();
            o.remove("_placed");
            o.remove("_cart");
            for (JsonObject item : objects(arr(o, "orderItems"))) {
                item.addProperty("imageUrl", Store.url(base, str(item, "imageUrl")));
                item.addProperty("imageUrlFull", Store.url(base, str(item, "imageUrlFull")));
            }
            orders.add(o);
        }
        return o("totalCount", found.size(), "totalPageCount", (found.size() + perPage - 1) / perPage, "orders", orders);
    }

    /** The app sends dates as yyyy/M/d (not zero-padded). */
    static LocalDate parseDate(String text, LocalDate def) {
        for (String pattern : new String[]{"yyyy/M/d", "yyyy-M-d", "M/d/yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (RuntimeException ignored) {
            }
        }
        return def;
    }
}
