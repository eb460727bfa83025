/*
 * A lazily built singleton holds the profiles in memory, keyed by UUID string. On first use it
 * reads the UUID set stored under "vpnlist" in the VPNList preferences and deserializes each
 * profile from its "<uuid>.vp" file. addProfile changes only memory; saveProfile writes the
 * profile's file and saveProfileList writes the UUID set, and both are needed for a profile to
 * load after a restart. The last connected profile is kept apart, under lastConnectedProfile in
 * the app's default preferences.
 */
package com.ralsadex.vpn.core;

import android.content.Context;
import android.util.Log;

import com.ralsadex.vpn.VpnProfile;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the VPN profiles: each in its own file in the app's files folder, their UUIDs in the
 * preferences, so they survive a restart.
 */
public class ProfileManager {
    private static final String PREFS_NAME = "VPNList";
    private static final String LAST_CONNECTED_PROFILE = "lastConnectedProfile";
    /**
     * Built once, with the Context of the first getInstance call; the contexts of later calls are
     * not used for loading.
     */
    private static ProfileManager instance;

    private final HashMap<String, VpnProfile> profiles = new HashMap<>();

    private ProfileManager() {
    }

    /**
     * Synchronized so that two first callers cannot both build and load a list.
     */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            instance.loadVPNList(context);
        }
        return instance;
    }

    private static File profileFile(Context context, String uuid) {
        // Uses the same "<uuid>.vp" naming that loadVPNList and saveProfile pass to openFileInput
        // and openFileOutput, which work in the files folder.
        return new File(context.getFilesDir(), uuid + ".vp");
    }

    private void loadVPNList(Context context) {
        Set<String> uuids = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getStringSet("vpnlist", new HashSet<>());
        for (String uuid : uuids) {
            // A profile whose file is missing or unreadable is logged and skipped, so the other
            // profiles still load.
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(uuid + ".vp"))) {
                VpnProfile vp = (VpnProfile) in.readObject();
                // Keyed by the UUID stored in the object itself, which serialization restores from
                // the file.
                profiles.put(vp.getUUIDString(), vp);
            } catch (IOException | ClassNotFoundException e) {
                Log.e("ProfileManager", e.toString());
            }
        }
    }

    public VpnProfile getProfileByName(String name) {
        for (VpnProfile vpnp : profiles.values()) {
            // Returns the first match in HashMap order, so among duplicate names the one returned
            // is not fixed.
            if (vpnp.mName.equals(name)) return vpnp;
        }
        return null;
    }

    public static VpnProfile get(Context context, String profileUUID) {
        return getInstance(context).profiles.get(profileUUID);
    }

    public void addProfile(VpnProfile profile) {
        profiles.put(profile.getUUIDString(), profile);
    }

    public static void saveProfile(Context context, VpnProfile profile) {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(profile.getUUIDString() + ".vp", Context.MODE_PRIVATE))) {
            out.writeObject(profile);
        } catch (IOException e) {
            Log.e("ProfileManager", e.toString());
        }
    }

    public void saveProfileList(Context context) {
        // Copies the key set so the stored set is not a live view of the map; apply saves
        // asynchronously.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putStringSet("vpnlist", new HashSet<>(profiles.keySet())).apply();
    }

    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        saveProfileList(context);
        // The list is saved first, so the UUID is gone from the stored set before its file is
        // deleted.
        profileFile(context, profile.getUUIDString()).delete();
    }

    /** Marks the profile that the service now runs. */
    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        Preferences.getDefaultSharedPreferences(context).edit().putString(LAST_CONNECTED_PROFILE, profile.getUUIDString()).apply();
    }

    public static void setConntectedVpnProfileDisconnected(Context context) {
        Preferences.getDefaultSharedPreferences(context).edit().remove(LAST_CONNECTED_PROFILE).apply();
    }
}
