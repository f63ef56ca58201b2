// Stand-in for the InMobi SDK's SdkInitializationListener: a null error means success.
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
