/*
 * Drives the monthly report through Robolectric across its three views: a calendar grid of day
 * totals, a list of years and months, and a period analysis grouped by date, category or weekday.
 * Most tests seed five expenses in the shown month, the month before and the previous year, then
 * open the report in the middle of the shown month, so the month totals 35, the month before 100
 * and the previous year 1. Views are rebuilt from adapters with no recycled view, and bar sizes
 * are read by drawing into a canvas that records the rectangle. The checks cover moving between
 * months, the category filter, opening a day or month from a row, swapping the period order and
 * showing apostrophes unchanged.
 */
package com.zalvolia.chaos.simpleExpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class ReportMonthTest extends AppTest {

    /**
     * Noon keeps each seeded time well inside its day, and clear() zeroes the other fields, so
     * values compare exactly with the time extra read back later.
     */
    private static long day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, dayOfMonth, 12, 0);
        return c.getTimeInMillis();
    }

    /** March 2026 starts on a Sunday, so its day N is cell N-1 of the calendar. */
    private ActivityReportMonth start() {
        // Day 3 gets 10 Food and 5 Bills and day 10 gets 20 Food, making 35 for the shown month;
        // the 100 and the 1 fall in the month before and in the previous year.
        addExpense(10, day(2026, Calendar.MARCH, 3), "Food");
        addExpense(5, day(2026, Calendar.MARCH, 3), "Bills");
        addExpense(20, day(2026, Calendar.MARCH, 10), "Food");
        addExpense(100, day(2026, Calendar.FEBRUARY, 5), "Food");
        addExpense(1, day(2025, Calendar.DECEMBER, 24), "Food");
        return open();
    }

    /**
     * Opens the report at noon on day 15 with whatever expenses exist; the apostrophe test calls
     * it directly to skip the standard seed.
     */
    private ActivityReportMonth open() {
        Intent intent = new Intent(context, ActivityReportMonth.class).putExtra("time", day(2026, Calendar.MARCH, 15));
        return Robolectric.buildActivity(ActivityReportMonth.class, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds the group view as expanded, with no recycled view.
     */
    private static View group(ExpandableListView list, int group) {
        return list.getExpandableListAdapter().getGroupView(group, true, null, list);
    }

    private static View child(ExpandableListView list, int group, int child) {
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Lays the row out 212 px wide and gives the rectangle that its bar draws, in the bar's own coordinates. */
    private static Rect bar(View row, int id) {
        // Exact width and unspecified height, so the row takes 212 px and its natural height
        // before layout gives the bar its size.
        row.measure(View.MeasureSpec.makeMeasureSpec(212, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        Rect drawn = new Rect();
        ((CustomBong) row.findViewById(id)).onDraw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                drawn.set(rect);
            }
        });
        return drawn;
    }

    @Test
    public void calendarShowsDayTotalsAndFollowsMonthsFilterAndDays() {
        ActivityReportMonth activity = start();
        assertTrue(activity.findViewById(R.id.report_month_calendar_area).getHeight() > 0);
        assertEquals(context.getString(R.string.all_category), text(activity, R.id.report_month_category));
        GridView grid = activity.findViewById(R.id.report_month_calendar_gridview);
        // Six weeks of seven cells; with the month starting on a Sunday, day 3 sits at cell 2 and
        // day 10 at cell 9.
        assertEquals(42, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("3", text(cell, R.id.list_item_report_month_grid_date));
        // Day 3 totals 10 Food plus 5 Bills; cells show the amount without the currency symbol.
        assertEquals("15.00", text(cell, R.id.list_item_report_month_grid_amount));
        assertEquals("$ 35.00", text(activity, R.id.report_month_calendar_amount));

        // The grid's cursor is kept so the test can check it is closed once the previous month's
        // rows replace it.
        Cursor shown = ReflectionHelpers.getField(grid.getAdapter(), "mCursor");
        click(activity, R.id.report_month_calendar_date_minus);
        assertEquals("$ 100.00", text(activity, R.id.report_month_calendar_amount));
        assertTrue("the month left behind releases its rows", shown.isClosed());
        // The swipe moves forward one month, back to the shown month and its 35.
        swipe(grid, 300, 10);
        assertEquals("$ 35.00", text(activity, R.id.report_month_calendar_amount));

        click(activity, R.id.report_month_category);
        // Item 1 picks Food, so the total drops to 10 plus 20; choices add up, and picking item 0
        // afterwards gives both names joined by a plus.
        shadowOf(latestAlert()).clickOnItem(1);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Food", text(activity, R.id.report_month_category));
        assertEquals("$ 30.00", text(activity, R.id.report_month_calendar_amount));
        click(activity, R.id.report_month_category);
        shadowOf(latestAlert()).clickOnItem(0);
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Bills+Food", text(activity, R.id.report_month_category));
        // a category added elsewhere takes the first row; the filter keeps its names
        ContentValues added = new ContentValues();
        added.put("category", "Aaa");
        context.getContentResolver().insert(Util.CONTENT_URI_CATEGORY, added);
        click(activity, R.id.report_month_category);
        // Confirming again with no taps keeps Bills+Food even though each row moved down by one,
        // which shows the filter is held by name.
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Bills+Food", text(activity, R.id.report_month_category));
        click(activity, R.id.report_month_category);
        // The negative button clears the filter back to all categories and the full 35.
        click(latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(context.getString(R.string.all_category), text(activity, R.id.report_month_category));
        assertEquals("$ 35.00", text(activity, R.id.report_month_calendar_amount));

        shadowOf(grid).populateItems();
        // Cell 9 is day 10, and tapping it opens the day report at a time on that day.
        grid.performItemClick(grid.getChildAt(9), 9, 9);
        Intent report = nextStarted(activity);
        assertEquals(ActivityReportDay.class.getName(), report.getComponent().getClassName());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(report.getLongExtra("time", 0));
        assertEquals(10, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void annualViewListsYearsAndMonthsAndOpensAMonth() {
        ActivityReportMonth activity = start();
        // Tapping the date area swaps the calendar for the year list.
        click(activity, R.id.report_month_calendar_date_area);
        ExpandableListView annual = activity.findViewById(R.id.report_month_annual_list);
        assertEquals(View.VISIBLE, annual.getVisibility());
        ExpandableListAdapter adapter = annual.getExpandableListAdapter();
        // Two years have expenses: the shown one with 35 plus 100 and the previous one with 1.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("2026", text(group(annual, 0), R.id.list_item_report_month_group_date));
        assertEquals("$ 135.00", text(group(annual, 0), R.id.list_item_report_month_group_amount));
        assertEquals(2, adapter.getChildrenCount(0));
        // Child 1 of the first year is the month worth 100, so months run from latest to earliest.
        assertEquals("$ 100.00", text(child(annual, 0, 1), R.id.list_item_report_month_child_amount));
        assertEquals("$ 1.00", text(group(annual, 1), R.id.list_item_report_month_group_amount));

        // Flat position 2 counts the year row at 0 and its two months at 1 and 2, so this opens
        // the earlier month in the calendar.
        annual.performItemClick(child(annual, 0, 1), 2, 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.report_month_calendar_area).getVisibility());
        assertEquals("$ 100.00", text(activity, R.id.report_month_calendar_amount));
    }

    @Test
    public void periodAnalysisByDateCategoryAndWeekday() {
        ActivityReportMonth activity = start();
        // The graph button shows the period view, first covering the shown month grouped by date.
        click(activity, R.id.report_month_btn_graph);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.report_month_period_area).getVisibility());
        assertEquals("$ 35.00", text(activity, R.id.report_month_anal_total));
        ExpandableListView anal = activity.findViewById(R.id.report_month_period_list);
        // Days 3 and 10 make two groups; day 3 holds its two expenses.
        assertEquals(2, anal.getExpandableListAdapter().getGroupCount());
        assertEquals(2, anal.getExpandableListAdapter().getChildrenCount(0));
        // 12 dp padding on each side leaves the bar 188 px; 10 of the largest 20 fills half
        assertEquals(new Rect(0, 0, 94, 4), bar(child(anal, 0, 0), R.id.list_item_anal_by_date_child_per));

        click(activity, R.id.report_month_anal_tab_category);
        assertEquals("Bills", text(group(anal, 0), R.id.list_item_anal_by_category_group_date));
        assertEquals("$ 30.00", text(group(anal, 1), R.id.list_item_anal_by_category_group_amount));

        click(activity, R.id.report_month_anal_tab_weekday);
        // Days 3 and 10 fall on the same weekday, so weekday grouping gives one group holding all
        // three expenses.
        assertEquals(1, anal.getExpandableListAdapter().getGroupCount());
        assertEquals(Util.getWeekdayString(Calendar.TUESDAY), text(group(anal, 0), R.id.list_item_anal_by_category_group_date));
        assertEquals("$ 35.00", text(group(anal, 0), R.id.list_item_anal_by_category_group_amount));
        assertEquals(3, anal.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("$ 35.00", text(activity, R.id.report_month_anal_total));
        // Expand opens the groups so flat positions count child rows; child 2 is the 20 on day 10,
        // the latest.
        click(withText(activity.getWindow().getDecorView(), "Expand"));
        View row = child(anal, 0, 2);
        assertEquals("$ 20.00", text(row, R.id.list_item_anal_by_cate_child_amount));
        // Flat position 3 is that child after the group row and two earlier children; tapping it
        // opens the day report at the expense's own stored time.
        anal.performItemClick(row, 3, 0);
        assertEquals(day(2026, Calendar.MARCH, 10), nextStarted(activity).getLongExtra("time", 0));

        // Swap reverses the order, so the 20 now comes first.
        click(withText(activity.getWindow().getDecorView(), "Swap"));
        assertEquals("$ 20.00", text(child(anal, 0, 0), R.id.list_item_anal_by_cate_child_amount));
        click(activity, R.id.report_month_period_start);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A start on day 5 leaves only day 3's 10 and 5 inside the period, excluding day 10.
        picker.updateDate(2026, Calendar.MARCH, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // from the 1st (the swapped end) to the 5th
        assertEquals("$ 15.00", text(activity, R.id.report_month_anal_total));
    }

    @Test
    public void periodAnalysisShowsApostrophesPlain() {
        // Category and memo both contain an apostrophe, which the analysis must show as typed
        // rather than escaped.
        addExpense(3, day(2026, Calendar.MARCH, 3), "Tom's", "Tom's novel");
        ActivityReportMonth activity = open();
        click(activity, R.id.report_month_btn_graph);
        ExpandableListView anal = activity.findViewById(R.id.report_month_period_list);
        // Only this expense exists, so it is the first child of the first date group and the first
        // category group.
        assertEquals("Tom's", text(child(anal, 0, 0), R.id.list_item_anal_by_date_child_category));
        assertEquals("Tom's novel", text(child(anal, 0, 0), R.id.list_item_anal_by_date_child_memo));
        click(activity, R.id.report_month_anal_tab_category);
        assertEquals("Tom's", text(group(anal, 0), R.id.list_item_anal_by_category_group_date));
        assertEquals("Tom's novel", text(child(anal, 0, 0), R.id.list_item_anal_by_cate_child_memo));
    }
}
