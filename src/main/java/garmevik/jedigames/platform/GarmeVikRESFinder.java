/*
 * Turns resource names into ids at run time. getId asks the Resources of the given context, while
 * getStyleableArray reads a static int[] field by reflection from the R class of
 * GarmeVikSDKBean.packageName.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.lang.reflect.Field;

public class GarmeVikRESFinder {

    /*
     * get Resource Id
     */
    public static int getId(Context context, String part, String label) {
        int resId = 0;
        try {
            Resources res = context.getResources();
            // getIdentifier answers 0 for a name that does not exist, so callers get 0 both for a
            // missing resource and after the logged exception.
            resId = res.getIdentifier(label, part, context.getPackageName());
        } catch (Exception e) {
            Log.d("garmevik_error","=====>>>>>"+e.toString());
        }

        return resId;
    }

    /*
     * get Resource Style Array
     */
    public static int[] getStyleableArray(String label) {
        return getResourceIDsByName(label, "styleable", GarmeVikSDKBean.packageName);
    }


    private static int[] getResourceIDsByName(String name, String classtype, String jarname) {
        int[] ids = null;
        try {
            String className = jarname + ".R";
            Class<?>[] classes = Class.forName(className).getClasses();
            Class<?> desireClass = null;
            for (int i = 0; i < classes.length; ++i) {
                // An inner class name such as pkg.R$styleable splits on $ into two parts, and the
                // second part is the resource type compared below.
                String[] names = classes[i].getName().split("\\$");
                // match the R inner class of the requested type
                if (names.length < 2 || !names[1].equals(classtype))
                    continue;
                desireClass = classes[i];
                break;
            }
            if (desireClass != null) {
                Field field = desireClass.getField(name);
                // The field is static, so the argument passed to get is ignored; any failure on
                // the way, including a missing R class or field, leaves ids null.
                ids = (int[]) field.get(name);
            }
        } catch (Exception e) {

        }
        return ids;
    }

}
