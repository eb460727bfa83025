package com.ralsadex.vpn.myjson.help;

/**
 * A flag that tells whether a usable server list has been found. Setting it calls the listener,
 * if one is set.
 */
public class Foundgood {
    private boolean found = false;
    private ChangeListener listener;

    public interface ChangeListener {
        void onChange();
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
        // Notifies on every set, even when the value is unchanged, on the caller's thread.
        if (listener != null) listener.onChange();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
}
