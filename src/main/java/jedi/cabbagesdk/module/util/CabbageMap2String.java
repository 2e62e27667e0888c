/*
 * Passes the parameter map straight to GarmeVikMap2String and returns the built string unchanged.
 */
package jedi.cabbagesdk.module.util;

import java.util.Map;

import garmevik.jedigames.platform.GarmeVikMap2String;

/**
 * The query string; the same as the channel's, so one piece of code serves both.
 */
public class CabbageMap2String {

    public static String mapToString(Map<String, Object> map) {
        return GarmeVikMap2String.mapToString(map);
    }
}
