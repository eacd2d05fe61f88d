/*
 * Binds activities to VideoToAudioService and keeps the resulting interface in the static
 * sService. bindToService starts the service, then binds through a proxy that sets sService on
 * connect and forwards callbacks to the caller. On success it returns a token and records the
 * proxy under the token's context wrapper; on failure it returns null. unbindFromService uses the
 * token to find and unbind that proxy, and clears sService once no bindings remain.
 */
package com.zallevik.video.to.mp3cutter.converter.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.HashMap;

public class JithinUtils {
    public JithinUtils() {
    }

    /**
     * Keyed by the ContextWrapper created for each bind, so each token maps to exactly one proxy.
     */
    private static HashMap<Context, ConnectionProxy> connectionMap = new HashMap<Context, ConnectionProxy>();

    public static VideoToAudioInterface sService = null;

    public static ServiceToken bindToService(final Activity context,
                                             final ServiceConnection callback) {
        // A child activity binds through its parent, so the binding lasts as long as the parent.
        Activity realActivity = context.getParent();
        if (realActivity == null) {
            realActivity = context;
        }
        final ContextWrapper cw = new ContextWrapper(realActivity);
        // Starting the service before binding keeps it running after all clients unbind. The bind
        // flag of 0 below does not create the service by itself.
        cw.startService(new Intent(cw, VideoToAudioService.class));
        ServiceToken mToken = null;

        final ConnectionProxy proxy = new ConnectionProxy(callback);
        if (cw.bindService(new Intent(cw, VideoToAudioService.class), proxy,
                0)) {
            mToken = new ServiceToken(cw);
            connectionMap.put(cw, proxy);
        }
        return mToken;
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        final ContextWrapper cw = token.context;
        final ConnectionProxy proxy = connectionMap.remove(cw);
        if (proxy == null) {
            return;
        }
        cw.unbindService(proxy);
        // sService is shared by every binding, so it is cleared only when the last one is removed.
        if (connectionMap.isEmpty()) {
            sService = null;
        }
    }

    private static final class ConnectionProxy implements ServiceConnection {
        ServiceConnection delegate;

        ConnectionProxy(final ServiceConnection obj) {
            delegate = obj;
        }

        @Override
        public final void onServiceConnected(final ComponentName classname, final IBinder obj) {
            // The binder becomes an interface, either the local object or a proxy, before the
            // caller's callback runs, so the callback can already use sService.
            sService = VideoToAudioInterface.Stub.asInterface(obj);
            if (this.delegate != null) {
                this.delegate.onServiceConnected(classname, obj);
            }
        }

        @Override
        public final void onServiceDisconnected(final ComponentName classname) {
            if (this.delegate != null) {
                this.delegate.onServiceDisconnected(classname);
            }
            sService = null;
        }
    }

    public static class ServiceToken {
        ContextWrapper context;

        ServiceToken(final ContextWrapper context) {
            this.context = context;
        }
    }
}
