/*
 * Stand-in for the head unit's common API, hand-written as its AIDL interface would compile (the service
 * itself is not here: host.HeadUnit stands in for it).
 * The app's listener for the data services manager: the app extends Stub.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface IDataServicesListener extends IInterface {
    void onSubscribeResponse(int transactionId, int serviceId, boolean success, int subscriptionType, int interval) throws RemoteException;

    void onSetDataObjectResponse(int transactionId, int serviceId, boolean success) throws RemoteException;

    void onRegisterForService(int serviceId, boolean success) throws RemoteException;

    void onGetDataObjectResponse(int transactionId, int serviceId, boolean success, Bundle object) throws RemoteException;

    void onAvailableServicesChanged(List<Bundle> services) throws RemoteException;

    abstract class Stub extends Binder implements IDataServicesListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
