/*
 * Stand-in backend (not part of the app): the sign-in area. Log-in checks the stored users, register
 * adds one, OTP codes are made here and printed to the log, forgot password verifies a code and then
 * stores the new password (signing the user in), social log-in signs in (or creates) the user of the
 * account it is given. The side bar begins with log-in for a guest, and names a signed-in user and
 * ends with log-out; a page that needs sign-in (auth.json's sign_in_pages) routes a guest to log-in.
 * Data: data/auth.json (settings and messages), users in data/users.json, pages in data/pages-auth.json.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class has no instances. register installs every auth handler on a StubBackend. The static
 * maps hold OTP and verification state that all requests share for the life of the process.
 */
public class AuthHandlers {

    /**
     * This is read once, when the class loads, and backs every setting and message the handlers
     * give.
     */
    private static final JSONObject DATA = StubBackend.loadData("auth");
    /**
     * Each OTP digit is drawn from this, one nextInt(10) per digit.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Last code sent, by the key of the email or phone it was sent to. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** verification_id of a checked forgot-password code, mapped to the email of its user. */
    private static final Map<String, String> VERIFIED = new ConcurrentHashMap<>();

    /**
     * The side bar, route and sign-in page handlers read b.handler for their path before calling
     * b.on for it again. Each wrapper therefore holds the handler registered earlier rather than
     * itself, so register must run after those earlier handlers exist.
     */
    static void register(StubBackend b) {
        b.on("/auth/login", r -> login(b, r));
        b.on("/auth/register", r -> register(b, r));
        b.on("/auth/otp/send", r -> sendOtp(b, r, false));
        b.on("/auth/otp/verify", r -> verifyOtp(b, r, false));
        b.on("/auth/check-user-exists", r -> checkUserExists(b, r));
        b.on("/auth/forgot/send", r -> sendOtp(b, r, true));
        b.on("/auth/forgot/verify", r -> verifyOtp(b, r, true));
        b.on("/auth/forgot/update", r -> updatePassword(b, r));
        b.on("/auth/forgot/instruction", r -> instruction(b, r));
        b.on("/auth/social", r -> social(b, r));

        // The side bar: a guest's begins with log-in; a signed-in user's names the user and ends with log-out.
        StubBackend.Handler sideBar = b.handler("/side_bar");
        // The earlier handler's result is cast to JSONObject, so it must answer with a JSON object
        // and not a Raw body.
        b.on("/side_bar", r -> sideBar(b, r, (JSONObject) sideBar.handle(r)));
        // A page that needs sign-in routes a guest to log-in, and its page call answers the log-in form.
        StubBackend.Handler route = b.handler("/route");
        b.on("/route", r -> {
            JSONObject answer = (JSONObject) route.handle(r);
            JSONObject response = answer.getJSONObject("response");
            // Only a guest asking for a page listed in sign_in_pages is diverted. The intent
            // becomes the log-in page's intent while api_url stays the same, so the page call that
            // follows goes through the wrapped handler registered in the loop below.
            if (b.userOf(r) == null && signInPage(response.optString("api_url"))) {
                response.put("intent", DATA.getJSONObject("login_page").getJSONObject("route").getString("intent"));
            }
            return answer;
        });
        // Each sign_in_pages entry must begin with StubBackend.BASE, since that many characters
        // are cut off to get the path. For example, BASE + "/account" gives "/account".
        for (int i = 0; i < DATA.optJSONArray("sign_in_pages").length(); i++) {
            String path = DATA.optJSONArray("sign_in_pages").optString(i).substring(StubBackend.BASE.length());
            StubBackend.Handler page = b.handler(path);
            // path and page are fresh variables on each pass, so each lambda keeps its own path's
            // earlier handler. A guest gets page 0 of the log-in page instead.
            b.on(path, r -> b.userOf(r) == null
                    ? BaseHandlers.pageAnswer(DATA.optJSONObject("login_page").optString("url"), "") : page.handle(r));
        }
    }

    private static boolean signInPage(String apiUrl) throws Exception {
        JSONArray pages = DATA.getJSONArray("sign_in_pages");
        for (int i = 0; i < pages.length(); i++) {
            // The match is on the exact string, so an api_url with an added query or a trailing
            // slash is not treated as a sign-in page.
            if (pages.optString(i).equals(apiUrl)) return true;
        }
        return false;
    }

