/*
 * Robolectric tests of setting and changing the master password: registration on the first run,
 * the Security screen reached from Home's menu, and the other menu items that only open a screen
 * or a web page. Tests that need Home first register "secret", which also leaves the user logged
 * in.
 */
package com.alnerix.passwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Registers, starts on Home and picks the menu item; the caller then takes whatever screen or
     * intent the item started.
     */
    private Activity fromHomeMenu(int item) {
        db.addPassword("secret");
        Activity home = Screens.start();
        Screens.menu(home, item);
        return home;
    }

    @Test
    public void registersAMasterPasswordTypedTwice() {
        // No password is stored, so start lands on Registration.
        Activity registration = Screens.start();
        TextView error = registration.findViewById(R.id.tv_error_message);
        // Clicking with both fields empty must neither register nor start any screen.
        Screens.click(registration, R.id.btn_registration);
        assertEquals(0, db.isUserRegistered());
        assertNull(shadowOf(registration).getNextStartedActivity());

        Screens.type(registration, R.id.et_master, "secret");
        Screens.type(registration, R.id.et_confirmmaster, "secrets");
        Screens.click(registration, R.id.btn_registration);
        assertEquals("Password mismatch", error.getText().toString());
        assertEquals(0, db.isUserRegistered());

        // Only the confirm field is retyped; the first field still holds "secret".
        Screens.type(registration, R.id.et_confirmmaster, "secret");
        Screens.click(registration, R.id.btn_registration);
        assertTrue(Screens.next(registration) instanceof Home);
        assertEquals("secret", db.getMasterPassword());
        // Registering also logs in, which is why Home opens.
        assertTrue(db.isUserLoggedIn());
    }

    @Test
    public void securityChangesTheMasterPasswordOnlyWithTheOldOne() {
        Activity security = Screens.next(fromHomeMenu(R.id.sec));
        Screens.type(security, R.id.et_newPass, "fresh");
        Screens.click(security, R.id.btn_ok);
        // A new password alone is rejected while the old one is missing.
        assertEquals("Please enter the password", ShadowToast.getTextOfLatestToast());

        Screens.type(security, R.id.et_oldPass, "wrong");
        Screens.type(security, R.id.et_confrmPass, "other");
        Screens.click(security, R.id.btn_ok);
        // New and confirm are compared before the old password is checked, so the mismatch is
        // reported even though "wrong" is also wrong.
        assertEquals("Mis Match", ShadowToast.getTextOfLatestToast());

        Screens.type(security, R.id.et_confrmPass, "fresh");
        Screens.click(security, R.id.btn_ok);
        assertEquals("Old password is incorrect", ShadowToast.getTextOfLatestToast());
        // A wrong old password leaves the stored password unchanged.
        assertEquals("secret", db.getMasterPassword());

        Screens.type(security, R.id.et_oldPass, "secret");
        Screens.click(security, R.id.btn_ok);
        assertEquals("Password is successfully changed", ShadowToast.getTextOfLatestToast());
        assertTrue(security.isFinishing());

        // updateStatus logs out, so the next start shows Login; there the old password fails and
        // the new one succeeds.
        db.updateStatus();
        Activity login = Screens.start();
        Screens.type(login, R.id.et_master, "secret");
        Screens.click(login, R.id.btn_login);
        assertFalse(login.isFinishing());
        Screens.type(login, R.id.et_master, "fresh");
        Screens.click(login, R.id.btn_login);
        assertTrue(Screens.next(login) instanceof Home);
    }

    @Test
    public void securityUpArrowCloses() {
        Activity security = Screens.next(fromHomeMenu(R.id.sec));
        // android.R.id.home is the toolbar's up arrow.
        shadowOf(security).clickMenuItem(android.R.id.home);
        assertTrue(security.isFinishing());
    }

    @Test
    public void aboutUsOpensDevelopers() {
        assertTrue(Screens.next(fromHomeMenu(R.id.aboutus)) instanceof Developers);
    }

    @Test
    public void moreAppsOpensTheMakersPage() {
        Intent page = shadowOf(fromHomeMenu(R.id.more_apps)).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.appmaker.example/projects/android-apps", page.getDataString());
    }
}
