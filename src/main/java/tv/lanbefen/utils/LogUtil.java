/*
 * Writes info lines and exception messages to the Android log under one fixed tag, both gated by
 * the public static ISSHOW switch.
 */
package tv.lanbefen.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "lanbefen_test";
    public static boolean ISSHOW = true;

    public static void log(String content){
        if (ISSHOW && null != content) {
            Log.i(TAG,content);
        };
    }
    public static void error(Exception e) {
        if (ISSHOW) {
            e.printStackTrace();
            if(e != null && e.getMessage() != null){
                Log.e(TAG,e.getMessage());    
            }
        }
        
    }
}