    /**
     * If the earlier answer has no widget, it passes through untouched. Otherwise the links are
     * rebuilt around the served ones.
     */
    private static JSONObject sideBar(StubBackend b, StubBackend.Request r, JSONObject answer) throws Exception {
        JSONObject widget = answer.getJSONObject("response").getJSONObject("data").optJSONObject("widget");
        if (widget == null) {
            return answer;
        }
        JSONObject user = b.userOf(r);
        // For example, guest links [login] with served [home, movies] give [login, home, movies].
        // User links [logout] give [home, movies, logout].
        JSONArray own = DATA.getJSONObject("side_bar").getJSONArray(user == null ? "guest" : "user");
        JSONArray served = widget.getJSONObject("data").getJSONArray("links");
        JSONArray links = new JSONArray();
        // The user == null test in each loop header means only one of the two loops that copy own
        // links runs.
        for (int i = 0; user == null && i < own.length(); i++) links.put(own.get(i));
        for (int i = 0; i < served.length(); i++) links.put(served.get(i));
        for (int i = 0; user != null && i < own.length(); i++) links.put(own.get(i));
        if (user != null) {
            // Only a signed-in user's widget gets user_details, in the same node shape that log-in
            // answers carry.
            widget.getJSONObject("data").put("user_details", userNode(user));
        }
        widget.getJSONObject("data").put("links", links);
        return answer;
    }

    /** The code last sent to this email, or to this dial code and phone; null if none. */
    public static String codeFor(String emailOrPhone) {
        // The argument is lowercased to match key(), which lowercases emails. Phone keys are
        // digits and dial codes, so lowercasing leaves them as they are.
        return CODES.get(emailOrPhone.toLowerCase());
    }

    private static String msg(String key) {
        // A message key absent from auth.json gives an empty string, because optString defaults to
        // "".
        return DATA.optJSONObject("messages").optString(key);
    }

    private static Object login(StubBackend b, StubBackend.Request r) {
        // The email is trimmed but the password is not, so surrounding spaces in a password count.
        String email = r.param("email").trim();
        if (email.isEmpty() || r.param("password").isEmpty()) {
            return StubBackend.error(msg("login_missing"));
        }
        // The same text is tried as email and then as phone with an empty dial code, so a user can
        // log in with a stored mobile number typed in the email field.
        JSONObject user = findUser(b, email, "", email);
        if (user == null || !user.optString("password").equals(r.param("password"))) {
            return StubBackend.error(msg("login_failed"));
        }
        return signedIn(b, user);
    }

    private static Object register(StubBackend b, StubBackend.Request r) {
        String email = r.param("email").trim();
        String name = r.param("name").trim();
        String password = r.param("password");
        if (email.isEmpty() || name.isEmpty() || password.isEmpty()) {
            return StubBackend.error(msg("register_missing"));
        }
        // A missing min_password_length reads as 0, which lets any non-empty password through.
        if (password.length() < DATA.optInt("min_password_length")) {
            return StubBackend.error(msg("password_short"));
        }
        // Only the email is checked for an existing account here; a phone number already stored
        // does not block registration.
        if (b.userByEmail(email) != null) {
            return StubBackend.error(msg("user_exists"));
        }
        String code = r.param("verification_code");
        // An empty verification_code skips the OTP check entirely. A given code must equal the
        // last one sent to this request's key, which is the lowercased email here since the email
        // is non-empty. A matching code stays in CODES afterwards.
        if (!code.isEmpty() && !code.equals(CODES.get(key(r)))) {
            return StubBackend.error(msg("otp_wrong"));
        }
        JSONObject user = new JSONObject();
        StubBackend.put(user, "email", email);
        StubBackend.put(user, "password", password);
        StubBackend.put(user, "first_name", name);
        StubBackend.put(user, "last_name", r.param("last_name"));
        StubBackend.put(user, "nick_name", r.param("nick_name"));
        StubBackend.put(user, "mobile", r.param("phone"));
        StubBackend.put(user, "dial_code", r.param("dial_code"));
        StubBackend.put(user, "dob", r.param("dob"));
        b.addUser(user);
        return signedIn(b, user);
    }

