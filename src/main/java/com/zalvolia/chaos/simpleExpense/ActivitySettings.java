/*
 * A settings screen that shows each stored option in a row and lets the user change it through a
 * dialog. Each change is written to the "expense.dat" preferences, copied into a static Util field
 * and redrawn by the matching update method. Category edits go through the content provider, and
 * renames or deletions also rewrite the category of existing expense rows. Backup, restore and
 * spreadsheet export copy files to or from a "qExpense" folder on external storage. A Dropbox
 * upload either starts at once or waits for the auth round trip, which comes back through onResume
 * and mHandler.
 */
package com.zalvolia.chaos.simpleExpense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;
import com.dropbox.client2.session.TokenPair;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The public methods that take a View are not called anywhere in this class, and they have the
 * signature Android uses for click handlers named in layout XML.
 */
public class ActivitySettings extends Activity {

	private final Elog log = new Elog(getClass(), true);

	/**
	 * Set in initValue and used by every popup to build its content view from a layout resource.
	 */
	private LayoutInflater mInflater;
	/**
	 * mPref and mEditPref are both tied to the "expense.dat" file. Every setting change goes
	 * through this one editor and is committed at once, so a value is already stored before its
	 * row is redrawn.
	 */
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditPref;
	/**
	 * Kept so the shared option listener in onCategorySortClick can dismiss the dialog that show()
	 * returned.
	 */
	private AlertDialog mDialogCategorySort;
	/**
	 * A field rather than a local because popupEditCategory refreshes it after a rename. It is
	 * only assigned in onCategoryEditClick, so the rename popup depends on that dialog having been
	 * opened first.
	 */
	private ListAdapterCategoryGrid mAdapterEditCategory;
	/**
	 * Assigned in setAnalytics during onCreate; sendSettingClick uses it, so no click handler may
	 * run before initValue.
	 */
	private Tracker mTracker;

