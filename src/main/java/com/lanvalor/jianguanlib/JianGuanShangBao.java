/*
 * Exposes four uni-app JS methods that bridge a page to LocationOpenApi. Each runs off the UI
 * thread and answers its callback once, with a JSONObject whose single "ret" key holds fixed text
 * on success or "code:message" on failure. init checks four string parameters, records the AMap
 * privacy answer, then initialises and authenticates LocationOpenApi. start, restart and stop each
 * rebuild the shared shippingNoteInfoArrayList from the request's shippingNoteInfo array and hand
 * it to the matching LocationOpenApi call. On success, start and restart schedule a repeating
 * broadcast to LocationSendReceiver, and stop cancels that same broadcast.
 */
package com.lanvalor.jianguanlib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.lanvalor.jianguanlib.service.LocationSendReceiver;
import com.blankj.utilcode.util.GsonUtils;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

/**
 * mUniSDKInstance, inherited from UniModule, supplies the Context that every method passes to
 * LocationOpenApi and AlarmManager.
 */
public class JianGuanShangBao extends UniModule {
    /**
     * Scratch slot for the note being built; each loop iteration replaces it, so after a call it
     * holds only the last note of that call.
     */
    public ShippingNoteInfo shippingNoteInfo;
    /**
     * Shared by start, restart and stop; each clears it before filling it, so it only ever holds
     * the notes of the most recent call.
     */
    public ArrayList<ShippingNoteInfo> shippingNoteInfoArrayList = new ArrayList<>();

