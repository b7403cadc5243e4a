/*
 * Drives the settings screen through Robolectric, one row at a time: category sorting and editing,
 * the lock code, the daily alarm, currency display, database backup and restore, CSV export and
 * the outside links. Rows are found by their visible label and clicked on whichever of the label
 * or its parent carries the click listener, and most choices go through the most recently shown
 * dialog. Results are checked where the app leaves them: shared preferences, the content provider,
 * the alarm manager, files under the external qExpense folder, toasts and the intents the screen
 * starts. The export test also points the Dropbox upload at a temporary folder and runs async
 * tasks inline.
 */
package com.zalvolia.chaos.simpleExpense;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.dropbox.client2.android.AuthActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SettingsTest extends AppTest {

    /**
     * Temporary folder, removed after each test, that the export test sets as the Dropbox root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Backups and exports are looked for in this folder on external storage.
     */
    private final File qExpense = new File(Environment.getExternalStorageDirectory(), "qExpense");

    private ActivitySettings start() {
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    /**
     * Settings rows may set their click listener on the container rather than the label, so the
     * parent is clicked when it has one.
     */
    private static void row(ActivitySettings activity, String label) {
        View view = withText(activity.getWindow().getDecorView(), label);
        click(view.getParent() instanceof View && ((View) view.getParent()).hasOnClickListeners() ? (View) view.getParent() : view);
    }

    /**
     * Grid items exist as children only after populateItems; the first child containing the name
     * is returned, and the test fails when none does.
     */
    private static View cell(GridView grid, String name) {
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (withText(grid.getChildAt(i), name) != null) return grid.getChildAt(i);
        }
        throw new AssertionError(name + " not in the grid");
    }

    private static void tapCategory(GridView grid, String name) {
        View cell = cell(grid, name);
        // Passes the child index as the position, which matches the adapter position while the
        // grid shows from its first item.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        idle();
    }

    private void pin(Dialog pad, String digits) {
        // Splitting on an empty pattern yields one string per character, so "12341235" presses
        // eight keys.
        for (String digit : digits.split("")) click(withText(pad.findViewById(android.R.id.content), digit));
    }

    @Test
    public void categoriesSortAddEditAndDelete() {
        // An expense under Bills at 100 ms lets the delete step show that its row moves to Other.
        addExpense(4, 100, "Bills");
        ActivitySettings activity = start();
        assertEquals("By name", text(activity, R.id.settings_category_sorting));
        row(activity, "Sort");
        // The third sort choice sets most recent, shown on the row and saved under the sort key.
        click(shadowOf(latestAlert()).getView().findViewById(R.id.popup_sort_select_3));
        assertEquals("Most recent", text(activity, R.id.settings_category_sorting));
        assertEquals(Util.SpKeySortRecent, context.getSharedPreferences("expense.dat", 0).getInt("sort", -1));

        row(activity, "Add");
        View add = shadowOf(latestAlert()).getView();
        ((EditText) add.findViewById(R.id.settings_popup_category_edittext)).setText("food");
        // "food" differs from the existing Food only in case and is still refused.
        click(add.findViewById(R.id.settings_popup_category_add));
        assertEquals(context.getString(R.string.already_exist), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.settings_popup_category_edittext)).setText("Pets");
        click(add.findViewById(R.id.settings_popup_category_add));
        assertEquals(context.getString(R.string.added), ShadowToast.getTextOfLatestToast());
        // An expense under Pets lets the rename be checked on expense rows.
        addExpense(6, 100, "Pets");

        row(activity, "Edit");
        GridView edit = shadowOf(latestAlert()).getView().findViewById(R.id.settings_popup_category_grid);
        tapCategory(edit, "Pets");
        ((EditText) shadowOf(latestAlert()).getView()).setText("Animals");
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        // Renaming updates the expense too, so one row now reads Animals.
        assertEquals(1, count(Util.CONTENT_URI_EXPENSE, "category = 'Animals'"));
        tapCategory(edit, "Animals");
        ((EditText) shadowOf(latestAlert()).getView()).setText("Food");
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        // Renaming to an existing name merges them: the Animals category goes and its expense
        // moves to Food.
        assertEquals(0, count(Util.CONTENT_URI_CATEGORY, "category = 'Animals'"));
        assertEquals(1, count(Util.CONTENT_URI_EXPENSE, "category = 'Food'"));
        Dialog before = latestAlert();
        tapCategory(edit, "Other");
        // Other cannot be edited: tapping it opens no dialog, so the latest alert is unchanged.
        assertEquals(before, latestAlert());

        row(activity, "Delete");
        GridView delete = shadowOf(latestAlert()).getView().findViewById(R.id.settings_popup_category_grid);
        // Other has no delete mark; Food has one.
        assertEquals(View.GONE, cell(delete, "Other").findViewById(R.id.list_item_category_grid_delete).getVisibility());
        assertEquals(View.VISIBLE, cell(delete, "Food").findViewById(R.id.list_item_category_grid_delete).getVisibility());
        tapCategory(delete, "Other");
        // Tapping Other deletes nothing, while deleting Bills moves its expense to Other.
        tapCategory(delete, "Bills");
        assertEquals(0, count(Util.CONTENT_URI_CATEGORY, "category = 'Bills'"));
        assertEquals(1, count(Util.CONTENT_URI_CATEGORY, "category = 'Other'"));
        assertEquals(1, count(Util.CONTENT_URI_EXPENSE, "category = 'Other' and amount = 4"));
    }

    @Test
    public void lockTakesFourDigitsTwiceAndTheSameToTurnOff() {
        ActivitySettings activity = start();
        row(activity, context.getString(R.string.lock_screen));
        Dialog pad = ShadowDialog.getLatestDialog();
        // The first four digits set the code and the next four must repeat it; 1235 does not, so
        // the pad reports a wrong code and takes a fresh eight digits.
        pin(pad, "12341235");
        assertEquals(context.getString(R.string.wrong_pw), alertMessage());
        pin(pad, "12341234");
        assertEquals(context.getString(R.string.locked), alertMessage());
        assertTrue(Util.getDbLockState(context));
        // The code is saved as text, along with the lock flag.
        assertEquals("1234", Util.getDbLockPw(context));
        assertEquals(context.getString(R.string.on), text(activity, R.id.settings_lock));

        row(activity, context.getString(R.string.lock_screen));
        pad = ShadowDialog.getLatestDialog();
        // Turning the lock off needs the saved code: 1111 is refused and 1234 unlocks.
        pin(pad, "1111");
        assertEquals(context.getString(R.string.wrong_pw), alertMessage());
        pin(pad, "1234");
        assertEquals(context.getString(R.string.unlocked), alertMessage());
        assertEquals(false, Util.getDbLockState(context));
        assertEquals(context.getString(R.string.off), text(activity, R.id.settings_lock));
    }

    @Test
    public void dailyAlarmTurnsOnAtATimeAndOff() {
        ActivitySettings activity = start();
        row(activity, context.getString(R.string.daily_noti));
        // Item 0 turns the alarm on and opens a time picker.
        shadowOf(latestAlert()).clickOnItem(0);
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The time shows as two-digit hours and minutes, and the next scheduled alarm falls at
        // 7:30 local time.
        assertEquals("07:30", text(activity, R.id.settings_alarm));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        row(activity, context.getString(R.string.daily_noti));
        // Item 1 turns the alarm off and disables the receiver component.
        shadowOf(latestAlert()).clickOnItem(1);
        idle();
        assertEquals(context.getString(R.string.off), text(activity, R.id.settings_alarm));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, AlarmReceiver.class)));
    }

    @Test
    public void currencyChangesShowOnTheMainScreen() {
        // The main screen is started first so the test can check it picks up the new format when
        // it resumes.
        ActivityController<ActivityQuickAdd> main = Robolectric.buildActivity(ActivityQuickAdd.class).setup();
        ActivitySettings activity = start();
        row(activity, context.getString(R.string.symbol));
        click(withText(shadowOf(latestAlert()).getView(), "€"));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        row(activity, context.getString(R.string.symbol_position));
        // Item 1 of the position list puts the symbol after the amount with a space; item 1 of the
        // display list uses dots for thousands and a comma for decimals.
        shadowOf(latestAlert()).clickOnItem(1);
        idle();
        row(activity, context.getString(R.string.display));
        shadowOf(latestAlert()).clickOnItem(1);
        idle();
        assertEquals("€", text(activity, R.id.settings_currency_symbol));
        assertEquals("1,234 €", text(activity, R.id.settings_currency_symbol_position));
        assertEquals("1.234,99", text(activity, R.id.settings_currency_display));

        // Pausing and resuming makes the main screen redraw its month total, which is zero as no
        // expense exists.
        main.pause().resume();
        assertEquals("0,00 €", text(main.get(), R.id.main_month_total_value));
        // The sign goes before the digits and the fraction is padded to two places, so -123456
        // reads -123.456,00 €.
        assertEquals("-123.456,00 €", Util.getAmountWithMonetaryUnit(-123456));
    }

    @Test
    public void backupAndRestoreTheDatabase() throws Exception {
        addExpense(4, 100, "Bills");
        ActivitySettings activity = start();
        // Before any backup the restore row shows none.
        assertEquals(context.getString(R.string.none), text(activity, R.id.settings_data_restore));
        row(activity, context.getString(R.string.backup));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        // Backup copies the database to qExpense.db in the qExpense folder; opening the copy
        // read-only shows its one expense.
        File backup = new File(qExpense, "qExpense.db");
        assertEquals(context.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.location_backup), text(activity, R.id.settings_data_restore));
        SQLiteDatabase saved = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, saved.rawQuery("SELECT * FROM expense", null).getCount());
        saved.close();

        // A second expense added after the backup must vanish on restore, since the database file
        // ends byte-identical to the backup.
        addExpense(5, 100, "Bills");
        row(activity, context.getString(R.string.restore));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(context.getString(R.string.restored), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(Files.readAllBytes(backup.toPath()),
                Files.readAllBytes(context.getDatabasePath("expense.db").toPath()));
        // Restore ends by killing the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exportsCsvToTheCardDropboxAndMail() throws Exception {
        addExpense(4.5, 100, "Bills");
        // The property sends the Dropbox upload into the temporary folder; it is cleared once that
        // step is checked.
        System.setProperty("dropbox.root", folder.getRoot().getPath());
        // Async tasks run on the calling thread, so each export finishes before the next
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        ActivitySettings activity = controller.get();
        // Export files are named by today's date in year-month-day form.
        String name = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".csv";

        row(activity, context.getString(R.string.export_spreadsheet));
        shadowOf(latestAlert()).clickOnItem(0);
        idle();
        // Item 0 writes the card copy under excel: a header line, then each field quoted, with the
        // amount as 4.5 and an empty memo as two quotes.
        File csv = new File(qExpense, "excel/" + name);
        assertEquals("Date,Amount,Category,Memo\n\"1970-01-01\",\"4.5\",\"Bills\",\"\"\n",
                new String(Files.readAllBytes(csv.toPath()), "UTF-8"));

        row(activity, context.getString(R.string.export_spreadsheet));
        shadowOf(latestAlert()).clickOnItem(1);
        idle();
        // Item 1 first starts the Dropbox login; pausing and resuming plays the return from it,
        // after which the same CSV is uploaded under qExpenses.
        assertEquals(AuthActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        controller.pause().resume();
        idle();
        assertArrayEquals(Files.readAllBytes(csv.toPath()),
                Files.readAllBytes(new File(folder.getRoot(), "qExpenses/" + name).toPath()));
        assertEquals(context.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        System.clearProperty("dropbox.root");

        row(activity, context.getString(R.string.export_spreadsheet));
        // Item 2 starts a send intent with qExpense.csv from the qExpense folder attached as a
        // stream.
        shadowOf(latestAlert()).clickOnItem(2);
        idle();
        Intent mail = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(new File(qExpense, "qExpense.csv").getPath(),
                ((android.net.Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void linksOpenMailManualRatingAndTweet() {
        ActivitySettings activity = start();
        // Each link row starts a view intent; only its start, scheme or host is checked.
        row(activity, "E-mail to the developer");
        assertTrue(nextStarted(activity).getData().toString().startsWith("mailto:developer@mail.example?subject=[QExpense v1.0]"));
        row(activity, "Manual");
        assertEquals("http", nextStarted(activity).getData().getScheme());
        row(activity, "Rate this app");
        assertEquals("market", nextStarted(activity).getData().getScheme());
        row(activity, "Tweet");
        assertEquals("twitter.com", nextStarted(activity).getData().getHost());
    }
}
