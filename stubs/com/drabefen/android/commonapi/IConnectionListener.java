/*
 * Stand-in for the head unit's common API, hand-written as its AIDL interface would compile (the service
 * itself is not here: host.HeadUnit stands in for it).
 * The app's listener for the connection manager: the app extends Stub.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IConnectionListener extends IInterface {
    void onRemoteDisplayConnectionChanged(int remoteDisplayConnection) throws RemoteException;

    void onDrabeFenSessionChanged(boolean active) throws RemoteException;

    void onAudioConnectionsChanged(Bundle audioConnections) throws RemoteException;

    abstract class Stub extends Binder implements IConnectionListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
