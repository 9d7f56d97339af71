/*
 * Stand-in for the head unit's common API, hand-written as its AIDL interface would compile (the service
 * itself is not here: host.HeadUnit stands in for it).
 * The app's listener for the event mapping manager: the app extends Stub.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IEventMappingListener extends IInterface {
    void onEventMappingChanged(Bundle eventMapping) throws RemoteException;

    void onEventConfigurationChanged(Bundle eventConfiguration) throws RemoteException;

    abstract class Stub extends Binder implements IEventMappingListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
