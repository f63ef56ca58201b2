// Stand-in for Play Billing's BillingClient: connects while the Play Store is installed (a store
// that goes away before the connection answers reports a disconnect), and reads the billing
// country from the device's locale. It sells nothing.
package com.android.billingclient.api;

import android.content.Context;

import standin.StandIn;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponseCode() {}
    }

    private final Context context;
    private volatile boolean ready;

    private BillingClient(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        if (!StandIn.playStoreInstalled(context)) {
            StandIn.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE)));
            return;
        }
        StandIn.post(() -> {
            if (!StandIn.playStoreInstalled(context)) {
                listener.onBillingServiceDisconnected();
                return;
            }
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        if (!ready) {
            StandIn.post(() -> listener.onBillingConfigResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        // The country comes from the device's first locale, not from the Play account's billing
        // country as in Play Billing.
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        StandIn.post(() -> listener.onBillingConfigResponse(new BillingResult(BillingResponseCode.OK), new BillingConfig(country)));
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The listener is dropped, since this stub never reports purchases.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context);
        }
    }
}
