/*
 * Puts a view on a software drawing layer by calling View.setLayerType through reflection, so the
 * code still loads on platform levels that lack that method. The looked-up Method is cached in a
 * static field, and isPreHoneycomb is both the level check and a process-wide off switch once any
 * call fails.
 */
package com.evrotia.goscreenlock.theme.gridy.util;

import android.graphics.Paint;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;

public final class LayerTypeHelper {
    public static boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    public static boolean isIceCreamPlus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private static Method setLayerTypeMethod = null;

    // setLayerType is looked up by reflection; if it fails, further attempts are skipped
    public static void setSoftwareLayer(View view) {
        if (!isPreHoneycomb) {
            try {
                if (setLayerTypeMethod == null) {
                    setLayerTypeMethod = View.class.getMethod("setLayerType", Integer.TYPE,
                            Paint.class);
                }
                // LAYER_TYPE_SOFTWARE is a compile-time int constant copied into this code, so
                // only the method itself has to be found by reflection.
                setLayerTypeMethod.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
            } catch (Throwable t) {
                isPreHoneycomb = true;
            }
        }
    }
}
