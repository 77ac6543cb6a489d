/*
 * Drives the module the way the uni-app runtime would, through UniAppHost.load, and checks each JS
 * method by the reply it hands the callback and by the alarms it leaves on the shadow
 * AlarmManager. Replies pile up in a list and reply() pops the newest, so a test clears the list
 * before a call whose reply it reads. Idling the Robolectric main looper advances the clock, which
 * fires the repeating alarm and so the receiver's sends to the platform stub.
 */
package com.lanvalor.jianguanlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hdgq.locationlib.LocationOpenApi;
import com.lanvalor.jianguanlib.service.LocationSendReceiver;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JianGuanShangBaoTest {
    private Application app;
    private JianGuanShangBao module;
    private final List<Object> replies = new ArrayList<>();
    /**
     * Each reply object the module passes to the callback is appended to replies, in call order.
     */
    private final UniJSCallback callback = replies::add;

    @Before
    public void setUp() {
        // With auto-schedule on, the shadow AlarmManager fires due alarms as the looper clock
        // moves, which sendsOverTwoIntervals depends on.
        ShadowAlarmManager.setAutoSchedule(true);
        app = RuntimeEnvironment.getApplication();
        module = UniAppHost.load(app);
        // Every test starts authorised, and this init's reply is the first entry in replies;
        // initAuthorisesAfterTheHook reads it, the others clear it.
        module.init(auth("environment", "debug"), callback);
    }

    /**
     * Builds a valid parameter set, then overwrites one key: auth("appSecurity", "") blanks the
     * secret, auth("environment", "prod") swaps in an environment the platform refuses.
     */
    private static JSONObject auth(String key, String value) {
        JSONObject params = new JSONObject();
        params.put("appId", "app");
        params.put("appSecurity", "secret");
        params.put("environment", "debug");
        params.put("enterpriseSenderCode", "10001");
        params.put(key, value);
        return params;
    }

    /**
     * One note per number, all with serial "0000" and the given start latitude; the latitude is a
     * string, so a value such as "north" reaches the module's own number parsing.
     */
    private static JSONObject trip(String latitude, String... shippingNoteNumbers) {
        JSONArray notes = new JSONArray();
        for (String number : shippingNoteNumbers) {
            JSONObject note = new JSONObject();
            note.put("shippingNoteNumber", number);
            note.put("serialNumber", "0000");
            note.put("startLatitude", latitude);
            note.put("startLongitude", "121.47");
            note.put("endLatitude", "32.06");
            note.put("endLongitude", "118.79");
            notes.add(note);
        }
        JSONObject params = new JSONObject();
        params.put("driverName", "driver");
        params.put("vehicleNumber", "A12345");
        params.put("shippingNoteInfo", notes);
        return params;
    }

    private String reply() {
        // Fails with an IndexOutOfBoundsException when no reply is waiting, since remove(-1) is
        // out of range.
        return ((JSONObject) replies.remove(replies.size() - 1)).getString("ret");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Moves the clock on by two send intervals and counts the receiver's successful sends. */
    private long sendsOverTwoIntervals() {
        ShadowLog.clear();
        // Two intervals are 2 × 60000 = 120000 ms; ShadowLog.clear above drops log lines from
        // earlier steps so only sends inside this window count.
        ShadowLooper.idleMainLooper(2 * LocationOpenApi.SEND_INTERVAL, TimeUnit.MILLISECONDS);
        // Only success lines count, and each alarm gives at most one, however many notes the trip
        // holds, because the receiver makes a single send per delivery.
        return ShadowLog.getLogsForTag("TAG").stream().filter(log -> log.msg.startsWith("onSuccess 发送")).count();
    }

    @Test
    public void initAuthorisesAfterTheHook() {
        assertEquals("初始化成功", reply());
        module.init(auth("appSecurity", ""), callback);
        // A blank secret gets this fixed reply rather than a platform code and message.
        assertEquals("初始化失败:参数不能为空", reply());
        module.init(auth("environment", "prod"), callback);
        // The platform refuses an environment other than debug or release, and its refusal comes
        // back as code, colon, message.
        assertTrue(reply().matches("\\w+:.+"));
    }

    @Test
    public void startArmsTheAlarmWhoseReceiverSends() {
        replies.clear();
        module.start(trip("31.23", "START-1", "START-2"), callback);
        assertEquals("装货成功", reply());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(LocationOpenApi.SEND_INTERVAL, alarm.getIntervalMs());
        // The alarm's PendingIntent must target LocationSendReceiver, or the ticks would never
        // become sends.
        assertEquals(LocationSendReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Three sends in 120000 ms is one more than the two intervals give by themselves, which
        // pins when the first send fires relative to start.
        assertEquals(3, sendsOverTwoIntervals());
    }

    @Test
    public void restartResumesOnlyStartedNotes() {
        module.start(trip("31.23", "RESTART-1"), callback);
        replies.clear();
        // The note was started above, so restart finds it running and succeeds.
        module.restart(trip("31.23", "RESTART-1"), callback);
        assertEquals("重启定位成功", reply());
        // RESTART-2 was never started, so the platform refuses restart for it.
        module.restart(trip("31.23", "RESTART-2"), callback);
        assertTrue(reply().matches("\\w+:.+"));
    }

    @Test
    public void stopCancelsTheAlarm() {
        module.start(trip("31.23", "STOP-1"), callback);
        replies.clear();
        module.stop(trip("31.23", "STOP-1"), callback);
        assertEquals("卸货成功", reply());
        // Stop must cancel the alarm; with none left, the looper fires no receiver and the count
        // below is zero.
        assertNull(alarms().peekNextScheduledAlarm());
        assertEquals(0, sendsOverTwoIntervals());
        // The note is no longer running, so a second stop is refused; this reply is expected with
        // a full-width colon between code and message.
        module.stop(trip("31.23", "STOP-1"), callback);
        assertTrue(reply().matches("\\w+：.+"));
    }

    @Test
    public void nonNumericCoordinateThrowsBeforeAnyReply() {
        replies.clear();
        // The coordinate fails to parse inside start, so the exception escapes before the callback
        // runs and replies stays empty.
        assertThrows(NumberFormatException.class, () -> module.start(trip("north", "BAD-1"), callback));
        assertTrue(replies.isEmpty());
    }
}
