package com.zalvolia.chaos.simpleExpense;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Runs the app under Robolectric with the host's clock set to the wall clock, as on a device, and
 * with Util's shared settings as a first start in the US leaves them, and with the system's media
 * provider that a device has.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Util.setCurrency(context);
        Util.mCategorySortByMethod = Util.SpKeySortChar;
        Util.mLockedInCurrent = false;
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * The host's media provider, as far as the camera intent asks it: a file:// output of an app
     * that targets below API 30 is scanned, and the scan answers the file's own address.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected void addExpense(double amount, long date, String category) {
        addExpense(amount, date, category, "");
    }

    /** Stores the row as the app does, with apostrophes in the category and memo replaced. */
    protected void addExpense(double amount, long date, String category, String memo) {
        ContentValues values = new ContentValues();
        values.put("amount", amount);
        values.put("datefield", date);
        values.put("category", Util.replaceApostrophe(category));
        values.put("memo", Util.replaceApostrophe(memo));
        context.getContentResolver().insert(Util.CONTENT_URI_EXPENSE, values);
    }

    protected int count(Uri uri, String selection) {
        Cursor c = context.getContentResolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and lets the main looper run what the click posted. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view under root, in layout order, whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** Plays the camera: writes a photo of that size where the capture intent asks and returns RESULT_OK. */
    protected static void takePhoto(Activity activity, Intent capture, int width, int height) throws IOException {
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Shadows.shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    /** The size of the bitmap an ImageView shows, as "WxH", or "hidden". */
    protected static String shownSize(View image) {
        if (image.getVisibility() != View.VISIBLE) return "hidden";
        return size(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap());
    }

    /**
     * The size of the picture stored with the expenses, as "WxH" or "none", once it is the expected
     * one or 5 s have passed: the item detail stores it on a thread of its own.
     */
    protected String storedSize(String expected) throws InterruptedException {
        String size = null;
        for (int i = 0; i < 100 && !expected.equals(size); i++) {
            if (size != null) Thread.sleep(50);
            Cursor c = context.getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, "picture IS NOT NULL", null, null);
            size = "none";
            if (c.moveToFirst()) {
                byte[] picture = c.getBlob(c.getColumnIndex("picture"));
                size = size(BitmapFactory.decodeByteArray(picture, 0, picture.length));
            }
            c.close();
        }
        return size;
    }

    protected static android.app.AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String alertMessage() {
        return Shadows.shadowOf(latestAlert()).getMessage().toString();
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
