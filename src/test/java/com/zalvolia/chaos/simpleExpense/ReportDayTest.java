/*
 * Drives the one-day expense report through Robolectric. Each test seeds three expenses over two
 * days of one month, opens the report at noon of the later day and works its controls as a user
 * would. Rows are read by asking the list adapter for fresh views, and dialogs are reached as the
 * most recently shown one, so each step depends on the step before it having opened the right
 * dialog. The checks cover the day total and rows after moving between days, adding an expense
 * through the keypad and the save screen, editing each field of a row in its detail popup,
 * handling its photo and deleting it.
 */
package com.zalvolia.chaos.simpleExpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class ReportDayTest extends AppTest {

    /**
     * Clears every field first, so minutes, seconds and milliseconds are zero; the result is epoch
     * millis in the default time zone, so day(9, 9) compares exactly with a stored date built the
     * same way.
     */
    private static long day(int dayOfMonth, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2026, Calendar.MARCH, dayOfMonth, hour, 0);
        return c.getTimeInMillis();
    }

    /**
     * Seeds 5 Food at 9:00 and 7 Bills at 18:00 on day 10, and 2 Food at noon on day 9, then opens
     * the report at noon of day 10; the first screen totals 12 and day 9 totals 2, and only the 5
     * row can match the filter in column().
     */
    private ActivityReportDay start() {
        addExpense(5, day(10, 9), "Food");
        addExpense(7, day(10, 18), "Bills");
        addExpense(2, day(9, 12), "Food");
        Intent intent = new Intent(context, ActivityReportDay.class).putExtra("time", day(10, 12));
        return Robolectric.buildActivity(ActivityReportDay.class, intent).setup().get();
    }

    /**
     * Builds a fresh row view from the adapter with no recycled view, so it reads what the adapter
     * binds now; positions count in adapter order, including the extra entry after the rows.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Presses the keys in order, finding each by the text shown on it inside the dialog's content
     * view.
     */
    private static void keys(Dialog keypad, String... labels) {
        for (String label : labels) click(withText(keypad.findViewById(android.R.id.content), label));
    }

    /**
     * Reads one column of the seeded 5 expense; the filter also accepts 8 so the same row is still
     * found after the detail test changes its amount, and a matching row is assumed to exist.
     */
    private double column(String column) {
        Cursor c = context.getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, "amount = 5 or amount = 8", null, null);
        c.moveToFirst();
        double value = c.getDouble(c.getColumnIndex(column));
        c.close();
        return value;
    }

    /**
     * Populates the list's child views so there is a real child to tap, then taps position 0, the
     * Food row at 9:00, and returns the popup that tap shows.
     */
    private AlertDialog openDetail(ListView list) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        return latestAlert();
    }

    @Test
    public void dayRowsFollowTheDateAndPlusAddsToThatDay() {
        ActivityReportDay activity = start();
        ListView list = activity.findViewById(R.id.report_day_list);
        // A positive height shows the list was laid out rather than left collapsed.
        assertTrue(list.getHeight() > 0);
        assertEquals("$ 12.00", text(activity, R.id.report_day_total_amount));
        // Two rows for day 10 plus the extra entry after them; position 2 is that entry and is
        // tapped later to open the keypad.
        assertEquals(3, list.getCount());
        // Rows run in time order: Food at 9:00 comes before Bills at 18:00, so Bills' 7.00 sits at
        // position 1.
        assertEquals("Food", row(list, 0, R.id.list_item_report_day_category));
        assertEquals("$ 7.00", row(list, 1, R.id.list_item_report_day_amount));

        // Takes the cursor behind the wrapped adapter before the day changes, so the test can
        // check it is closed once the next day's rows replace it.
        Cursor shown = ReflectionHelpers.getField(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(), "mCursor");
        click(activity, R.id.report_day_date_minus);
        assertEquals("$ 2.00", text(activity, R.id.report_day_total_amount));
        assertTrue("the day left behind releases its rows", shown.isClosed());
        click(activity, R.id.report_day_date_plus);
        // The swipe moves off day 10 to a day with no expenses; day 9 would total 2, so 0.00 shows
        // it went the other way.
        swipe(list, 300, 10);
        assertEquals("$ 0.00", text(activity, R.id.report_day_total_amount));
        click(activity, R.id.report_day_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Picking day 10 in the dialog jumps straight back to the seeded day and its total of 12.
        picker.updateDate(2026, Calendar.MARCH, 10);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("$ 12.00", text(activity, R.id.report_day_total_amount));

        shadowOf(list).populateItems();
        // Position 2 is the entry after the two rows; tapping it opens the amount keypad for the
        // shown day.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Dialog keypad = ShadowDialog.getLatestDialog();
        keys(keypad, "9", "OK");
        // Typing 9 and OK starts the save screen with the typed text as amount and a date on the
        // shown day.
        Intent save = nextStarted(activity);
        assertEquals(ActivitySaveItem.class.getName(), save.getComponent().getClassName());
        assertEquals("9", save.getStringExtra("amount"));
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(save.getLongExtra("date", 0));
        assertEquals(10, saved.get(Calendar.DAY_OF_MONTH));

        // The save screen is not run here, so the expense it would store is inserted directly
        // before its OK result reaches the report.
        addExpense(9, save.getLongExtra("date", 0), "Food");
        shadowOf(activity).receiveResult(save, Activity.RESULT_OK, null);
        assertFalse(keypad.isShowing());
        // 12 from the seeded rows plus the 9 just added; the count becomes three rows plus the
        // extra entry.
        assertEquals("$ 21.00", text(activity, R.id.report_day_total_amount));
        assertEquals(4, list.getCount());
    }

    @Test
    public void detailEditsAmountDateCategoryAndMemo() {
        ActivityReportDay activity = start();
        ListView list = activity.findViewById(R.id.report_day_list);
        AlertDialog detail = openDetail(list);
        View popup = shadowOf(detail).getView();

        // The long press on back clears whatever the keypad holds, so typing 8 stores exactly 8.
        click(popup.findViewById(R.id.popup_item_detail_amount));
        Dialog keypad = ShadowDialog.getLatestDialog();
        keypad.findViewById(R.id.input_btn_back).performLongClick();
        keys(keypad, "8", "OK");
        // The new amount is in the database at once, before the popup is confirmed.
        assertEquals(8, column("amount"), 0.001);
        // The popup shows the amount without decimals, unlike the two-decimal list and total.
        assertEquals("$ 8", ((TextView) popup.findViewById(R.id.popup_item_detail_amount)).getText().toString());

        click(popup.findViewById(R.id.popup_item_detail_category));
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText name = edit.findViewById(R.id.popup_edit_category_edittext);
        // The edit dialog starts from the row's current category.
        assertEquals("Food", name.getText().toString());
        name.setText("");
        // An empty name is refused with an alert and leaves the dialog open for the next steps.
        click(edit.findViewById(R.id.popup_edit_category_ok));
        assertEquals(context.getString(R.string.desc_select_category), alertMessage());
        // The sort button switches the shared sort setting to most frequent.
        click(edit.findViewById(R.id.popup_edit_category_sort));
        assertEquals(Util.SpKeySortFrequent, Util.mCategorySortByMethod);
        name.setText("Snacks");
        click(edit.findViewById(R.id.popup_edit_category_ok));
        assertFalse(edit.isShowing());
        // A new name is added to the category table as well as set on the row.
        assertEquals(1, count(Util.CONTENT_URI_CATEGORY, "category = 'Snacks'"));

        // The memo alert's view is the edit text itself; its positive button saves the text.
        click(popup.findViewById(R.id.popup_item_detail_memo));
        ((EditText) shadowOf(latestAlert()).getView()).setText("dinner");
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));

        click(popup.findViewById(R.id.popup_item_detail_date));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the day changes: the row keeps its 9:00 time, so the stored date equals day(9, 9).
        picker.updateDate(2026, Calendar.MARCH, 9);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(day(9, 9), (long) column("datefield"));

        // Confirming the popup refreshes day 10, which now holds only the 7 Bills row.
        click(detail.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("$ 7.00", text(activity, R.id.report_day_total_amount));
        // On day 9 the moved row at 9:00 sorts before the noon Food row, so position 0 shows its
        // new category and memo.
        click(activity, R.id.report_day_date_minus);
        assertEquals("Snacks", row(list, 0, R.id.list_item_report_day_category));
        assertEquals("dinner", row(list, 0, R.id.list_item_report_day_memo));
    }

    @Test
    public void detailTakesViewsAndDeletesThePhotoAndDeletesTheRow() throws Exception {
        ActivityReportDay activity = start();
        ListView list = activity.findViewById(R.id.report_day_list);
        View popup = shadowOf(openDetail(list)).getView();

        // Taking a photo starts the camera intent; takePhoto then returns a 40x30 result, which
        // the popup both shows and stores.
        click(popup.findViewById(R.id.popup_item_detail_take_photo));
        Intent camera = nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePhoto(activity, camera, 40, 30);
        assertEquals("40x30", shownSize(popup.findViewById(R.id.popup_item_detail_pic)));
        assertEquals("40x30", storedSize("40x30"));

        // The picture's menu offers view, retake and delete at positions 0, 1 and 2.
        click(popup.findViewById(R.id.popup_item_detail_pic));
        shadowOf(latestAlert()).clickOnItem(0);
        Intent view = nextStarted(activity);
        // Viewing hands the stored file to another app as any image type through a file URI.
        assertEquals("image/*", view.getType());
        assertTrue(view.getData().toString().startsWith("file://"));
        click(popup.findViewById(R.id.popup_item_detail_pic));
        shadowOf(latestAlert()).clickOnItem(1);
        // A retake replaces the stored picture with the new 60x10 one.
        takePhoto(activity, nextStarted(activity), 60, 10);
        assertEquals("60x10", shownSize(popup.findViewById(R.id.popup_item_detail_pic)));
        assertEquals("60x10", storedSize("60x10"));
        click(popup.findViewById(R.id.popup_item_detail_pic));
        shadowOf(latestAlert()).clickOnItem(2);
        // Deleting leaves no stored photo and brings back the take-photo button.
        assertEquals("none", storedSize("none"));
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_item_detail_take_photo).getVisibility());

        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        AlertDialog detail = openDetail(list);
        // The negative button of a freshly opened popup deletes the row: day 10 keeps only Bills
        // at 7, and the list holds that row plus the extra entry.
        click(detail.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("$ 7.00", text(activity, R.id.report_day_total_amount));
        assertEquals(2, list.getCount());
        // Deleting starts no other activity.
        assertNull(nextStarted(activity));
    }
}
