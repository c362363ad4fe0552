/*
 * A single-method callback, so a lambda can serve as the heartbeat action.
 */
package com.welretia.tuttidata.obfuscated;

/**
 * UsageTimer 每次心跳时回调
 */
public interface HeartbeatListener {
    void onHeartbeat();
}
