// Stand-in for the Play Install Referrer library's InstallReferrerClient: answers while the Play
// Store is installed (a store that goes away before the answer reports a disconnect), with
// details taken from the app's own package info.
package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageInfo;
import android.os.RemoteException;

import standin.StandIn;

public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;

        private InstallReferrerResponse() {}
    }

    private final Context context;
    private boolean connected;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(InstallReferrerStateListener listener) {
        if (!StandIn.playStoreInstalled(context)) {
            StandIn.post(() -> listener.onInstallReferrerSetupFinished(InstallReferrerResponse.SERVICE_UNAVAILABLE));
            return;
        }
        StandIn.post(() -> {
            if (!StandIn.playStoreInstalled(context)) {
                listener.onInstallReferrerServiceDisconnected();
                return;
            }
            connected = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!connected) {
            throw new RemoteException("Install referrer service is not connected");
        }
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            InstallSourceInfo source = context.getPackageManager().getInstallSourceInfo(packageName);
            // The referrer is built as utm_source plus the installing package, not the string Play
            // stored for the install; the install-begin time is the first-install time in seconds.
            return new ReferrerDetails("utm_source=" + source.getInstallingPackageName(),
                    packageInfo.firstInstallTime / 1000, packageInfo.versionName);
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }

    public void endConnection() {
        connected = false;
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }
}
