// Stand-in for Firebase Performance (com.google.firebase:firebase-perf), which is not served; no measuring.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {

    /**
     * Returns the connection unchanged.
     */
    public static Object instrument(Object connection) {
        return connection;
    }
}
