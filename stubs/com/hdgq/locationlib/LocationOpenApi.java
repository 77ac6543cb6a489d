// Replacement for the freight platform's location SDK, which is not served here. The platform's
// side is kept in memory for the life of the process: the application, whether the session is
// authorised, and which shipping notes are running. Replies go through the listener synchronously.
package com.hdgq.locationlib;

import android.app.Application;
import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationOpenApi {
    /** Milliseconds between two sends of a running note. */
    public static final long SEND_INTERVAL = 60000;

    private static Application application;
    private static boolean authorised;
    private static final Set<String> RUNNING = new HashSet<>();

    public static void init(Application app) {
        if (app == null) {
            throw new IllegalArgumentException("application is null: the app hook has not run");
        }
        application = app;
    }

    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, OnResultListener listener) {
        if (application == null) {
            listener.onFailure("E01", "init has not run");
        } else if (!"debug".equals(environment) && !"release".equals(environment)) {
            listener.onFailure("E02", "environment is neither debug nor release: " + environment);
        } else {
            authorised = true;
            listener.onSuccess(new ArrayList<ShippingNoteInfo>());
        }
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        String[] refusal = refuse(context, notes, false, true);
        if (refusal != null) {
            listener.onFailure(refusal[0], refusal[1]);
            return;
        }
        for (ShippingNoteInfo note : notes) {
            RUNNING.add(key(note));
        }
        listener.onSuccess(withInterval(notes));
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] notes, OnResultListener listener) {
        String[] refusal = refuse(context, notes, true, true);
        if (refusal != null) {
            listener.onFailure(refusal[0], refusal[1]);
            return;
        }
        listener.onSuccess(withInterval(notes));
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnResultListener listener) {
        String[] refusal = refuse(context, notes, true, false);
        if (refusal != null) {
            listener.onFailure(refusal[0], refusal[1]);
            return;
        }
        for (ShippingNoteInfo note : notes) {
            RUNNING.remove(key(note));
        }
        listener.onSuccess(Arrays.asList(notes));
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnSendResultListener listener) {
        String[] refusal = refuse(context, notes, true, true);
        if (refusal != null) {
            listener.onFailure(refusal[0], refusal[1], Arrays.asList(notes));
            return;
        }
        listener.onSuccess(withInterval(notes));
    }

    /** Returns the failure code and message when the call may not go on, else null. */
    private static String[] refuse(Context context, ShippingNoteInfo[] notes, boolean mustRun, boolean locate) {
        if (!authorised) {
            return new String[]{"E03", "not authorised: auth has not succeeded"};
        }
        if (notes.length == 0) {
            return new String[]{"E04", "no shipping note given"};
        }
        for (ShippingNoteInfo note : notes) {
            if (RUNNING.contains(key(note)) != mustRun) {
                return new String[]{"E05", "shipping note " + key(note) + (mustRun ? " is not running" : " is already running")};
            }
        }
        if (locate) {
            try {
                new AMapLocationClient(context).onDestroy();
            } catch (Exception e) {
                return new String[]{"E06", e.getMessage()};
            }
        }
        return null;
    }

    private static String key(ShippingNoteInfo note) {
        return note.getShippingNoteNumber() + "/" + note.getSerialNumber();
    }

    private static List<ShippingNoteInfo> withInterval(ShippingNoteInfo[] notes) {
        for (ShippingNoteInfo note : notes) {
            note.setInterval(SEND_INTERVAL);
        }
        return Arrays.asList(notes);
    }
}
