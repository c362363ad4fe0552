/*
 * Checks that calling start again while the first heartbeat is still queued does not start a
 * second heartbeat chain.
 */
package com.welretia.tuttidata.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UsageTimerTest {
    @Test
    public void restartBeforeThePendingHeartbeatKeepsOneChain() {
        int[] heartbeats = {0};
        UsageTimer timer = new UsageTimer(new Handler(Looper.getMainLooper()), () -> heartbeats[0]++);
        timer.start();
        // Clears only the flag and leaves the pending heartbeat queued, unlike
        // TuttiData.stopTimer, which also removes it.
        timer.running = false;
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // Four minutes give two heartbeats; a second chain would give more.
        assertEquals(2, heartbeats[0]);
    }
}
