/*
 * Accumulates app usage time. start marks the timer running, resets lastTickMillis and schedules a
 * HeartbeatTask on the handler for two minutes later; each heartbeat tells the listener and, while
 * running, adds the elapsed time and schedules itself again. The timer and its inner task share
 * running, lastTickMillis and elapsedMillis.
 */
package com.welretia.tuttidata.obfuscated;

import android.os.Handler;

/**
 * 用户使用时长的计时器
 */
public class UsageTimer {
    public Handler handler;
    public boolean running; // 是否在计时
    public long elapsedMillis; // 本次计时结束后的总使用时长（毫秒）
    public long lastTickMillis; // 上一次心跳（或正式）计时的系统时间戳（毫秒）
    public HeartbeatTask heartbeat;
    public HeartbeatListener listener;

    /**
     * @param handler 用于调度心跳任务
     */
    public UsageTimer(Handler handler, HeartbeatListener listener) {
        this.handler = handler;
        this.listener = listener;

        lastTickMillis = System.currentTimeMillis();
        running = false;
        elapsedMillis = 0;
    }

    // 根据上一次计时的时间点，刷新使用时长的累加值
    public final void updateElapsed() {
        long currTimeMillis = System.currentTimeMillis();
        // Only positive gaps are added, e.g. last tick 1000 and now 4000 adds 3000; if the clock
        // moved back, nothing is added but the tick still resets.
        long dur = currTimeMillis - lastTickMillis;
        if (dur > 0) {
            elapsedMillis += dur;
        }
        lastTickMillis = currTimeMillis;
    }

    public void start() {
        if (!running) {
            running = true;
            lastTickMillis = System.currentTimeMillis();
            // A heartbeat still pending from before a halt would repost itself: drop it.
            handler.removeCallbacks(heartbeat);
            heartbeat = new HeartbeatTask();
            // 每2分钟一次心跳
            handler.postDelayed(heartbeat,
                    120000L);
        }
    }


    public class HeartbeatTask implements Runnable {
        @Override
        public void run() {
            // 先通知心跳，仍在计时则累加时长并安排下一次心跳
            listener.onHeartbeat();
            // The listener is notified before this check, so one last heartbeat still fires after
            // running turns false; it then stops rescheduling.
            if (running) {
                updateElapsed();
                handler.postDelayed(this,
                        120000L);
            }
        }
    }
}
