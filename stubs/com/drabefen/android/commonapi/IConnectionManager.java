/*
 * Stand-in for the head unit's common API, hand-written as its AIDL interface would compile (the service
 * itself is not here: host.HeadUnit stands in for it).
 * The connection manager the service hands out for a listener.
 */
package com.drabefen.android.commonapi;

import android.os.IInterface;
import android.os.RemoteException;

public interface IConnectionManager extends IInterface {
    /** Stops the service from calling this manager's listener. */
    void unregister() throws RemoteException;
}
