package com.ralsadex.vpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** What a screen bound to OpenVPNService may ask of it. The service runs in the app's process. */
public interface IOpenVPNServiceInternal extends IInterface {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {
        private static final String DESCRIPTOR = "com.ralsadex.vpn.core.IOpenVPNServiceInternal";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface can find it.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Gives the Stub itself only for a binder in this process. There is no proxy, so a binder
         * from another process yields null.
         */
        public static IOpenVPNServiceInternal asInterface(IBinder obj) {
            return obj == null ? null : (IOpenVPNServiceInternal) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
