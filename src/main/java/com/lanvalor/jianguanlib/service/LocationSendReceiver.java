/*
 * Turns one alarm delivery into one platform send: the intent's extras carry the vehicle, the
 * driver and the notes as JSON, the remark goes empty, and the outcome is only written to the log,
 * so nothing reaches the JavaScript side.
 */
package com.lanvalor.jianguanlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.List;

/**
 * Receives the repeating alarm that JianGuanShangBao arms on start and restart, and sends the
 * trip's notes to the platform through LocationOpenApi.send.
 */
public class LocationSendReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The "data" extra must hold a JSON array of ShippingNoteInfo objects; the list type makes
        // Gson build each element as that class.
        List<ShippingNoteInfo> infoList = GsonUtils.fromJson(intent.getStringExtra("data"), GsonUtils.getListType(ShippingNoteInfo.class));
        LocationOpenApi.send(context,
                intent.getStringExtra("vehicleLicenseNumber"),
                intent.getStringExtra("driverName"),
                "",
                infoList.toArray(new ShippingNoteInfo[infoList.size()]),
                new OnSendResultListener() {
                    @Override
                    public void onSuccess(List<ShippingNoteInfo> list) {
                        // JianGuanShangBaoTest counts lines under "TAG" that begin "onSuccess 发送",
                        // so changing this tag or prefix breaks its send count.
                        Log.d("TAG", "onSuccess 发送: " + GsonUtils.toJson(list));
                    }

                    @Override
                    public void onFailure(String code, String message, List<ShippingNoteInfo> list) {
                        Log.d("TAG", "onFailure 发送: " + code + ":" + message);
                    }
                });
    }
}