    /** Register (forgot=false) sends to a new account's phone or email; forgot sends to an existing user. */
    private static Object sendOtp(StubBackend b, StubBackend.Request r, boolean forgot) {
        // An empty key means no email and no phone were given, so the handler refuses before
        // drawing a code, in both register and forgot mode.
        String key = key(r);
        if (key.isEmpty()) {
            return StubBackend.error(msg("user_unknown"));
        }
        JSONObject user = findUser(b, r.param("email"), r.param("dial_code"), r.param("phone"));
        // Forgot mode needs an existing user by email or phone. Register mode instead refuses an
        // email already stored.
        if (forgot && user == null) {
            return StubBackend.error(msg("user_unknown"));
        }
        if (!forgot && b.userByEmail(r.param("email").trim()) != null) {
            return StubBackend.error(msg("user_exists"));
        }
        StringBuilder code = new StringBuilder();
        // The code has otp_length random decimal digits built as a string, so leading zeros stay.
        // For example, length 4 can give "0371". With otp_length missing, the code is empty, and
        // verifyOtp rejects an empty code.
        for (int i = 0; i < DATA.optInt("otp_length"); i++) {
            code.append(RANDOM.nextInt(10));
        }
        // A new code replaces any earlier one for the same key.
        CODES.put(key, code.toString());
        System.out.println("[backend] OTP for " + key + ": " + code);
        JSONObject data = new JSONObject();
        StubBackend.put(data, "message", msg("otp_sent"));
        return StubBackend.ok(data);
    }

    private static Object verifyOtp(StubBackend b, StubBackend.Request r, boolean forgot) {
        String key = key(r);
        String code = r.param("verification_code");
        // An empty code is refused even when CODES holds nothing for the key. The stored code is
        // not removed, so it can be verified again.
        if (code.isEmpty() || !code.equals(CODES.get(key))) {
            return StubBackend.error(msg("otp_wrong"));
        }
        JSONObject data = new JSONObject();
        // Only forgot mode creates a verification_id, a random UUID mapped to the user's email,
        // which /auth/forgot/update later exchanges. Register mode returns just the message.
        if (forgot) {
            JSONObject user = findUser(b, r.param("email"), r.param("dial_code"), r.param("phone"));
            if (user == null) {
                return StubBackend.error(msg("user_unknown"));
            }
            // updatePassword reads this id back from VERIFIED.
            String id = UUID.randomUUID().toString();
            VERIFIED.put(id, user.optString("email"));
            StubBackend.put(data, "verification_id", id);
        }
        StubBackend.put(data, "message", msg("otp_sent"));
        return StubBackend.ok(data);
    }

    /** page=register: an error when the account exists; page=forgot: an error when it doesn't. */
    private static Object checkUserExists(StubBackend b, StubBackend.Request r) {
        JSONObject user = findUser(b, r.param("email"), r.param("dial_code"), r.param("phone"));
        // Any page value other than "forgot", including none, is handled as register.
        if ("forgot".equals(r.param("page"))) {
            return user == null ? StubBackend.error(msg("user_unknown")) : StubBackend.ok(new JSONObject());
        }
        // In register mode, an existing account is the error and a new one is ok.
        return user != null ? StubBackend.error(msg("user_exists")) : StubBackend.ok(new JSONObject());
    }

    private static Object updatePassword(StubBackend b, StubBackend.Request r) {
        // An unknown or missing verification_id gives a null email, and the request is refused as
        // verification_wrong.
        String email = VERIFIED.get(r.param("verification_id"));
        JSONObject user = email == null ? null : b.userByEmail(email);
        if (user == null) {
            return StubBackend.error(msg("verification_wrong"));
        }
        String password = r.param("password");
        // The id is removed only after this length check passes, so a too-short password can be
        // retried with the same verification_id.
        if (password.length() < DATA.optInt("min_password_length")) {
            return StubBackend.error(msg("password_short"));
        }
        // Once removed, the id cannot set a password a second time.
        VERIFIED.remove(r.param("verification_id"));
        // The write holds b's monitor, so it is serialised with any other code that locks the same
        // backend object.
        synchronized (b) {
            StubBackend.put(user, "password", password);
        }
        // Updating the password also signs the user in. Unlike signedIn, this answer carries a
        // message and no login_page.
        JSONObject data = b.issueTokens(user.optString("user_id"));
        StubBackend.put(data, "token_expiry_min", DATA.optInt("token_expiry_min"));
        StubBackend.put(data, "refresh_token_expiry_min", DATA.optInt("refresh_token_expiry_min"));
        StubBackend.put(data, "message", msg("password_updated"));
        StubBackend.put(data, "user", userNode(user));
        return StubBackend.ok(data);
    }

