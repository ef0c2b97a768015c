package tv.lanbefen.blemodule.util;

/**
 * Values shared with the apps bound to ShareServerService.
 */
public class DataCache {
    public static String userinfo;
}
