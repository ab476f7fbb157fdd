/*
 * Stand-in backend (not part of the app): the profile area. The UserProfile widget is built from the
 * signed-in user's record (users.json) and the profile data (data/profile.json: labels, reasons,
 * language options and each account's subscriptions, purchases, gift cards and cards); the calls
 * below change that record; the purchases page lists the catalogue's videos the account bought.
 * Billing is a stand-in here: changing the card is refused unless the Stripe stand-in issued the token as paid.
 * See StubBackend.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registers one handler per profile path on the StubBackend. Every handler except the picture
 * download first looks up the signed-in user through userOf and returns an error when there is
 * none; the image upload does this lookup only after merging the multipart fields into the request
 * parameters. Accepted changes are written straight into the shared user JSONObject, and answer or
 * userNode then returns the rebuilt user node with a message. On first read, subscriptions()
 * copies the account's subscriptions into the user record, so later cancels, offers and
 * reactivations change only that copy. Uploaded pictures are kept only in memory, in sPictures,
 * and are served back through the picture path.
 */
class ProfileHandlers {

    static final String PAGE = "/profile/page";
    static final String UPDATE = "/profile/update";
    static final String PASSWORD = "/profile/password";
    static final String SETTINGS = "/profile/settings";
    static final String IMAGE = "/profile/image";
    static final String PICTURE = "/profile/picture";
    static final String CANCEL = "/profile/subscription/cancel";
    static final String CANCEL_PAGE = "/profile/subscription/cancel-page";
    static final String OFFER = "/profile/subscription/offer";
    static final String REACTIVATE = "/profile/subscription/reactivate";
    static final String CHANGE_CARD = "/profile/card";
    static final String PURCHASES = "/profile/purchases";

    static final int MIN_PASSWORD = 8;
    static final int MAX_IMAGE_KB = 5000;

    /** Uploaded pictures by file name. */
    static final Map<String, byte[]> sPictures = new ConcurrentHashMap<>();

