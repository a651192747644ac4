package com.pritevo.anycam.activity.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of WifiSingleService, in the form the aidl tool gives it; the service runs in
 * the app's own process, so callers get the service's own Stub back from asInterface.
 */
public interface IBackService extends IInterface {

    /** Sends one packet over the service's connection; true once it is written. */
    boolean sendMessage(String message) throws RemoteException;

    abstract class Stub extends Binder implements IBackService {
        private static final String DESCRIPTOR = "com.pritevo.anycam.activity.service.IBackService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IBackService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (IBackService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
