package com.drabefen.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.drabefen.ServiceConnectedCallback;
import com.drabefen.ServiceDisconnectedCallback;
import com.drabefen.android.commonapi.ICommonAPIService;

/**
 * Binds the head unit's common API service. The connected callback gets the service once it is bound,
 * the disconnected callback hears when the binding is gone.
 */
public class MlServerApiServiceConnection implements ServiceConnection {
    /** The action and package the head unit's common API service answers to. */
    static final String ACTION_BIND = "com.drabefen.android.service.BIND";
    static final String SERVICE_PACKAGE = "com.drabefen.android.service";

    private final Context context;
    private final ServiceConnectedCallback connectedCallback;
    private final ServiceDisconnectedCallback disconnectedCallback;
    private ICommonAPIService service;

    public MlServerApiServiceConnection(Context context, ServiceConnectedCallback connectedCallback,
            ServiceDisconnectedCallback disconnectedCallback) {
        this.context = context;
        this.connectedCallback = connectedCallback;
        this.disconnectedCallback = disconnectedCallback;
    }

    /** Asks to bind the service; false when there is no such service. */
    public boolean connectService() {
        Intent intent = new Intent(ACTION_BIND).setPackage(SERVICE_PACKAGE);
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /** Unbinds the service. The system says nothing to a client that unbinds, so this tells the callback. */
    public void disconnectService() {
        context.unbindService(this);
        onServiceDisconnected(null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.v("MlServerApiServiceConnection", "connected to " + name);
        service = ICommonAPIService.Stub.asInterface(binder);
        connectedCallback.connected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        if (service != null) {
            Log.v("MlServerApiServiceConnection", "disconnected");
            service = null;
            disconnectedCallback.disconnected();
        }
    }
}
