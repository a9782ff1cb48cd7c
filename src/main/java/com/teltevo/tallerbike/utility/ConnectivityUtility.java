package com.teltevo.tallerbike.utility;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.teltevo.tallerbike.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches network changes and tells the activity last set through setFragmentActivity when the
 * connection is lost. Activities register in onResume and unregister in onDestroy.
 */
public class ConnectivityUtility {

    private static WeakReference<Activity> activity = new WeakReference<>(null);
    // contexts the receiver is registered on, so a repeated onResume does not register it twice
    private static final Map<Context, Boolean> registered = new WeakHashMap<>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isConnected(context)) {
                showMessage();
            }
        }
    };

    public static void setFragmentActivity(Activity fragmentActivity) {
        activity = new WeakReference<>(fragmentActivity);
    }

    public static void registerReceiver(Context context) {
        if (registered.containsKey(context)) {
            return;
        }
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered.put(context, true);
    }

    public static void unregisterReceiver(Context context) {
        if (registered.remove(context) == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered on this context
        }
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void showMessage() {
        Activity current = activity.get();
        if (current == null || current.isFinishing()) {
            return;
        }
        View view = current.findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, R.string.no_internet_connection, Snackbar.LENGTH_LONG).show();
        }
    }
}
