// Stand-in for Google Play services' API client (it works only through the Google Play services app):
// it connects when the package com.google.android.gms is installed on the device, and otherwise
// reports SERVICE_MISSING to its connection-failed listener.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Builder builder;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    /** The options that the client's API was added with. */
    public Object getApiOptions() {
        return builder.apiOptions;
    }

    /**
     * Failure is reported synchronously and success is never signalled, whereas Google's connect
     * returns at once and reports through callbacks later.
     */
    public void connect() {
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(builder.context);
        if (status != ConnectionResult.SUCCESS && builder.failedListener != null) {
            builder.failedListener.onConnectionFailed(new ConnectionResult(status));
        }
    }

    public void clearDefaultAccountAndReconnect() {
        Auth.GoogleSignInApi.signOut(this);
        connect();
    }

    public static final class Builder {
        private final Context context;
        private Object apiOptions;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // Only the last options added are kept; Google's client keeps each API's options.
            apiOptions = options;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
