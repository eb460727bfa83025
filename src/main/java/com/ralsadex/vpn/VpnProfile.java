package com.ralsadex.vpn;

import java.io.Serializable;
import java.util.UUID;

/** One VPN server as the engine connects to it, built from an OpenVPN config by ConfigParser. */
public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each new profile gets a fresh random UUID. A deserialized profile keeps the stored one,
     * which ProfileManager uses as map key and file name.
     */
    private final UUID mUuid = UUID.randomUUID();
    public String mName;
    /** The OpenVPN version whose behaviour to follow, as 20400 for 2.4; 0 for none. */
    public int mCompatMode = 0;
    public String mServerName;
    /**
     * Used when the config names no port.
     */
    public String mServerPort = "1194";
    /**
     * UDP unless the config's proto starts with "tcp".
     */
    public boolean mUseUdp = true;
    /** The inline CA certificate of the config, if it has one. */
    public String mCaCert;
    public String mUsername;
    public String mPassword;

    public VpnProfile(String name) {
        mName = name;
    }

    public String getUUIDString() {
        return mUuid.toString();
    }
}
