// Stand-in for the uni-app runtime's app hook interface, which the host calls with the Application.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