    /**
     * Reports exactly one result through callback: the parameter-check failure text synchronously,
     * or the auth outcome later from the listener.
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject params, UniJSCallback callback) {
        // Only auth uses this instance Context; init and the privacy calls use
        // ApplicationHolder.application instead.
        Context appContext = mUniSDKInstance.getContext();
        Log.d("TAG", "init2222: " + params.keySet());
        // TextUtils.isEmpty is true for both null and "", so a missing key fails this check the
        // same as an empty one, and no SDK is touched. privacyAgree is not checked: fastjson's
        // getBooleanValue yields false when the key is absent.
        if (!TextUtils.isEmpty(params.getString("appId")) && !TextUtils.isEmpty(params.getString("appSecurity")) && !TextUtils.isEmpty(params.getString("environment")) && !TextUtils.isEmpty(params.getString("enterpriseSenderCode"))) {
            Log.d("TAG", "init333: " + params.get("appId"));
            Log.d("TAG", "onCreate:22222222222222222222222 ");
            // ApplicationHolder.application must already hold the Application, which
            // JianGuan_AppProxy sets in onCreate; init must therefore run after the app hook.
            // The app asks the user and passes the answer; the map SDK locates only once it is true.
            AMapLocationClient.updatePrivacyShow(ApplicationHolder.application, true, params.getBooleanValue("privacyAgree"));
            // The same privacyAgree value feeds both calls, so an absent or false answer leaves
            // location consent refused.
            AMapLocationClient.updatePrivacyAgree(ApplicationHolder.application, params.getBooleanValue("privacyAgree"));
            // Initialisation runs before auth in this method, and both run on every init call.
            LocationOpenApi.init(ApplicationHolder.application);
            // The arguments go in the order appId, appSecurity, enterpriseSenderCode, environment,
            // which differs from the order of the empty check above.
            LocationOpenApi.auth(appContext, params.getString("appId"),
                    params.getString("appSecurity"),
                    params.getString("enterpriseSenderCode"),
                    params.getString("environment"),
                    new OnResultListener() {
                        @Override
                        public void onSuccess(List<ShippingNoteInfo> infoList) {
                            Log.d("TAG", "init888: " + "初始化成功");
                            JSONObject jsonObject1 = new JSONObject();
                            jsonObject1.put("ret", "初始化成功");
                            callback.invoke(jsonObject1);
                        }

                        @Override
                        public void onFailure(String code, String message) {
                            Log.d("TAG", "onFailure装货: " + code);
                            JSONObject jsonObject1 = new JSONObject();
                            // Failures are joined as code + ":" + message; for example, code "E1"
                            // with message "timeout" becomes "E1:timeout".
                            jsonObject1.put("ret", code + ":" + message);
                            callback.invoke(jsonObject1);
                        }
                    });
        } else {
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("ret", "初始化失败:参数不能为空");
            callback.invoke(jsonObject1);
        }
    }

    /**
     * Rebuilds the note list like start, calls LocationOpenApi.restart, and on success re-arms the
     * same repeating broadcast that start schedules.
     */
    @UniJSMethod(uiThread = false)
    public void restart(JSONObject params, UniJSCallback callback) {
        Log.d("TAG", "restart111: " + params.toString());
        Log.d("TAG", "restart222: " + params.getJSONArray("shippingNoteInfo").size());
        Context appContext = mUniSDKInstance.getContext();
        // Clearing first stops notes from a previous start, restart or stop call from being
        // resent.
        shippingNoteInfoArrayList.clear();
        // Each array element becomes one note, and the top-level driverName and vehicleNumber are
        // copied into every note. Two elements therefore give two notes with the same driver and
        // vehicle but their own serial and route fields.
        for (int i = 0; i < params.getJSONArray("shippingNoteInfo").size(); i++) {
            shippingNoteInfo = new ShippingNoteInfo();
            shippingNoteInfo.setDriverName(params.getString("driverName"));
            shippingNoteInfo.setVehicleNumber(params.getString("vehicleNumber"));
            shippingNoteInfo.setSerialNumber(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("serialNumber"));
            shippingNoteInfo.setStartCountrySubdivisionCode(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startCountrySubdivisionCode"));
            shippingNoteInfo.setEndCountrySubdivisionCode(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endCountrySubdivisionCode"));
            shippingNoteInfo.setShippingNoteNumber(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("shippingNoteNumber"));
            // The four coordinates are read as strings and parsed, so JS may send either 30.5 or
            // "30.5". A missing or non-numeric value throws here, before any SDK call and before
            // the callback runs.
            shippingNoteInfo.setStartLatitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLatitude")));
            shippingNoteInfo.setStartLongitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLongitude")));
            shippingNoteInfo.setEndLatitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLatitude")));
            shippingNoteInfo.setEndLongitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLongitude")));
            shippingNoteInfo.setStartLocationText(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLocationText"));
            shippingNoteInfo.setEndLocationText(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLocationText"));
            shippingNoteInfoArrayList.add(shippingNoteInfo);
        }
        Log.d("TAG", "restart: " + params.getString("vehicleNumber"));
        Log.d("TAG", "restart1234567890: " + shippingNoteInfoArrayList.toString());
        // The third argument is always the empty string. The list is copied into an array sized to
        // its current count.
        LocationOpenApi.restart(appContext,
                params.getString("vehicleNumber"),
                params.getString("driverName"),
                "",
                shippingNoteInfoArrayList.toArray(new ShippingNoteInfo[shippingNoteInfoArrayList.size()]),
                new OnResultListener() {
                    @Override
                    public void onSuccess(List<ShippingNoteInfo> infoList) {
                        // JS is told of success before the alarm is scheduled, so a failure in the
                        // try block below does not change what the page receives.
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("ret", "重启定位成功");
                        callback.invoke(jsonObject1);
                        try {
                            Log.d("TAG", "onSuccess 重启定位" + GsonUtils.toJson(infoList));
                            // The explicit component and this action identify the broadcast. The
                            // same pair is rebuilt in stop so that its PendingIntent matches this
                            // one.
                            Intent intent = new Intent(appContext, LocationSendReceiver.class);
                            intent.setAction("com.lanvalor.jianguanlib.service.LocationSendReceiver");
                            // The receiver gets the SDK's returned notes as Gson JSON, plus the
                            // driver and vehicle from the request.
                            intent.putExtra("data", GsonUtils.toJson(infoList));
                            intent.putExtra("driverName", params.getString("driverName"));
                            intent.putExtra("vehicleLicenseNumber", params.getString("vehicleNumber"));
                            // The first returned note's interval becomes the repeat period in
                            // milliseconds, as AlarmManager takes it; 60000 would fire once a
                            // minute. An empty infoList throws here and lands in the catch,
                            // leaving no alarm scheduled.
                            long time = infoList.get(0).getInterval();
                            AlarmManager mAmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                            // Request code 1000 with the same component and action yields the same
                            // PendingIntent on every call, because extras do not count when
                            // matching. FLAG_UPDATE_CURRENT therefore swaps in the new extras, and
                            // a repeat call replaces the existing alarm instead of adding a second
                            // one.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // ELAPSED_REALTIME with a start of now fires immediately and then
                            // every interval. Being a non-wakeup alarm, it is delivered only when
                            // the device is next awake.
                            mAmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), time, pendingIntent);
                            Log.d("TAG", "onSuccess 重启定位：" + infoList.get(0).getInterval());
                        } catch (Exception exception) {
                            Log.d("TAG", "onFailure2: " + exception.getLocalizedMessage());
                        }

                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Log.d("TAG", "onFailure1重启定位: " + code);
                        Log.d("TAG", "onFailure1重启定位1: " + message);
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("ret", code + ":" + message);
                        callback.invoke(jsonObject1);
                    }
                });
    }

    /**
     * Same flow as restart except that it calls LocationOpenApi.start and reports a different
     * success text. Both arm the same alarm, so either one replaces the other's schedule.
     */
    @UniJSMethod(uiThread = false)
    public void start(JSONObject params, UniJSCallback callback) {
        Log.d("TAG", "start111: " + params.toString());
        Context appContext = mUniSDKInstance.getContext();
        shippingNoteInfoArrayList.clear();
        // Builds the notes exactly as restart does: every element shares the top-level driver and
        // vehicle, and a bad coordinate throws before the SDK call.
        for (int i = 0; i < params.getJSONArray("shippingNoteInfo").size(); i++) {
            shippingNoteInfo = new ShippingNoteInfo();
            shippingNoteInfo.setDriverName(params.getString("driverName"));
            shippingNoteInfo.setVehicleNumber(params.getString("vehicleNumber"));
            shippingNoteInfo.setSerialNumber(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("serialNumber"));
            shippingNoteInfo.setStartCountrySubdivisionCode(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startCountrySubdivisionCode"));
            shippingNoteInfo.setEndCountrySubdivisionCode(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endCountrySubdivisionCode"));
            shippingNoteInfo.setShippingNoteNumber(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("shippingNoteNumber"));
            shippingNoteInfo.setStartLatitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLatitude")));
            shippingNoteInfo.setStartLongitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLongitude")));
            shippingNoteInfo.setEndLatitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLatitude")));
            shippingNoteInfo.setEndLongitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLongitude")));
            shippingNoteInfo.setStartLocationText(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLocationText"));
            shippingNoteInfo.setEndLocationText(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLocationText"));
            shippingNoteInfoArrayList.add(shippingNoteInfo);
        }
        Log.d("TAG", "start: " + params.getString("vehicleNumber"));
        LocationOpenApi.start(appContext,
                params.getString("vehicleNumber"),
                params.getString("driverName"),
                "",
                shippingNoteInfoArrayList.toArray(new ShippingNoteInfo[shippingNoteInfoArrayList.size()]),
                new OnResultListener() {
                    @Override
                    public void onSuccess(List<ShippingNoteInfo> infoList) {
                        // The callback fires first, so JS sees success even if scheduling below
                        // throws.
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("ret", "装货成功");
                        callback.invoke(jsonObject1);
                        try {
                            Log.d("TAG", "onSuccess 装货" + GsonUtils.toJson(infoList));
                            Intent intent = new Intent(appContext, LocationSendReceiver.class);
                            intent.setAction("com.lanvalor.jianguanlib.service.LocationSendReceiver");
                            //添加数据
                            intent.putExtra("data", GsonUtils.toJson(infoList));
                            intent.putExtra("driverName", params.getString("driverName"));
                            intent.putExtra("vehicleLicenseNumber", params.getString("vehicleNumber"));
                            // The period comes from the first returned note only, even when
                            // several notes were sent.
                            long time = infoList.get(0).getInterval();
                            //获取AlarmManager系统服务
                            AlarmManager mAmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                            //包装intent
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            //设置启动时间,此时启动接收器

                            mAmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), time, pendingIntent);
                            // Reaching this log means the alarm was armed without an exception.
                            Log.d("TAG", "onSuccess 装货：" + infoList.get(0).getInterval());
                        } catch (Exception exception) {
                            // An exception from an empty infoList or from the alarm service is
                            // swallowed here after success was already reported.
                            Log.d("TAG", "onFailure2: " + exception.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        Log.d("TAG", "onFailure1装货: " + code);
                        Log.d("TAG", "onFailure1装货1: " + message);
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("ret", code + ":" + message);
                        callback.invoke(jsonObject1);
                    }
                });
    }

    /**
     * Builds the note list the same way and calls LocationOpenApi.stop. Only on success does it
     * cancel the broadcast that start or restart armed.
     */
    @UniJSMethod(uiThread = false)
    public void stop(JSONObject params, UniJSCallback callback) {
        Context appContext = mUniSDKInstance.getContext();
        shippingNoteInfoArrayList.clear();
        // A stop request needs the full shippingNoteInfo array with coordinates, since the same
        // parsing applies here.
        for (int i = 0; i < params.getJSONArray("shippingNoteInfo").size(); i++) {
            shippingNoteInfo = new ShippingNoteInfo();
            shippingNoteInfo.setDriverName(params.getString("driverName"));
            shippingNoteInfo.setVehicleNumber(params.getString("vehicleNumber"));
            shippingNoteInfo.setSerialNumber(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("serialNumber"));
            shippingNoteInfo.setStartCountrySubdivisionCode(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startCountrySubdivisionCode"));
            shippingNoteInfo.setEndCountrySubdivisionCode(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endCountrySubdivisionCode"));
            shippingNoteInfo.setShippingNoteNumber(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("shippingNoteNumber"));
            shippingNoteInfo.setStartLatitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLatitude")));
            shippingNoteInfo.setStartLongitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLongitude")));
            shippingNoteInfo.setEndLatitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLatitude")));
            shippingNoteInfo.setEndLongitude(Double.parseDouble(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLongitude")));
            shippingNoteInfo.setStartLocationText(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("startLocationText"));
            shippingNoteInfo.setEndLocationText(params.getJSONArray("shippingNoteInfo").getJSONObject(i).getString("endLocationText"));
            shippingNoteInfoArrayList.add(shippingNoteInfo);
        }
        // appId, environment and enterpriseSenderCode are logged only and play no part in the stop
        // call.
        Log.d("TAG", "setBtnClick卸货: " + params.get("appId")+"  "+params.get("environment")+"  "+params.get("enterpriseSenderCode"));
        LocationOpenApi.stop(appContext,
                params.getString("vehicleNumber"),
                params.getString("driverName"),
                "",
                shippingNoteInfoArrayList.toArray(new ShippingNoteInfo[shippingNoteInfoArrayList.size()]),
                new OnResultListener() {
                    @Override
                    public void onSuccess(List<ShippingNoteInfo> infoList) {
                        // The callback fires before the cancel, so JS learns of success even if
                        // the cancel step fails.
                        Log.d("TAG", "onSuccess 卸货");
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("ret", "卸货成功");
                        callback.invoke(jsonObject1);
                        // A new Intent without extras still matches the stored PendingIntent,
                        // because component, action and request code 1000 are the same and extras
                        // are ignored in matching.
                        AlarmManager mAmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        //包装intent
                        Intent intent = new Intent(appContext, LocationSendReceiver.class);
                        intent.setAction("com.lanvalor.jianguanlib.service.LocationSendReceiver");
                        // FLAG_UPDATE_CURRENT here also clears the stored extras, but the cancel
                        // on the next step removes the alarm anyway.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        //关闭定时器
                        mAmMgr.cancel(pendingIntent);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        // On failure the alarm is not cancelled, so broadcasts continue at the
                        // last interval.
                        Log.d("TAG", "onFailure1卸货: " + code + "  " + message);
                        JSONObject jsonObject1 = new JSONObject();
                        // The join uses a full-width colon, unlike the ASCII colon in init, start
                        // and restart, so JS parsing "ret" must accept both.
                        jsonObject1.put("ret", code + "：" + message);
                        callback.invoke(jsonObject1);
                    }
                });
    }
}