	// dropbox
	private DropboxAPI<AndroidAuthSession> mDropboxApi;
	private final int DropboxWhich_Excel = 1;
	private final int DropboxWhich_Db = 2;
	/**
	 * Holds 0 while no upload is waiting for Dropbox auth. It holds DropboxWhich_Excel or
	 * DropboxWhich_Db when connectDropbox has left the app to authenticate, so the handler knows
	 * which file to build when the user returns.
	 */
	private int mDropboxWhich;
	/**
	 * Created while the activity is constructed, so the handler delivers messages on the main
	 * thread. onResume posts to it after Dropbox auth completes.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			// Only the success message does anything. HandlerDropboxFail and any other code fall
			// through to default and are dropped without feedback.
			case Util.HandlerDropboxOk:
				log.e("mDropboxWhich = "+mDropboxWhich);
				if(mDropboxWhich==DropboxWhich_Excel) {
					// The CSV is built only now, after auth, so it reflects the data at upload
					// time. If building fails and returns null, the upload task's file open throws
					// and its catch shows the error alert.
					File excelFile = saveExcelToSdcard();
					// The remote path is the folder plus the local file name, so a CSV named
					// "yyyy-MM-dd.csv" keeps that name in the Dropbox folder.
					DropboxUpload dropboxUploadAsyncTask = new DropboxUpload(ActivitySettings.this, mDropboxApi, "/qExpenses/", excelFile);
					dropboxUploadAsyncTask.execute();
				} else if (mDropboxWhich==DropboxWhich_Db) {
					File dbFile = saveDbToSdcard();
					DropboxUpload dropboxUploadAsyncTask = new DropboxUpload(ActivitySettings.this, mDropboxApi, "/qExpenses/", dbFile);
					dropboxUploadAsyncTask.execute();
				}
				break;
			default:
				break;
			}
		}
	};

	// lock
	private Dialog mPopupLock;
	/**
	 * Points at the star display of the lock dialog that is currently open; onLockScreenClick
	 * reassigns it each time.
	 */
	private TextView mTvPw;
	/**
	 * Digits of the first entry. When unlocking this is the PIN compared with the stored one; when
	 * locking it is the new PIN.
	 */
	private String mPassword01 = "";
	/**
	 * Digits of the confirmation entry, used only while turning the lock on.
	 */
	private String mPassword02 = "";
	/**
	 * True while digits go to mPassword01. It flips to false after the fourth digit of the first
	 * entry.
	 */
	private boolean mPwFirst = true;
	/**
	 * Set when the fourth confirmation digit arrives; it triggers the PIN match check.
	 */
	private boolean mPwConfirmed = false;
	private final int LockStateLock01 = 0;
	private final int LockStateLock02 = 1;
	private final int LockStateUnlock = 2;
	private int mPopupLockState;
	/**
	 * Local copy of the stored lock state, read in initValue and toggled only after a successful
	 * PIN sequence.
	 */
	private boolean mLocked;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		// setContentView must come before initValue, because every update method there calls
		// findViewById on this layout.
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_settings );
		log.d("onCreate()");
		initValue();
		Util.setRotate(this);
	}

	private void initValue() {
		mDropboxApi = null;
		mDropboxWhich = 0;
		// getDropboxKeys and storeDropboxKeys open the same preference file on their own, so
		// Dropbox tokens sit next to the display settings.
		mPref = getSharedPreferences("expense.dat", MODE_PRIVATE);
		mEditPref = mPref.edit();
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// These methods index resource arrays with static Util values, so each of those values
		// must be a valid index. An out-of-range value would throw during onCreate.
		updateCategorySorting();
		updateCurrencySymbol();
		updateCurrencyPosition();
		updateCurrencyDisplay();
		updateDataRestore();
		// Must be read before updateLockState, which only looks at mLocked.
		mLocked = Util.getDbLockState(this);
		updateLockState();
		updateDailyAlarm();
		setAnalytics();
	}
	
	private void setAnalytics() {
		mTracker = Util.getTracker(this);
		mTracker.setScreenName("Settings");
		// Records one screen view per onCreate, so a recreated activity counts again.
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}

	private void updateCategorySorting() {
		((TextView) findViewById(R.id.settings_category_sorting)).setText( getResources().getStringArray(R.array.sorting_method)[Util.mCategorySortByMethod] ); 
	}

	/**
	 * An empty symbol shows the "none" string instead of leaving the row blank.
	 */
	private void updateCurrencySymbol() {
		String temp;
		if (Util.mCurrencySymbol.length() <= 0)
			temp = getString(R.string.none);
		else
			temp = Util.mCurrencySymbol;
		((TextView) findViewById(R.id.settings_currency_symbol)).setText( temp ); 
	}

	private void updateCurrencyPosition() {
		((TextView) findViewById(R.id.settings_currency_symbol_position)).setText( Util.getCurrencyPostionItems()[Util.mCurrencySymbolPosition] ); 
	}

	private void updateCurrencyDisplay() {
		((TextView) findViewById(R.id.settings_currency_display)).setText( Util.mCurrencyDisplayItems[Util.mCurrencyDisplay] ); 
	}

	/**
	 * The restore row is enabled only when the fixed-name file qExpense/qExpense.db exists. The
	 * dated copies written by saveDbToSdcard do not enable it. The method runs again after each
	 * backup so a first backup makes the row clickable.
	 */
	private void updateDataRestore() {
		File backupDir = new File(Environment.getExternalStorageDirectory(), "qExpense"); 
		String backupName = "qExpense.db";
		File backupDb = new File(backupDir, backupName);
		// A disabled row gets no click and a dimmed background. Without setClickable(false),
		// onDataRestoreClick could open with nothing to restore.
		if (backupDb.exists() == true) {
			findViewById(R.id.setting_data_restore_area).setClickable(true);
			findViewById(R.id.setting_data_restore_area).setBackgroundResource(R.drawable.sel_trans);
			((TextView) findViewById(R.id.settings_data_restore)).setText( R.string.location_backup );
		} else {
			findViewById(R.id.setting_data_restore_area).setClickable(false);
			findViewById(R.id.setting_data_restore_area).setBackgroundColor(getResources().getColor(R.color.disabled_trans));
			((TextView) findViewById(R.id.settings_data_restore)).setText( R.string.none );
		}
	}

	private void updateLockState() {
		TextView lockText = (TextView) findViewById(R.id.settings_lock);
		if(mLocked)
			lockText.setText( R.string.on );
		else
			lockText.setText( R.string.off );
	}

	private void updateDailyAlarm() {
		TextView alarmText = (TextView) findViewById(R.id.settings_alarm);
		// A missing key reads as -1 and counts as off, like 0. Only the value 1 written by
		// alarmOnOff(true) shows the time.
		if(mPref.getInt("dailyalarm", -1)<=0)
			alarmText.setText( R.string.off );
		else {
			// The defaults 22 and 0 match the initial time of the picker in setAlarmTime.
			int hour = mPref.getInt("dailyalarmtimeh",22);
			int minute = mPref.getInt("dailyalarmtimem",0);
			// Pads both parts to two digits, so hour 7 and minute 5 show as "07:05".
			alarmText.setText( String.format("%02d", hour) + ":" + String.format("%02d", minute) );
		}
	}

	/**
	 * Sends one analytics event with category "Click", the given action text and no label.
	 */
	private void sendSettingClick(String action) {
		mTracker.send(new HitBuilders.EventBuilder()
		.setCategory("Click")
		.setAction(action)
		.setLabel(null)
		.build());
	}

	// Category
	public void onCategorySortClick( View v )
	{
		// Three option views share one listener, which maps the tapped view id to a sort constant.
		View view = mInflater.inflate( R.layout.popup_sort_select, null );

		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				final int id = v.getId();
				int which;
				switch ( id ) {
				case R.id.popup_sort_select_2:
					which = Util.SpKeySortFrequent;
					break;
				case R.id.popup_sort_select_3:
					which = Util.SpKeySortRecent;
					break;
				case R.id.popup_sort_select_1:
				// Any id other than the two above, including option 1, selects character sorting.
				default:
					which = Util.SpKeySortChar;
					break;
				}
				mEditPref.putInt( "sort", which );
				mEditPref.commit();
				// Mirrored into the static field because updateCategorySorting reads that field,
				// not the preference.
				Util.mCategorySortByMethod = which;
				updateCategorySorting();
				mDialogCategorySort.dismiss();
			}	
		};

		view.findViewById( R.id.popup_sort_select_1 ).setOnClickListener( ocl );
		view.findViewById( R.id.popup_sort_select_2 ).setOnClickListener( ocl );
		view.findViewById( R.id.popup_sort_select_3 ).setOnClickListener( ocl );

		String title = getString(R.string.category) + " - " + getString(R.string.sort);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle( title );
		ab.setView( view );
		ab.create();
		// show() returns the dialog that is actually displayed, and this is the one the listener
		// dismisses.
		mDialogCategorySort = ab.show();
		sendSettingClick( "정렬기준" );
	}

	/**
	 * The selection string carries an ORDER BY clause after the condition. It returns every row
	 * with a positive _id, sorted by name ignoring case. startManagingCursor ties the cursor to
	 * the activity's lifecycle, so callers do not close it.
	 */
	private Cursor getCategoryCursor() {
		Cursor c = getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, "_id > 0 order by category COLLATE NOCASE", null, null);
		startManagingCursor(c);
		return c;
	}
	
	public void onCategoryAddClick( View v ) {
		View view = mInflater.inflate( R.layout.settings_category, null );
		View okView = view.findViewById(R.id.settings_popup_category_add);
		GridView gv = (GridView) view.findViewById(R.id.settings_popup_category_grid);
		final EditText et = (EditText) view.findViewById(R.id.settings_popup_category_edittext);
		// The grid shows the existing categories in add mode, so the user can check names before
		// typing. After each insert it receives a fresh cursor.
		final ListAdapterCategoryGrid adapter = new ListAdapterCategoryGrid(this, getCategoryCursor());
		adapter.setAddMode(true);
		gv.setAdapter(adapter);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box is ignored without any message.
				if(et.length()>0) {
					String cate = et.getText().toString();
					// The same converted string is used both in the duplicate query and in the
					// inserted row, so a later duplicate check compares like with like.
					cate = Util.replaceApostrophe(cate);
					// COLLATE NOCASE makes the check ignore case: "food" is refused when "Food"
					// exists.
					String queryString = "category = '"+cate+"' COLLATE NOCASE";
					Cursor c = getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, queryString, null, null);
					if(c.getCount()>0) {
						Toast.makeText(ActivitySettings.this, R.string.already_exist, Toast.LENGTH_SHORT).show();
					} else {
						ContentValues value = new ContentValues();
						value.put("category", cate);
						value.put("datefield", 0);			// date added
						value.put("countfield", 0);			// 카테고리 사용횟수
						getContentResolver().insert(Util.CONTENT_URI_CATEGORY, value);
						adapter.changeValue(getCategoryCursor());
						// The box is cleared but the dialog stays open, so several categories can
						// be added in a row.
						et.setText("");
						Toast.makeText(ActivitySettings.this, R.string.added, Toast.LENGTH_SHORT).show();
					}
					c.close();
				}
			}
		});
		String title = getString(R.string.category) + " - " + getString(R.string.add);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle( title );
		ab.setView( view );
		ab.create();
		ab.show();
		sendSettingClick( "카테고리 추가" );
	}

	/**
	 * Renames a category and carries its expenses along. If another row already has the new name
	 * ignoring case, this row is deleted and its expenses move to that name, which merges the two.
	 * Otherwise the row is renamed in place. For example, renaming "Cafe" to "food" while "Food"
	 * exists deletes "Cafe" and relabels every "Cafe" expense as "food".
	 */
	private void popupEditCategory(final String category, final int dbId) {
		View view = mInflater.inflate( R.layout.popup_memo_edit, null );
		final EditText etCategory = (EditText) view.findViewById(R.id.popup_memo_edittext);
		etCategory.setText(category);
		// Places the cursor after the current name so the user can append to or backspace it.
		etCategory.setSelection(etCategory.length());
		String title = getString(R.string.category) + " - " + getString(R.string.edit);
		new AlertDialog.Builder(this).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String cateStringApo = etCategory.getText().toString();
				cateStringApo = Util.replaceApostrophe(cateStringApo);
				// A name that is empty after conversion does nothing and the dialog simply closes.
				if(!cateStringApo.equals("")) {
					// Excluding this row's own id means a case-only change such as "food" to
					// "Food" takes the in-place update path, not the merge.
					String queryString = "_id != "+dbId+" and category = '"+cateStringApo+"' COLLATE NOCASE";
					Cursor c = getContentResolver().query(Util.CONTENT_URI_CATEGORY, null, queryString, null, null);
					if(c!=null && c.getCount()>0) {
						// The merge deletes the edited row and does not update the surviving row.
						// The expense update below is what moves the entries.
						getContentResolver().delete(Util.CONTENT_URI_CATEGORY, "_id = "+dbId, null);
						ContentValues values = new ContentValues();
						values.put("category", cateStringApo);
						queryString = "category = '"+Util.replaceApostrophe(category)+"' COLLATE NOCASE";	// category는 변환 전 값
						getContentResolver().update(Util.CONTENT_URI_EXPENSE, values, queryString, null);
						mAdapterEditCategory.changeValue(getCategoryCursor());
					} else {
						ContentValues values = new ContentValues();
						values.put("category", cateStringApo);
						// In-place path: the category row and the matching expenses are both
						// updated to the new name.
						getContentResolver().update(Util.CONTENT_URI_CATEGORY, values, "_id = "+dbId, null);
						queryString = "category = '"+Util.replaceApostrophe(category)+"' COLLATE NOCASE";	// category는 변환 전 값
						getContentResolver().update(Util.CONTENT_URI_EXPENSE, values, queryString, null);
						mAdapterEditCategory.changeValue(getCategoryCursor());
					}
					if(c!=null) c.close();
				}
			}
		}).setNegativeButton(android.R.string.cancel, null).create().show();
	}

	/**
	 * Opens the category grid in edit mode with the add area hidden. Tapping an item opens
	 * popupEditCategory with its shown text and database id.
	 */
	public void onCategoryEditClick( View v ) {
		View view = mInflater.inflate( R.layout.settings_category, null );
		view.findViewById(R.id.settings_popup_category_edit_area).setVisibility(View.GONE);
		GridView gv = (GridView) view.findViewById(R.id.settings_popup_category_grid);
		mAdapterEditCategory = new ListAdapterCategoryGrid(this, getCategoryCursor());
		mAdapterEditCategory.setEditMode(true);
		gv.setAdapter(mAdapterEditCategory);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final TextView tv = (TextView) v.findViewById(R.id.list_item_category_grid_text);
				String cateString = tv.getText().toString();

				// The localized "other" category, matched ignoring case, cannot be renamed.
				// Deleting a category moves its expenses there.
				if(cateString.equalsIgnoreCase(getString(R.string.other))==false) {
					// Each grid item stores its _id as text in its tag.
					final int dbId = Integer.parseInt(v.getTag().toString());
					popupEditCategory(cateString, dbId);
				}
			}
		});
		String title = getString(R.string.category) + " - " + getString(R.string.edit);
		new AlertDialog.Builder(this).setTitle(title).setView(view).create().show();
		sendSettingClick( "카테고리 수정" );
	}

	/**
	 * Opens the grid in delete mode. Tapping an item whose delete icon is visible first moves that
	 * category's expenses to the localized "other" name, then removes the category row.
	 */
	public void onCategoryDeleteClick( View v ) {
		View view = mInflater.inflate( R.layout.settings_category, null );
		view.findViewById(R.id.settings_popup_category_edit_area).setVisibility(View.GONE);
		GridView gv = (GridView) view.findViewById(R.id.settings_popup_category_grid);
		final ListAdapterCategoryGrid adapter = new ListAdapterCategoryGrid(this, getCategoryCursor());
		adapter.setDeleteMode(true);
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id) {
				try {
					if(v.findViewById(R.id.list_item_category_grid_delete).getVisibility()!=View.GONE) {
						final int dbId = Integer.parseInt(v.getTag().toString());
						TextView tv = (TextView) v.findViewById(R.id.list_item_category_grid_text);
						String queryString = "category = '" + Util.replaceApostrophe(tv.getText().toString()) + "'  COLLATE NOCASE";
						ContentValues values = new ContentValues();
						values.put("category", Util.replaceApostrophe(getString(R.string.other)));
						// Expenses are moved before the category row is deleted, so no expense is
						// left pointing at a removed name.
						getContentResolver().update(Util.CONTENT_URI_EXPENSE, values, queryString, null);
						getContentResolver().delete(Util.CONTENT_URI_CATEGORY, "_id = "+dbId, null);
						adapter.changeValue(getCategoryCursor());
					}
				} catch (Exception e) {}
			}
		});
		String title = getString(R.string.category) + " - " + getString(R.string.delete);
		new AlertDialog.Builder(this).setTitle(title).setView(view).create().show();
		sendSettingClick( "카테고리 삭제" );
	}

	// Lock
	public void onUnlockNumClick( View v ) {
		// Each digit button appends its label. Before the append, the star count is set from the
		// current length, so the display reaches four stars on the fourth press. In the unlock
		// case, taps 1,2,3,4 find lengths 0 to 3; on the fourth, mPwFirst turns false with
		// mPassword01 "1234", and the check below runs.
		if(mPwFirst==true) {
			if(mPassword01.length()>=3) {
				mTvPw.setText("* * * *");
				mPwFirst = false;
				// While turning the lock on, the fourth digit blanks the display and retitles the
				// dialog to ask for the confirmation entry.
				if(mLocked==false) {
					mTvPw.setText(" ");
					mPopupLock.setTitle(getString(R.string.lock_screen) + " - " + getString(R.string.on) + " : " + getString(R.string.confirm));
				}
			}
			else if(mPassword01.length()==2)
				mTvPw.setText("* * *");
			else if(mPassword01.length()==1)
				mTvPw.setText("* *");
			else if(mPassword01.length()==0)
				mTvPw.setText("*");
			// The append comes after the length check, so the fourth digit still lands in
			// mPassword01 even though mPwFirst has just become false.
			mPassword01 += ((Button)v).getText().toString();
		} else {
			if(mPassword02.length()>=3) {
				mTvPw.setText("* * * *");
				mPwConfirmed = true;
			}
			else if(mPassword02.length()==2)
				mTvPw.setText("* * *");
			else if(mPassword02.length()==1)
				mTvPw.setText("* *");
			else if(mPassword02.length()==0)
				mTvPw.setText("*");
			mPassword02 += ((Button)v).getText().toString();
		}


		// When locked, four digits are enough, and the entry is compared with the stored PIN
		// without a confirmation step.
		if(mLocked==true && mPwFirst==false) {
			if(mPassword01.equals(Util.getDbLockPw(this))) {
				mLocked = !mLocked;
				// Clears Util.mLockedInCurrent as well. The lock branch below does not touch it.
				Util.mLockedInCurrent = mLocked;
				Util.setDbLockState(this, mLocked);
				// Once unlocked, the stored PIN is reset to "0000".
				Util.setDbLockPw(this, "0000");
				updateLockState();
				mPopupLock.dismiss();
				Util.makeAlert(this, R.string.unlocked);
			} else {
				Util.makeAlert(this, R.string.wrong_pw);
				// A wrong PIN clears both entries and the display so the user can start again in
				// the same dialog.
				mPassword02 = mPassword01 = "";
				mTvPw.setText("");
				mPwFirst = true;
				mPwConfirmed = false;
			}
		} else if(mPwConfirmed) {
			if(mPassword01.equals(mPassword02)) {
				mLocked = !mLocked;
				Util.setDbLockState(this, mLocked);
				Util.setDbLockPw(this, mPassword01);
				updateLockState();
				mPopupLock.dismiss();
				Util.makeAlert(this, R.string.locked);
			} else {
				Util.makeAlert(this, R.string.wrong_pw);
				// After a mismatch the title goes back to the first-entry wording, since the next
				// digits start a new first entry.
				mPopupLock.setTitle(getString(R.string.lock_screen) + " - " + getString(R.string.on));
				mPassword02 = mPassword01 = "";
				mTvPw.setText("");
				mPwFirst = true;
				mPwConfirmed = false;
			}
		}
	}
	
	/**
	 * The title names the action that would happen, so it reads "Off" while the app is locked. A
	 * new Dialog is built on each call, and onUnlockNumClick uses the mTvPw and mPopupLock set
	 * here.
	 */
	public void onLockScreenClick( View v )
	{
		String title = getString(R.string.lock_screen) + " - ";
		if(mLocked)
			title += getString( R.string.off );
		else
			title += getString( R.string.on );

		View view = mInflater.inflate( R.layout.popup_unlock, null );
		mTvPw = (TextView)view.findViewById(R.id.popup_unlock_password);

		mPopupLock = new Dialog(this);
		mPopupLock.setTitle( title );
		mPopupLock.setContentView( view );
		mPopupLock.show();

		// pw 초기화
		mPwFirst = true;
		mPwConfirmed = false;
		mPassword01 = mPassword02 = "";
		sendSettingClick( "화면잠금" );
	}

	// Daily Alarm	
	private void alarmOnOff(boolean isOn) {
		// Stores the on/off flag, then enables or disables the AlarmReceiver component itself.
		// While it is disabled the system does not deliver the alarm broadcast to it.
		// DONT_KILL_APP keeps the running process alive during the change.
		int which;
		if(isOn==true) {
			which = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
			mEditPref.putInt("dailyalarm", 1);
			mEditPref.commit();
		} else {
			which = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			mEditPref.putInt("dailyalarm", 0);
			mEditPref.commit();
		}
		ComponentName receiver = new ComponentName (this, AlarmReceiver.class);
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(receiver, which, PackageManager.DONT_KILL_APP);
		updateDailyAlarm();
	}

	private void setAlarmTime() {
		new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				Intent alarmIntent = new Intent (ActivitySettings.this, AlarmReceiver.class);
				// Request code 0 with the same intent yields a matching PendingIntent on every
				// call, so AlarmManager replaces the earlier repeating alarm instead of adding a
				// second one.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(ActivitySettings.this, 0, alarmIntent, 0);

				// Starts from now and changes only the hour and minute, so the seconds and
				// milliseconds of the current moment remain.
				Calendar alarmStartTime = Calendar.getInstance();
				alarmStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				alarmStartTime.set(Calendar.MINUTE, minute);
				long startTime = alarmStartTime.getTimeInMillis();

				Calendar temp = Calendar.getInstance();
				log.et("start = "+startTime+", now = "+temp.getTimeInMillis());
				// A time already past today moves to tomorrow. At 23:10, choosing 22:00 gives
				// today 22:00, which is earlier than now, so one day is added and the first alarm
				// is tomorrow at 22:00.
				if(temp.getTimeInMillis()>startTime) {
					log.d("add one day");
					startTime += AlarmManager.INTERVAL_DAY;
				}

				// Inexact repeating lets the system batch the alarm near the chosen time.
				// RTC_WAKEUP wakes the device for it.
				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTime, AlarmManager.INTERVAL_DAY, pendingIntent);

				mEditPref.putInt("dailyalarmtimeh", hourOfDay);
				mEditPref.putInt("dailyalarmtimem", minute);
				mEditPref.commit();
				// Called after the time is saved, so the row redraw inside alarmOnOff shows the
				// new time.
				alarmOnOff(true);
			}
		}, 22, 00, true).show();
	}

	public void onAlarmClick( View v )
	{
		AlertDialog.Builder ab = new AlertDialog.Builder( this );
		ab.setTitle( R.string.daily_noti );
		ab.setItems( R.array.on_off, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The list index decides the action: index 1 turns the alarm off, and any other
				// index opens the time picker.
				if(which==1) {	// off
					alarmOnOff(false);
				} else {	// on
					setAlarmTime();
				}
			}
		});
		ab.create();
		ab.show();
	}

	// Currency
	private EditText mEtCurrencySymbol;
	/**
	 * Each of the twenty preset views copies its text into the edit box. The user can still type
	 * any symbol, and OK stores whatever the box holds, including an empty string.
	 */
	public void onCurrencySymbolClick( View v )
	{
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				mEtCurrencySymbol.setText(((TextView) v).getText());
				mEtCurrencySymbol.setSelection(mEtCurrencySymbol.length());
			}
		};

		View view = mInflater.inflate( R.layout.settings_currency_symbol, null );
		// Kept as a field so the preset listener and the OK handler reach the box of the dialog
		// that is currently open.
		mEtCurrencySymbol = (EditText) view.findViewById(R.id.settings_popup_currency_symbol_edittext);
		mEtCurrencySymbol.setText(Util.mCurrencySymbol);
		mEtCurrencySymbol.setSelection(mEtCurrencySymbol.length());

		view.findViewById(R.id.settings_popup_currency_symbol_1).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_2).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_3).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_4).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_5).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_6).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_7).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_8).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_9).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_10).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_11).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_12).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_13).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_14).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_15).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_16).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_17).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_18).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_19).setOnClickListener(listener);
		view.findViewById(R.id.settings_popup_currency_symbol_20).setOnClickListener(listener);

		String title = getString(R.string.currency) + " - " + getString(R.string.symbol);
		new AlertDialog.Builder(this).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.mCurrencySymbol = mEtCurrencySymbol.getText().toString();
				mEditPref.putString("symbol", Util.mCurrencySymbol);
				mEditPref.commit();
				updateCurrencySymbol();
				// The position row is redrawn too, so both currency rows show the state after the
				// change.
				updateCurrencyPosition();
			}
		}).setNegativeButton(android.R.string.cancel, null).create().show();
		sendSettingClick( "통화 기호" );
	}

	public void onCurrencySymbolPositionClick( View v )
	{
		String[] items = Util.getCurrencyPostionItems();
		String title = getString(R.string.currency) + " - " + getString(R.string.symbol_position);
		new AlertDialog.Builder(this).setTitle(title).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen list index is stored as-is. updateCurrencyPosition later uses it to
				// index the same item array.
				Util.mCurrencySymbolPosition = which;
				mEditPref.putInt("symbolposition", which);
				mEditPref.commit();
				updateCurrencyPosition();
			}
		}).create().show();
		sendSettingClick( "통화 기호 위치" );
	}

	public void onCurrencyDisplayClick( View v )
	{
		String title = getString(R.string.currency) + " - " + getString(R.string.display);
		new AlertDialog.Builder(this).setTitle(title).setItems(Util.mCurrencyDisplayItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stored under the key "decimal". updateCurrencyDisplay uses the same index into
				// Util.mCurrencyDisplayItems.
				Util.mCurrencyDisplay = which;
				mEditPref.putInt("decimal", which);
				mEditPref.commit();
				updateCurrencyDisplay();
			}
		}).create().show();
		sendSettingClick( "통화 표시 방법" );
	}

	/**
	 * Copies the live database to qExpense/yyyy-MM-dd.db and returns that file, or returns null
	 * after showing an alert. mkdir creates only the one folder level, and a second copy on the
	 * same day overwrites the first.
	 */
	@SuppressLint("SimpleDateFormat")
	private File saveDbToSdcard() {
		File backupDb = null;
		File backupDir = null;
		File currDb = null;
		String backupName = null;
		try {
			Date date = new Date();
			SimpleDateFormat  sf = new SimpleDateFormat("yyyy-MM-dd" );
			backupDir = new File(Environment.getExternalStorageDirectory(), "qExpense"); 
			if(backupDir.exists()==false) {
				backupDir.mkdir();
			}
			backupName = sf.format(date)+".db";
			if(backupDir.canWrite()) {
				currDb = getApplicationContext().getDatabasePath("expense.db");
				backupDb = new File(backupDir, backupName);
				FileInputStream fileInputStream = new FileInputStream(currDb);
				FileChannel curr = fileInputStream.getChannel();
				FileOutputStream fileOutputStream = new FileOutputStream(backupDb);
				FileChannel backup = fileOutputStream.getChannel();

				// Opening the output stream truncates any existing file, and transferFrom then
				// copies the whole source starting at position 0 of the target.
				backup.transferFrom(curr, 0, curr.size());
				curr.close();
				backup.close();
				fileInputStream.close();
				fileOutputStream.close();
			} else {
				//write error
				log.e( "db backup error : can't write external memory" );
				Util.makeAlert(this, R.string.desc_error);
				return null;
			}
		} catch (Exception e) {
			log.e( "db backup error = "+e );
			Util.makeAlert(this, R.string.desc_error);
			return null;
		}
		// Refreshes the restore row, although only the fixed-name file affects it.
		updateDataRestore();
		return backupDb;
	}
	
	// Data Backup
	public void onDataBackupClick( View v )
	{
		// Writes the fixed name qExpense.db, which is the file updateDataRestore and
		// onDataRestoreClick look for. Each backup replaces the previous one.
		String title = getString(R.string.data) + " - " + getString(R.string.backup) + " /qExpense/";
		new AlertDialog.Builder(this).setTitle(title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				File backupDb = null;
				File backupDir = null;
				File currDb = null;
				String backupName = null;
				try {
					backupDir = new File(Environment.getExternalStorageDirectory(), "qExpense"); 
					if(backupDir.exists()==false) {
						backupDir.mkdir();
					}
					backupName = "qExpense.db";
					// If the folder cannot be written, or creating it failed, nothing is copied
					// and the alert is shown.
					if(backupDir.canWrite()) {
						currDb = getApplicationContext().getDatabasePath("expense.db");
						backupDb = new File(backupDir, backupName);
						FileInputStream fileInputStream = new FileInputStream(currDb);
						FileChannel curr = fileInputStream.getChannel();
						FileOutputStream fileOutputStream = new FileOutputStream(backupDb);
						FileChannel backup = fileOutputStream.getChannel();

						backup.transferFrom(curr, 0, curr.size());
						curr.close();
						backup.close();
						fileInputStream.close();
						fileOutputStream.close();
					} else {
						//write error
						log.e( "db backup error : can't write external memory" );
						Util.makeAlert(ActivitySettings.this, R.string.desc_error);
						return;
					}
				} catch (Exception e) {
					log.e( "db backup error = "+e );
					Util.makeAlert(ActivitySettings.this, R.string.desc_error);
					return;
				}
				updateDataRestore();
				Toast.makeText(ActivitySettings.this, R.string.saved, Toast.LENGTH_SHORT).show();
			}
		}).setNegativeButton(android.R.string.cancel, null).create().show();
		sendSettingClick( "데이타 백업" );
	}

	// Data Restore
	public void onDataRestoreClick( View v )
	{
		// Overwrites the live database file with qExpense/qExpense.db, then ends the process.
		String title = getString(R.string.data) + " - " + getString(R.string.restore);
		new AlertDialog.Builder(this).setTitle(title).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					File backupDb = null;
					File backupDir = new File(Environment.getExternalStorageDirectory(), "qExpense");
					String backupName = "qExpense.db";
					backupDb = new File(backupDir, backupName);
					File currDb = getApplicationContext().getDatabasePath("expense.db");

					// Checked again here because the file may have been removed after the row was
					// enabled.
					if(backupDb.exists()) {
						FileOutputStream fileOutputStream = new FileOutputStream(currDb);
						FileChannel curr = fileOutputStream.getChannel();
						FileInputStream fileInputStream = new FileInputStream(backupDb);
						FileChannel backup = fileInputStream.getChannel();

						curr.transferFrom(backup, 0, backup.size());
						curr.close();
						backup.close();
						fileInputStream.close();
						fileOutputStream.close();
					} else {
						log.e( "db restore error : can't find data" );
						Util.makeAlert(ActivitySettings.this, R.string.desc_error);
						return;
					}
				} catch (Exception e) {
					log.e( "db restore error = "+e );
					Util.makeAlert(ActivitySettings.this, R.string.desc_error);
					return;
				}
				Toast.makeText(ActivitySettings.this, R.string.restored, Toast.LENGTH_SHORT).show();
				// Killing the process drops any database connection opened on the old file, so the
				// next launch reads the restored data. The toast above may not stay visible.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}).setNegativeButton(android.R.string.cancel, null).create().show();
		sendSettingClick( "데이타 복구" );
	}

	/**
	 * Writes every expense, newest first, to the fixed file qExpense/qExpense.csv and returns it
	 * for sharing. Each field is quoted, the order is date, category, memo, amount, dates use the
	 * locale's short format, and bytes come from the platform's default charset.
	 */
	private File exportCsvToSdcard() {
		Cursor c = getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, "_id > 0 order by datefield desc", null, null);
		File backupDir = new File(Environment.getExternalStorageDirectory(), "qExpense"); 
		if(backupDir.exists()==false) {
			backupDir.mkdir();
		}
		Date date = new Date();
		java.text.DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		File csvFile = new File(backupDir, "qExpense.csv");
		try {
			FileOutputStream fos = new FileOutputStream(csvFile);
			// An empty table produces an empty file, which still counts as a success.
			for(int i=0;i<c.getCount();i++) {
				c.moveToPosition(i);
				date.setTime(c.getLong(Util.DbColumnExpenseDate));
				String dateString = dateFormat.format(date);
				String category = Util.replaceForCsv(Util.restoreApostrophe(c.getString(Util.DbColumnExpenseCategory)));
				String memo = Util.replaceForCsv(Util.restoreApostrophe(c.getString(Util.DbColumnExpenseMemo)));
				String amount = c.getString(Util.DbColumnExpenseAmount);
				fos.write(("\""+dateString+"\",\""+category+"\",\""+memo+"\",\""+amount+"\"\n").getBytes());
			}
			c.close();
			fos.close();
		} catch (Exception e) {
			c.close();
			log.e( "Error = "+e );
			Util.makeAlert(this, R.string.desc_error);
			return null;
		}

		Toast.makeText(this, R.string.saved, Toast.LENGTH_SHORT).show();
		return csvFile;
	}

	/**
	 * Writes a header line, then the rows as quoted date, amount, category and memo in UTF-8. The
	 * output goes to qExpense/excel/yyyy-MM-dd.csv, and an export on the same day replaces the
	 * file.
	 */
	@SuppressLint("SimpleDateFormat")
	private File saveCsvFileSdcard() {
		Cursor c = getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, "_id > 0 order by datefield desc", null, null);
		Date date = new Date();
		SimpleDateFormat  sf = new SimpleDateFormat("yyyy-MM-dd" );
		File backupDir1 = new File(Environment.getExternalStorageDirectory(), "qExpense"); 
		// The parent folder is created first because mkdir cannot create qExpense/excel in one
		// step.
		if(backupDir1.exists()==false) {
			backupDir1.mkdir();
		}
		File backupDir2 = new File(Environment.getExternalStorageDirectory(), "qExpense/excel");
		if(backupDir2.exists()==false) {
			backupDir2.mkdir();
		}
		String csvFilename = sf.format(date)+".csv";
		File csvFile = new File(backupDir2, csvFilename);
		log.d(csvFile.toString());
		try {
			OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(csvFile, false), "UTF-8");
			String firstLine = "Date,Amount,Category,Memo\n";
			fos.write(firstLine);
			for(int i=0;i<c.getCount();i++) {
				c.moveToPosition(i);
				date.setTime(c.getLong(Util.DbColumnExpenseDate));
				String dateString = sf.format(date);
				String category = Util.replaceForCsv(Util.restoreApostrophe(c.getString(Util.DbColumnExpenseCategory)));
				String memo = Util.replaceForCsv(Util.restoreApostrophe(c.getString(Util.DbColumnExpenseMemo)));
				String amount = c.getString(Util.DbColumnExpenseAmount);
				String writeString = "\""+dateString+"\",\""+amount+"\",\""+category+"\",\""+memo+"\"\n";
				fos.write(writeString);
			}
			c.close();
			fos.close();
		} catch (Exception e) {
			c.close();
			log.e( "Error = "+e );
			Util.makeAlert(this, R.string.desc_error);
			return null;
		}
		return csvFile;
	}

	/**
	 * Same output as saveCsvFileSdcard, except the fields are not quoted and the writer uses the
	 * given charset. A charset name the platform does not support throws, which is caught, shown
	 * as an alert and returned as null.
	 */
	@SuppressLint("SimpleDateFormat")
	private File saveCsvFileSdcardEncoded(String encodingType) {
		Cursor c = getContentResolver().query(Util.CONTENT_URI_EXPENSE, null, "_id > 0 order by datefield desc", null, null);
		Date date = new Date();
		SimpleDateFormat  sf = new SimpleDateFormat("yyyy-MM-dd" );
		File backupDir1 = new File(Environment.getExternalStorageDirectory(), "qExpense"); 
		if(backupDir1.exists()==false) {
			backupDir1.mkdir();
		}
		File backupDir2 = new File(Environment.getExternalStorageDirectory(), "qExpense/excel");
		if(backupDir2.exists()==false) {
			backupDir2.mkdir();
		}
		String csvFilename = sf.format(date)+".csv";
		File csvFile = new File(backupDir2, csvFilename);
		log.d(csvFile.toString());
		try {
			OutputStreamWriter fos = new OutputStreamWriter(new FileOutputStream(csvFile, false), encodingType);
			String firstLine = "Date,Amount,Category,Memo\n";
			fos.write(firstLine);
			for(int i=0;i<c.getCount();i++) {
				c.moveToPosition(i);
				date.setTime(c.getLong(Util.DbColumnExpenseDate));
				String dateString = sf.format(date);
				String category = Util.replaceForCsv(Util.restoreApostrophe(c.getString(Util.DbColumnExpenseCategory)));
				String memo = Util.replaceForCsv(Util.restoreApostrophe(c.getString(Util.DbColumnExpenseMemo)));
				String amount = c.getString(Util.DbColumnExpenseAmount);
				String writeString = dateString+","+amount+","+category+","+memo+"\n";
				log.d(writeString);
				fos.write(writeString);
			}
			c.close();
			fos.close();
		} catch (Exception e) {
			c.close();
			log.e( "Error = "+e );
			Util.makeAlert(this, R.string.desc_error);
			return null;
		}
		return csvFile;
	}

	/**
	 * Picks the writer by Util.getEncodingType(): "EUC-KR" uses the charset-aware version, and
	 * anything else gets the UTF-8 version. Returns null when writing failed.
	 */
	private File saveExcelToSdcard() {
		File csvFile = null;
		String encodingType = Util.getEncodingType();
		if("EUC-KR".equals(encodingType)) {
			csvFile = saveCsvFileSdcardEncoded(encodingType);
		} else {
			csvFile = saveCsvFileSdcard();
		}
		return csvFile;
	}

	/**
	 * The list index picks the target. 0 saves the spreadsheet locally, 1 uploads it to Dropbox,
	 * and any other index shares the simpler CSV through ACTION_SEND.
	 */
	private void exportCsvSelectPopup() {
		String title = getString(R.string.data) + " - " + getString(R.string.export_spreadsheet);
		new AlertDialog.Builder(this).setTitle(title).setItems(R.array.backup_list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which==0) {		// sdcard
					String encodingType = Util.getEncodingType();
					File csvFile = null;
					if("EUC-KR".equals(encodingType)) {
						csvFile = saveCsvFileSdcardEncoded(encodingType);
					} else {
						csvFile = saveCsvFileSdcard();
					}
					if(csvFile!=null)
						Toast.makeText(ActivitySettings.this, R.string.saved, Toast.LENGTH_LONG).show();
				} else if (which==1) {	// dropbox
					// If the session is already linked, mDropboxWhich comes back as 0 and the
					// upload starts here. Otherwise auth has started, and the upload continues
					// from onResume through mHandler.
					connectDropbox(DropboxWhich_Excel);
					if(mDropboxWhich == 0) {
						File excelFile = saveExcelToSdcard();
						DropboxUpload dropboxUploadAsyncTask = new DropboxUpload(ActivitySettings.this, mDropboxApi, "/qExpenses/", excelFile);
						dropboxUploadAsyncTask.execute();
					}
				} else {
					try {
						File csvFile = exportCsvToSdcard();
						if(csvFile != null) {
							// The attachment is passed as a file Uri to the receiving app. A null
							// file means the export already showed its alert, so nothing is sent.
							Uri uri = Uri.fromFile(csvFile);
							log.d("file uri = "+uri.toString());
							Intent intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.backup));
							intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.backup));
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(intent);
						}
					} catch (Exception e) {
						log.e("csv file email error = "+e);
					}
				}
			}
		}).create().show();
		sendSettingClick( "데이타 엑셀로 내보내기" );
	}

	public void onDataExportCsvClick( View v )
	{
		exportCsvSelectPopup();
	}

	// Email To DEV
	public void onEmailClick( View v )
	{
		// Builds a mailto URI whose subject carries the app's version name and whose body lists
		// device, Android release, language, country and screen metrics, then opens it with
		// ACTION_VIEW. The "]" appended to the version closes the bracket opened in the subject.
		// Any failure, such as no app handling the URI, is only logged.
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics(); 
			PackageInfo i;
			i = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = "v"+i.versionName+"]";
			String mailto =	 "mailto:developer@mail.example" +
					"?subject=[QExpense "+version +
					"&body=Manufacturer : "+Build.MANUFACTURER +
					", Model : "+Build.MODEL +
					", Android version : "+ Build.VERSION.RELEASE	+
					", Language : "+Locale.getDefault().getLanguage()+", "+Locale.getDefault().getDisplayLanguage()	+
					", Country : "+Locale.getDefault().getCountry()+", "+Locale.getDefault().getDisplayCountry() +
					", Resolution : "+dm.widthPixels+"x"+dm.heightPixels+" : "+dm.density	+
					"\n" +
					"=======================\n\n\n"; 	
			Uri uri = Uri.parse(mailto);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity( intent );
		} catch (Exception e) {
			log.e("email to me error = "+e);
		}
		sendSettingClick( "개발자에 이메일" );
	}

	public void onManualClick( View v )
	{
		// Each of these three handlers calls its Util helper, then records the click.
		Util.callManual(this);
		sendSettingClick( "온라인 메뉴얼" );
	}

	public void onEvaluationClick( View v )
	{
		Util.callEvaluation(this);
		sendSettingClick( "앱 평가하기" );
	}

	public void onTweetClick( View v )
	{
		Util.callTweet(this);
		sendSettingClick( "앱 트윗" );
	}

	/**
	 * Builds a fresh session on every call, preloaded with stored tokens if any. When it is not
	 * linked, auth starts and `which` is kept as the pending upload. When it is linked,
	 * mDropboxWhich is set to 0, which tells the caller to upload now.
	 */
	private void connectDropbox(int which) {
		AndroidAuthSession session = getDropboxSession();
		mDropboxApi = new DropboxAPI<AndroidAuthSession>(session);
		log.e("dropbox isLinked = "+mDropboxApi.getSession().isLinked());
		if (!mDropboxApi.getSession().isLinked()) {
			mDropboxApi.getSession().startAuthentication(ActivitySettings.this);
			mDropboxWhich = which;
			return;
		} else {
			mDropboxWhich = 0;
		}
	}

	/**
	 * Returns the stored pair as [key, secret]. If either value is missing it returns null, so a
	 * half-written pair counts as no login.
	 */
	private String[] getDropboxKeys() {
		String[] ret = null;    
		SharedPreferences prefs = getSharedPreferences("expense.dat", MODE_PRIVATE);
		String key = prefs.getString("dropboxkey", null);
		String secret = prefs.getString("dropboxsecret", null);
		if (key != null && secret != null) {
			ret = new String[2];
			ret[0] = key;
			ret[1] = secret;
		} else {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * The tokens are saved by onResume after auth, so later connectDropbox calls find a linked
	 * session and skip the login screen.
	 */
	private void storeDropboxKeys(String key, String secret) {
		SharedPreferences prefs = getSharedPreferences("expense.dat", MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("dropboxkey", key);
		edit.putString("dropboxsecret", secret);
		edit.commit();
		log.e("saved dropbox key");
	}
	
	/**
	 * With stored tokens the session is built already holding the access token. Without them it is
	 * an unauthenticated session, which connectDropbox then sends through startAuthentication.
	 */
	private AndroidAuthSession getDropboxSession() {
		AppKeyPair appKeyPair = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		AndroidAuthSession session = null;
		String[] stored = getDropboxKeys();
		if (stored != null) {
			log.e("stored dropbox key found");
			AccessTokenPair accessToken = new AccessTokenPair( stored[0], stored[1] );
			session = new AndroidAuthSession( appKeyPair, Session.AccessType.DROPBOX, accessToken );
		} else {
			session = new AndroidAuthSession( appKeyPair, Session.AccessType.DROPBOX );
		}
		return session;
	}

	/**
	 * Runs on every resume. On the first start mDropboxApi is still null and nothing happens.
	 * After the auth screen returns, a successful login is finished, its tokens are stored and the
	 * upload is triggered through mHandler. Any later resume with a session not fresh from auth
	 * posts HandlerDropboxFail, which the handler ignores.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mDropboxApi!=null) {
			AndroidAuthSession session = mDropboxApi.getSession();
			if (session.authenticationSuccessful()) {
				try {
					session.finishAuthentication();
					TokenPair tokens = session.getAccessTokenPair();
					storeDropboxKeys(tokens.key, tokens.secret);	// 다음에 또 인증받아야 되는지 여부를 private에 저장
					// The message is handled on the main thread after onResume returns, where
					// mDropboxWhich picks the file to build.
					mHandler.sendEmptyMessage(Util.HandlerDropboxOk);
				} catch (Exception e) {
					log.e("Dropbox auth error = "+e);
					mHandler.sendEmptyMessage(Util.HandlerDropboxFail);
				}
			} else {	// Sign In Auth fail
				log.e("auth fail");
				mHandler.sendEmptyMessage(Util.HandlerDropboxFail);
			}
		}
	}

	/**
	 * Uploads one file off the main thread and reports the outcome on it. As an inner class it
	 * logs through the activity's log field.
	 */
	class DropboxUpload extends AsyncTask<Void,Long,Boolean> {

		/**
		 * Used in onPostExecute to show the toast or alert after the upload ends.
		 */
		private final Context mContext;
		private final DropboxAPI<AndroidAuthSession> mApi;
		/**
		 * A prefix ending in "/", joined directly with the file name to form the remote path.
		 */
		private final String mFolder;
		private final File mFile;

		DropboxUpload(Context context, DropboxAPI<AndroidAuthSession> api, String folder, File file) {
			mContext = context;
			mApi = api;
			mFolder = folder;
			mFile = file;
		}

		/**
		 * Streams the local file to the folder plus name. Any exception, including a null file,
		 * returns false instead of ending the task.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				FileInputStream in = new FileInputStream(mFile);
				mApi.putFile(mFolder+mFile.getName(), in);
				in.close();
				return true;
			} catch (Exception e) {
				log.e("dropbox upload error = "+e);
				return false;
			}
		}

		/**
		 * Runs on the main thread, so it can show the success toast or the error alert directly.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if(result)
				Toast.makeText(mContext, R.string.saved, Toast.LENGTH_SHORT).show();
			else
				Util.makeAlert(mContext, R.string.desc_error);
		}
	}

	/**
	 * Only calls super. Cursors from getCategoryCursor are managed by the activity and need no
	 * closing here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
