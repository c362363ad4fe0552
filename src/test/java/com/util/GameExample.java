/*
 * Drives one play session through TaoAPI in the order a game would: init, login, resume, events,
 * simulated play time, a payment, pause and exit. It makes no assertions, so the reports are
 * judged from the back end's printout.
 */
package com.util;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Plays the game's part, as the README shows: start the back end's stand-in with this key
 * (java stubs/TuttiDataBackEnd.java example-key), then run mvn -q test -Dtest=GameExample.
 * Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void playOneSession() throws Exception {
        TaoAPI api = TaoAPI.getInstance();
        api.init("jewels-tetris", "example-key");
        api.login();
        api.onResume();
        api.event("level_start");
        // two minutes of play on the main looper's clock: one heartbeat
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        api.event("level_clear");
        api.pay("order-0001", "gems_60", 6);
        api.onPause();
        api.gameexit();
        // the SDK posts on its background thread: give the last reports time to arrive
        Thread.sleep(2000);
    }
}
