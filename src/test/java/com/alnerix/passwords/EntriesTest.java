/*
 * Robolectric tests of the entry screens reached from Home. They cover the sorted list with its
 * coloured letter badges, search, adding, showing, editing and deleting an entry, and leaving with
 * two presses of back. Every test starts logged in with three entries stored out of alphabetical
 * order, so any sorting is visible, and keeps Home and its list view in fields. Screens opened
 * from Home come from Screens.next, and Screens.backTo resumes Home so it reloads its list after
 * another screen changed the data.
 */
package com.alnerix.passwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EntriesTest {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    private Home home;
    private ListView list;

    @Before
    public void registeredWithEntries() {
        db.addPassword("secret");
        // Inserted as Cinema, Bank, Amazon, so the Amazon, Bank, Cinema order the tests expect can
        // only come from sorting. Two websites carry a scheme and one does not.
        db.addList("Cinema", "c-acc", "c-pass", "carol", "http://www.cinema.example", "tickets");
        db.addList("Bank", "b-acc", "b-pass", "bob", "bank.example", "savings");
        db.addList("Amazon", "a-acc", "a-pass", "alice", "https://www.amazon.example", "shop");
        // The cast holds because a registered, logged-in start lands on Home.
        home = (Home) Screens.start();
        list = home.findViewById(R.id.listview);
    }

    /**
     * Reads the adapter's Record items, so it reflects the current search filter, unlike a
     * database read.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((Record) list.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    /**
     * A fresh row view from the adapter, with null as the view to reuse.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicking a row is expected to start the show screen for that entry.
     */
    private Activity openRow(int position) {
        list.performItemClick(row(position), position, position);
        return Screens.next(home);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void listsEntriesByTitleWithColouredLetters() {
        assertEquals(Arrays.asList("Amazon", "Bank", "Cinema"), titles());
        TextView[] letters = {row(0).findViewById(R.id.tv_alphabet), row(1).findViewById(R.id.tv_alphabet)};
        // aplha_A and aplha_B are the colour resources expected for titles starting with A and B;
        // each badge's background carries that colour as an SRC_ATOP filter.
        int[] colours = {R.color.aplha_A, R.color.aplha_B};
        for (int position = 0; position < 2; position++) {
            assertEquals("AB".substring(position, position + 1), letters[position].getText().toString());
            assertEquals(new PorterDuffColorFilter(home.getResources().getColor(colours[position]), PorterDuff.Mode.SRC_ATOP),
                    letters[position].getBackground().getColorFilter());
        }
        // With entries present, the no-entry label is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.textViewNoEntry).getVisibility());
    }

    @Test
    public void withoutEntriesShowsNoEntry() {
        // The database is emptied while Home is open; resuming Home is what makes it reload and
        // switch to the no-entry label.
        db.deleteDataAll();
        Screens.backTo(home);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textViewNoEntry).getVisibility());
    }

    @Test
    public void searchFiltersByTitlePrefixAndClearingShowsAll() {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // The lower-case query "am" still matches Amazon, and no submit is needed, because each
        // change of the query filters the list.
        search.setQuery("am", false);
        assertEquals(Arrays.asList("Amazon"), titles());
        // An empty query brings back every entry in sorted order.
        search.setQuery("", false);
        assertEquals(Arrays.asList("Amazon", "Bank", "Cinema"), titles());
    }

    @Test
    public void addsAnEntryOnceItHasATitle() {
        Screens.click(home, R.id.fab);
        Activity add = Screens.next(home);
        assertEquals("New", text(add, R.id.tv_title));

        // Saving with no title shows the error and stores nothing, so the count stays at the three
        // from setup.
        Screens.click(add, R.id.btn_save);
        assertEquals("Please enter title", text(add, R.id.tv_error_message));
        assertEquals(3, db.getList().size());

        EditText password = add.findViewById(R.id.et_password);
        // genPass fills in ten characters drawn from capital letters, digits and the symbols in
        // the pattern.
        Screens.click(add, R.id.genPass);
        assertTrue(password.getText().toString().matches("[A-Z0-9!@#$%^&*()]{10}"));
        // viewPass toggles between showing the password and masking it.
        Screens.click(add, R.id.viewPass);
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        Screens.click(add, R.id.viewPass);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        // A title and a website are enough; the other fields may stay empty.
        Screens.type(add, R.id.et_title, "Dentist");
        Screens.type(add, R.id.et_website, "dentist.example");
        Screens.click(add, R.id.btn_save);
        assertEquals("Entry is successfully saved", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        Screens.backTo(home);
        // Dentist sorts last once Home resumes.
        assertEquals(Arrays.asList("Amazon", "Bank", "Cinema", "Dentist"), titles());
    }

    @Test
    public void closingTheNewEntrySavesNothing() {
        Screens.click(home, R.id.fab);
        Activity add = Screens.next(home);
        Screens.type(add, R.id.et_title, "Dentist");
        // Closing discards the typed title without saving it.
        Screens.click(add, R.id.img_close);
        assertTrue(add.isFinishing());
        assertEquals(3, db.getList().size());
    }

    @Test
    public void showsAnEntryReadOnlyAndOpensItsWebsite() {
        for (String[] entry : new String[][]{{"0", "Amazon", "https://www.amazon.example"},
                {"1", "Bank", "http://www.bank.example"}, {"2", "Cinema", "http://www.cinema.example"}}) {
            Activity show = openRow(Integer.parseInt(entry[0]));
            assertEquals(entry[1], text(show, R.id.tv_menutitle));
            // The show screen is read-only, yet viewPass still unmasks the password there.
            assertFalse(show.findViewById(R.id.et_password).isEnabled());
            EditText password = show.findViewById(R.id.et_password);
            Screens.click(show, R.id.viewPass);
            assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);

            Screens.click(show, R.id.openWeb);
            // Robolectric records the started intent instead of opening a browser, so its action
            // and address can be compared.
            Intent web = shadowOf(show).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(entry[2], web.getDataString());
        }
    }

    @Test
    public void editsTheShownEntry() {
        // Row 1 is Bank.
        Activity show = openRow(1);
        Screens.click(show, R.id.img_edit);
        Activity edit = Screens.next(show);
        // The edit screen is headed "Edit" rather than "New" and comes pre-filled from the shown
        // entry.
        assertEquals("Edit", text(edit, R.id.tv_title));
        assertEquals("Bank", text(edit, R.id.et_title));
        assertEquals("b-pass", text(edit, R.id.et_password));

        Screens.type(edit, R.id.et_title, "Credit union");
        Screens.type(edit, R.id.et_username, "bobby");
        Screens.click(edit, R.id.btn_save);
        assertEquals("Record updated successfully", ShadowToast.getTextOfLatestToast());
        // After saving, the edit screen starts a fresh show screen with the updated values;
        // untouched fields such as the account keep what was stored.
        Activity shown = Screens.next(edit);
        assertEquals("Credit union", text(shown, R.id.tv_menutitle));
        assertEquals("bobby", text(shown, R.id.et_username));
        assertEquals("b-acc", text(shown, R.id.et_account));

        Screens.backTo(home);
        // The renamed entry moves to its new sorted place.
        assertEquals(Arrays.asList("Amazon", "Cinema", "Credit union"), titles());
    }

    @Test
    public void deletesTheShownEntryOnlyOnYes() {
        Activity show = openRow(1);
        Screens.click(show, R.id.img_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Remove this entry?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Answering no keeps all three entries.
        Screens.answer(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(3, db.getList().size());

        Screens.click(show, R.id.img_delete);
        Screens.answer((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Record deleted", ShadowToast.getTextOfLatestToast());
        // Answering yes deletes the entry, reports it and closes the show screen.
        assertTrue(show.isFinishing());
        Screens.backTo(home);
        assertEquals(Arrays.asList("Amazon", "Cinema"), titles());
    }

    @Test
    public void backTwiceLeavesAndLogsOut() {
        home.onBackPressed();
        assertEquals("Press again to exit App", ShadowToast.getTextOfLatestToast());
        // Letting two seconds pass ends the window for a second press, so the next back counts as
        // a first press again and only warns.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // After Home is destroyed, the next start asks for the master password, so Home is
        // expected to log the user out on the way down.
        Screens.destroy(home);
        assertTrue(Screens.start() instanceof Login);
    }
}
