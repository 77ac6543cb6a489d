package com.lanvalor.jianguanlib;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * The example host: does the uni-app runtime's part under Robolectric. It runs the app hook,
 * creates the module with its instance set, and calls the module's JS methods listed in the JSON
 * file named by -Dcalls, printing each reply. Start: mvn -q test -Dtest=UniAppHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /** Runs the hook on the application and creates the module as the runtime does. */
    static JianGuanShangBao load(Application application) {
        // The hook must run before the module is used, because init reads the Application the hook
        // stores.
        new JianGuan_AppProxy().onCreate(application);
        JianGuanShangBao module = new JianGuanShangBao();
        // The runtime sets this before any JS call; without it the field stays null.
        module.mUniSDKInstance = new UniSDKInstance(application);
        return module;
    }

    @Test
    public void run() throws Exception {
        // Sends the receiver's logs to standard output, so send results appear between the
        // replies.
        ShadowLog.stream = System.out;
        ShadowAlarmManager.setAutoSchedule(true);
        JianGuanShangBao module = load(RuntimeEnvironment.getApplication());
        // The file holds a JSON array of calls, each with "method", "params" and an optional
        // "waitMs".
        JSONArray calls = JSON.parseArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String method = call.getString("method");
            try {
                Method jsMethod = JianGuanShangBao.class.getMethod(method, JSONObject.class, UniJSCallback.class);
                // Only methods exposed to JavaScript may be called; any other name is reported
                // like an unknown one.
                if (!jsMethod.isAnnotationPresent(UniJSMethod.class)) {
                    throw new NoSuchMethodException(method + " is not a @UniJSMethod");
                }
                jsMethod.invoke(module, call.getJSONObject("params"), (UniJSCallback) data -> System.out.println(method + " -> " + data));
            } catch (InvocationTargetException e) {
                System.out.println(method + " !! " + e.getCause());
            } catch (NoSuchMethodException e) {
                System.out.println(method + " !! " + e);
            }
            // Moves the looper clock on, so alarms armed by earlier calls fire before the next
            // call.
            if (call.containsKey("waitMs")) {
                ShadowLooper.idleMainLooper(call.getLongValue("waitMs"), TimeUnit.MILLISECONDS);
            }
        }
    }
}
