/*
 * Finds the activity that the manifest marks MAIN and LAUNCHER for the app's own package and
 * brings it up with Robolectric's setup(). After three seconds it prints the text of each visible
 * TextView under the window's decor view. Each text is indented by the number of ancestor views
 * that have ids.
 */
package com.yh.sharecircle;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yh.sharecircle.testing.Backend;
import com.yh.sharecircle.testing.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: the manifest's launcher activity, against the server
 * replacement (the one running on the app's port, or one started here), and prints the texts its
 * screen shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity in the manifest", launcher);
        // asSubclass fails at once if the manifest names a class that is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        long end = System.currentTimeMillis() + 3000;
        // Wait.until gets a condition that turns true 3000 ms after this point.
        Wait.until(() -> System.currentTimeMillis() > end);
        System.out.println("== " + type.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // The indent grows by two spaces only under a group that has an id, so a TextView
            // inside a layout without an id prints at its parent's depth.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + (view.getId() != View.NO_ID ? "  " : ""));
        }
    }
}
