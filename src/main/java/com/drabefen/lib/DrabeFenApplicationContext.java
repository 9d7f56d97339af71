/*
 * Keeps one binding from the app process to a remote common API service and shares it with the
 * app's components. onCreate stores the instance in a static field and starts binding through
 * MlServerApiServiceConnection. Its connected and disconnected callbacks set or clear the service
 * proxy and notify registered observers, including the static queue filled by getContext. For each
 * of nine manager kinds the class fetches one remote manager lazily, counts the objects holding
 * it, and tears it down only when the last holder unregisters. Each remote manager is given a
 * single Binder stub owned here, and that stub relays every incoming event to the app-level
 * listeners registered for that kind.
 */
package com.drabefen.lib;

import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.drabefen.ServiceConnectedCallback;
import com.drabefen.ServiceDisconnectedCallback;
import com.drabefen.android.commonapi.ICertificationListener;
import com.drabefen.android.commonapi.ICertificationManager;
import com.drabefen.android.commonapi.ICommonAPIService;
import com.drabefen.android.commonapi.IConnectionListener;
import com.drabefen.android.commonapi.IConnectionManager;
import com.drabefen.android.commonapi.IContextListener;
import com.drabefen.android.commonapi.IContextManager;
import com.drabefen.android.commonapi.IDataServicesListener;
import com.drabefen.android.commonapi.IDataServicesManager;
import com.drabefen.android.commonapi.IDeviceInfoListener;
import com.drabefen.android.commonapi.IDeviceInfoManager;
import com.drabefen.android.commonapi.IDeviceStatusListener;
import com.drabefen.android.commonapi.IDeviceStatusManager;
import com.drabefen.android.commonapi.IDisplayListener;
import com.drabefen.android.commonapi.IDisplayManager;
import com.drabefen.android.commonapi.IEventMappingListener;
import com.drabefen.android.commonapi.IEventMappingManager;
import com.drabefen.android.commonapi.INotificationListener;
import com.drabefen.android.commonapi.INotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends Application, so Android creates it once per process before other components and calls
 * onCreate on it once. The static fields below rely on that single instance.
 */
public class DrabeFenApplicationContext extends Application {
    /**
     * Set in onCreate and handed to every ServiceReadyCallback. It is null until onCreate has run.
     */
    private static DrabeFenApplicationContext context;
    /**
     * Proxy to the remote service, non-null only between the connected and disconnected callbacks.
     * It is volatile because getContext reads it under the class lock while the connected callback
     * writes it outside that lock.
     */
    private static volatile ICommonAPIService mService;
    /**
     * Callbacks queued by getContext while no service is bound. Every access holds the class lock.
     * The queue is emptied on each connect, so a callback that arrives while the service is bound
     * is never queued.
     */
    static List<ServiceReadyCallback> mServiceReadyCallbacks = new ArrayList<ServiceReadyCallback>();
    String LOG_TAG = DrabeFenApplicationContext.class.getCanonicalName();
    /**
     * A new object is built by each connect call and set to null by disconnect. It carries the two
     * callback fields defined further down.
     */
    protected MlServerApiServiceConnection mlsConnection = null;
    /**
     * Shared remote managers, one per kind. Each starts null and is filled by the first matching
     * register call. It goes back to null on the last unregister or on service disconnect, which
     * makes the next register call fetch a fresh one.
     */
    IDeviceInfoManager mDeviceInfoManager = null;
    ICertificationManager mCertificationManager = null;
    IConnectionManager mConnectionManager = null;
    IDisplayManager mDisplayManager = null;
    IEventMappingManager mEventMappingManager = null;
    IContextManager mContextManager = null;
    IDeviceStatusManager mDeviceStatusManager = null;
    IDataServicesManager mDataServiceManager = null;
    INotificationManager mNotificationManager = null;
    /**
     * Connect and disconnect observers are plain lists, and the callbacks iterate them directly. A
     * callback added twice is notified twice and needs two removals.
     */
    List<ServiceConnectedCallback> mServiceConnectedCallback = new ArrayList<ServiceConnectedCallback>();
    List<ServiceDisconnectedCallback> mServiceDisconnectedCallback = new ArrayList<ServiceDisconnectedCallback>();
    /**
     * App-level listeners, one list per kind, read by the matching Binder stub below.
     * CopyOnWriteArrayList iterators walk a snapshot, so a listener that is added or removed
     * during a dispatch does not disturb the loop already running.
     */
    List<IDeviceInfoListener> mDeviceInfoListeners = new CopyOnWriteArrayList<IDeviceInfoListener>();
    List<ICertificationListener> mCertificationApplicationListeners = new CopyOnWriteArrayList<ICertificationListener>();
    List<IConnectionListener> mConnectionApplicationListeners = new CopyOnWriteArrayList<IConnectionListener>();
    List<IDisplayListener> mDisplayApplicationListeners = new CopyOnWriteArrayList<IDisplayListener>();
    List<IEventMappingListener> mEventMappingApplicationListeners = new CopyOnWriteArrayList<IEventMappingListener>();
    List<IContextListener> mContextApplicationListeners = new CopyOnWriteArrayList<IContextListener>();
    List<IDeviceStatusListener> mDeviceStatusApplicationListeners = new CopyOnWriteArrayList<IDeviceStatusListener>();
    List<IDataServicesListener> mDataServiceApplicationListeners = new CopyOnWriteArrayList<IDataServicesListener>();
    List<INotificationListener> mNotificationApplicationListeners = new CopyOnWriteArrayList<INotificationListener>();
    // Objects holding a reference to each manager; the remote manager is released when none remain
    List<Object> mDeviceInfoManagerReferenceList = new ArrayList<Object>();
    /**
     * Duplicates are allowed. List.remove drops only one matching entry, so a holder registered
     * twice stays counted until it has been unregistered twice.
     */
    List<Object> mCertificationManagerReferenceList = new ArrayList<Object>();
    List<Object> mConnectionManagerReferenceList = new ArrayList<Object>();
    List<Object> mDisplayManagerReferenceList = new ArrayList<Object>();
    List<Object> mEventMappingManagerReferenceList = new ArrayList<Object>();
    List<Object> mContextManagerReferenceList = new ArrayList<Object>();
    List<Object> mDeviceStatusManagerReferenceList = new ArrayList<Object>();
    List<Object> mDataServiceManagerReferenceList = new ArrayList<Object>();
    List<Object> mNotificationManagerReferenceList = new ArrayList<Object>();
    
