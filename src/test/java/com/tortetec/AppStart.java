/*
 * Resolves the launcher activity through the package manager, not by name, builds it through
 * create, start and resume, and then blocks until a dialog has been shown and closed again. Only
 * after that are the visible texts, MyApp.movieList and the next started activity read, so each of
 * them reflects the finished exchange.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program here: the camera stand-in on 127.0.0.1 and the app's launcher activity under
 * Robolectric, pointed at it; prints what the launcher screen shows once its camera handshake is
 * over. Run by the README's start command, not by the test suite.
 */
public class AppStart extends CameraTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("camera stand-in on 127.0.0.1:" + camera.httpPort() + ", notify port " + camera.notifyPort());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first match; with no launcher activity, get(0) throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> screen = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        // A dialog that is still showing does not count, so the wait ends only after it has been
        // dismissed.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        System.out.println("launcher: " + screen.getSimpleName());
        System.out.println("shows: " + texts(activity.getWindow().getDecorView(), new StringBuilder()));
        System.out.println("movie sizes from the camera: " + MyApp.movieList);
        // Null means the launcher started no other activity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println(next == null
                ? "camera check (cmd 9999): refused, as designed without the camera maker's key; the app stays on this screen"
                : "camera check passed: opens " + next.getComponent().getShortClassName());
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // isShown also checks every ancestor, and Buttons count as TextViews, so their labels are
        // printed too; the entries are joined with " | ".
        if (view instanceof TextView && view.isShown()) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
