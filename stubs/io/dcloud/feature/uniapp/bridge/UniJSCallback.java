// Stand-in for the uni-app runtime's callback that answers a JavaScript call.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
