package com.ralsadex.vpn.core;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.vpn.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The current state of the VPN, shared between the service that changes it and the screens that
 * listen to it.
 */
public class VpnStatus {
    /**
     * Copy-on-write, so notifying listeners while one adds or removes itself cannot throw.
     */
    private static final CopyOnWriteArrayList<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    /**
     * Until the first update, the state reads as not connected.
     */
    private static String mLastState = "NOPROCESS";
    private static String mLastStateMsg = "";
    private static int mLastStateResId = R.string.state_noprocess;
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public interface StateListener {
        /** resid is a string resource that describes the state to the user. */
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    /** The new listener is told the current state at once. */
    public static synchronized void addStateListener(StateListener sl) {
        // A listener added twice is kept once and told the state once.
        if (!stateListeners.contains(sl)) {
            stateListeners.add(sl);
            // Called inside the lock, so no update can slip in between registering and this first
            // call.
            sl.updateState(mLastState, mLastStateMsg, mLastStateResId, mLastLevel, null);
        }
    }

    public static void removeStateListener(StateListener sl) {
        stateListeners.remove(sl);
    }

    /**
     * Listeners run synchronously on the caller's thread, in the order they were added.
     */
    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        mLastState = state;
        mLastStateMsg = msg;
        mLastStateResId = resid;
        mLastLevel = level;
        for (StateListener sl : stateListeners) {
            sl.updateState(state, msg, resid, level, null);
        }
    }

    /**
     * The UUID is not stored, so listeners added later don't receive it.
     */
    public static void setConnectedVPN(String uuid) {
        for (StateListener sl : stateListeners) {
            sl.setConnectedVPN(uuid);
        }
    }

    public static ConnectionStatus getLastLevel() {
        return mLastLevel;
    }

    /** True from the start of a connection until it ends. */
    public static boolean isVPNActive() {
        // LEVEL_START, both CONNECTING levels, VPNPAUSED, WAITING_FOR_USER_INPUT and CONNECTED all
        // count as active.
        return mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED && mLastLevel != ConnectionStatus.LEVEL_AUTH_FAILED
                && mLastLevel != ConnectionStatus.LEVEL_NONETWORK && mLastLevel != ConnectionStatus.UNKNOWN_LEVEL;
    }

    /** The last state as the user reads it, followed by its detail when there is one. */
    public static String getLastCleanLogMessage(Context c) {
        String message = c.getString(mLastStateResId);
        // The localized text, then ": " and the detail, e.g. detail "timeout" gives "<state text>:
        // timeout".
        return mLastStateMsg == null || mLastStateMsg.isEmpty() ? message : message + ": " + mLastStateMsg;
    }
}
