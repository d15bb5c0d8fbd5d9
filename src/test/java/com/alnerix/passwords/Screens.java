/*
 * Keeps one ActivityController for each screen it opens, so later calls can pause, resume or
 * destroy that same screen. Every action that can post work idles the main looper before
 * returning, so the tests see the result at once.
 */
package com.alnerix.passwords;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;
import java.util.WeakHashMap;

/** Drives the screens as a user would: the app's start, the screens each one opens, typing. */
final class Screens {
    /**
     * Weak keys let finished screens be collected. get returns null for a screen not opened
     * through open, so backTo and destroy only work on screens opened here.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    /** Starts the app as Android does and returns the screen where the user lands. */
    static Activity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alnerix.passwords");
        Activity screen = open(launch);
        // Login finishes at once when it forwards to Registration or Home, so the screen it
        // started is opened in its place.
        if (screen.isFinishing()) {
            screen = next(screen);
        }
        System.out.println("start: " + launch.getComponent().getShortClassName() + " -> " + screen.getLocalClassName());
        return screen;
    }

    /** Opens the screen that the given one started last. */
    static Activity next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    static Activity open(Intent intent) {
        try {
            // The intent's component names the class to build; a class that is not an Activity
            // makes asSubclass throw ClassCastException.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the new screen through creation to resumed and visible, as the platform
            // would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The user comes back to a screen that another one covered. */
    static void backTo(Activity screen) {
        // Pausing and resuming runs onResume again, which is where the tests expect screens such
        // as Home to reload their data.
        controllers.get(screen).pause().resume();
        idle();
    }

    /** Android destroys a screen that has finished. */
    static void destroy(Activity screen) {
        controllers.get(screen).pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Picks an item of the screen's action bar menu. */
    static void menu(Activity screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }
}
