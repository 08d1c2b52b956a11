/*
 * Wraps the support library's runtime permission calls. hasPermissions checks each permission
 * through ContextCompat, and requestPermissions hands the request to ActivityCompat.
 * onRequestPermissionsResult takes the system's answer arrays and any receivers, sorts the answers
 * into granted and denied lists, and delivers them to each receiver.
 */
package com.yh.sharecircle.widget.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports the answer once: to a receiver's callbacks, or, for a
 * receiver without them, when all were granted, to its methods marked with
 * {@link AfterPermissionGranted} for that code.
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * An empty list counts as all granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /** The rationale is the caller's to show; the system's dialog asks. */
    public static void requestPermissions(Activity activity, String rationale, int requestCode, String... perms) {
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Both lists keep the request order. With CAMERA granted and STORAGE denied, a callbacks
        // receiver gets onPermissionsGranted([CAMERA]) and then onPermissionsDenied([STORAGE]),
        // while a plain receiver runs nothing.
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Empty answer arrays leave both lists empty, so no receiver hears anything.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty()) ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            } else if (!granted.isEmpty() && denied.isEmpty()) runAnnotatedMethods(receiver, requestCode);
        }
    }

    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // True as soon as one permission has no rationale to show; an empty list gives false.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) return true;
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Walks from the receiver's class up to, but not including, Object, so private methods and
        // superclass methods run too. Only methods with no parameters whose annotation value
        // equals the request code are invoked.
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
                if (ann != null && ann.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        // Any failure of the reflective call, including an exception thrown inside
                        // the method, is rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
