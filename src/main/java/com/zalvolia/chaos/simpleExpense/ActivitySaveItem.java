/*
 * Lets the user finish recording one expense whose date and amount arrive in the launching intent.
 * They pick or type a category from a grid backed by the category content provider, may add a memo
 * through a dialog and a photo from the camera, then save. Saving bumps the category's use count
 * and timestamp, or inserts a new category row, then inserts the expense row with the memo and the
 * photo's JPEG bytes, sends analytics events and returns RESULT_OK to the caller. The category
 * cursor is requeried on every resume and after a sort change, so the grid follows the current
 * sort method. mFilePath links onCamClick to onActivityResult.
 */
package com.zalvolia.chaos.simpleExpense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ActivitySaveItem extends Activity implements AdapterView.OnItemClickListener,
        CustomEditText.OnTextChangedListener {

    private final Elog log = new Elog(getClass(), true);

    /**
     * Expense date in epoch milliseconds from the "date" extra; 0 when the extra is absent, which
     * shows as the epoch start.
     */
    private long mDate;
    /**
     * Amount text from the caller; parsed only in saveItem, so a non-numeric value surfaces as the
     * save error alert.
     */
    private String mAmountString;

    private ImageView mIvSort;
    private Button mBtnMemo;

    private CustomEditText mEtCategory;
    private EditText mEtPopupMemo;

    /**
     * File the camera was told to write; set in onCamClick, read in onActivityResult, cleared when
     * the photo fails to load or is removed.
     */
    private String mFilePath;
    /**
     * Photo shown in the preview and compressed into the expense row; null means the expense is
     * saved without a picture.
     */
    private Bitmap mBm;

    private ListAdapterCategoryGrid mAdapterCategory;
    /**
     * Rows behind the category grid; replaced and closed on each updateAll.
     */
    private Cursor mCursorCategory;

    private Locale mLocale;
    private Tracker mTracker;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_item);

        // initValue must run before onResume, because updateAll there uses the views, adapter and
        // cursor it sets up.
        initValue();
        // The camera may outlive this screen; the path of the photo it is taking comes back here.
        if (savedInstanceState != null) mFilePath = savedInstanceState.getString("filePath");

        Util.setRotate(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is stored; onActivityResult reloads the bitmap from it.
        outState.putString("filePath", mFilePath);
    }


    private void initValue() {
        mDate = getIntent().getLongExtra("date", 0);
        mAmountString = getIntent().getStringExtra("amount");

        mIvSort = (ImageView) findViewById(R.id.save_item_btn_sort);
        mBtnMemo = (Button) findViewById(R.id.save_item_memo);

        mEtCategory = (CustomEditText) findViewById(R.id.save_item_edittext_category);
        mEtCategory.setOnTextChangedListener(this);

        // Devices without a hardware menu key get a visible on-screen settings button instead.
        if (!Util.mHasMenuKey) {
            findViewById(R.id.save_item_btn_settings).setVisibility(View.VISIBLE);
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mDate);
        ((TextView)findViewById(R.id.save_item_date)).setText(Util.getFormatedDate(this, c, Util.FormatDayScreen));

        ((TextView)findViewById(R.id.save_item_amount)).setText(Util.getAmountWithMonetaryUnit(mAmountString, true));

        // create adapter for category list
        GridView categoryGridView = (GridView)findViewById(R.id.save_item_grid);

        // The provider ignores projection and sort arguments and appends this selection after
        // WHERE, so the string from Util carries the whole condition.
        mCursorCategory = getContentResolver().query(Util.CONTENT_URI_CATEGORY,
                null, Util.getCategoryQueryString(), null, null);
        // The activity now owns the cursor's lifecycle; updateAll stops managing it before closing
        // it.
        startManagingCursor(mCursorCategory);
        mAdapterCategory = new ListAdapterCategoryGrid(this, mCursorCategory);
        categoryGridView.setAdapter(mAdapterCategory);
        categoryGridView.setOnItemClickListener(this);

        setAnalytics();
    }

    /**
     * Reports a "SaveItem" screen view; saveItem reuses mTracker, so this must run before any
     * save.
     */
    private void setAnalytics() {
        mTracker = Util.getTracker(this);
        mTracker.setScreenName("SaveItem");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Refreshes date, amount and sort icon, then swaps in a fresh category cursor so the grid
     * reflects the current sort method.
     */
    private void updateAll() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mDate);
        ((TextView)findViewById(R.id.save_item_date)).setText(Util.getFormatedDate(this, c, Util.FormatDayScreen));

        ((TextView)findViewById(R.id.save_item_amount)).setText(Util.getAmountWithMonetaryUnit(mAmountString, true));

        setSortImage();

        // the cursor that the new one replaces is released
        stopManagingCursor(mCursorCategory);
        mCursorCategory.close();
        mCursorCategory = getContentResolver().query(Util.CONTENT_URI_CATEGORY,
                null, Util.getCategoryQueryString(), null, null);
        startManagingCursor(mCursorCategory);
        // The existing adapter receives the new cursor rather than a new adapter being built.
        mAdapterCategory.changeValue(mCursorCategory);
    }

    /**
     * Character sort and frequency sort each get their own icon; any other sort value falls to the
     * third icon.
     */
    private void setSortImage() {
        if (Util.mCategorySortByMethod == Util.SpKeySortChar) {
            mIvSort.setImageResource(R.drawable.esc_sort_1);
        } else if (Util.mCategorySortByMethod == Util.SpKeySortFrequent) {
            mIvSort.setImageResource(R.drawable.esc_sort_2);
        } else {
            mIvSort.setImageResource(R.drawable.esc_sort_3);
        }
    }

    /**
     * Writes the category bookkeeping first, then the expense row; returns false if anything
     * throws so onSaveClick can show an error.
     */
    private boolean saveItem(String cateString) {

        String queryString;
        // The same apostrophe-replaced text is used for the lookup and for storing, so later
        // lookups match stored rows.
        String cate = Util.replaceApostrophe(cateString);

        try {
            double amount = Double.parseDouble(mAmountString);

            log.w("save amount = " + amount);

            ContentValues value = new ContentValues();

            // check if "category" is already in the table or not -> if not insert, if yes just update
            queryString = "category = ? COLLATE NOCASE";
            // Time of this save, not of the expense; stored as the category's last-used time.
            long date = new Date().getTime();
            // check count for duplicated category
            Cursor c = getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, queryString,
                    new String[]{cate}, null);
            if (c.getCount() > 0) { // duplicated category
                c.moveToFirst(); // only get the first one
                // The update targets the first match by its _id, so only that one row changes even
                // if the case-insensitive lookup found several.
                queryString = "_id = " + c.getInt(0/*index of _id = 0*/);
                // Increments the stored use count, e.g. a category used 4 times becomes 5.
                int usedCount = c.getInt(Util.DbColumnCategoryCount) + 1;
                // update
                value.put("datefield", date);
                value.put("countfield", usedCount);
                getContentResolver().update(Util.CONTENT_URI_CATEGORY, value
                        , queryString, null);
            } else { // new category
                value.put("category", cate);
                value.put("datefield", date);
                // A new category starts at 1 because this save is its first use; categories seeded
                // by the database helper start at 0.
                value.put("countfield", 1);
                getContentResolver().insert(Util.CONTENT_URI_CATEGORY, value);
            }
            c.close();


            // The same ContentValues is reused for the expense row, so the category fields must be
            // cleared first.
            value.clear();
            value.put("amount", amount);
            // The expense keeps the caller's chosen date, unlike the category's datefield above.
            value.put("datefield", mDate);
            value.put("category", cate);
            String temp = mBtnMemo.getText().toString();
            // The memo button shows the placeholder text when empty, so that exact text is stored
            // as an empty memo, even if the user typed it.
            if (temp.equals(getString(R.string.memo))) { // no memo
                value.put("memo", "");
            } else {
                value.put("memo", Util.replaceApostrophe(temp));
            }

            if (mBm != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap was already scaled when loaded; it is stored at JPEG quality 100.
                mBm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                value.put("picture", stream.toByteArray());

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Photo")
                        .setAction(Locale.getDefault().getDisplayCountry())
                        .setLabel(null)
                        .build());
            }

            getContentResolver().insert(Util.CONTENT_URI_EXPENSE, value);


            // Each successful save reports the category as label and, in a second event, the
            // currency settings, both with the device's country name as action.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Item")
                    .setAction(Locale.getDefault().getDisplayCountry())
                    .setLabel(cate)
                    .build());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Currency")
                    .setAction(Locale.getDefault().getDisplayCountry())
                    .setLabel(Util.mCurrencySymbol+","+Util.mCurrencySymbolPosition+","+Util.mCurrencyDisplay)
                    .build());

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Handles hardware options-menu items with the same Util actions as ActivityOptionMenu;
     * unknown ids do nothing.
     */
    private void optionMenuClick(int id) {
        switch (id) {
            case R.id.option_settings: {
                Util.callSettings(this);
                break;
            }
            case R.id.option_manual: {
                Util.callManual(this);
                break;
            }
            case R.id.option_tweet: {
                Util.callTweet(this);
                break;
            }
        }
    }

    /**
     * Request code that ties the camera result in onActivityResult back to onCamClick.
     */
    private int Request_TakePhoto = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        log.e("onActivityResult called, resultCode = " + resultCode + ", intent = " + intent);

        // Results for other request codes are ignored.
        if (requestCode == Request_TakePhoto) {
            if (resultCode == RESULT_OK) {
                try {
                    mBm = Util.getScaledBitmapFromFile(mFilePath, 1280.0F);

                    // A null bitmap hides the preview, shows the camera button again and drops the
                    // path.
                    if (mBm != null) {
                        findViewById(R.id.save_item_btn_pic).setVisibility(View.VISIBLE);
                        ((ImageView)findViewById(R.id.save_item_btn_pic)).setImageBitmap(mBm);
                        findViewById(R.id.save_item_btn_cam).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.save_item_btn_pic).setVisibility(View.GONE);
                        findViewById(R.id.save_item_btn_cam).setVisibility(View.VISIBLE);
                        mFilePath = null;
                    }
                } catch (Exception e) {
                    log.e("onActivityResult() picture from camera : picture get error = " + e);
                    mFilePath = null;
                }
            } else {
                // Cancelled or failed capture: only the path is dropped; any earlier mBm is left
                // as it was.
                mFilePath = null;
            }
        }
    }

    /**
     * Handles only the blink-finished message, which deselects the category field; other message
     * codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Util.HandlerCategoryEditBlinked: {
                    mEtCategory.setSelected(false);
                    break;
                }
            }
        }
    };


    public void onCustomSettingsClick(View v) {
        Util.callOptionMenu(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        optionMenuClick(id);
        // Returns false after dispatching, so the item is reported as not consumed.
        return false;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            mEtCategory.setSelected(true);
        } else {
            mEtCategory.setSelected(false);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // Copies the tapped tile's label into the category field and moves the caret to its end,
        // so typing continues after it.
        mEtCategory.setText(((TextView) v.findViewById(R.id.list_item_category_grid_text)).getText());
        mEtCategory.setSelection(mEtCategory.length());
    }


    public void onSortClick(View v) {
        // Util switches the stored sort method; updateAll then requeries so grid and icon follow
        // it.
        Util.changeCategorySortMethod(this);
        updateAll();
    }


    public void onSaveClick(View v) {
        String cateString;
        // An empty category field saves under the localized "other" string, the same default the
        // database upgrade inserts.
        if (mEtCategory.length() <= 0) {
            cateString = getString(R.string.other);
        } else {
            cateString = mEtCategory.getText().toString();
        }
        // On success the caller gets RESULT_OK and the screen closes; on failure it stays open
        // with the entry intact.
        if (saveItem(cateString)) {
            setResult(RESULT_OK);
            finish();
        } else {
            Util.makeAlert(this, R.string.desc_error);
        }
    }


    public void onMemoClick(View v) {
        // Inflated without a parent because the dialog supplies the container.
        View memoView = getLayoutInflater().inflate(R.layout.popup_memo_edit, null);
        // set value of memo here
        try {
            mEtPopupMemo = (EditText) memoView.findViewById(R.id.popup_memo_edittext);
            String temp = mBtnMemo.getText().toString();
            // Pre-fills the dialog only when the button holds a real memo, with the caret at the
            // end.
            if (!temp.equals(getString(R.string.memo))) { // display text is not "memo"
                mEtPopupMemo.setText(mBtnMemo.getText().toString());
                mEtPopupMemo.setSelection(mEtPopupMemo.length());
            }
        } catch (Exception e) {
            return;
        }

        String title = getString(R.string.memo);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(memoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            String temp = mEtPopupMemo.getText().toString();
                            // An emptied memo restores the placeholder and deselects the button,
                            // which saveItem reads as no memo.
                            if (temp.length() > 0) {
                                mBtnMemo.setText(temp);
                                mBtnMemo.setSelected(true);
                            } else {
                                mBtnMemo.setText(getString(R.string.memo));
                                mBtnMemo.setSelected(false);
                            }
                        } catch (Exception e) {
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }


    /**
     * Starts the camera app writing to a new timestamped file in a qExpense folder on external
     * storage; any error shows the error alert.
     */
    public void onCamClick(View v) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "qExpense");
            // Gives up with only a log entry if the folder is missing and cannot be created.
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                log.e("onTakePictureClick() failed to create directory");
                return;
            }
            // Create a media file name
            File mediaFile = new File(mediaStorageDir.getAbsolutePath()
                    + File.separator
                    + "img_"
                    + System.currentTimeMillis() + ".jpg");
            intent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile) );
            startActivityForResult(intent, Request_TakePhoto);
            // The result arrives later through onActivityResult, which reads this path.
            mFilePath = mediaFile.getPath();
        } catch (Exception e) {
            log.e("onCamClick() error = " + e);
            Util.makeAlert(this, R.string.desc_error);
        }
    }

    /**
     * Offers two actions for the current photo: index 0 retakes it through onCamClick, any other
     * index discards it and shows the camera button again.
     */
    public void onPicClick(View v) {
        new AlertDialog.Builder(this)
                .setItems(R.array.camera_select, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) { // re-cap
                            onCamClick(null);
                        } else { // remove
                            mBm = null;
                            mFilePath = null;
                            findViewById(R.id.save_item_btn_pic).setVisibility(View.GONE);
                            findViewById(R.id.save_item_btn_cam).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .create().show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Requeries on every resume so categories added or re-sorted elsewhere appear in the grid.
        updateAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
