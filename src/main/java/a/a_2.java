package a;

import android.app.Application;

/**
 * Holds the Application that JianGuan_AppProxy stores and JianGuanShangBao.init reads.
 */
public class a_2 {
    public static Application a;
}
