/*
 * Checks how HttpRestApi signs requests: the signature is the lowercase hex MD5 of the secret,
 * every key followed by its value in key order, and the secret again. getUrl appends the sorted
 * params with the signature under the given name, while getParams returns them with it added. sign
 * hashes only keys and values when the secret is null.
 */
package com.j.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class HttpRestApiTest {

    @Test
    public void signedUrlCarriesTheMd5OfSecretSortedKeysAndValuesSecret() throws Exception {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("uid", "42");
        params.put("method", "get");
        params.put("date", "2024-05-01");
        // A base ending in ? gets no second one, while the base without it below gets one added.
        String url = HttpRestApi.getInstance().getUrl("http://api.example/rest?", "sign", "s3cret", params);

        String sign = md5Hex("s3cret" + "date2024-05-01" + "methodget" + "uid42" + "s3cret");
        // "sign" sorts between "method" and "uid", so the signature takes its place among the
        // params in key order.
        assertEquals("http://api.example/rest?date=2024-05-01&method=get&sign=" + sign + "&uid=42", url);

        // Values go into the query URL-encoded, and are signed as given.
        TreeMap<String, String> text = new TreeMap<String, String>();
        text.put("q", "tea & cake=1 \u00e9");
        String encoded = HttpRestApi.getInstance().getUrl("http://h/p", "sign", "k", text);
        // Spaces become %20, & and = are escaped and é becomes its UTF-8 bytes %C3%A9, while the
        // signature is taken over the raw text.
        assertEquals("http://h/p?q=tea%20%26%20cake%3D1%20%C3%A9&sign=" + md5Hex("kqtea & cake=1 \u00e9k"), encoded);
    }

    @Test
    public void signedParamsAndUnorderedMapsSignTheSameWay() throws Exception {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        TreeMap<String, String> signed = HttpRestApi.getInstance().getParams("sig", "k", params);
        assertEquals(md5Hex("ka1b2k"), signed.get("sig"));
        assertEquals(3, signed.size());

        // Without a secret only keys and values are hashed, in key order whatever the map.
        HashMap<String, String> one = new HashMap<String, String>();
        one.put("x", "y");
        assertEquals(md5Hex("xy"), HttpRestApi.sign(null, one));
        HashMap<String, String> several = new HashMap<String, String>();
        for (String key : new String[] {"uid", "method", "date", "tracker", "b", "a"}) {
            several.put(key, "1");
        }
        // Six keys in a HashMap still hash as a1b1date1method1tracker1uid1, so sign orders the
        // keys itself.
        assertEquals(md5Hex("a1b1date1method1tracker1uid1"), HttpRestApi.sign(null, several));
        // No sign name: the URL is unsigned; no secret: no params.
        TreeMap<String, String> plain = new TreeMap<String, String>();
        plain.put("q", "1");
        assertEquals("http://h/p?q=1", HttpRestApi.getInstance().getUrl("http://h/p", null, "k", plain));
        assertNull(HttpRestApi.getInstance().getParams("sig", null, plain));
    }

    private static String md5Hex(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as positive and %032x keeps leading zeros, giving 32
        // hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
