// Replacement for the freight platform location SDK's send listener (the SDK is not served here).
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> infoList);

    void onFailure(String code, String message, List<ShippingNoteInfo> infoList);
}
