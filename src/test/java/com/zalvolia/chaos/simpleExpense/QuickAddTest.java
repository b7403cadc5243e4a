/*
 * Drives ActivityQuickAdd under Robolectric. Each test builds a fresh activity, either through
 * start() or through a controller when it must pause and resume, after AppTest's setUp has reset
 * the clock and settings. The tests seed expenses with addExpense, act through clicks, swipes,
 * dialogs and menus, and read the results from view texts, started intents, toasts, alarms and
 * notifications. The default locale is saved when the test object is built and restored after each
 * test, because the currency test replaces it.
 */
package com.zalvolia.chaos.simpleExpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

public class QuickAddTest extends AppTest {

    /**
     * Captured when the test object is constructed, before any test changes the locale.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    private ActivityQuickAdd start() {
        return Robolectric.buildActivity(ActivityQuickAdd.class).setup().get();
    }

    /**
     * Clicks the views in order; click idles the main looper after each one.
     */
    private static void keys(Activity activity, int... ids) {
        for (int id : ids) click(activity, id);
    }

    /**
     * Seeds 12.5 Food today, 7.5 Transport on the 1st of this month at 01:00, and 100 Food a month
     * earlier, which falls outside this month. The month total is therefore 20, and the day total
     * is 12.5 unless today is the 1st, when both rows fall on today.
     */
    @Test
    public void startShowsTodayTheTotalsAndEachCategory() {
        Calendar c = Calendar.getInstance();
        addExpense(12.5, c.getTimeInMillis(), "Food");
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 1);
        addExpense(7.5, c.getTimeInMillis(), "Transport");
        c.add(Calendar.MONTH, -1);
        addExpense(100, c.getTimeInMillis(), "Food");

        ActivityQuickAdd activity = start();

