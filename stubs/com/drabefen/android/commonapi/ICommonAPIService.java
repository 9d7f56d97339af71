/*
 * Stand-in for the head unit's common API, hand-written as its AIDL interface would compile (the service
 * itself is not here: host.HeadUnit stands in for it).
 * The service the app binds to.
 */
package com.drabefen.android.commonapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ICommonAPIService extends IInterface {
    void applicationStarted(String packageName, int commonApiLevel) throws RemoteException;

    IDeviceInfoManager getDeviceInfoManager(String packageName, IDeviceInfoListener listener) throws RemoteException;

    ICertificationManager getCertificationManager(String packageName, ICertificationListener listener) throws RemoteException;

    IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) throws RemoteException;

    IDisplayManager getDisplayManager(String packageName, IDisplayListener listener) throws RemoteException;

    IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener) throws RemoteException;

    IContextManager getContextManager(String packageName, IContextListener listener) throws RemoteException;

    IDeviceStatusManager getDeviceStatusManager(String packageName, IDeviceStatusListener listener) throws RemoteException;

    IDataServicesManager getDataServicesManager(String packageName, IDataServicesListener listener) throws RemoteException;

    INotificationManager getNotificationManager(String packageName, INotificationListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ICommonAPIService {
        private static final String DESCRIPTOR = "com.drabefen.android.commonapi.ICommonAPIService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder the app got from binding it. */
        public static ICommonAPIService asInterface(IBinder binder) {
            return binder == null ? null : (ICommonAPIService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
