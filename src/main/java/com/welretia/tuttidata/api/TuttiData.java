/*
 * Collects the app and user details in one shared ReportContext and sends each lifecycle, login,
 * event and payment call as a signed JSON report. init stores the app id, channel and key, reads
 * the server address from the manifest, and builds the UsageTimer whose heartbeat reports the
 * elapsed time. Every report is built on the calling thread and then posted by one background
 * thread, so reports leave in the order they were made. init must run before onResume, onPause and
 * exit, because timer is null until it does.
 */
package com.welretia.tuttidata.api;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welretia.tuttidata.obfuscated.HttpUtil;
import com.welretia.tuttidata.obfuscated.ReportContext;
import com.welretia.tuttidata.obfuscated.UsageTimer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TuttiData 统计 SDK 的入口：把启动、登录、事件、支付和使用时长上报给后台
 */
public class TuttiData {
    /**
     * Eager singleton, so every caller shares the same context, key, server address and timer.
     */
    private static final TuttiData instance = new TuttiData();

    /**
     * Filled by init and login and read again for every report, so a report made before login has
     * a null userId and accountType. JSONObject.put drops a key whose value is null, so those keys
     * are then absent from the body.
     */
    private final ReportContext context = new ReportContext();
    // 所有上报都由这一个后台线程发出，游戏的主线程不等网络
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Null until init runs. Each report copies it when the report is built, not when the report is
     * sent.
     */
    private String serverUrl;
    private UsageTimer timer;

    public static TuttiData getInstance() {
        return instance;
    }

    public void init(Application application, String appId, String appKey, String channel)
            throws PackageManager.NameNotFoundException {
        context.appInfo.appId = appId;
        context.appInfo.channelId = channel;
        // The key goes into a static field that buildSign reads for every sign, so a later init
        // replaces it for all reports.
        HttpUtil.appSecret = appKey;
        // 后台地址来自清单 meta-data 中的 TUTTIDATA_URL
        serverUrl = application.getPackageManager()
                .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("TUTTIDATA_URL");
        // The callback runs on the main looper. It updates elapsedMillis before reporting, so two
        // minutes of resumed play give usageMillis 120000.
        timer = new UsageTimer(new Handler(Looper.getMainLooper()), () -> {
            timer.updateElapsed();
            report("heartbeat", "usageMillis", timer.elapsedMillis);
        });
        // Sent last, so the first report already carries the new app id, channel and a sign made
        // with the new key.
        report("init");
    }

    public void login(String userId, String accountType) {
        context.userInfo.userId = userId;
        context.userInfo.accountType = accountType;
        report("login");
    }

    public void onResume() {
        timer.start();
    }

    public void onPause() {
        // Stopping first adds the time up to this pause. Because stopTimer only acts while the
        // timer runs, a second onPause reports the same total again.
        stopTimer();
        report("pause", "usageMillis", timer.elapsedMillis);
    }

    public void exit() {
        stopTimer();
        // The report's body is serialized inside report, so resetting elapsedMillis afterwards
        // does not change the value that is sent.
        report("exit", "usageMillis", timer.elapsedMillis);
        // 会话结束，使用时长从零算起
        timer.elapsedMillis = 0;
    }

    public void event(String code, Map attributes) {
        report("event", "code", code, "attributes", new JSONObject(attributes));
    }

    public void pay(String orderId, String productId, String channel, double price) {
        // The price stays a JSON number, not a string.
        report("pay", "orderId", orderId, "productId", productId, "channel", channel, "price", price);
    }

    private void stopTimer() {
        if (timer.running) {
            // Adds the last running stretch before running is cleared; updating after the flag is
            // cleared would lose that stretch.
            timer.updateElapsed();
            timer.running = false;
            // Drops the pending heartbeat, so no heartbeat report is sent while paused.
            timer.handler.removeCallbacks(timer.heartbeat);
        }
    }

    // fields: the report's own keys and values, in pairs
    private void report(String kind, Object... fields) {
        try {
            // The same postTime goes into the body and into the sign, so the receiver can
            // recompute the sign from the body alone.
            long postTime = System.currentTimeMillis();
            JSONObject body = new JSONObject()
                    .put("kind", kind)
                    .put("appId", context.appInfo.appId)
                    .put("channelId", context.appInfo.channelId)
                    .put("userId", context.userInfo.userId)
                    .put("accountType", context.userInfo.accountType)
                    .put("postTime", postTime)
                    .put("sign", HttpUtil.buildSign(context, String.valueOf(postTime)));
            // The pairs are put after the common fields, so a pair with a common key such as
            // "kind" replaces the common value.
            for (int i = 0; i < fields.length; i += 2) {
                body.put((String) fields[i], fields[i + 1]);
            }
            // Locals are captured so the task sends exactly what was built here.
            String url = serverUrl;
            String json = body.toString();
            sender.execute(() -> {
                try {
                    Log.i("TuttiDataLog", kind + ": " + HttpUtil.postJson(url, json));
                } catch (IOException e) {
                    HttpUtil.logError("report " + kind + " failed", e);
                }
            });
        } catch (JSONException e) {
            // A JSONException while building (for example a NaN price) is logged, and the report
            // is never sent.
            HttpUtil.logError("report " + kind + " not built", e);
        }
    }
}
