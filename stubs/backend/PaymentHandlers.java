/*
 * Stand-in backend (not part of the app): the payment area. Plans, the payment pages (Payment,
 * MultiPlanPayment, CheckoutPayment widgets with payment_modes), the confirmation page and the gift
 * card forms (data/pages-payment.json, completed per user here); coupon apply from a coupon table,
 * gift card apply, gift card purchase and claim, and each gateway's token and status calls. No
 * payment service is reachable from this machine, so a gateway counts a payment as paid only when it
 * issued the token itself (the paid tokens in data/payment.json, which only the tests' paid stand-ins
 * hand out); everything else answers declined or pending, and nothing is recorded as paid.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class PaymentHandlers {

    private static JSONObject sData;
    private static JSONArray sPages;
    /** Gateway orders (Paytm, Flutterwave, Paystack, DU, Checkout.com): id -> order. */
    private static final Map<String, JSONObject> sOrders = Collections.synchronizedMap(new HashMap<>());
    /** Sent OTPs: phone -> otp. */
    private static final Map<String, String> sOtps = Collections.synchronizedMap(new HashMap<>());
    /** Payments recorded as paid: user id -> plan ids. */
    private static final Map<String, List<String>> sPaid = Collections.synchronizedMap(new HashMap<>());

    static void register(StubBackend b) {
        try {
            sData = StubBackend.loadData("payment");
            sPages = StubBackend.loadData("pages-payment").getJSONArray("pages");
        } catch (org.json.JSONException e) {
            throw new IllegalStateException("payment data", e);
        }

        b.on("/payment/page", r -> page(b, r));
        b.on("/payment/coupon/apply", r -> applyCoupon(r));
        b.on("/payment/giftcard/apply", r -> applyGiftCard(b, r));
        b.on("/payment/giftcard/purchase", r -> purchaseGiftCard(b, r));
        b.on("/payment/giftcard/claim", r -> claimGiftCard(b, r));
        b.on("/payment/upgrade/details", r -> upgradeDetails(b, r));
        b.on("/payment/stripe/pay", r -> stripePay(b, r));
        b.on("/payment/braintree/token", r -> braintreeToken(b, r));
        b.on("/payment/braintree/pay", r -> braintreePay(b, r));
        b.on("/payment/checkout/pay", r -> checkoutPay(b, r));
        b.on("/payment/checkout/status", r -> orderStatus(b, r, "checkout", r.param("plan_id")));
        b.on("/payment/paytm/token", r -> createOrder(b, r, "paytm", "PaytmTransactionToken"));
        b.on("/payment/paytm/status", r -> orderStatus(b, r, "paytm", null));
        b.on("/payment/paystack/token", r -> createOrder(b, r, "paystack", "PaystackTransactionToken"));
        b.on("/payment/flutterwave/token", r -> createOrder(b, r, "flutterwave", "FlutterwaveTransactionToken"));
        b.on("/payment/flutterwave/status", r -> orderStatus(b, r, "flutterwave", null));
        b.on("/payment/ooredoo/send-otp", r -> sendOtp(r));
        b.on("/payment/ooredoo/confirm-otp", r -> confirmOtp(r));
        b.on("/payment/du/pay", r -> createOrder(b, r, "du", "DuTelecomWidget"));
        b.on("/payment/du/status", r -> orderStatus(b, r, "du", r.param("plan_id")));
        // The gateways' own web pages (3-D Secure, operator consent, redirects): nothing can be paid here.
        for (String page : new String[]{"/payment/checkout/3ds", "/payment/du/consent", "/payment/paytm/callback"}) {
            b.on(page, r -> new StubBackend.Raw("text/html; charset=utf-8",
                    ("<html><body><p>" + sData.getJSONObject("gateway").getString("pending_message") + "</p></body></html>")
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        }
    }

    /** A request parameter, else the same parameter in the query of its url parameter. */
    private static String param(StubBackend.Request r, String name) {
        if (!r.param(name).isEmpty()) return r.param(name);
        String url = r.param("url");
        int q = url.indexOf('?');
        if (q < 0) return "";
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private static String msg(String key) throws Exception {
        return sData.getJSONObject("messages").optString(key);
    }

    /** A Stripe token the gateway issued as paid (payment.json's stripe_paid_tokens). */
    static boolean stripePaid(String token) throws Exception {
        return contains(sData.getJSONObject("gateway").getJSONArray("stripe_paid_tokens"), token);
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i).equals(value)) return true;
        }
        return false;
    }

    private static JSONObject copy(JSONObject o) throws Exception {
        return new JSONObject(o.toString());
    }

    private static JSONObject plan(String planId) throws Exception {
        JSONArray plans = sData.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).optString("plan_id").equals(planId)) return plans.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject dataUrl(String path) throws Exception {
        JSONObject url = new JSONObject();
        url.put("type", "DataURL");
        url.put("url", StubBackend.BASE + path);
        url.put("url_params", new JSONObject());
        return url;
    }

    private static JSONObject navUrl(String path) throws Exception {
        JSONObject url = new JSONObject();
        url.put("type", "NavURL");
        url.put("url", path);
        return url;
    }

    // ---- pages ----

    /** A page of pages-payment.json (by the url param), completed for the requesting user. */
    private static Object page(StubBackend b, StubBackend.Request r) throws Exception {
        String url = r.param("url");
        // A deep link sends its whole address: its scheme and host are dropped with its query.
        String path = url.replaceAll("^[a-z]+://[^/]+", "").replaceAll("[?#].*$", "");
        for (int i = 0; i < sPages.length(); i++) {
            JSONObject page = sPages.getJSONObject(i);
            if (page.getString("url").equals(path)) {
                return StubBackend.ok(fill(copy(page.getJSONObject("data")), b.userOf(r), r));
            }
        }
        return null;
    }

    private static Object fill(Object node, JSONObject user, StubBackend.Request r) throws Exception {
        if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            List<String> keys = new ArrayList<>();
            for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
            for (String key : keys) o.put(key, fill(o.get(key), user, r));
            return o;
        }
        if (node instanceof JSONArray) {
            JSONArray a = (JSONArray) node;
            for (int i = 0; i < a.length(); i++) a.put(i, fill(a.get(i), user, r));
            return a;
        }
        if (!(node instanceof String)) return node;
        if (((String) node).startsWith("{payment_data:")) {
            String types = (String) node;
            return paymentData(user, r, java.util.Arrays.asList(types.substring(14, types.length() - 1).split(",")));
        }
        switch ((String) node) {
            case "{plans}": {
                // The plan card shows its price on the duration line (the card has no price view).
                JSONArray plans = plansFor(user);
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject p = plans.getJSONObject(i);
                    p.put("plan_duration", priceLine(p));
                }
                return plans;
            }
            case "{payment_meta}": return paymentMeta(user);
            case "{confirmation}": return confirmation(user, r);
            case "{gift_plan_options}": {
                JSONArray options = new JSONArray();
                JSONArray plans = sData.getJSONArray("plans");
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject p = plans.getJSONObject(i);
                    options.put(new JSONObject().put("label", p.getString("plan_name") + " (" + p.getString("plan_currency_id") + " " + p.getString("plan_actual_price") + ")")
                            .put("value", p.getString("plan_id")).put("amount", p.getString("plan_actual_price")));
                }
                return options;
            }
            default: return node;
        }
    }

    private static List<String> paidPlans(JSONObject user) throws Exception {
        List<String> paid = new ArrayList<>();
        if (user == null) return paid;
        JSONArray subs = user.optJSONArray("subscriptions");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            Object s = subs.get(i);
            paid.add(s instanceof JSONObject ? ((JSONObject) s).optString("plan_id") : String.valueOf(s));
        }
        paid.addAll(sPaid.getOrDefault(user.optString("user_id"), new ArrayList<>()));
        return paid;
    }

    /** A plan's price and period as the plan card and the payment page show it, e.g. "USD 99.00 / 1 Year". */
    private static String priceLine(JSONObject plan) throws Exception {
        return plan.getString("plan_currency_id") + " " + plan.getString("plan_actual_price") + " / " + plan.getString("plan_duration");
    }

    /** Whether USER has paid one of the plans (a video that needs a plan plays for them only). */
    static boolean hasPlan(JSONObject user) throws Exception {
        for (String id : paidPlans(user)) {
            if (plan(id) != null) return true;
        }
        return false;
    }

    private static JSONArray plansFor(JSONObject user) throws Exception {
        JSONArray plans = new JSONArray(sData.getJSONArray("plans").toString());
        List<String> paid = paidPlans(user);
        for (int i = 0; i < plans.length(); i++) {
            JSONObject p = plans.getJSONObject(i);
            p.put("is_user_purchased", paid.contains(p.getString("plan_id")));
        }
        return plans;
    }

    private static JSONArray savedCards(JSONObject user) throws Exception {
        JSONArray cards = new JSONArray();
        if (user == null) return cards;
        JSONArray all = sData.getJSONArray("saved_cards");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("user_id").equals(user.getString("user_id"))) {
                cards.put(new JSONObject().put("card_id", c.getString("card_id")).put("last4", c.getString("last4"))
                        .put("card_number", "**** **** **** " + c.getString("last4"))
                        .put("expiry_month", c.getString("exp_month")).put("expiry_year", c.getString("exp_year")));
            }
        }
        return cards;
    }

    private static JSONArray giftCards(JSONObject user) throws Exception {
        JSONArray cards = new JSONArray();
        if (user == null) return cards;
        JSONArray all = sData.getJSONArray("user_gift_cards");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("user_id").equals(user.getString("user_id"))) {
                cards.put(new JSONObject().put("giftCardId", c.getString("giftCardId")).put("label", c.getString("label")));
            }
        }
        return cards;
    }

    private static JSONObject paymentMeta(JSONObject user) throws Exception {
        return new JSONObject().put("isCouponAvailableYN", true).put("isSVODYN", true)
                .put("cardDetailsAvailableYN", savedCards(user).length() > 0)
                .put("isPaytmPaymentYN", true);
    }

    private static JSONObject mode(String type, String name, JSONArray plans, String button) throws Exception {
        return new JSONObject().put("type", type).put("mode_name", name).put("plans", plans)
                .put("payment_active", true).put("isCouponEnabled", "card_payment".equals(type) || "braintree_payment".equals(type))
                .put("labels", new JSONObject().put("section_title", name.toUpperCase()).put("button_text", button));
    }

    /** The payment widget's data: the chosen plan (plan_id/planid param, else the first) and the modes. */
    private static JSONObject paymentData(JSONObject user, StubBackend.Request r, List<String> types) throws Exception {
        String planId = param(r, "plan_id").isEmpty() ? param(r, "planid") : param(r, "plan_id");
        JSONObject chosen = plan(planId);
        if (chosen == null) chosen = sData.getJSONArray("plans").getJSONObject(0);
        JSONArray plans = plansFor(user);
        JSONObject d = new JSONObject();
        d.put("title", "Payment");
        d.put("plans", new JSONObject().put("plan_id", chosen.getString("plan_id")).put("name", chosen.getString("plan_name"))
                .put("currency_id", chosen.getString("plan_currency_id"))
                .put("duration", priceLine(chosen))
                .put("actual_price", chosen.getString("plan_actual_price")).put("video_id", chosen.getString("video_id"))
                .put("plan_is_trial", false));
        JSONObject card = mode("card_payment", "Credit card", plans, "PAY BY CARD");
        card.put("isGiftCardEnabled", true).put("giftCard", new JSONObject().put("data", new JSONObject()
                .put("allowOneGiftcard", false).put("actionURL", dataUrl("/payment/giftcard/apply"))
                .put("currency", chosen.getString("plan_currency_id")).put("actualPrice", chosen.getString("plan_actual_price"))
                .put("giftCardsList", giftCards(user))));
        JSONObject mobile = mode("mobile_payment", "Mobile operator", plans, "PAY BY MOBILE");
        mobile.put("phone_number_prefix", "+974").put("input_field", new JSONObject().put("type", "phone").put("prefix_number", "+974"))
                .put("mobile_payment_gateway", new JSONObject().put("send_otp", dataUrl("/payment/ooredoo/send-otp"))
                        .put("confirm_otp", dataUrl("/payment/ooredoo/confirm-otp")));
        JSONObject mobileWeb = mode("mobile_web_payment", "Mobile web", plans, "PAY BY MOBILE WEB");
        mobileWeb.put("phone_number_prefix", "+971").put("input_field", new JSONObject().put("type", "phone").put("prefix_number", "+971"))
                .put("mobile_web_payment_gateway", new JSONObject().put("actionURL", dataUrl("/payment/du/pay"))
                        .put("paymentStatusURL", dataUrl("/payment/du/status")));
        JSONArray modes = new JSONArray();
        for (JSONObject m : new JSONObject[]{card, mode("braintree_payment", "PayPal", plans, "PAY WITH PAYPAL").put("vendor_id", "braintree"),
                mobile, mobileWeb, mode("paytm_payment", "Paytm", plans, "PAY WITH PAYTM"),
                mode("paystack_payment", "Paystack", plans, "PAY WITH PAYSTACK"),
                mode("flutterwave_payment", "Flutterwave", plans, "PAY WITH FLUTTERWAVE")}) {
            if (types.contains(m.getString("type"))) modes.put(m);
        }
        d.put("payment_modes", modes);
        d.put("coupon", new JSONObject().put("applyURL", dataUrl("/payment/coupon/apply")));
        // The publishable key is a fixed placeholder, not a key Stripe issued, so Stripe's client
        // libraries cannot create real card tokens with it. Payment only succeeds here through a
        // free coupon or a token listed in stripe_paid_tokens.
        d.put("stripe", new JSONObject().put("publishable_key", "pk_test_local").put("actionURL", dataUrl("/payment/stripe/pay"))
                .put("upgradePlanDetailsURL", dataUrl("/payment/upgrade/details")).put("addCardURL", dataUrl(ProfileHandlers.CHANGE_CARD))
                .put("user_email", user == null ? "" : user.optString("email")).put("enableZipCode", false)
                .put("form", copy(sData.getJSONObject("stripe_form"))));
        d.put("upgradeSubscription", dataUrl("/payment/stripe/pay"));
        d.put("braintree_payment", new JSONObject().put("getClientTokenUrl", dataUrl("/payment/braintree/token"))
                .put("actionURL", dataUrl("/payment/braintree/pay")));
        d.put("checkout_payment", new JSONObject().put("public_key", "pk_test_local").put("isThreeDsEnabled", true)
                .put("getCardToken", dataUrl("/payment/checkout/pay")).put("payment_status_url", dataUrl("/payment/checkout/status"))
                .put("user_card_details", savedCards(user)));
        d.put("paytm_payment", new JSONObject().put("transactionTokenURL", dataUrl("/payment/paytm/token"))
                .put("actionURL", dataUrl("/payment/paytm/status")).put("isStagingEnv", true));
        d.put("paystack_payment", new JSONObject().put("merchant_id", "pk_test_local").put("transactionTokenURL", dataUrl("/payment/paystack/token")));
        d.put("flutterwave_payment", new JSONObject().put("public_key", "FLWPUBK_TEST-local").put("encryption_key", "local")
                .put("transactionTokenURL", dataUrl("/payment/flutterwave/token")).put("actionURL", dataUrl("/payment/flutterwave/status"))
                .put("isStagingEnv", true));
        JSONObject userData = new JSONObject();
        if (user != null) {
            userData.put("user_email", user.optString("email")).put("user_name", user.optString("first_name") + " " + user.optString("last_name"))
                    .put("user_phone", user.optString("mobile")).put("user_card_details", savedCards(user));
        }
        d.put("user", new JSONObject().put("data", userData));
        // The page routes itself: the plan_id the payment page adds reaches the confirmation.
        d.put("successURL", navUrl("/payment/confirmation").put("route", new JSONObject().put("page", "/payment/confirmation")
                .put("intent", "PAYMENT_CONFIRM_PAGE").put("api_url", StubBackend.BASE + "/payment/page")));
        d.put("loginURL", navUrl("/auth/login"));
        d.put("landingURL", navUrl("/"));
        d.put("disclaimer_text", "I accept the <a href=\"" + StubBackend.BASE + "/terms\">terms of use</a>.");
        d.put("labels", new JSONObject().put("stripe_button_text", "PAY NOW").put("free_payment_button_text", "START FOR FREE"));
        return d;
    }

    /** The confirmation: the user's recorded payment of the plan_id param, or that none is recorded. */
    private static JSONObject confirmation(JSONObject user, StubBackend.Request r) throws Exception {
        JSONObject p = plan(param(r, "plan_id"));
        boolean paid = p != null && paidPlans(user).contains(p.getString("plan_id"));
        JSONObject d = new JSONObject();
        d.put("payment_title", paid ? "Payment successful" : "Payment not completed");
        d.put("payment_message", paid ? msg("paid") + " Your " + p.getString("plan_name") + " plan is active." : sData.getJSONObject("gateway").getString("pending_message"));
        d.put("labels", new JSONObject().put("button_text", "CONTINUE"));
        return d;
    }

    // ---- coupons and gift cards ----

    private static JSONObject coupon(String code) throws Exception {
        JSONArray coupons = sData.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("code").equalsIgnoreCase(code.trim())) return coupons.getJSONObject(i);
        }
        return null;
    }

    /** The plan's price after a percent off, with the difference: {actual, discount, difference}. */
    static String[] discounted(String price, int percentOff) throws Exception {
        BigDecimal actual = new BigDecimal(price);
        BigDecimal off = actual.multiply(BigDecimal.valueOf(percentOff)).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return new String[]{actual.setScale(2).toPlainString(), actual.subtract(off).setScale(2).toPlainString(), off.toPlainString()};
    }

    private static Object applyCoupon(StubBackend.Request r) throws Exception {
        JSONObject c = coupon(r.param("coupon"));
        if (c == null) return StubBackend.error(msg("coupon_unknown"));
        JSONObject p = plan(r.param("plan_id"));
        if (p == null) return StubBackend.error(msg("plan_unknown"));
        JSONArray only = c.optJSONArray("plans");
        if (only != null && !contains(only, p.getString("plan_id"))) return StubBackend.error(msg("coupon_plan"));
        int percent = c.getInt("percent_off");
        String[] prices = discounted(p.getString("plan_actual_price"), percent);
        JSONObject d = new JSONObject();
        d.put("message", "Coupon " + c.getString("code") + " applied: " + percent + "% off.");
        d.put("coupon", new JSONObject().put("stripe_coupon_id", c.getString("stripe_coupon_id"))
                .put("vendor_coupon_id", c.getString("vendor_coupon_id")).put("is_free_payment", percent >= 100));
        d.put("plan", new JSONObject().put("plan_id", p.getString("plan_id")).put("name", p.getString("plan_name"))
                .put("currency_id", p.getString("plan_currency_id")).put("duration", p.getString("plan_duration"))
                .put("actual_price", prices[0]).put("discount_price", prices[1]).put("price_difference", prices[2]));
        return StubBackend.ok(d);
    }

    /** "[12, 15]", "12,15" or "12" -> its ids. */
    static List<String> ids(String raw) throws Exception {
        List<String> ids = new ArrayList<>();
        for (String id : raw.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) ids.add(id.trim());
        }
        return ids;
    }

    private static Object applyGiftCard(StubBackend b, StubBackend.Request r) throws Exception {
        JSONObject user = b.userOf(r);
        if (user == null) return StubBackend.error(msg("login"));
        JSONObject p = plan(r.param("plan_id"));
        if (p == null) return StubBackend.error(msg("plan_unknown"));
        BigDecimal price = new BigDecimal(p.getString("plan_actual_price"));
        BigDecimal balance = BigDecimal.ZERO;
        JSONArray all = sData.getJSONArray("user_gift_cards");
        for (String id : ids(r.param("gift_card_ids"))) {
            JSONObject found = null;
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (c.getString("giftCardId").equals(id) && c.getString("user_id").equals(user.getString("user_id"))) found = c;
            }
            if (found == null) return StubBackend.error(msg("gift_unknown"));
            balance = balance.add(new BigDecimal(found.getString("balance")));
        }
        BigDecimal used = balance.min(price);
        JSONObject d = new JSONObject();
        d.put("message", "Gift card applied.");
        d.put("currency", p.getString("plan_currency_id"));
        d.put("actual_price", price.setScale(2).toPlainString());
        d.put("gift_card_balance_used", used.setScale(2).toPlainString());
        d.put("total_price", price.subtract(used).setScale(2).toPlainString());
        d.put("is_free_payment", price.subtract(used).signum() == 0);
        return StubBackend.ok(d);
    }

    private static boolean validEmail(String email) throws Exception {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private static Object purchaseGiftCard(StubBackend b, StubBackend.Request r) throws Exception {
        if (r.param("recipient_email").isEmpty() || !validEmail(r.param("recipient_email"))) return StubBackend.error("Please enter a valid recipient email");
        String amount = r.param("amount");
        if ("SVOD".equals(r.param("gift_type"))) {
            JSONObject p = plan(r.param("plan_id"));
            if (p == null) return StubBackend.error(msg("plan_unknown"));
            amount = p.getString("plan_actual_price");
        }
        if (!stripePaid(r.param("stripeToken"))) {
            return StubBackend.error(sData.getJSONObject("gateway").getString("declined_message"));
        }
        String code = "GIFT-" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
        synchronized (PaymentHandlers.class) {
            sData.getJSONArray("gift_codes").put(new JSONObject().put("gift_code", code).put("gift_type", r.param("gift_type"))
                    .put("plan_id", r.param("plan_id")).put("amount", amount).put("recipient_email", r.param("recipient_email")).put("claimed_by", ""));
        }
        return StubBackend.ok(new JSONObject().put("message", msg("gift_purchased")).put("gift_code", code)
                .put("successURL", navUrl("/gift/claim")));
    }

    private static synchronized Object claimGiftCard(StubBackend b, StubBackend.Request r) throws Exception {
        String code = r.param("gift_code").trim();
        if (code.isEmpty() || r.param("name").trim().isEmpty() || !validEmail(r.param("email"))) {
            return StubBackend.error("Please fill in the gift code, your name and a valid email");
        }
        JSONArray codes = sData.getJSONArray("gift_codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject g = codes.getJSONObject(i);
            if (!g.getString("gift_code").equalsIgnoreCase(code)) continue;
            if (!g.getString("claimed_by").isEmpty()) return StubBackend.error(msg("gift_code_claimed"));
            g.put("claimed_by", r.param("email"));
            JSONObject user = b.userOf(r);
            if (user != null && !g.optString("plan_id").isEmpty()) {
                sPaid.computeIfAbsent(user.getString("user_id"), k -> new ArrayList<>()).add(g.getString("plan_id"));
            }
            return StubBackend.ok(new JSONObject().put("message", msg("gift_claimed")).put("successURL", navUrl("/plans")));
        }
        return StubBackend.error(msg("gift_code_unknown"));
    }

    // ---- gateways ----

    private static Object upgradeDetails(StubBackend b, StubBackend.Request r) throws Exception {
        JSONObject p = plan(r.param("plan_id"));
        if (p == null) return StubBackend.error(msg("plan_unknown"));
        List<String> paid = paidPlans(b.userOf(r));
        JSONObject w = new JSONObject().put("type", "UpgradeSubscriptionWidget").put("meta", new JSONObject());
        JSONObject d = new JSONObject().put("plan_id", p.getString("plan_id")).put("currency", p.getString("plan_currency_id"));
        if (paid.isEmpty() || paid.contains(p.getString("plan_id"))) {
            d.put("total_amount", "");
        } else {
            d.put("total_amount", p.getString("plan_actual_price")).put("final_amount", p.getString("plan_actual_price"))
                    .put("labels", new JSONObject().put("header_text", "You are changing your plan to " + p.getString("plan_name")));
        }
        w.put("data", d);
        return StubBackend.ok(new JSONObject().put("widgets", new JSONArray().put(w)));
    }

    private static Object recordPaid(JSONObject user, String planId) throws Exception {
        sPaid.computeIfAbsent(user.getString("user_id"), k -> new ArrayList<>()).add(planId);
        return StubBackend.ok(new JSONObject().put("message", msg("paid")));
    }

    /**
     * Stripe: paid only for a free coupon (nothing to charge, the coupon is checked) or a token the
     * gateway issued as paid; a saved card or any other token is declined.
     */
    private static Object stripePay(StubBackend b, StubBackend.Request r) throws Exception {
        JSONObject user = b.userOf(r);
        if (user == null) return StubBackend.error(msg("login"));
        JSONObject p = plan(r.param("plan_id"));
        if (p == null) return StubBackend.error(msg("plan_unknown"));
        JSONObject c = null;
        JSONArray coupons = sData.getJSONArray("coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("stripe_coupon_id").equals(r.param("stripe_coupon_id"))) c = coupons.getJSONObject(i);
        }
        if (c != null && c.getInt("percent_off") >= 100) return recordPaid(user, p.getString("plan_id"));
        if (stripePaid(r.param("stripeToken"))) {
            return recordPaid(user, p.getString("plan_id"));
        }
        return StubBackend.error(sData.getJSONObject("gateway").getString("declined_message"));
    }

    private static Object braintreeToken(StubBackend b, StubBackend.Request r) throws Exception {
        if (b.userOf(r) == null) return StubBackend.error(msg("login"));
        // The client token is a random string made here, unlike Braintree, where client tokens are
        // generated by its gateway for a merchant account. The braintreePay below refuses every
        // nonce anyway.
        return StubBackend.ok(new JSONObject().put("client_token", "bt_client_" + UUID.randomUUID()));
    }

    /** Braintree: no PayPal account can be reached, so no nonce is verified as paid: every nonce is refused. */
    private static Object braintreePay(StubBackend b, StubBackend.Request r) throws Exception {
        if (b.userOf(r) == null) return StubBackend.error(msg("login"));
        return StubBackend.error(sData.getJSONObject("gateway").getString("pending_message"));
    }

    /** Checkout.com: a paid token is recorded at once; else a 3-D Secure redirect whose status stays pending. */
    private static Object checkoutPay(StubBackend b, StubBackend.Request r) throws Exception {
        JSONObject user = b.userOf(r);
        if (user == null) return StubBackend.error(msg("login"));
        if (contains(sData.getJSONObject("gateway").getJSONArray("checkout_paid_tokens"), r.param("card_token"))) {
            return recordPaid(user, r.param("plan_id"));
        }
        String id = "checkout-" + UUID.randomUUID();
        sOrders.put(id, new JSONObject().put("gateway", "checkout").put("user_id", user.getString("user_id"))
                .put("plan_id", r.param("plan_id")).put("status", "pending"));
        JSONObject w = new JSONObject().put("type", "CheckoutRedirection").put("meta", new JSONObject())
                .put("data", new JSONObject().put("actionURL", navUrl(StubBackend.BASE + "/payment/checkout/3ds?order=" + id)));
        return StubBackend.ok(new JSONObject().put("widgets", new JSONArray().put(w)));
    }

    /** A gateway order (its token widget); stored pending until the gateway reports it paid. */
    private static Object createOrder(StubBackend b, StubBackend.Request r, String gateway, String widgetType) throws Exception {
        JSONObject user = b.userOf(r);
        if (user == null) return StubBackend.error(msg("login"));
        JSONObject p = plan(r.param("plan_id"));
        if (p == null) return StubBackend.error(msg("plan_unknown"));
        String id = gateway + "-" + UUID.randomUUID().toString().substring(0, 8);
        sOrders.put(id, new JSONObject().put("gateway", gateway).put("user_id", user.getString("user_id"))
                .put("plan_id", p.getString("plan_id")).put("phone", r.param("phone")).put("status", "pending"));
        JSONObject d = new JSONObject();
        String amount = p.getString("plan_actual_price");
        // The order id, Paytm transaction token, Paystack access code and the references are all
        // made up locally from the order id. Paytm and Paystack issue these through their own
        // transaction-initialise calls, so none of them names a transaction those gateways know.
        // The order stays pending in sOrders, and nothing here ever sets its status to paid.
        switch (widgetType) {
            case "PaytmTransactionToken":
                d.put("order_id", id).put("merchant_id", "LOCALMERCHANT").put("transaction_token", "txn-" + id)
                        .put("amount", amount).put("callback_url", StubBackend.BASE + "/payment/paytm/callback?order=" + id).put("show_payment_url", "");
                break;
            case "PaystackTransactionToken":
                d.put("access_code", "ac-" + id).put("reference_token", id);
                break;
            case "FlutterwaveTransactionToken":
                d.put("reference_token", id);
                break;
            default:
                d.put("actionURL", navUrl(StubBackend.BASE + "/payment/du/consent?order=" + id));
        }
        JSONObject w = new JSONObject().put("type", widgetType).put("data", d).put("meta", new JSONObject());
        return StubBackend.ok(new JSONObject().put("widgets", new JSONArray().put(w)));
    }

    /** A gateway's status: its stored order (by order_id/reference_token, else the user's latest for the plan). */
    private static Object orderStatus(StubBackend b, StubBackend.Request r, String gateway, String planId) throws Exception {
        String id = !r.param("order_id").isEmpty() ? r.param("order_id") : r.param("reference_token");
        JSONObject order = sOrders.get(id);
        if (order == null && planId != null) {
            JSONObject user = b.userOf(r);
            synchronized (sOrders) {
                for (JSONObject o : sOrders.values()) {
                    if (o.getString("gateway").equals(gateway) && o.getString("plan_id").equals(planId)
                            && (user == null || user.getString("user_id").equals(o.optString("user_id")))) order = o;
                }
            }
        }
        if (order == null || !order.getString("gateway").equals(gateway)) return StubBackend.error("No such payment.");
        if ("paid".equals(order.getString("status"))) return StubBackend.ok(new JSONObject().put("message", msg("paid")));
        return StubBackend.error(sData.getJSONObject("gateway").getString("pending_message"));
    }

    private static Object sendOtp(StubBackend.Request r) throws Exception {
        if (r.param("phone").replaceAll("\\D", "").length() < 6) return StubBackend.error("Please enter a valid phone number");
        if (plan(r.param("plan_id")) == null) return StubBackend.error(msg("plan_unknown"));
        // The code is not sent to the phone: it is derived from the phone string's hash and only
        // printed to standard output. The same phone always gets the same six-digit code, since
        // hash % 900000 lies in 0..899999 and 100000 is added. For example, a remainder of 23456
        // gives the code 123456.
        String otp = String.valueOf(100000 + Math.abs(r.param("phone").hashCode()) % 900000);
        sOtps.put(r.param("phone"), otp);
        System.out.println("[backend] OTP for " + r.param("phone") + ": " + otp);
        return StubBackend.ok(new JSONObject().put("message", msg("otp_sent")));
    }

    /** The OTP is checked; the operator (not reachable) never approves the charge. */
    private static Object confirmOtp(StubBackend.Request r) throws Exception {
        String otp = sOtps.get(r.param("phone"));
        if (otp == null || !otp.equals(r.param("otp").trim())) return StubBackend.error(msg("otp_wrong"));
        return StubBackend.error(msg("operator_declined"));
    }
}
