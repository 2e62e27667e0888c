/*
 * Passes the parameter map and key straight to GarmeVikMD5 and returns its result unchanged.
 */
package jedi.cabbagesdk.module.util;

import java.util.Map;

import garmevik.jedigames.platform.GarmeVikMD5;

/**
 * The request sign; the same scheme as the channel's, so one piece of code serves both.
 */
public class CabbageMD5 {

    public static String md5(Map<String, Object> map, String key) {
        return GarmeVikMD5.md5(map, key);
    }
}
