/*
 * Checks which screen each launch opens for each stored state: nothing stored, registered and
 * logged in, and registered but logged out. It then checks Login's error messages and a successful
 * login.
 */
package com.alnerix.passwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    @Test
    public void firstRunOpensRegistration() {
        assertTrue(Screens.start() instanceof Registration);
    }

    @Test
    public void loggedInOpensHome() {
        // Registering with addPassword also logs the user in.
        db.addPassword("secret");
        assertTrue(Screens.start() instanceof Home);
    }

    @Test
    public void loggedOutAsksForTheMasterPassword() {
        db.addPassword("secret");
        // updateStatus logs the user out but keeps the master password.
        db.updateStatus();
        Activity login = Screens.start();
        assertTrue(login instanceof Login);
        TextView error = login.findViewById(R.id.tv_error_message);

        Screens.click(login, R.id.btn_login);
        assertEquals("Please enter the password", error.getText().toString());
        Screens.type(login, R.id.et_master, "wrong");
        Screens.click(login, R.id.btn_login);
        assertEquals("Password is incorrect", error.getText().toString());
        // A wrong password keeps Login open and starts no other screen.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        Screens.type(login, R.id.et_master, "secret");
        Screens.click(login, R.id.btn_login);
        assertTrue(Screens.next(login) instanceof Home);
    }
}
