package com.jalnelin.lib;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import ads.vast.Utils;

import com.jalnelin.lib.cookie.VtnCookieStore;
import com.jalnelin.lib.preferences.VtnPreferences;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class VtnUtils {

    private static final String TAG = "VtnUtils";
    private static final String SESSION_ID_KEY = "vtn_session_id";
    private static final String RANDOM_CHARS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom mSecureRandom = new SecureRandom();

    private VtnUtils() { }

    /**
     * Only null and "" count as empty; whitespace does not.
     */
    public static boolean isEmptyStr(String text) {
        return ((text == null) || ("".equals(text)));
    }

    /**
     * Null becomes ""; anything else is returned as it is, untrimmed.
     */
    public static String normalizeText(String text) {
        return (text == null) ? "" : text;
    }

    public static boolean isValidEmail(String email) {
        return !isEmptyStr(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * HTML to plain text: tags dropped, entities decoded. A null input returns "".
     */
    public static String formatHTML(String html) {
        return formatHTMLRaw(html).toString();
    }

    /**
     * HTML to styled text, keeping bold, links and the like as spans. A null input gives an empty
     * text.
     */
    public static Spanned formatHTMLRaw(String html) {
        return Html.fromHtml(normalizeText(html), Html.FROM_HTML_MODE_LEGACY);
    }

    /**
     * Like formatHTMLRaw, and when the HTML holds no anchor, bare web and email addresses in the
     * text become URLSpans.
     */
    public static Spanned formatHTMLURLSpan(String html) {
        SpannableString text = new SpannableString(formatHTMLRaw(html));
        if (text.getSpans(0, text.length(), URLSpan.class).length == 0) {
            Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        }
        return text;
    }

    /**
     * Lowercase hex MD5 of the UTF-8 bytes; a null input is hashed as "".
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(normalizeText(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            VtnLog.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * length characters from [0-9a-zA-Z], drawn with SecureRandom.
     */
    public static String getSecureRandomString(int length) {
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(mSecureRandom.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * UTF-8 form encoding, so a space becomes "+". A null input gives "".
     */
    public static String URLEncode(String text) {
        try {
            return URLEncoder.encode(normalizeText(text), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return normalizeText(text);
        }
    }

    /**
     * The session id lives in VtnPreferences, so VtnPreferences.clearAll wipes it too.
     */
    public static String getSessionID(Context context) {
        return VtnPreferences.getString(context, SESSION_ID_KEY, "");
    }

    public static void setSessionID(Context context, String sessionID) {
        VtnPreferences.putString(context, SESSION_ID_KEY, sessionID);
    }

    /**
     * The player SDK's check: any usual transport on the active network counts.
     */
    public static boolean isNetworkAvailable(Context context) {
        return Utils.isNetworkAvailable(context);
    }

    /**
     * Null when there is no context, no active network or the lookup fails.
     */
    static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getNetworkCapabilities(cm.getActiveNetwork());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fire-and-forget GET of each URL through the player SDK's pinger; the answer is dropped.
     */
    public static void ping(Set<String> urls) {
        if (urls != null) {
            Utils.pingAll(new HashSet<>(urls), null);
        }
    }

    /**
     * Installs VtnCookieStore behind the process-wide default CookieHandler, so HttpURLConnection
     * requests (Volley's included) send and keep cookies.
     */
    public static void setupCookieStore(Context context) {
        if (context == null) {
            return;
        }
        CookieHandler.setDefault(new CookieManager(VtnCookieStore.getInstance(context), CookiePolicy.ACCEPT_ALL));
    }

    public static View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do Nothing
            }
        };
    }

    /**
     * Passes only ACTION_UP to the given listener; a null event or any other action returns false.
     */
    public static View.OnTouchListener getTouchUpListener(final View.OnTouchListener onTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if ((event == null) || (event.getAction() != MotionEvent.ACTION_UP)) {
                    return false;
                }
                return onTouchListener.onTouch(view, event);
            }
        };
    }

    /**
     * True when the context's theme says it is light (android:isLightTheme, API 29 and up).
     */
    public static boolean isLightThemeEnable(Context context) {
        if ((context == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)) {
            return false;
        }
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true)
                && (value.data != 0);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getPlayerParamKeyFor4kDetection() {
        return "is_4k_supported";
    }

    /**
     * True when the default display offers a mode of 3840 pixels or more on its long side. A null
     * context gives false.
     */
    public static boolean getPlayerParamValueFor4kDetection(Context context) {
        if (context == null) {
            return false;
        }
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = (dm != null) ? dm.getDisplay(Display.DEFAULT_DISPLAY) : null;
        if (display == null) {
            return false;
        }
        for (Display.Mode mode : display.getSupportedModes()) {
            if (Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight()) >= 3840) {
                return true;
            }
        }
        return false;
    }
}
