// Stand-in for the Google Analytics SDK's Logger, which is not served.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);
}
