/* Stand-in for the Tapjoy SDK connect listener. */
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