    private static Object instruction(StubBackend b, StubBackend.Request r) {
        // Only the user's existence is checked; the handler sends nothing and just answers
        // instruction_sent.
        if (b.userByEmail(r.param("email").trim()) == null) {
            return StubBackend.error(msg("user_unknown"));
        }
        JSONObject data = new JSONObject();
        StubBackend.put(data, "message", msg("instruction_sent"));
        return StubBackend.ok(data);
    }

    private static Object social(StubBackend b, StubBackend.Request r) throws Exception {
        // The data parameter is JSON text; an empty one becomes {}, which then fails the email
        // check. Text that is not valid JSON makes the JSONObject constructor throw.
        JSONObject account = new JSONObject(r.param("data").isEmpty() ? "{}" : r.param("data"));
        String email = account.optString("email").trim();
        if (email.isEmpty()) {
            return StubBackend.error(msg("social_missing"));
        }
        // An existing user with this email is signed in with no password check.
        JSONObject user = b.userByEmail(email);
        if (user == null) {
            // A new social user gets only email, first_name and the social type, and no password.
            user = new JSONObject();
            StubBackend.put(user, "email", email);
            StubBackend.put(user, "first_name", account.optString("name"));
            StubBackend.put(user, "social", r.param("type"));
            b.addUser(user);
        }
        return signedIn(b, user);
    }

    private static JSONObject signedIn(StubBackend b, JSONObject user) {
        // issueTokens supplies the object the answer is built on, and the expiries, log-in page
        // and user node are added to it.
        JSONObject data = b.issueTokens(user.optString("user_id"));
        StubBackend.put(data, "token_expiry_min", DATA.optInt("token_expiry_min"));
        StubBackend.put(data, "refresh_token_expiry_min", DATA.optInt("refresh_token_expiry_min"));
        StubBackend.put(data, "login_page", DATA.optJSONObject("login_page"));
        StubBackend.put(data, "user", userNode(user));
        return StubBackend.ok(data);
    }

    private static JSONObject userNode(JSONObject user) {
        JSONObject data = new JSONObject();
        StubBackend.put(data, "user_id", user.optString("user_id"));
        StubBackend.put(data, "user_email", user.optString("email"));
        // The two names are joined with a space and trimmed, so first "Ana" with no last name
        // gives "Ana".
        StubBackend.put(data, "user_name", (user.optString("first_name") + " " + user.optString("last_name")).trim());
        StubBackend.put(data, "first_name", user.optString("first_name"));
        StubBackend.put(data, "last_name", user.optString("last_name"));
        StubBackend.put(data, "user_phone", user.optString("mobile"));
        JSONObject node = new JSONObject();
        StubBackend.put(node, "data", data);
        StubBackend.put(node, "meta", new JSONObject());
        return node;
    }

    /** The stored user with this email, or with this phone number (the dial code must match when both have one). */
    private static JSONObject findUser(StubBackend b, String email, String dialCode, String phone) {
        // A user found by email wins; the phone is searched only when the email matches no one and
        // a phone was given.
        JSONObject user = email.trim().isEmpty() ? null : b.userByEmail(email.trim());
        if (user != null || phone.trim().isEmpty()) {
            return user;
        }
        // The scan asks for ids "1", "2", … and stops at the first id with no user, so it finds
        // only users whose ids run on from 1 without a gap.
        for (int id = 1; (user = b.userById(String.valueOf(id))) != null; id++) {
            String dial = user.optString("dial_code");
            // The dial codes only need to match when both sides have one. For example, a stored
            // "+44" matches a request with an empty dial code.
            if (user.optString("mobile").equals(phone.trim())
                    && (dial.isEmpty() || dialCode.isEmpty() || dial.equals(dialCode))) {
                return user;
            }
        }
        return null;
    }

    /** The OTP key of a request: its email when given, else its dial code and phone. */
    private static String key(StubBackend.Request r) {
        String email = r.param("email").trim().toLowerCase();
        // For example, no email with dial code "+91" and phone "98765" gives the key "+9198765".
        // No email and no phone give "", which sendOtp refuses.
        return !email.isEmpty() ? email : (r.param("dial_code") + r.param("phone")).trim();
    }
}