    /**
     * Returns the current proxy, or null while no service is bound. Callers that must wait for a
     * connection get notified through getContext instead.
     */
    public ICommonAPIService getService() {
        return mService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context must be set before connect, because the connected callback passes it
        // to every queued ServiceReadyCallback. The cast holds only while this class is the app's
        // Application.
        context = (DrabeFenApplicationContext) getApplicationContext();
        connect();
    }
    
    /**
     * Delivers the shared context to the callback at once, on the calling thread, when the service
     * is already bound. Otherwise the connected callback delivers it later. mService is written
     * before the connected callback drains the queue under this same class lock, so each call
     * either sees the service or queues before the drain, and no callback is lost. A null callback
     * fails with NullPointerException, either here or at delivery.
     */
    public static synchronized void getContext(ServiceReadyCallback serviceReadyCallback) {
        if (mService != null) {
            Log.d("getContext", "Service already connected");
            serviceReadyCallback.connected(context);  
        }
        else {
            Log.d("getContext", "Service not connected, register callback");
            mServiceReadyCallbacks.add(serviceReadyCallback);  
        }
    }    

    /**
     * Each call builds a new connection object and asks it to bind. A false result only shows a
     * long toast: nothing is retried, mService stays null, and queued getContext callbacks wait
     * until a later connect reaches the connected callback.
     */
    public void connect() {
        Log.v(LOG_TAG, "Connect to service");
        mlsConnection = new MlServerApiServiceConnection(this,
                serviceConnectedCallback, serviceDisconnectedCallback);
        if (mlsConnection.connectService() == false)
        {
            Toast.makeText(this, "Unable to get DrabeFen service",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Releases the binding through the current connection object and drops it. A preceding connect
     * is required, since mlsConnection is dereferenced without a check. mService and the managers
     * are cleared only by the disconnected callback, not here.
     */
    public void disconnect() {
        Log.v(LOG_TAG, "Disconnect from service");
        mlsConnection.disconnectService();
        mlsConnection = null;
    }

    /**
     * Runs when the binding succeeds, and the order matters. The proxy is stored first, so
     * observers and ready callbacks can call getService and the register methods straight away.
     * Next the service is told this package has started, then the connect observers run, and last
     * the getContext queue is drained.
     */
    ServiceConnectedCallback serviceConnectedCallback = new ServiceConnectedCallback() {
        @Override
        public void connected(ICommonAPIService service) {
            mService = service;
            // A RemoteException from applicationStarted is printed and ignored. Observers and
            // queued callbacks are still notified.
            try {
                mService.applicationStarted(getPackageName(),
                        1);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Null entries are skipped, although registerServiceConnectedCallback already refuses
            // null.
            for (ServiceConnectedCallback serviceConnectedCallback : mServiceConnectedCallback) {
                if (serviceConnectedCallback != null) {
                    serviceConnectedCallback.connected(service);
                }
            }
            // The queue is copied under the lock and the callbacks run after the lock is released.
            // That keeps app code from running while the class lock is held, which would stall
            // other threads' getContext calls.
            List<ServiceReadyCallback> readyCallbacks;
            synchronized (DrabeFenApplicationContext.class) {
                readyCallbacks = new ArrayList<ServiceReadyCallback>(mServiceReadyCallbacks);
                // Cleared when taken for delivery so each queued callback runs at most once.
                mServiceReadyCallbacks.clear();
            }
            // Every queued callback receives the same static context object.
            for (ServiceReadyCallback serviceReadyCallback : readyCallbacks) {
                serviceReadyCallback.connected(context);
            }
        }
    };

    /**
     * Runs when the binding is lost. The proxy and all nine manager fields are cleared so that
     * later register calls fetch fresh managers. Holder lists and app-level listeners are kept, so
     * existing listeners stay attached to the shared stubs and receive events again once a manager
     * is fetched anew.
     */
    ServiceDisconnectedCallback serviceDisconnectedCallback = new ServiceDisconnectedCallback() {
        @Override
        public void disconnected() {
            mService = null;

            mDeviceInfoManager = null;
            mCertificationManager = null;
            mConnectionManager = null;
            mDisplayManager = null;
            mEventMappingManager = null;
            mContextManager = null;
            mDeviceStatusManager = null;
            mDataServiceManager = null;
            mNotificationManager = null;
            
            // Disconnect observers run after the fields are cleared, so getService and
            // getConnectionManager return null inside them.
            for (ServiceDisconnectedCallback serviceDisconnectedCallback : mServiceDisconnectedCallback) {
                if (serviceDisconnectedCallback != null) {
                    serviceDisconnectedCallback.disconnected();
                }
            }
        }
    };

    /**
     * Unlike registerConnectionManager, this never fetches a manager. It returns null until a
     * register call has succeeded, and again after a disconnect or the last unregister. It only
     * logs when null.
     */
    public IConnectionManager getConnectionManager() {
        if (mConnectionManager == null) {
            Log.v(LOG_TAG, "Connection Manager not available");
        }
        return mConnectionManager;
    }

    /**
     * Removes one matching entry. Null and unknown callbacks are ignored.
     */
    public void unregisterServiceConnectedCallback(ServiceConnectedCallback serviceConnected) {
        if (serviceConnected != null) {
            mServiceConnectedCallback.remove(serviceConnected);
        }
    }

    /**
     * Null is ignored. Registering while already bound triggers no immediate call; only later
     * connects notify this callback.
     */
    public void registerServiceConnectedCallback(ServiceConnectedCallback serviceConnected) {
        if (serviceConnected != null) {
            mServiceConnectedCallback.add(serviceConnected);
        }
    }

    /**
     * Removes one matching entry. Null and unknown callbacks are ignored.
     */
    public void unregisterServiceDisconnectedCallback(ServiceDisconnectedCallback serviceDisconnected) {
        if (serviceDisconnected != null) {
            mServiceDisconnectedCallback.remove(serviceDisconnected);
        }
    }

    /**
     * Null is ignored. The callback runs on each later loss of the binding until it is removed.
     */
    public void registerServiceDisconnectedCallback(ServiceDisconnectedCallback serviceDisconnected) {
        if (serviceDisconnected != null) {
            mServiceDisconnectedCallback.add(serviceDisconnected);
        }
    }
    
    /**
     * Drops one hold by object and, when given, the caller's listener. When no holders remain, the
     * whole listener list is cleared as well, which also detaches listeners whose owners never
     * passed them here. The remote manager is then unregistered and its field nulled. object must
     * be non-null because its class name is logged.
     */
    public void unregisterConnectionManager(Object object, IConnectionListener connectionListener) {
        mConnectionManagerReferenceList.remove(object);
        if (connectionListener != null) {
            mConnectionApplicationListeners.remove(connectionListener);
        }
        Log.v(LOG_TAG, "unregisterConnectionManager local " + object.getClass().getName());
        // The count check runs even when object was never registered. Unregistering an unknown
        // object while the list is already empty just clears the empty listener list and skips the
        // null manager.
        if (mConnectionManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterConnectionManager global");
            try {
                mConnectionApplicationListeners.clear();
                
                if (mConnectionManager != null) {
                    mConnectionManager.unregister();
                    mConnectionManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes one hold on the shared connection manager and returns it. Only a holder that finds no
     * manager (the first one, or the first after a disconnect) makes the remote call. Later holders
     * get the same instance and their listener is simply added to the fan-out list.
     */
    public IConnectionManager registerConnectionManager(Object object, IConnectionListener connectionListener) {
        // object only identifies the holder in the reference list and in the log, and it must be
        // non-null.
        Log.v(LOG_TAG, "registerConnectionManager local " + object.getClass().getName());
        // The listener is added before the fetch, so it is already in place for any event the stub
        // relays once the manager exists.
        if (connectionListener != null) {
            mConnectionApplicationListeners.add(connectionListener);
        }
        // Two holders registered back to back cause exactly one remote fetch. For example, counts
        // go 0→1 with a fetch, then 1→2 without one.
        if (mConnectionManager == null) {
            Log.v(LOG_TAG, "registerConnectionManager global ");
            try {
                // mConnectionListener is the one stub the service calls back. If mService is null
                // or the call throws, the exception is printed and null is returned, yet the
                // holder is still counted below and its listener is kept.
                mConnectionManager = mService.getConnectionManager(getPackageName(), mConnectionListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The holder is counted even when the fetch failed, so every register call needs a
        // matching unregister for the count to reach zero.
        mConnectionManagerReferenceList.add(object);
        return mConnectionManager;
    }

    /**
     * Same reference-counted teardown as the connection manager, for the context manager and its
     * listener list.
     */
    public void unregisterContextManager(Object object, IContextListener contextListener) {
        mContextManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterContextManager local " + object.getClass().getName());
        if (contextListener != null) {
            mContextApplicationListeners.remove(contextListener);
        }
        // Reached with zero holders: every context listener is dropped and the remote context
        // manager is released.
        if (mContextManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterContextManager global");
            try {
                mContextApplicationListeners.clear();
                
                if (mContextManager != null) {
                    mContextManager.unregister();
                    mContextManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the context manager. Only a call that finds mContextManager null asks
     * the service for one.
     */
    public IContextManager registerContextManager(Object object, IContextListener contextListener) {
        Log.v(LOG_TAG, "registerContextManager local " + object.getClass().getName());
        if (contextListener != null) {
            mContextApplicationListeners.add(contextListener);
        }
        if (mContextManager == null) {
            Log.v(LOG_TAG, "registerContextManager global ");
            try {
                // App context listeners are reached only through mContextListener. A null mService
                // or a failing call leaves the returned manager null.
                mContextManager = mService.getContextManager(getPackageName(), mContextListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mContextManagerReferenceList.add(object);
        return mContextManager;
    }

    /**
     * Releases one device-info hold. mDeviceInfoListeners holds the app listeners, while
     * mDeviceInfoListener is the stub given to the service.
     */
    public void unregisterDeviceInfoManager(Object object, IDeviceInfoListener deviceInfoListener) {
        mDeviceInfoManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterDeviceInfoManager local " + object.getClass().getName());
        if (deviceInfoListener != null) {
            mDeviceInfoListeners.remove(deviceInfoListener);
        }
        // With no holders left, the app listeners are cleared before the remote manager is
        // unregistered.
        if (mDeviceInfoManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterDeviceInfoManager global");
            try {
                mDeviceInfoListeners.clear();
                
                if (mDeviceInfoManager != null) {
                    mDeviceInfoManager.unregister();
                    mDeviceInfoManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the device-info manager. The shared manager is fetched only when its
     * field is null.
     */
    public IDeviceInfoManager registerDeviceInfoManager(Object object, IDeviceInfoListener deviceInfoListener) {
        Log.v(LOG_TAG, "registerDeviceInfoManager local " + object.getClass().getName());
        if (deviceInfoListener != null) {
            mDeviceInfoListeners.add(deviceInfoListener);
        }
        if (mDeviceInfoManager == null) {
            Log.v(LOG_TAG, "registerDeviceInfoManager global ");
            try {
                // The service receives the stub mDeviceInfoListener, never the app listener passed
                // in.
                mDeviceInfoManager = mService.getDeviceInfoManager(getPackageName(), mDeviceInfoListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDeviceInfoManagerReferenceList.add(object);
        return mDeviceInfoManager;
    }

    /**
     * Releases one display hold, following the same counting scheme as the other managers.
     */
    public void unregisterDisplayManager(Object object, IDisplayListener displayListener) {
        mDisplayManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterDisplayManager local " + object.getClass().getName());
        if (displayListener != null) {
            mDisplayApplicationListeners.remove(displayListener);
        }
        // The last holder gone means the display listeners are cleared and the remote display
        // manager is unregistered.
        if (mDisplayManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterDisplayManager global");
            try {
                mDisplayApplicationListeners.clear();
                
                if (mDisplayManager != null) {
                    mDisplayManager.unregister();
                    mDisplayManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the display manager. Only the first holder after a null field triggers
     * the remote fetch.
     */
    public IDisplayManager registerDisplayManager(Object object, IDisplayListener displayListener) {
        Log.v(LOG_TAG, "registerDisplayManager local " + object.getClass().getName());
        if (displayListener != null) {
            mDisplayApplicationListeners.add(displayListener);
        }
        if (mDisplayManager == null) {
            Log.v(LOG_TAG, "registerDisplayManager global ");
            try {
                // The stub mDisplayListener fans pixel-format and display-configuration events out
                // to mDisplayApplicationListeners.
                mDisplayManager = mService.getDisplayManager(getPackageName(), mDisplayListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDisplayManagerReferenceList.add(object);
        return mDisplayManager;
    }

    /**
     * Releases one certification hold. The listener is removed only when it is non-null.
     */
    public void unregisterCertificationManager(Object object, ICertificationListener certificationListener) {
        mCertificationManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterCertificationManager local " + object.getClass().getName());
        if (certificationListener != null) {
            mCertificationApplicationListeners.remove(certificationListener);
        }
        // When the count reaches zero, the remote certification manager is unregistered and the
        // field is reset for the next register call.
        if (mCertificationManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterCertificationManager global");
            try {
                mCertificationApplicationListeners.clear();
                
                if (mCertificationManager != null) {
                    mCertificationManager.unregister();
                    mCertificationManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the certification manager, fetching it only when none is held.
     */
    public ICertificationManager registerCertificationManager(Object object, ICertificationListener certificationListener) {
        Log.v(LOG_TAG, "registerCertificationManager local " + object.getClass().getName());
        if (certificationListener != null) {
            mCertificationApplicationListeners.add(certificationListener);
        }
        if (mCertificationManager == null) {
            Log.v(LOG_TAG, "registerCertificationManager global ");
            try {
                // The shared stub mCertificationListener relays status changes; the caller's
                // listener just joins its list.
                mCertificationManager = mService.getCertificationManager(getPackageName(), mCertificationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCertificationManagerReferenceList.add(object);
        return mCertificationManager;
    }
  
    /**
     * Releases one device-status hold. The remote manager survives as long as any holder remains.
     */
    public void unregisterDeviceStatusManager(Object object, IDeviceStatusListener deviceStatusListener) {
        mDeviceStatusManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterDeviceStatusManager local " + object.getClass().getName());
        if (deviceStatusListener != null) {
            mDeviceStatusApplicationListeners.remove(deviceStatusListener);
        }
        // The last holder triggers clearing of all device-status listeners and the remote
        // unregister.
        if (mDeviceStatusManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterDeviceStatusManager global");
            try {
                mDeviceStatusApplicationListeners.clear();
                
                if (mDeviceStatusManager != null) {
                    mDeviceStatusManager.unregister();
                    mDeviceStatusManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the device-status manager. The remote fetch happens only when the
     * field is null.
     */
    public IDeviceStatusManager registerDeviceStatusManager(Object object, IDeviceStatusListener deviceStatusListener) {
        Log.v(LOG_TAG, "registerDeviceStatusManager local " + object.getClass().getName());
        if (deviceStatusListener != null) {
            mDeviceStatusApplicationListeners.add(deviceStatusListener);
        }
        if (mDeviceStatusManager == null) {
            Log.v(LOG_TAG, "registerDeviceStatusManager global ");
            try {
                // The stub mDeviceStatusListener relays night mode, microphone and drive-mode
                // changes to every registered listener.
                mDeviceStatusManager = mService.getDeviceStatusManager(getPackageName(), mDeviceStatusListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDeviceStatusManagerReferenceList.add(object);
        return mDeviceStatusManager;
    }
     
    /**
     * Releases one data-services hold, tracked in mDataServiceManagerReferenceList.
     */
    public void unregisterDataServicesManager(Object object, IDataServicesListener dataServicesListener) {
        mDataServiceManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterDataServicesManager local " + object.getClass().getName());
        if (dataServicesListener != null) {
            mDataServiceApplicationListeners.remove(dataServicesListener);
        }
        // With zero holders, data-service listeners are cleared and the shared manager is
        // unregistered.
        if (mDataServiceManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterDataServicesManager global");
            try {
                mDataServiceApplicationListeners.clear();
                
                if (mDataServiceManager != null) {
                    mDataServiceManager.unregister();
                    mDataServiceManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the data-services manager. All holders share one manager and one stub.
     */
    public IDataServicesManager registerDataServicesManager(Object object, IDataServicesListener dataServicesListener) {
        Log.v(LOG_TAG, "registerDataServicesManager local " + object.getClass().getName());
        if (dataServicesListener != null) {
            mDataServiceApplicationListeners.add(dataServicesListener);
        }
        if (mDataServiceManager == null) {
            Log.v(LOG_TAG, "registerDataServicesManager global ");
            try {
                // The stub mDataServiceListener forwards every response to all listeners,
                // whichever holder made the request.
                mDataServiceManager = mService.getDataServicesManager(getPackageName(), mDataServiceListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDataServiceManagerReferenceList.add(object);
        return mDataServiceManager;
    }

    /**
     * Releases one notification hold. The remote manager is released only when no holder remains.
     */
    public void unregisterNotificationManager(Object object, INotificationListener notificationListener) {
        mNotificationManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterNotificationManager local " + object.getClass().getName());
        if (notificationListener != null) {
            mNotificationApplicationListeners.remove(notificationListener);
        }
        // Reaching zero clears notification listeners and unregisters the remote notification
        // manager.
        if (mNotificationManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterNotificationManager global");
            try {
                mNotificationApplicationListeners.clear();
                
                if (mNotificationManager != null) {
                    mNotificationManager.unregister();
                    mNotificationManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the notification manager, fetching it only when none is held.
     */
    public INotificationManager registerNotificationManager(Object object, INotificationListener notificationListener) {
        Log.v(LOG_TAG, "registerNotificationManager local " + object.getClass().getName());
        if (notificationListener != null) {
            mNotificationApplicationListeners.add(notificationListener);
        }
        if (mNotificationManager == null) {
            Log.v(LOG_TAG, "registerNotificationManager global ");
            try {
                // The stub mNotificationListener relays enable, configuration and action events to
                // mNotificationApplicationListeners.
                mNotificationManager = mService.getNotificationManager(getPackageName(), mNotificationListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mNotificationManagerReferenceList.add(object);
        return mNotificationManager;
    }

    /**
     * Releases one event-mapping hold, using the same counting as the other kinds.
     */
    public void unregisterEventMappingManager(Object object, IEventMappingListener eventMappingListener) {
        mEventMappingManagerReferenceList.remove(object);
        Log.v(LOG_TAG, "unregisterEventMappingManager local " + object.getClass().getName());
        if (eventMappingListener != null) {
            mEventMappingApplicationListeners.remove(eventMappingListener);
        }
        // The last holder's release clears event-mapping listeners and unregisters the remote
        // manager.
        if (mEventMappingManagerReferenceList.size() == 0) {
            Log.v(LOG_TAG, "unregisterEventMappingManager global");
            try {
                mEventMappingApplicationListeners.clear();
                
                if (mEventMappingManager != null) {
                    mEventMappingManager.unregister();
                    mEventMappingManager = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers a holder of the event-mapping manager. Only a null field triggers the remote
     * fetch.
     */
    public IEventMappingManager registerEventMappingManager(Object object, IEventMappingListener eventMappingListener) {
        Log.v(LOG_TAG, "registerEventMappingManager local " + object.getClass().getName());
        if (eventMappingListener != null) {
            mEventMappingApplicationListeners.add(eventMappingListener);
        }
        if (mEventMappingManager == null) {
            Log.v(LOG_TAG, "registerEventMappingManager global ");
            try {
                // The stub mEventMappingListener relays both mapping and configuration changes to
                // every registered listener.
                mEventMappingManager = mService.getEventMappingManager(getPackageName(), mEventMappingListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mEventMappingManagerReferenceList.add(object);
        return mEventMappingManager;
    }
    
    /**
     * Relays each device-info Bundle to every listener in mDeviceInfoListeners, passing the same
     * Bundle object to each. An exception from one listener is printed and the loop goes on to the
     * next.
     */
    IDeviceInfoListener mDeviceInfoListener = new IDeviceInfoListener.Stub() {
        @Override
        public void onDeviceInfoChanged(Bundle deviceInfo) {
            for (IDeviceInfoListener deviceInfoListener : mDeviceInfoListeners) {
               try {
                    deviceInfoListener.onDeviceInfoChanged(deviceInfo);
               }
               catch (Exception e) {
                e.printStackTrace();
               }
            }
        }};
        
    /**
     * Forwards the certification status change, which carries no payload, to each app listener in
     * turn. A failing listener does not stop the others.
     */
    ICertificationListener mCertificationListener = new ICertificationListener.Stub() {
        @Override
        public void onCertificationStatusChanged() throws RemoteException {
            for (ICertificationListener certificationApplicationListener : mCertificationApplicationListeners) {
                try {
                    certificationApplicationListener.onCertificationStatusChanged();
               }
               catch (Exception e) {
                e.printStackTrace();
               }
            }
        }};
        
    /**
     * Relays the three connection events to every app connection listener. Each call is wrapped
     * separately, so one throwing listener does not keep the rest from being notified.
     */
    IConnectionListener mConnectionListener = new IConnectionListener.Stub() {
        @Override
        public void onRemoteDisplayConnectionChanged(int connectionStatus)
                throws RemoteException {
            // connectionStatus is passed through unchanged; its values are defined by the service.
            for (IConnectionListener connectionApplicationListener : mConnectionApplicationListeners) {
                try {
                    connectionApplicationListener.onRemoteDisplayConnectionChanged(connectionStatus);
               }
               catch (Exception e) {
                e.printStackTrace();
               }
            }
        }        
        @Override
        public void onDrabeFenSessionChanged(boolean active)
                throws RemoteException {
            // Each listener receives the same session flag.
            for (IConnectionListener connectionApplicationListener : mConnectionApplicationListeners) {
                try {
                    connectionApplicationListener.onDrabeFenSessionChanged(active);
               }
               catch (Exception e) {
                e.printStackTrace();
               }
            }
        }
        @Override
        public void onAudioConnectionsChanged(Bundle connections) {
            // The same connections Bundle object goes to every listener in order.
            for (IConnectionListener connectionApplicationListener : mConnectionApplicationListeners) {
                try {
                    connectionApplicationListener.onAudioConnectionsChanged(connections);
               }
               catch (Exception e) {
                e.printStackTrace();
               }
            }
        }};
        
        /**
         * Relays pixel-format and display-configuration Bundles to every app display listener.
         * Exceptions are caught per listener.
         */
        IDisplayListener mDisplayListener = new IDisplayListener.Stub() {
                @Override
                public void onPixelFormatChanged(Bundle pixelFormat)
                        throws RemoteException {
                    for (IDisplayListener displayApplicationListener : mDisplayApplicationListeners) {
                        try {
                            displayApplicationListener.onPixelFormatChanged(pixelFormat);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }
                @Override
                public void onDisplayConfigurationChanged(Bundle display)
                        throws RemoteException {
                    // The same display Bundle object is passed to each listener.
                    for (IDisplayListener displayApplicationListener : mDisplayApplicationListeners) {
                           try {
                            displayApplicationListener.onDisplayConfigurationChanged(display);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }};
        
        /**
         * Relays event-mapping and event-configuration Bundles to each app listener, catching
         * failures per listener.
         */
        IEventMappingListener mEventMappingListener = new IEventMappingListener.Stub() {
            @Override
            public void onEventMappingChanged(Bundle eventMapping)
                    throws RemoteException {
                for (IEventMappingListener eventMappingApplicationListener : mEventMappingApplicationListeners) {
                    try {
                        eventMappingApplicationListener.onEventMappingChanged(eventMapping);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onEventConfigurationChanged(Bundle eventConfiguration)
                    throws RemoteException {
                // Every listener receives the same eventConfiguration object.
                for (IEventMappingListener eventMappingApplicationListener : mEventMappingApplicationListeners) {
                    try {
                        eventMappingApplicationListener.onEventConfigurationChanged(eventConfiguration);
                   }
                   catch (Exception e) {
                    e.printStackTrace();
                   }
                }
            }};
            
        /**
         * Relays framebuffer and audio block and unblock events to every app context listener. The
         * reason and id values are passed through unchanged.
         */
        IContextListener mContextListener = new IContextListener.Stub() {
            @Override
            public void onFramebufferBlocked(int reason, Bundle framebufferParameters)
                    throws RemoteException {
                for (IContextListener contextApplicationListener : mContextApplicationListeners) {
                    try {
                        contextApplicationListener.onFramebufferBlocked(reason, framebufferParameters);
                   }
                   catch (Exception e) {
                    e.printStackTrace();
                   }
                }
            }
            @Override
            public void onAudioBlocked(int id) throws RemoteException {
                // The audio id is forwarded unchanged to every listener.
                for (IContextListener contextApplicationListener : mContextApplicationListeners) {
                    try {
                        contextApplicationListener.onAudioBlocked(id);
                   }
                   catch (Exception e) {
                    e.printStackTrace();
                   }
                }
            }
            @Override
            public void onFramebufferUnblocked() throws RemoteException {
                // Unblock events carry no arguments; each listener is still called separately so a
                // failure stays contained.
                for (IContextListener contextApplicationListener : mContextApplicationListeners) {
                     try {
                        contextApplicationListener.onFramebufferUnblocked();
                   }
                   catch (Exception e) {
                    e.printStackTrace();
                   }
                }
            }
            @Override
            public void onAudioUnblocked() throws RemoteException {
                for (IContextListener contextApplicationListener : mContextApplicationListeners) {
                     try {
                        contextApplicationListener.onAudioUnblocked();
                   }
                   catch (Exception e) {
                    e.printStackTrace();
                   }
                }
            }};
            
            /**
             * Relays night mode, microphone and drive-mode flags to every app device-status
             * listener, catching failures per listener.
             */
            IDeviceStatusListener mDeviceStatusListener = new IDeviceStatusListener.Stub() {
                @Override
                public void onNightModeChanged(boolean active)
                        throws RemoteException {
                    for (IDeviceStatusListener deviceStatusApplicationListener : mDeviceStatusApplicationListeners) {
                         try {
                            deviceStatusApplicationListener.onNightModeChanged(active);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }
                @Override
                public void onMicrophoneStatusChanged(boolean active)
                        throws RemoteException {
                    // The microphone flag reaches each listener in list order.
                    for (IDeviceStatusListener deviceStatusApplicationListener : mDeviceStatusApplicationListeners) {
                         try {
                            deviceStatusApplicationListener.onMicrophoneStatusChanged(active);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }
                @Override
                public void onDriveModeChange(boolean active)
                        throws RemoteException {
                    // The drive-mode flag is forwarded unchanged.
                    for (IDeviceStatusListener deviceStatusApplicationListener : mDeviceStatusApplicationListeners) {
                        try {
                            deviceStatusApplicationListener.onDriveModeChange(active);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }};
                
            /**
             * Relays data-service responses to every app data-service listener. transactionId and
             * mlsId pass through unchanged, so every listener sees every response.
             */
            IDataServicesListener mDataServiceListener = new IDataServicesListener.Stub() {
                @Override
                public void onSubscribeResponse(int transactionId, int mlsId, boolean active, int dataId, int errorCode)
                        throws RemoteException {
                    // All five arguments are forwarded as received.
                    for (IDataServicesListener dataServiceApplicationListener : mDataServiceApplicationListeners) {
                         try {
                                dataServiceApplicationListener.onSubscribeResponse(transactionId, mlsId, active, dataId, errorCode);
                           }
                           catch (Exception e) {
                            e.printStackTrace();
                           }
                    }
                }
                @Override
                public void onSetDataObjectResponse(int transactionId, int mlsId, boolean active)
                        throws RemoteException {
                  // Each listener receives the same transaction and service ids.
                  for (IDataServicesListener dataServiceApplicationListener : mDataServiceApplicationListeners) {
                         try {
                            dataServiceApplicationListener.onSetDataObjectResponse(transactionId, mlsId, active);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }
                @Override
                public void onRegisterForService(int mlsId, boolean active)
                        throws RemoteException {
                    // Registration results for a service id go to every listener.
                    for (IDataServicesListener dataServiceApplicationListener : mDataServiceApplicationListeners) {
                         try {
                            dataServiceApplicationListener.onRegisterForService(mlsId, active);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }
                @Override
                public void onGetDataObjectResponse(int transactionId, int mlsId, boolean active, Bundle responseData)
                        throws RemoteException {
                    // The same responseData Bundle object goes to each listener.
                    for (IDataServicesListener dataServiceApplicationListener : mDataServiceApplicationListeners) {
                         try {
                            dataServiceApplicationListener.onGetDataObjectResponse(transactionId, mlsId, active, responseData);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }
                @Override
                public void onAvailableServicesChanged(List<Bundle> serviceList)
                        throws RemoteException {
                    // The same List object goes to each listener, so a change made by one listener
                    // is seen by those called after it.
                    for (IDataServicesListener dataServiceApplicationListener : mDataServiceApplicationListeners) {
                         try {
                            dataServiceApplicationListener.onAvailableServicesChanged(serviceList);
                       }
                       catch (Exception e) {
                        e.printStackTrace();
                       }
                    }
                }};
                
                /**
                 * Relays notification enablement, configuration and action events to every app
                 * notification listener, catching failures per listener.
                 */
                INotificationListener mNotificationListener = new INotificationListener.Stub() {
                    @Override
                    public void onNotificationEnabledChanged(boolean enabled)
                            throws RemoteException {
                        for (INotificationListener notificationApplicationListener : mNotificationApplicationListeners) {
                            try {
                                notificationApplicationListener.onNotificationEnabledChanged(enabled);
                           }
                           catch (Exception e) {
                            e.printStackTrace();
                           }
                        }
                    }
                    @Override
                    public void onNotificationConfigurationChanged(
                            Bundle configuration) throws RemoteException {
                        // The same configuration Bundle object is passed to each listener.
                        for (INotificationListener notificationApplicationListener : mNotificationApplicationListeners) {
                            try {
                                notificationApplicationListener.onNotificationConfigurationChanged(configuration);
                           }
                           catch (Exception e) {
                            e.printStackTrace();
                           }
                        }
                    }
                    @Override
                    public void onNotificationActionReceived(int notificationID,
                            int actionID) throws RemoteException {
                        // Both ids are forwarded unchanged to each listener in list order.
                        for (INotificationListener notificationApplicationListener : mNotificationApplicationListeners) {
                            try {
                                notificationApplicationListener.onNotificationActionReceived(notificationID, actionID);
                           }
                           catch (Exception e) {
                            e.printStackTrace();
                           }
                        }
                    }};
    }
