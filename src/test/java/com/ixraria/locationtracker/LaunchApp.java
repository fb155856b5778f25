package com.ixraria.locationtracker;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the phone's launcher would, under Robolectric, and prints the screen it
 * shows. Run by `mvn -q test -Dtest=LaunchApp`, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device's part: a device has an Android id, which Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launchdevice0001");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();

        System.out.println("Screen: " + screen.getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content) {
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + " [" + text + "] "
                    + (view.isEnabled() ? "enabled" : "disabled"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