        assertEquals(context.getString(R.string.today), text(activity, R.id.input_date));
        assertEquals("$ 20.00", text(activity, R.id.main_month_total_value));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1 ? "$ 20.00" : "$ 12.50",
                text(activity, R.id.main_day_total_value));
        ListView list = activity.findViewById(R.id.main_list);
        // Six category rows are expected, with Food first showing this month's 12.50.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Food", ((TextView) row.findViewById(R.id.list_item_main_category)).getText().toString());
        assertEquals("$ 12.50", ((TextView) row.findViewById(R.id.list_item_main_category_value)).getText().toString());
    }

    /**
     * Keypad trace: 1 and 00 give "100", back gives "10", then 2, point and 5 give "102.5". The
     * second point has no effect, 0 gives "102.50" and 9 is dropped after two decimals, so "$
     * 102.50" shows. A long press on back clears to "$ 0", then 7 and OK start ActivitySaveItem
     * with amount "7".
     */
    @Test
    public void keypadAmountGoesToSaveItemAndResetsWhenSaved() {
        ActivityController<ActivityQuickAdd> controller = Robolectric.buildActivity(ActivityQuickAdd.class).setup();
        ActivityQuickAdd activity = controller.get();
        click(activity, R.id.main_tab_input_show);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_input_area).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_list).getVisibility());

        keys(activity, R.id.input_btn_num1, R.id.input_btn_num00, R.id.input_btn_back, R.id.input_btn_num2,
                R.id.input_btn_point, R.id.input_btn_num5, R.id.input_btn_point, R.id.input_btn_num0, R.id.input_btn_num9);
        assertEquals("$ 102.50", text(activity, R.id.input_amount));
        activity.findViewById(R.id.input_btn_back).performLongClick();
        assertEquals("$ 0", text(activity, R.id.input_amount));
        keys(activity, R.id.input_btn_num7, R.id.input_btn_ok);

        Intent save = nextStarted(activity);
        assertEquals(ActivitySaveItem.class.getName(), save.getComponent().getClassName());
        assertEquals("7", save.getStringExtra("amount"));
        ActivitySaveItem saveItem = Robolectric.buildActivity(ActivitySaveItem.class, save).setup().get();
        ((TextView) saveItem.findViewById(R.id.save_item_edittext_category)).setText("Food");
        click(withText(saveItem.getWindow().getDecorView(), "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(saveItem).getResultCode());

        // Pausing, delivering the save result and resuming stands in for returning from
        // ActivitySaveItem: the amount resets, a saved toast appears and the day total includes
        // the 7.
        controller.pause();
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, null);
        controller.resume();
        assertEquals("$ 0", text(activity, R.id.input_amount));
        assertEquals(context.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals("$ 7.00", text(activity, R.id.main_day_total_value));

        click(activity, R.id.input_btn_hide);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_list).getVisibility());
    }

    @Test
    public void okWithoutAmountAsksForOne() {
        ActivityQuickAdd activity = start();
        keys(activity, R.id.main_tab_input_show, R.id.input_btn_num0, R.id.input_btn_num00, R.id.input_btn_point,
                R.id.input_btn_ok);
        assertEquals(context.getString(R.string.desc_enter_amount), alertMessage());
        assertEquals(null, nextStarted(activity));
    }

    /**
     * Seeds 3 Food yesterday and 40 Bills a month before yesterday. Minus shows yesterday's 3 and
     * plus returns to today. A rightward swipe on the day total steps back one day, and one on the
     * month total steps back one month, where Bills heads the list. Today restores the current
     * month total, and picking the Bills date shows 40 as the day total.
     */
    @Test
    public void dateFollowsPickerShiftTodayAndSwipes() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        addExpense(3, c.getTimeInMillis(), "Food");
        c.add(Calendar.MONTH, -1);
        addExpense(40, c.getTimeInMillis(), "Bills");
        ActivityQuickAdd activity = start();
        String today = text(activity, R.id.main_month_total_value);

        click(activity, R.id.input_date_minus);
        assertEquals("$ 3.00", text(activity, R.id.main_day_total_value));
        click(activity, R.id.input_date_plus);
        swipe(activity.findViewById(R.id.main_day_total), 10, 300);
        assertEquals("$ 3.00", text(activity, R.id.main_day_total_value));
        swipe(activity.findViewById(R.id.main_month_total), 10, 300);
        assertEquals("$ 40.00", text(activity, R.id.main_month_total_value));
        ListView list = activity.findViewById(R.id.main_list);
        assertEquals("Bills", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.list_item_main_category)).getText().toString());
        click(activity, R.id.input_btn_today);
        assertEquals(today, text(activity, R.id.main_month_total_value));

        click(activity, R.id.input_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("$ 40.00", text(activity, R.id.main_day_total_value));
    }

    @Test
    public void tapsOpenTheReports() {
        ActivityQuickAdd activity = start();
        ListView list = activity.findViewById(R.id.main_list);
        // populateItems lays out the list's children so getChildAt(1) exists; that row is the
        // Transport category.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent month = nextStarted(activity);
        assertEquals(ActivityReportMonth.class.getName(), month.getComponent().getClassName());
        assertEquals("Transport", month.getStringExtra("category"));

        // The month total opens the month report with no category extra; the day total opens
        // ActivityReportDay.
        click(activity, R.id.main_month_total);
        assertEquals(null, nextStarted(activity).getStringExtra("category"));
        click(activity, R.id.main_day_total);
        assertEquals(ActivityReportDay.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * Under en-ZZ the app asks for a currency on first start. The test picks the € symbol,
     * confirms, then chooses item 1 in each of the two list dialogs that follow. The month total
     * then formats as "0,00 €", and expense.dat stores first as false and symbol as €.
     */
    @Test
    public void firstRunInAnUnknownCountryAsksForTheCurrency() {
        Locale.setDefault(new Locale("en", "ZZ"));
        ActivityQuickAdd activity = start();

        View symbols = shadowOf(latestAlert()).getView();
        click(withText(symbols, "€"));
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(latestAlert()).clickOnItem(1);
        idle();
        shadowOf(latestAlert()).clickOnItem(1);
        idle();

        assertEquals("0,00 €", text(activity, R.id.main_month_total_value));
        assertFalse(context.getSharedPreferences("expense.dat", 0).getBoolean("first", true));
        assertEquals("€", context.getSharedPreferences("expense.dat", 0).getString("symbol", null));
    }

    /**
     * With the lock on and the password "1234", the unlock dialog covers the app, and
     * main_invisible is GONE. Wrong digits show wrong_pw and keep the dialog open; the stored
     * digits close it and reveal the main views.
     */
    @Test
    public void lockedAppOpensOnlyWithTheStoredDigits() {
        Util.setDbLockState(context, true);
        Util.setDbLockPw(context, "1234");
        ActivityQuickAdd activity = start();
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.main_invisible).getVisibility());

        View pad = unlock.findViewById(android.R.id.content);
        // split("") on "1111" yields four one-digit strings, each clicked by its text on the pad.
        for (String digit : "1111".split("")) click(withText(pad, digit));
        assertEquals(context.getString(R.string.wrong_pw), alertMessage());
        assertTrue(unlock.isShowing());
        for (String digit : "1234".split("")) click(withText(pad, digit));
        assertFalse(unlock.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_invisible).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_list).getVisibility());
    }

    /**
     * Pressing back deletes img_1.jpg from the qExpense folder but keeps qExpense.db beside it.
     * The exit popup's buttons start a tweet intent and the settings, and its positive button
     * finishes the activity.
     */
    @Test
    public void backAsksToExitAndRemovesTempPhotos() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "qExpense");
        dir.mkdirs();
        File photo = new File(dir, "img_1.jpg");
        File backup = new File(dir, "qExpense.db");
        photo.createNewFile();
        backup.createNewFile();
        ActivityQuickAdd activity = start();

        activity.onBackPressed();
        assertFalse(photo.exists());
        assertTrue(backup.exists());
        View popup = shadowOf(latestAlert()).getView();
        click(popup.findViewById(R.id.popup_end_tweet));
        assertTrue(nextStarted(activity).getData().toString().startsWith("https://twitter.com/intent/tweet"));
        click(popup.findViewById(R.id.popup_end_settings));
        assertEquals(ActivitySettings.class.getName(), nextStarted(activity).getComponent().getClassName());
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    /**
     * The options menu starts the settings and the manual viewer. The on-screen Menu button starts
     * ActivityOptionMenu, whose settings button starts ActivitySettings and finishes the menu.
     */
    @Test
    public void menusOpenSettingsManualAndTweet() {
        ActivityQuickAdd activity = start();
        shadowOf(activity).clickMenuItem(R.id.option_settings);
        assertEquals(ActivitySettings.class.getName(), nextStarted(activity).getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.option_manual);
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());

        click(withText(activity.getWindow().getDecorView(), "Menu"));
        Intent menu = nextStarted(activity);
        ActivityOptionMenu options = Robolectric.buildActivity(ActivityOptionMenu.class, menu).setup().get();
        click(options, R.id.cust_option_settings);
        assertEquals(ActivitySettings.class.getName(), nextStarted(options).getComponent().getClassName());
        assertTrue(options.isFinishing());
    }

    /**
     * The first start schedules a daily repeating alarm at hour 22. Delivering its saved intent to
     * AlarmReceiver posts a notification with the enter_expenses text whose tap intent opens
     * ActivityQuickAdd.
     */
    @Test
    public void firstStartSchedulesTheDailyReminder() {
        start();
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(context, fired);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.enter_expenses), shadowOf(shown).getContentText().toString());
        assertEquals(ActivityQuickAdd.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Built with no intent, the item detail sets one content view and requests sensor portrait
     * orientation.
     */
    @Test
    public void itemDetailOpensWithItsLayoutInPortrait() {
        ActivityItemDetail detail = Robolectric.buildActivity(ActivityItemDetail.class).setup().get();
        assertEquals(1, ((android.view.ViewGroup) detail.findViewById(android.R.id.content)).getChildCount());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, detail.getRequestedOrientation());
    }
}
