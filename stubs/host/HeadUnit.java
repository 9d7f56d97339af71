/*
 * Stand-in for the car's head unit and its common API service (a host service that is not here). It keeps
 * the head unit's state (drive mode, night mode, microphone), hands out a manager for each listener an
 * application gives it, and calls those listeners when its state changes, until their manager is unregistered.
 * The host (the start or a test) changes the state, as the car would.
 */
package host;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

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

public class HeadUnit extends ICommonAPIService.Stub {
    private static final String TAG = "HeadUnit";
    private final List<String> startedApplications = new ArrayList<>();
    /** Each listener once, as the binder it is: a listener given again keeps one place. */
    private final List<IInterface> listeners = new ArrayList<>();
    private boolean driveMode;
    private boolean nightMode;
    private boolean microphone;

    @Override
    public synchronized void applicationStarted(String packageName, int commonApiLevel) {
        Log.i(TAG, "application " + packageName + " started (common API level " + commonApiLevel + ")");
        startedApplications.add(packageName);
    }

    public synchronized List<String> getStartedApplications() {
        return new ArrayList<>(startedApplications);
    }

    /** How many listeners the head unit calls now. */
    public synchronized int getListenerCount() {
        return listeners.size();
    }

    public void setDriveMode(boolean on) {
        if (driveMode != on) {
            driveMode = on;
            tell(IDeviceStatusListener.class, l -> l.onDriveModeChange(on));
        }
    }

    public void setNightMode(boolean on) {
        if (nightMode != on) {
            nightMode = on;
            tell(IDeviceStatusListener.class, l -> l.onNightModeChanged(on));
        }
    }

    public void setMicrophone(boolean on) {
        if (microphone != on) {
            microphone = on;
            tell(IDeviceStatusListener.class, l -> l.onMicrophoneStatusChanged(on));
        }
    }

    private interface Call<L> {
        void on(L listener) throws RemoteException;
    }

    private <L> void tell(Class<L> kind, Call<L> call) {
        List<IInterface> now;
        synchronized (this) {
            now = new ArrayList<>(listeners);
        }
        for (IInterface listener : now) {
            if (kind.isInstance(listener)) {
                try {
                    call.on(kind.cast(listener));
                } catch (RemoteException e) {
                    Log.w(TAG, "listener gone: " + e);
                }
            }
        }
    }

    private Manager manage(IInterface listener) {
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        return new Manager(listener);
    }

    @Override
    public ICertificationManager getCertificationManager(String packageName, ICertificationListener listener) {
        return manage(listener);
    }

    @Override
    public IConnectionManager getConnectionManager(String packageName, IConnectionListener listener) {
        return manage(listener);
    }

    @Override
    public IContextManager getContextManager(String packageName, IContextListener listener) {
        return manage(listener);
    }

    @Override
    public IDataServicesManager getDataServicesManager(String packageName, IDataServicesListener listener) {
        return manage(listener);
    }

    @Override
    public IDeviceInfoManager getDeviceInfoManager(String packageName, IDeviceInfoListener listener) {
        return manage(listener);
    }

    @Override
    public IDeviceStatusManager getDeviceStatusManager(String packageName, IDeviceStatusListener listener) {
        return manage(listener);
    }

    @Override
    public IDisplayManager getDisplayManager(String packageName, IDisplayListener listener) {
        return manage(listener);
    }

    @Override
    public IEventMappingManager getEventMappingManager(String packageName, IEventMappingListener listener) {
        return manage(listener);
    }

    @Override
    public INotificationManager getNotificationManager(String packageName, INotificationListener listener) {
        return manage(listener);
    }

    /** A manager of any kind: unregistering it stops the calls to its listener. */
    private class Manager extends Binder implements ICertificationManager, IConnectionManager, IContextManager,
            IDataServicesManager, IDeviceInfoManager, IDeviceStatusManager, IDisplayManager, IEventMappingManager,
            INotificationManager {
        private final IInterface listener;

        Manager(IInterface listener) {
            this.listener = listener;
        }

        @Override
        public void unregister() {
            synchronized (HeadUnit.this) {
                listeners.remove(listener);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
