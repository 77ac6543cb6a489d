package com.lanvalor.jianguanlib;

import android.app.Application;
import android.util.Log;

import com.amap.api.location.AMapLocationClient;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * uni-app hook that runs before any module call. It stores the Application in
 * ApplicationHolder.application for LocationOpenApi.init and records that AMap privacy consent is
 * not given yet.
 */
public class JianGuan_AppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        Log.d("TAG", "onCreate:22222222222222222222222 ");
        ApplicationHolder.application = application;
        Log.d("TAG", "onCreate: 12412414344141414");
        // AMapLocationClient requires the privacy show and agree calls before a location client is
        // created. Nobody has been asked at app start, so nothing is agreed here; init records the
        // answer that the app passes as privacyAgree.
        AMapLocationClient.updatePrivacyShow(ApplicationHolder.application, true, false);
        AMapLocationClient.updatePrivacyAgree(ApplicationHolder.application, false);
    }

    @Override
    public void onSubProcessCreate(Application application) {
        Log.d("TAG", "onCreate:22222222222222222222222 ");
        ApplicationHolder.application = application;
        AMapLocationClient.updatePrivacyShow(ApplicationHolder.application, true, false);
        AMapLocationClient.updatePrivacyAgree(ApplicationHolder.application, false);
    }
}
