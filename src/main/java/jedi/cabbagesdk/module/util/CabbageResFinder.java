/*
 * Forwards the context, resource type and name to GarmeVikRESFinder; the test helpers look up ids
 * the same way.
 */
package jedi.cabbagesdk.module.util;

import android.content.Context;

import garmevik.jedigames.platform.GarmeVikRESFinder;

/**
 * Resource id by type and name; the channel's finder does the lookup.
 */
public class CabbageResFinder {

    public static int getId(Context context, String part, String label) {
        return GarmeVikRESFinder.getId(context, part, label);
    }
}
