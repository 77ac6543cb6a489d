package com.lanvalor.jianguanlib;

import android.app.Application;

/**
 * Holds the Application that JianGuan_AppProxy stores and JianGuanShangBao.init reads.
 */
public class ApplicationHolder {
    /**
     * Null until something assigns it, so readers must run after the app hook.
     */
    public static Application application;
}
