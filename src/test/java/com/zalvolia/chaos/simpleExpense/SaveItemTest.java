/*
 * Drives the screen that stores a new expense, opened with a fixed date of 5000 ms and an amount
 * passed as text. Tests type or pick a category, add a memo and photos through dialogs and camera
 * results, press Save, then read back the expense and category tables. One test recreates the
 * screen while the camera is out to check that the pending photo survives, and another checks the
 * category grid's sort order and the fallback category.
 */
package com.zalvolia.chaos.simpleExpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;


public class SaveItemTest extends AppTest {

    /**
     * The date extra is stored as given, and the amount text is shown without reformatting.
     */
    private ActivitySaveItem start(String amount) {
        Intent intent = new Intent(context, ActivitySaveItem.class);
        intent.putExtra("date", 5000L);
        intent.putExtra("amount", amount);
        return Robolectric.buildActivity(ActivitySaveItem.class, intent).setup().get();
    }

    /**
     * Finds the button by its Save label; a save must end with an OK result for the caller.
     */
    private void save(ActivitySaveItem activity) {
        click(withText(activity.getWindow().getDecorView(), "Save"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Positions on the first row of a query for all columns; callers read columns by index.
     */
    private Cursor query(android.net.Uri uri, String selection) {
        Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void savesTypedCategoryMemoAndPhoto() throws Exception {
        ActivitySaveItem activity = start("12.5");
        assertEquals("$ 12.5", text(activity, R.id.save_item_amount));
        ((EditText) activity.findViewById(R.id.save_item_edittext_category)).setText("Cafe");
        // Typing a category marks the field selected.
        assertEquals(true, activity.findViewById(R.id.save_item_edittext_category).isSelected());

        click(activity, R.id.save_item_memo);
        ((EditText) shadowOf(latestAlert()).getView()).setText("latte");
        click(latestAlert().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("latte", text(activity, R.id.save_item_memo));

        click(activity, R.id.save_item_btn_cam);
        Intent camera = nextStarted(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePhoto(activity, camera, 40, 30);
        assertEquals("40x30", shownSize(activity.findViewById(R.id.save_item_btn_pic)));
        // The photo takes the camera button's place, and that button stays hidden until the photo
        // is removed.
        assertEquals(View.GONE, activity.findViewById(R.id.save_item_btn_cam).getVisibility());
        click(activity, R.id.save_item_btn_pic);
        // Item 1 removes the photo and hides the picture view; item 0, used later, retakes one.
        shadowOf(latestAlert()).clickOnItem(1);
        assertEquals("hidden", shownSize(activity.findViewById(R.id.save_item_btn_pic)));
        click(activity, R.id.save_item_btn_cam);
        takePhoto(activity, nextStarted(activity), 50, 20);
        click(activity, R.id.save_item_btn_pic);
        shadowOf(latestAlert()).clickOnItem(0);
        // The retake's 60x10 result replaces the 50x20 photo, and it is the one stored on save.
        takePhoto(activity, nextStarted(activity), 60, 10);
        assertEquals("60x10", shownSize(activity.findViewById(R.id.save_item_btn_pic)));
        save(activity);

        // Indices follow the table's column order: 1 amount, 2 date, 3 category, 4 memo.
        Cursor expense = query(Util.CONTENT_URI_EXPENSE, "_id > 0");
        assertEquals(1, expense.getCount());
        assertEquals(12.5, expense.getDouble(1), 0.001);
        assertEquals(5000L, expense.getLong(2));
        assertEquals("Cafe", expense.getString(3));
        assertEquals("latte", expense.getString(4));
        assertEquals("60x10", storedSize("60x10"));
        // A typed new category is added with a use count of 1.
        assertEquals(1, count(Util.CONTENT_URI_CATEGORY, "category = 'Cafe' and countfield = 1"));
    }

    @Test
    public void photoIsKeptWhenTheScreenIsRecreatedBehindTheCamera() throws Exception {
        Intent intent = new Intent(context, ActivitySaveItem.class).putExtra("date", 5000L).putExtra("amount", "3");
        ActivityController<ActivitySaveItem> controller = Robolectric.buildActivity(ActivitySaveItem.class, intent).setup();
        click(controller.get(), R.id.save_item_btn_cam);
        Intent camera = nextStarted(controller.get());
        // Recreating while the camera is out gives a new activity that receives the result, so the
        // shown photo proves the pending photo survives recreation.
        controller.recreate();
        takePhoto(controller.get(), camera, 40, 30);
        assertEquals("40x30", shownSize(controller.get().findViewById(R.id.save_item_btn_pic)));
    }

    @Test
    public void categoryComesFromTheSortedGridOrIsOther() {
        ActivitySaveItem activity = start("3");
        GridView grid = activity.findViewById(R.id.save_item_grid);
        shadowOf(grid).populateItems();
        // The default sort is by name, so Bills comes first and Food second.
        assertEquals("Bills", ((TextView) grid.getChildAt(0).findViewById(R.id.list_item_category_grid_text)).getText());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("Food", text(activity, R.id.save_item_edittext_category));
        save(activity);
        // Picking from the grid counts one use of Food, which the second half relies on.
        assertEquals(1, count(Util.CONTENT_URI_CATEGORY, "category = 'Food' and countfield = 1"));

        activity = start("4");
        Cursor shown = ReflectionHelpers.getField(((GridView) activity.findViewById(R.id.save_item_grid)).getAdapter(), "mCursor");
        // Switching the sort closes the old cursor, saves the frequent setting and rebuilds the
        // grid.
        click(activity, R.id.save_item_btn_sort);
        assertTrue("the old order releases its rows", shown.isClosed());
        assertEquals(Util.SpKeySortFrequent, context.getSharedPreferences("expense.dat", 0).getInt("sort", -1));
        grid = activity.findViewById(R.id.save_item_grid);
        shadowOf(grid).populateItems();
        // After one saved use, Food leads the frequency order.
        assertEquals("Food", ((TextView) grid.getChildAt(0).findViewById(R.id.list_item_category_grid_text)).getText());
        save(activity);
        // Saving with no category picked or typed stores the expense under Other.
        assertEquals(1, count(Util.CONTENT_URI_EXPENSE, "category = 'Other' and amount = 4"));
    }
}
