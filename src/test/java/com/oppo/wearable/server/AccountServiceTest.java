package com.oppo.wearable.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.quavitra.Entity.MomentData;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account server replacement answers the app's requests (sent through NormalPostRequest) from what it stored. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    private static final String USER = "http://203.0.113.10:9999/oppo/api/skin/user/";

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.startForApp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void registeredUserLogsInAndHisHeadIsServed() throws Exception {
        byte[] head = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        assertEquals(1, Account.post(USER + "register", "phone", "13800000001", "password", "abc123",
                "nickname", "Ann", "image", Base64.getMimeEncoder().encodeToString(head), "fileName", "ann.png").getInt("reCode"));
        JSONObject again = Account.post(USER + "register", "phone", "13800000001", "password", "xyz999");
        assertEquals(0, again.getInt("reCode"));

        JSONObject message = Account.login("13800000001", "abc123");
        assertEquals("Ann", message.getString("nickname"));
        assertEquals("ann.png", message.getString("userImg"));
        assertNotNull(message.getString("loginToken"));
        assertArrayEquals(head, Account.get(mServer.url() + "/oppo/images/oppo/userimg/ann.png"));
        assertArrayEquals(head, Account.get(mServer.url() + "/wearable/images/wearable/userimg/ann.png"));

        JSONObject wrong = Account.post(USER + "login", "phone", "13800000001", "password", "abc124");
        assertEquals(0, wrong.getInt("reCode"));
        assertEquals("Wrong password.", wrong.getString("remessage"));
    }

    @Test
    public void mailedCodeResetsThePasswordOnce() throws Exception {
        Account.post(USER + "register", "phone", "13800000002", "password", "abc123");
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            assertEquals(1, Account.post(USER + "nameValidate", "phone", "13800000002", "email", "b@example.com").getInt("reCode"));
        } finally {
            System.setOut(out);
        }
        Matcher code = Pattern.compile("b@example.com: (\\d{6})").matcher(log.toString());
        code.find();
        assertEquals(0, Account.post(USER + "updatepwd", "phone", "13800000002", "verify", "x", "password", "new123").getInt("reCode"));
        assertEquals(1, Account.post(USER + "updatepwd", "phone", "13800000002", "verify", code.group(1), "password", "new123").getInt("reCode"));
        assertEquals(0, Account.post(USER + "updatepwd", "phone", "13800000002", "verify", code.group(1), "password", "abc999").getInt("reCode"));
        assertEquals(0, Account.post(USER + "login", "phone", "13800000002", "password", "abc123").getInt("reCode"));
        assertNotNull(Account.login("13800000002", "new123"));
    }

    @Test
    public void uploadedMomentsMakeTheRanking() throws Exception {
        String ann = Account.registerAndLogin("13800000003", "Ann");
        String bob = Account.registerAndLogin("13800000004", "Bob");
        Account.registerAndLogin("13800000005", "Cid");
        String services = "http://203.0.113.10:9999/api/services/";
        Gson gson = new Gson();
        assertEquals(1, Account.post(services + "saveMoment", "token", ann, "testData", gson.toJson(Arrays.asList(
                new MomentData("3000", "120", "2.5", "0", "2026-12-14 00:00:00", "2026-12-15 00:00:00", "0001"),
                new MomentData("1000", "40", "0.75", "0", "2026-12-15 00:00:00", "2026-12-16 00:00:00", "0001")))).getInt("reCode"));
        Account.post(services + "saveMoment", "token", bob, "testData", gson.toJson(Arrays.asList(
                new MomentData("9000", "360", "7", "0", "2026-12-15 00:00:00", "2026-12-16 00:00:00", "0001"))));
        assertEquals(0, Account.post(services + "saveMoment", "token", "nobody", "testData", "[]").getInt("reCode"));
        assertEquals(1, Account.post(services + "saveSleep", "token", ann, "testData", "[{\"sleepTime\":\"28800\",\"startTime\":\"2026-12-15 23:00:00\"}]").getInt("reCode"));

        JSONArray ranking = Account.post("http://203.0.113.10:9999/oppo/api/oppo/services/momentRanking").getJSONArray("remessage");
        assertEquals(2, ranking.length());
        assertEquals("Bob", ranking.getJSONObject(0).getString("userName"));
        assertEquals("9000", ranking.getJSONObject(0).getString("stepNumber"));
        assertEquals("Ann", ranking.getJSONObject(1).getString("userName"));

        JSONObject mine = Account.post("http://203.0.113.10:9999/oppo/api/oppo/services/userRanking", "token", ann).getJSONObject("remessage");
        assertEquals("4000", mine.getString("stepNumber"));
        assertEquals("160", mine.getString("calorie"));
        assertEquals("3.25", mine.getString("rangeLength"));
    }

    @Test
    public void queryRenovateOffersTheNewestVersionHeld() throws Exception {
        String url = "http://203.0.113.10:9999/wearable/api/skin/version/queryRenovate";
        assertEquals(0, Account.post(url, "phoneModel", "1", "versionNo", "1").getInt("reCode"));
        mServer.account().publishVersion(2, "1.1", "http://example.com/wearable-1.1.apk");
        mServer.account().publishVersion(3, "1.2", "http://example.com/wearable-1.2.apk");
        JSONObject reply = Account.post(url, "phoneModel", "1", "versionNo", "1");
        assertEquals(1, reply.getInt("reCode"));
        assertEquals("3", reply.getString("content"));
        assertEquals("1.2", reply.getString("versionNo"));
        assertEquals("http://example.com/wearable-1.2.apk", reply.getString("downloadSrc"));
        assertEquals(0, Account.post(url, "phoneModel", "1", "versionNo", "3").getInt("reCode"));
    }
}