    static void register(StubBackend b) {
        JSONObject profile = StubBackend.loadData("profile");

        b.on(PAGE, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in to see your account.");
            }
            JSONObject data = new JSONObject();
            data.put("title", profile.optString("title"));
            data.put("widgets", new JSONArray().put(widget(profile, user)));
            return StubBackend.ok(data);
        });

        b.on(UPDATE, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            String name = request.param("name").trim();
            if (name.isEmpty()) {
                return StubBackend.error(profile.getJSONObject("labels").optString("name_missing"));
            }
            if (!request.param("new_password").isEmpty()) {
                String refused = passwordRefused(profile, user, request.param("password"), request.param("new_password"));
                if (refused != null) {
                    return StubBackend.error(refused);
                }
                user.put("password", request.param("new_password"));
            }
            user.put("first_name", name);
            user.put("last_name", request.param("last_name").trim());
            user.put("nick_name", request.param("nick_name").trim());
            return answer(profile, user, "Your profile was updated.");
        });

        b.on(PASSWORD, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            String refused = passwordRefused(profile, user, request.param("password"), request.param("new_password"));
            if (refused != null) {
                return StubBackend.error(refused);
            }
            user.put("password", request.param("new_password"));
            return answer(profile, user, "Your password was changed.");
        });

        // Language and download preferences: each group the form sends is checked against its options.
        b.on(SETTINGS, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            JSONObject languages = profile.getJSONObject("languages");
            JSONObject downloads = profile.getJSONObject("downloads");
            boolean hasLanguages = request.params.containsKey(languages.getString("name"));
            boolean hasDownloads = request.params.containsKey(downloads.getString("name"));
            if (!hasLanguages && !hasDownloads) {
                return StubBackend.error("Nothing to update.");
            }
            JSONArray picked = new JSONArray();
            if (hasLanguages) {
                for (String value : request.param(languages.getString("name")).split(",")) {
                    if (option(languages, value.trim()) == null) {
                        if (!value.trim().isEmpty()) return StubBackend.error("Unknown language: " + value);
                        continue;
                    }
                    picked.put(value.trim());
                }
                if (picked.length() == 0) {
                    return StubBackend.error("Please choose at least one language.");
                }
            }
            String quality = request.param(downloads.getString("name")).trim();
            if (hasDownloads && option(downloads, quality) == null) {
                return StubBackend.error("Please choose a download quality.");
            }
            if (hasLanguages) {
                user.put("languages", picked);
                user.put("language", picked.getString(0));
            }
            if (hasDownloads) {
                user.put("download_preference", quality);
            }
            return answer(profile, user, "Your preferences were saved.");
        });

        b.on(IMAGE, request -> {
            Map<String, String> fields = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            Map<String, String> names = new LinkedHashMap<>();
            multipart(request, fields, files, names);
            fields.putAll(request.params);
            JSONObject user = b.userOf(new StubBackend.Request(request.path, fields, request.body, request.headers));
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            byte[] image = files.get("profilePicture");
            String fileName = names.getOrDefault("profilePicture", "").toLowerCase();
            if (image == null || image.length == 0) {
                return StubBackend.error("No picture was sent.");
            }
            String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
            if (!ext.equals(".png") && !ext.equals(".jpg") && !ext.equals(".jpeg")) {
                return StubBackend.error("Only .png, .jpg and .jpeg pictures are accepted.");
            }
            if (image.length / 1024 > MAX_IMAGE_KB) {
                return StubBackend.error("The picture is larger than " + MAX_IMAGE_KB + " KB.");
            }
            String stored = user.optString("user_id") + "-" + (sPictures.size() + 1) + ext;
            sPictures.put(stored, image);
            String url = StubBackend.BASE + PICTURE + "?file=" + stored;
            user.put("profile_image", url);
            JSONObject data = userNode(profile, user);
            data.put("message", "Your picture was uploaded.");
            data.put("image", url);
            return StubBackend.ok(data);
        });

        b.on(PICTURE, request -> {
            byte[] image = sPictures.get(request.param("file"));
            if (image == null) return null;
            return new StubBackend.Raw(request.param("file").endsWith(".png") ? "image/png" : "image/jpeg", image);
        });

        b.on(CANCEL, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            JSONObject subscription = subscription(profile, user, request.param("subscription_id"));
            if (subscription == null) {
                return StubBackend.error("No such subscription.");
            }
            JSONObject reason = null;
            JSONArray reasons = profile.getJSONArray("reasons");
            for (int i = 0; i < reasons.length(); i++) {
                if (reasons.getJSONObject(i).getString("code").equals(request.param("reason_id"))) {
                    reason = reasons.getJSONObject(i);
                }
            }
            if (reason == null) {
                return StubBackend.error(profile.getJSONObject("labels").optString("cancel_error_message"));
            }
            if (reason.optBoolean("input") && request.param("other_reasons").trim().isEmpty()) {
                return StubBackend.error(profile.getJSONObject("labels").optString("cancel_others_message"));
            }
            if (!subscription.optBoolean("is_recurring_active")) {
                return StubBackend.error("This subscription is already cancelled.");
            }
            subscription.put("cancel_reason", reason.getString("code"));
            subscription.put("cancel_text", request.param("other_reasons").trim());
            subscription.put("is_recurring_active", false);
            return answer(profile, user, "Your subscription was cancelled. It stays active until " + subscription.optString("plan_expiry") + ".");
        });

        // The v2 cancel page: a HybridForm with the reasons, the retention offer (primary button)
        // and the cancel call (secondary button) for one subscription.
        b.on(CANCEL_PAGE, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            JSONObject subscription = subscription(profile, user, request.param("subscription_id"));
            if (subscription == null) {
                return StubBackend.error("No such subscription.");
            }
            JSONObject offer = profile.getJSONObject("offer");
            JSONObject labels = profile.getJSONObject("labels");
            JSONArray options = new JSONArray();
            JSONArray reasons = profile.getJSONArray("reasons");
            String othersId = "";
            for (int i = 0; i < reasons.length(); i++) {
                JSONObject reason = reasons.getJSONObject(i);
                options.put(new JSONObject().put("label", reason.getString("label")).put("value", reason.getString("code")));
                if (reason.optBoolean("input")) othersId = reason.getString("code");
            }
            JSONObject params = new JSONObject().put("subscription_id", subscription.getString("subscription_id"));
            JSONObject inputs = new JSONObject()
                    .put("feedback", new JSONObject().put("data", new JSONObject().put("options", options)
                            .put("requiredMessage", labels.optString("cancel_error_message"))
                            .put("othersFeedbackMessage", labels.optString("cancel_others_message"))))
                    .put("offers", new JSONObject().put("data", new JSONObject().put("title", offer.getString("title"))
                            .put("description", offer.getString("description")).put("subline", offer.getString("subline"))))
                    .put("proceed_button", new JSONObject().put("data", new JSONObject().put("label", labels.optString("submit"))));
            JSONObject buttons = new JSONObject()
                    .put("primary", new JSONObject().put("label", offer.getString("accept")).put("url", url(OFFER, params)))
                    .put("secondary", new JSONObject().put("label", labels.optString("cancel")).put("url", url(CANCEL, params)));
            JSONObject show = new JSONObject().put("canShow", true);
            JSONObject form = new JSONObject().put("type", "HybridForm")
                    .put("data", new JSONObject().put("title", labels.optString("cancel_subscription_message"))
                            .put("inputFields", inputs).put("action_buttons", buttons))
                    .put("meta", new JSONObject()
                            .put("inputFields", new JSONObject().put("feedback", new JSONObject()
                                    .put("othersId", othersId).put("enableOthersTextArea", true)))
                            .put("action_buttons", new JSONObject().put("primary", show).put("secondary", show)));
            return StubBackend.ok(new JSONObject().put("widgets", new JSONArray().put(form)));
        });

        // Accepting the retention offer keeps the subscription and records the discount.
        b.on(OFFER, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            JSONObject subscription = subscription(profile, user, request.param("subscription_id"));
            if (subscription == null || !subscription.optBoolean("is_recurring_active")) {
                return StubBackend.error("This offer is not available.");
            }
            subscription.put("offer", profile.getJSONObject("offer").getString("code"));
            return answer(profile, user, profile.getJSONObject("offer").getString("accepted"));
        });

        b.on(REACTIVATE, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            JSONObject subscription = subscription(profile, user, request.param("subscription_id"));
            if (subscription == null || subscription.optBoolean("is_recurring_active")) {
                return StubBackend.error("There is no cancelled subscription to reactivate.");
            }
            subscription.put("is_recurring_active", true);
            subscription.remove("cancel_reason");
            subscription.remove("cancel_text");
            return answer(profile, user, "Your subscription was reactivated.");
        });

        // The videos the user bought, as a grid of cards from the catalogue.
        b.on(PURCHASES, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            JSONArray bought = account(profile, user).optJSONArray("transactions");
            JSONArray cards = new JSONArray();
            for (int i = 0; bought != null && i < bought.length(); i++) {
                JSONObject video = ContentHandlers.video(bought.getJSONObject(i).optString("video_id"));
                if (video != null) cards.put(BaseHandlers.hybridCard(video));
            }
            String title = profile.getJSONObject("labels").optString("purchases");
            JSONObject grid = new JSONObject().put("type", "HybridGridListing").put("layout", 1).put("meta", new JSONObject())
                    .put("data", new JSONObject().put("title", title).put("cards", cards));
            return StubBackend.ok(new JSONObject().put("title", title).put("widgets", new JSONArray().put(grid)));
        });

        b.on(CHANGE_CARD, request -> {
            JSONObject user = b.userOf(request);
            if (user == null) {
                return StubBackend.error("Please sign in.");
            }
            if (request.param("stripeToken").isEmpty()) {
                return StubBackend.error("No card was sent.");
            }
            // Billing is a stand-in here: nothing is charged or kept. As /payment/stripe/pay decides,
            // a token the Stripe stand-in issued as paid is accepted; any other card is refused.
            if (PaymentHandlers.stripePaid(request.param("stripeToken"))) {
                return StubBackend.ok(new JSONObject().put("message", "Your card was saved."));
            }
            return StubBackend.error("Payment was not completed: the card could not be saved.");
        });
    }

    /** The password rules of the profile form, checked again here; null when accepted. */
    static String passwordRefused(JSONObject profile, JSONObject user, String oldPassword, String newPassword) throws Exception {
        JSONObject labels = profile.getJSONObject("labels");
        if (!user.optString("password").equals(oldPassword)) {
            return "Your current password is not correct.";
        }
        if (newPassword.length() < MIN_PASSWORD) {
            return labels.optString("password_limit_small");
        }
        if (newPassword.equals(oldPassword)) {
            return labels.optString("update_password_error_message");
        }
        return null;
    }

    static JSONObject answer(JSONObject profile, JSONObject user, String message) throws Exception {
        JSONObject data = userNode(profile, user);
        data.put("message", message);
        return StubBackend.ok(data);
    }

    /** {"user": the user node the app reads} */
    static JSONObject userNode(JSONObject profile, JSONObject user) throws Exception {
        JSONObject data = new JSONObject();
        data.put("user", new JSONObject().put("data", userData(profile, user)).put("meta", new JSONObject().put("canShowProfilePictureYN", true)));
        return data;
    }

    static JSONObject userData(JSONObject profile, JSONObject user) throws Exception {
        JSONObject account = account(profile, user);
        JSONObject d = new JSONObject();
        d.put("user_id", user.optString("user_id"));
        d.put("user_email", user.optString("email"));
        String first = user.optString("first_name");
        String last = user.optString("last_name");
        d.put("user_name", (first + " " + last).trim());
        d.put("first_name", first);
        d.put("last_name", last);
        d.put("nick_name", user.optString("nick_name"));
        d.put("user_phone", user.optString("mobile"));
        if (!user.optString("profile_image").isEmpty()) {
            d.put("user_profile_image", user.optString("profile_image"));
        }
        JSONArray services = new JSONArray();
        JSONArray subscriptions = subscriptions(profile, user);
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject s = new JSONObject(subscriptions.getJSONObject(i).toString());
            JSONObject labels = profile.getJSONObject("labels");
            s.put("labels", new JSONObject().put("plan_subline", s.optString("plan_duration") + " - "
                    + labels.optString(s.optBoolean("is_recurring_active") ? "renews" : "ends") + " " + s.optString("plan_expiry")));
            boolean offerPage = s.optBoolean("canShowSubscriptionCancelPopupYN");
            s.put("cancelSubscriptionURL", offerPage
                    ? url(CANCEL_PAGE, new JSONObject().put("subscription_id", s.optString("subscription_id")))
                    : url(CANCEL, null));
            services.put(s);
        }
        d.put("user_active_services", services);
        d.put("user_active_transactions", account.optJSONArray("transactions"));
        d.put("user_giftcards", account.optJSONArray("giftcards"));
        d.put("user_card_details", account.optJSONArray("cards"));
        d.put("user_paypal_payment_details", account.optJSONArray("paypal"));
        JSONArray languages = new JSONArray();
        JSONArray picked = user.optJSONArray("languages");
        if (picked == null) picked = new JSONArray().put(user.optString("language", "en"));
        for (int i = 0; i < picked.length(); i++) {
            JSONObject option = option(profile.getJSONObject("languages"), picked.getString(i));
            if (option != null) languages.put(new JSONObject(option.toString()));
        }
        d.put("user_active_languages", languages);
        d.put("user_download_preference", user.optString("download_preference", "sd"));
        return d;
    }

    /** The UserProfile widget for this user. */
    static JSONObject widget(JSONObject profile, JSONObject user) throws Exception {
        JSONObject data = userNode(profile, user);
        data.put("title", profile.optString("title"));
        data.put("labels", profile.getJSONObject("labels"));
        data.put("updateProfileURL", url(UPDATE, null));
        data.put("changePasswordURL", url(PASSWORD, null));
        data.put("updateUserSettingsURL", url(SETTINGS, null));
        data.put("cancelSubscriptionURL", url(CANCEL, null));
        data.put("allLanguageList", profile.getJSONObject("languages"));
        data.put("allDownloadPreferenceList", profile.getJSONObject("downloads"));
        data.put("cancelSubscriptionReasons", profile.getJSONArray("reasons"));
        data.put("action_active_purchases", new JSONObject().put("type", "NavURL").put("url", "/account/purchases")
                .put("label", profile.getJSONObject("labels").optString("purchases"))
                .put("route", new JSONObject().put("intent", "GRID_PAGE").put("api_url", StubBackend.BASE + PURCHASES)
                        .put("page", "/account/purchases")));
        // Deletion is asked for on the web: the button opens the backend's help page in the browser.
        data.put("request_to_delete_account", new JSONObject().put("type", "ExtNavURL").put("url", StubBackend.BASE + "/web/help.html")
                .put("label", profile.getJSONObject("labels").optString("request_account_deletion")));
        data.put("profilePicture", new JSONObject().put("data", new JSONObject().put("uploadApi", url(IMAGE, null))));
        JSONObject stripe = new JSONObject();
        stripe.put("user_email", user.optString("email"));
        stripe.put("publishable_key", "pk_test_stub");
        stripe.put("actionURL", url(CHANGE_CARD, null));
        data.put("change_card", new JSONObject().put("title", profile.getJSONObject("labels").optString("change_credit_card")).put("stripe", stripe)
                .put("labels", new JSONObject().put("button_text", profile.getJSONObject("labels").optString("change_credit_card"))
                        .put("change_credit_card", profile.getJSONObject("labels").optString("change_credit_card"))));
        // A cancelled subscription can be reactivated from the popup.
        JSONArray subscriptions = subscriptions(profile, user);
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject s = subscriptions.getJSONObject(i);
            if (!s.optBoolean("is_recurring_active")) {
                JSONObject params = new JSONObject().put("subscription_id", s.optString("subscription_id"));
                JSONObject buttons = new JSONObject()
                        .put("primary", new JSONObject().put("label", "Reactivate").put("url", url(REACTIVATE, params)))
                        .put("secondary", new JSONObject().put("label", "Not now"));
                JSONObject popup = new JSONObject().put("data", new JSONObject()
                        .put("title", "Reactivate " + s.optString("plan_name") + "?")
                        .put("subline", "Billing starts again at the end of the current period.")
                        .put("action_buttons", buttons));
                JSONObject shown = new JSONObject().put("canShow", true);
                popup.put("meta", new JSONObject().put("action_buttons", new JSONObject().put("primary", shown).put("secondary", shown)));
                data.put("reactivate_subscription", new JSONObject().put("stripe", popup));
                break;
            }
        }
        JSONObject meta = new JSONObject();
        for (String flag : new String[]{"canShowUserInfo", "canShowSubscriptionInfo", "canShowMembershipInfo",
                "canShowLanguagePreference", "canShowBillingInfo", "canShowGiftcardsInfo", "isOldPasswordRequiredYN"}) {
            meta.put(flag, true);
        }
        meta.put("canShowUpgradeButtonYN", data.has("reactivate_subscription"));
        meta.put("action_active_purchases", new JSONObject().put("canShow", true));
        meta.put("request_to_delete_account", new JSONObject().put("canShow", true));
        JSONObject show = new JSONObject().put("canShow", true).put("canEdit", true);
        meta.put("name", show).put("last_name", show).put("nickname", show).put("password", show).put("profilePicture", show);
        JSONObject widget = new JSONObject();
        widget.put("type", "UserProfile");
        widget.put("data", data);
        widget.put("meta", meta);
        return widget;
    }

    static JSONObject url(String path, JSONObject params) throws Exception {
        JSONObject url = new JSONObject().put("type", "DataURL").put("url", StubBackend.BASE + path);
        if (params != null) url.put("url_params", params);
        return url;
    }

    static JSONObject account(JSONObject profile, JSONObject user) throws Exception {
        JSONObject account = profile.getJSONObject("accounts").optJSONObject(user.optString("user_id"));
        return account != null ? account : new JSONObject();
    }

    /** The user's subscriptions: kept on the user record, first taken from the account data. */
    static JSONArray subscriptions(JSONObject profile, JSONObject user) throws Exception {
        JSONArray own = user.optJSONArray("subscriptions");
        if (own == null || own.length() == 0) {
            JSONArray initial = account(profile, user).optJSONArray("subscriptions");
            own = initial != null ? new JSONArray(initial.toString()) : new JSONArray();
            user.put("subscriptions", own);
        }
        return own;
    }

    static JSONObject subscription(JSONObject profile, JSONObject user, String id) throws Exception {
        JSONArray all = subscriptions(profile, user);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("subscription_id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    static JSONObject option(JSONObject group, String value) throws Exception {
        JSONArray options = group.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).optString("value").equals(value)) return options.getJSONObject(i);
        }
        return null;
    }

    /** Splits a multipart/form-data body into its text fields and its files (with their names). */
    static void multipart(StubBackend.Request request, Map<String, String> fields, Map<String, byte[]> files, Map<String, String> names) {
        String type = request.headers.getOrDefault("content-type", "");
        int at = type.indexOf("boundary=");
        if (at < 0) return;
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = request.body;
        int pos = indexOf(body, boundary, 0);
        while (pos >= 0) {
            int start = pos + boundary.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the boundary
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, end));
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, content);
                    names.put(name, fileName);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf("; " + key + "=\"");
        if (at < 0) return null;
        int from = at + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
