/*
 * Starts an in-process HTTP server on the host, port and path of the manifest's TUTTIDATA_URL and
 * queues every request body it receives. TaoAPI.init runs before each test, so an "init" report is
 * always on its way first. Each test makes one TaoAPI call and then waits for the report of that
 * kind. The SDK posts from its own thread, so the blocking queue and the timed poll connect that
 * thread to the test thread. The channel "mi" is expected in each report even though init is given
 * none.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.welretia.tuttidata.obfuscated.HttpUtil;
import com.welretia.tuttidata.obfuscated.ReportContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Each job as a game calls it, up to the report that a back end on the manifest's address receives. */
@RunWith(RobolectricTestRunner.class)
public class TaoAPIReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Thread-safe: the server's handler thread adds bodies and the test thread polls them.
     */
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void startBackEndAndInit() throws Exception {
        URI url = URI.create(TaoAPI.getMetaByKey(app, "TUTTIDATA_URL"));
        server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
        server.createContext(url.getPath(), exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends a response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        TaoAPI.getInstance().init("app1", "key1");
    }

    @After
    public void stopBackEnd() {
        // stop(0) does not wait for open exchanges, so the address is freed before the next test's
        // setup binds it again.
        server.stop(0);
    }

    /** The next report of this kind; reports of other kinds before it are passed over. */
    private JSONObject awaitReport(String kind) throws Exception {
        while (true) {
            // A null after ten seconds fails the test with the kind that never came. Skipped
            // reports are gone, so after login the queue holds init then login, and
            // awaitReport("login") drops the init report.
            String body = bodies.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + kind + " report arrived", body);
            JSONObject report = new JSONObject(body);
            if (report.getString("kind").equals(kind)) {
                return report;
            }
        }
    }

    @Test
    public void initReportsTheAppAndChannelSigned() throws Exception {
        JSONObject report = awaitReport("init");
        assertEquals("app1", report.getString("appId"));
        assertEquals("mi", report.getString("channelId"));
        ReportContext context = new ReportContext();
        context.appInfo.appId = "app1";
        context.appInfo.channelId = "mi";
        // opt gives null for a key that is absent, which matches the SDK dropping null user fields
        // before login.
        context.userInfo.userId = (String) report.opt("userId");
        context.userInfo.accountType = (String) report.opt("accountType");
        // buildSign reads the static HttpUtil.appSecret, which this test never sets, so the sign
        // is checked against the key the SDK holds. getString turns the numeric postTime into its
        // decimal text, the same text TuttiData signed.
        assertEquals(HttpUtil.buildSign(context, report.getString("postTime")), report.getString("sign"));
    }

    @Test
    public void loginReportsThePerInstallId() throws Exception {
        TaoAPI.getInstance().login();
        JSONObject report = awaitReport("login");
        assertEquals(TaoAPI.getUniqueID(app), report.getString("userId"));
        assertEquals("REGISTERED", report.getString("accountType"));
    }

    @Test
    public void eventReportsTheCodeAndChannel() throws Exception {
        TaoAPI.getInstance().event("level_up");
        JSONObject report = awaitReport("event");
        assertEquals("level_up", report.getString("code"));
        // The channel is also carried inside the event's attributes, under the key "渠道".
        assertEquals("mi", report.getJSONObject("attributes").getString("渠道"));
    }

    @Test
    public void payReportsTheOrder() throws Exception {
        TaoAPI.getInstance().pay("order1", "gems", 6);
        JSONObject report = awaitReport("pay");
        assertEquals("order1", report.getString("orderId"));
        assertEquals("gems", report.getString("productId"));
        assertEquals("mi", report.getString("channel"));
        assertTrue(report.get("price") instanceof Number);
        assertEquals(6.0, report.getDouble("price"), 0);
    }

    @Test
    public void playTimeGivesAHeartbeatAndPauseReportsIt() throws Exception {
        TaoAPI.getInstance().onResume();
        // Idling advances the main looper's clock, so the pending heartbeat runs. The test expects
        // exactly the idled time, and onPause then reports the same total because no more time
        // passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(120000, awaitReport("heartbeat").getLong("usageMillis"));
        TaoAPI.getInstance().onPause();
        assertEquals(120000, awaitReport("pause").getLong("usageMillis"));
    }

    @Test
    public void gameExitReportsTheUsage() throws Exception {
        TaoAPI.getInstance().onResume();
        // One minute of play, then gameexit; the exit report must carry those 60000 milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        TaoAPI.getInstance().gameexit();
        assertEquals(60000, awaitReport("exit").getLong("usageMillis"));
    }
}
