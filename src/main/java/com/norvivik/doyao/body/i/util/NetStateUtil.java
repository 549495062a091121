/*
 * Asks ConnectivityManager for the active network and turns it into a code held in NetType.
 */
package com.norvivik.doyao.body.i.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network connection.
 */
public class NetStateUtil {

    public static NetType getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated the same as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that is still connecting also gives 0.
        if (info == null || !info.isConnected()) {
            return new NetType(0);
        }
        // Only TYPE_WIFI maps to 1; mobile, Ethernet and any other type map to 2.
        return new NetType(info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2);
    }

    /**
     * connType: 0 no network, 1 Wi-Fi, 2 mobile or other.
     */
    public static class NetType {
        private final int connType;

        NetType(int connType) {
            this.connType = connType;
        }

        public int getConnType() {
            return connType;
        }
    }
}
