/*
 * Robolectric tests that walk from Home's menu through the Backup screen into BackupData and
 * RestoreData. They check the folder browser, the CSV a backup writes, and how a restore adds or
 * replaces entries. Each test starts with a master password, two entries, and a Downloads folder
 * holding a sub-folder with a text file plus a file b.txt, then launches the app onto Home.
 * Helpers read list rows through their adapter views and tap them as a user would, idling the main
 * looper so handlers finish before the assertions run.
 */
package com.alnerix.passwords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Built on the test application, so it opens the same database the screens use; each test gets
     * a fresh application and so starts from an empty database.
     */
    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    private File downloads;
    private Activity home;

    @Before
    public void entriesAndADownloadsFolder() throws IOException {
        // As StartTest shows, addPassword leaves the user registered and logged in, so
        // Screens.start lands on Home.
        db.addPassword("secret");
        db.addList("Bank", "b-acc", "b-pass", "bob", "bank.example", "savings");
        db.addList("Amazon", "a-acc", "a-pass", "alice", "amazon.example", "shop");
        // A phone has this folder; Robolectric's storage starts empty.
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs also creates the Downloads folder itself, which must exist before the files below
        // can be written.
        new File(downloads, "old").mkdirs();
        write(new File(downloads, "old/notes.txt"), "not a backup\n");
        write(new File(downloads, "b.txt"), "x\n");
        home = Screens.start();
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Opens Backup from Home's menu, presses one of its two buttons and returns the screen that
     * button started. Every call opens a new Backup screen.
     */
    private Activity fromBackupScreen(int button) {
        Screens.menu(home, R.id.backup);
        Activity backup = Screens.next(home);
        Screens.click(backup, button);
        return Screens.next(backup);
    }

    /**
     * Collects the names as shown, not the adapter items, by building each row's view and reading
     * its new_text label, in list order.
     */
    private static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.new_text);
            names.add(name.getText().toString());
        }
        return names;
    }

    /**
     * Builds a fresh row view for the click, then idles the looper so any dialog or screen change
     * the tap causes has happened before the caller checks.
     */
    private static void tap(ListView list, String name) {
        int position = rows(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Screens.idle();
    }

    /** Into a sub-folder and back up again, as both screens browse. */
    private void browse(Activity screen, int listId, int pathId, String... files) {
        ListView list = screen.findViewById(listId);
        TextView path = screen.findViewById(pathId);
        assertEquals(downloads.getPath(), path.getText().toString());
        // The expected top listing puts "old" first, then the given files in the order passed.
        List<String> top = new ArrayList<>(Arrays.asList(files));
        top.add(0, "old");
        assertEquals(top, rows(list));
        tap(list, "old");
        assertEquals(downloads.getPath() + "/old", path.getText().toString());
        // Inside a sub-folder the list shows ".." first and then that folder's own files.
        assertEquals(Arrays.asList("..", "notes.txt"), rows(list));
        tap(list, "..");
        assertEquals(downloads.getPath(), path.getText().toString());
        // After coming back up, the listing at Downloads shows ".." above its own entries, unlike
        // on first display.
        top.add(0, "..");
        assertEquals(top, rows(list));
    }

    private Activity restoreScreen() throws IOException {
        // One six-field line, one line without a comma and an empty line; only the first is
        // expected to become an entry, Cinema.
        write(new File(downloads, "Passwords.csv"), "Cinema,c-acc,c-pass,carol,cinema.example,tickets\nno comma here\n\n");
        return fromBackupScreen(R.id.btn_restore);
    }

    private AlertDialog tapBackup(Activity restore) {
        tap(restore.findViewById(R.id.lst_rs), "Passwords.csv");
        // Returns the restore confirmation that tapping a .csv row should open.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (Record record : db.getList()) {
            titles.add(record.getTitle());
        }
        return titles;
    }

    /** Each saved entry as its six fields. */
    private List<String> entries() {
        List<String> entries = new ArrayList<>();
        for (Record record : db.getList()) {
            // Joining with "|" lets one string compare all six fields, so a field stored empty
            // shows as nothing between two bars, as in "Shop|s-acc||||".
            entries.add(String.join("|", record.getTitle(), record.getAccount(), record.getPassword(),
                    record.getUsername(), record.getWebsite(), record.getDescription()));
        }
        return entries;
    }

    @Test
    public void backupScreenLeadsToBackupAndRestore() {
        // Each call goes through a new Backup screen, so the two checks do not depend on one
        // another.
        assertTrue(fromBackupScreen(R.id.btn_backup) instanceof BackupData);
        assertTrue(fromBackupScreen(R.id.btn_restore) instanceof RestoreData);
    }

    @Test
    public void backupSavesEveryEntryUnderTheNameGivenInTheFolderShown() throws IOException {
        Activity backup = fromBackupScreen(R.id.btn_backup);
        // The backup browser lists b.txt too, so it shows all files and folders, not only CSV
        // ones.
        browse(backup, R.id.lst_bk, R.id.tv_dir, "b.txt");
        // Tapping a folder enters it, and the save goes into the folder shown at that moment,
        // Downloads/old.
        tap(backup.findViewById(R.id.lst_bk), "old");
        // Passwords.csv is the name the screen offers before the user types one.
        assertEquals("Passwords.csv", ((TextView) backup.findViewById(R.id.file_name)).getText().toString());
        Screens.click(backup, R.id.btn_save);
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
        assertTrue(backup.isFinishing());
        // One line per entry, in the order getList returns them, with fields joined by commas and
        // no header.
        assertEquals("Bank,b-acc,b-pass,bob,bank.example,savings\nAmazon,a-acc,a-pass,alice,amazon.example,shop\n",
                read(new File(downloads, "old/Passwords.csv")));
    }

    @Test
    public void backupRefusesANameThatExists() throws IOException {
        Activity backup = fromBackupScreen(R.id.btn_backup);
        // b.txt already exists in Downloads, the folder shown when the screen opens.
        Screens.type(backup, R.id.file_name, "b.txt");
        Screens.click(backup, R.id.btn_save);
        assertEquals("File already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.isFinishing());
        // The existing file keeps its content and the screen stays open, so the user can pick
        // another name.
        assertEquals("x\n", read(new File(downloads, "b.txt")));
    }

    @Test
    public void restoreBrowsesAndOpensTheDialogForCsvFilesOnly() throws IOException {
        Activity restore = restoreScreen();
        // The restore browser also lists the non-CSV file; only tapping it behaves differently.
        browse(restore, R.id.lst_rs, R.id.path, "Passwords.csv", "b.txt");
        tap(restore.findViewById(R.id.lst_rs), "b.txt");
        // No dialog has been shown yet in this test, so null means tapping a non-CSV file opened
        // nothing.
        assertNull(ShadowDialog.getLatestDialog());

        AlertDialog dialog = tapBackup(restore);
        assertEquals("Restore !!!", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // The dialog's single list item is the overwrite box. It starts unticked, as
        // restoreAddsEachLineWithAComma relies on.
        assertEquals("Overwrite data", dialog.getListView().getAdapter().getItem(0).toString());
        // The negative button cancels and leaves the entries untouched.
        Screens.answer(dialog, Dialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Bank", "Amazon"), titles());
    }

    @Test
    public void restoreAddsEachLineWithAComma() throws IOException {
        // With the box unticked, the restored lines are appended after the existing entries.
        Screens.answer(tapBackup(restoreScreen()), Dialog.BUTTON_POSITIVE);
        assertEquals("Restore successfully", ShadowToast.getTextOfLatestToast());
        // Cinema comes from the only line with a comma; "no comma here" and the empty line add
        // nothing.
        assertEquals(Arrays.asList("Bank", "Amazon", "Cinema"), titles());
    }

    @Test
    public void restoreOverwritesWhenTheBoxIsTicked() throws IOException {
        AlertDialog dialog = tapBackup(restoreScreen());
        ListView box = dialog.getListView();
        // Ticking the box first makes the restore remove all entries before adding the file's,
        // which leaves just Cinema.
        box.performItemClick(box.getAdapter().getView(0, null, box), 0, 0);
        Screens.answer(dialog, Dialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Cinema"), titles());
    }

    @Test
    public void restoreThatCannotOpenTheFileKeepsTheEntries() throws IOException {
        AlertDialog dialog = tapBackup(restoreScreen());
        // Deleting the file after the dialog opened makes reading it fail on confirm. Even with
        // overwrite ticked, the old entries are expected to survive that failure.
        assertTrue(new File(downloads, "Passwords.csv").delete());
        ListView box = dialog.getListView();
        box.performItemClick(box.getAdapter().getView(0, null, box), 0, 0);
        Screens.answer(dialog, Dialog.BUTTON_POSITIVE);
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Bank", "Amazon"), titles());
    }

    @Test
    public void restoreTakesLinesWithMoreOrFewerFieldsOrNoTitle() throws IOException {
        // Three edge lines. A seven-field line keeps the surplus comma inside the last field as
        // "a,b". A two-field line stores the other four as empty. The third line has an empty
        // title.
        write(new File(downloads, "Other.csv"), "Gym,g-acc,g-pass,gary,gym.example,a,b\nShop,s-acc\n,x-acc,x-pass,,,\n");
        Activity restore = fromBackupScreen(R.id.btn_restore);
        tap(restore.findViewById(R.id.lst_rs), "Other.csv");
        Screens.answer((AlertDialog) ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Bank|b-acc|b-pass|bob|bank.example|savings", "Amazon|a-acc|a-pass|alice|amazon.example|shop",
                "Gym|g-acc|g-pass|gary|gym.example|a,b", "Shop|s-acc||||", "|x-acc|x-pass|||"), entries());

        // Resuming Home reloads its list. The untitled entry sorts first, and its letter badge is
        // empty.
        Screens.backTo(home);
        ListView list = home.findViewById(R.id.listview);
        assertEquals("", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_alphabet)).getText().toString());
    }

    @Test
    public void entriesComeBackWhole() throws IOException {
        // The account, password and description hold a comma, a double quote and a newline, all of
        // which a plain comma split would tear apart.
        db.addList("Club", "c,acc", "p\"w", "carl", "club.example", "line one\nline, two");
        // Saved under the default name Passwords.csv in Downloads, the file that tapBackup then
        // picks.
        Screens.click(fromBackupScreen(R.id.btn_backup), R.id.btn_save);
        List<String> saved = entries();
        // With the database emptied, the appending restore is the only source of the entries
        // compared next.
        db.deleteDataAll();

        Screens.answer(tapBackup(fromBackupScreen(R.id.btn_restore)), Dialog.BUTTON_POSITIVE);
        assertEquals(saved, entries());
    }
}
