/*
 * Stand-in for the head unit's common API, hand-written as its AIDL interface would compile (the service
 * itself is not here: host.HeadUnit stands in for it).
 * The app's listener for the certification manager: the app extends Stub.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICertificationListener extends IInterface {
    void onCertificationStatusChanged() throws RemoteException;

    abstract class Stub extends Binder implements ICertificationListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
