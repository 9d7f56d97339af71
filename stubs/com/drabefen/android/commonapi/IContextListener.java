/*
 * Stand-in for the head unit's common API, hand-written as its AIDL interface would compile (the service
 * itself is not here: host.HeadUnit stands in for it).
 * The app's listener for the context manager: the app extends Stub.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IContextListener extends IInterface {
    void onFramebufferBlocked(int reason, Bundle framebufferContext) throws RemoteException;

    void onAudioBlocked(int reason) throws RemoteException;

    void onFramebufferUnblocked() throws RemoteException;

    void onAudioUnblocked() throws RemoteException;

    abstract class Stub extends Binder implements IContextListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
