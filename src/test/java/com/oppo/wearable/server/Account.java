/*
 * Helpers for tests that talk to the account server through the app itself. post sends a form with
 * the app's Volley queue and waits for the reply, login and registerAndLogin build on it, and get
 * reads a URL's whole body directly. Waiting works by idling the main looper, because that is
 * where the queue delivers replies.
 */
package com.oppo.wearable.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.baidu.wearable.WearableApplication;
import com.quavitra.util.NormalPostRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Test steps for the account server: sends the app's form requests and waits for the replies. */
public final class Account {

    private Account() {
    }

    /** Runs the main looper until done holds (the replies of the app's Volley queue arrive there). */
    public static void waitFor(BooleanSupplier done) {
        // Gives up after 20 s, checking the condition, idling the looper and sleeping 5 ms in
        // turn; an interrupt also ends the wait as a failure.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Posts the fields (name, value, ...) to the app's address through NormalPostRequest and the app's queue. */
    public static JSONObject post(String url, String... fields) {
        Map<String, String> form = new HashMap<String, String>();
        // fields must come in name, value pairs; a later duplicate name overwrites the earlier
        // one.
        for (int i = 0; i < fields.length; i += 2) {
            form.put(fields[i], fields[i + 1]);
        }
        AtomicReference<Object> reply = new AtomicReference<Object>();
        // The success and error listeners write to the same reference, and a call with no fields
        // sends a null form instead of an empty map.
        WearableApplication.getInstance().addToRequestQueue(new NormalPostRequest(Request.Method.POST, url,
                fields.length == 0 ? null : form, reply::set, reply::set), "test");
        waitFor(() -> reply.get() != null);
        // Anything other than a JSONObject, such as the error listener's value, fails the step
        // with that value as its message.
        if (!(reply.get() instanceof JSONObject)) {
            throw new AssertionError(reply.get());
        }
        return (JSONObject) reply.get();
    }

    /** The login's message (nickname, loginToken, userImg). */
    public static JSONObject login(String phone, String password) throws Exception {
        JSONObject reply = post("http://203.0.113.10:9999/oppo/api/skin/user/login", "phone", phone, "password", password);
        // reCode 1 is the only reply accepted; the whole reply becomes the failure message.
        assertEquals(reply.toString(), 1, reply.getInt("reCode"));
        return reply.getJSONObject("remessage");
    }

    /** Registers a user with password abc123 and logs in; the token. */
    public static String registerAndLogin(String phone, String nickname) throws Exception {
        // The register reply is not checked, so a phone that is already registered still goes on
        // to the login.
        post("http://203.0.113.10:9999/oppo/api/skin/user/register", "phone", phone, "password", "abc123", "nickname", nickname);
        return login(phone, "abc123").getString("loginToken");
    }

    public static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
