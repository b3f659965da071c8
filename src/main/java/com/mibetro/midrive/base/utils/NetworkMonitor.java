/*
 * Watches for networks that offer internet access and reports them to a NetworkListener. create
 * builds a ConnectivityManager callback that closes over the context and the listener. register
 * subscribes that callback with a request limited to internet-capable networks, and unregister
 * removes the same callback, so each register should be paired with one unregister on the same
 * instance.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

public class NetworkMonitor {
    private final Context context;
    private final ConnectivityManager.NetworkCallback callback;
    private final NetworkListener listener;

    private NetworkMonitor(Context context, ConnectivityManager.NetworkCallback callback, NetworkListener listener) {
        this.context = context;
        this.callback = callback;
        this.listener = listener;
    }

    public static NetworkMonitor create(Context context, NetworkListener listener) {
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkCapabilities capabilities;
                // The network's capabilities are read again here. If the service or its
                // capabilities are unavailable, the network counts as having no internet and the
                // listener is not told.
                boolean hasInternet = (cm != null && (capabilities = cm.getNetworkCapabilities(network)) != null) ? capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) : false;
                if (hasInternet) {
                    listener.onAvailable(network);
                }
            }

            @Override
            public void onLost(Network network) {
                // This is forwarded for any lost network that matches the request, and the
                // listener is not told which network it was.
                listener.onLost();
            }
        };
        return new NetworkMonitor(context, callback, listener);
    }

    public void register() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkRequest request = new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
            cm.registerNetworkCallback(request, callback);
        }
    }

    public void unregister() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.unregisterNetworkCallback(callback);
        }
    }

    public interface NetworkListener {
        void onAvailable(Network network);

        void onLost();
    }
}
