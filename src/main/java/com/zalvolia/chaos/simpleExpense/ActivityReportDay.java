/*
 * Shows one day's expenses: a header with the date and the day's total, and a list fed by a cursor
 * from Util.getCursorOfDay whose footer opens a numeric keypad dialog for adding an item. The
 * shared state is mCalendar. The date picker, the shift buttons and horizontal swipes all change
 * it and then call updateAll, which redraws the total and the date and swaps in a new cursor.
 * Tapping a row opens a detail dialog, and each field in it (amount, date, category, memo, photo)
 * writes straight to that expense row through the content resolver, keyed by mDetailId. The keypad
 * builds mAmountString one key at a time; OK either passes it to ActivitySaveItem as a new item or
 * writes it to the open row.
 */
package com.zalvolia.chaos.simpleExpense;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ActivityReportDay extends Activity implements AdapterView.OnItemClickListener, 
		View.OnTouchListener, View.OnLongClickListener{
	
	private final Elog log = new Elog(getClass(), true);
	
	// 맨 위에 맨 처음 works
	private TextView mTvDate, mTvTotalAmount;
	private ListView mListView;
	private AdView mAdmob;
	/**
	 * The day on screen. Queries get a copy from getTempCalendar, so only the date controls and
	 * swipes move it.
	 */
	private Calendar mCalendar;
	private double mTotal;
	/**
	 * Replaced on every updateAll, which closes the previous cursor first.
	 */
	private Cursor mCursor;
	private ListAdapterReportDay mAdapter;
	private Tracker mTracker;
	
	// 좌우 터치로 날짜 변경에 필요
	private int mSweepStartWidth, mSweepWidth;
	/**
	 * X of the last ACTION_DOWN. It is the origin for both the drag scroll offset and the swipe
	 * decision on release.
	 */
	private float mTouchX;
	
	// 날짜 변경의 실행효과를 위한 핸들러
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// Ends the short "blink" that blinkDateArea and updateInputAmountField start by selecting
		// a view and posting a delayed message. Each message clears only its own view.
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case Util.HandlerDateBlinked :
				mTvDate.setSelected(false);
				break;
			case Util.HandlerInputBlinked :
				mTvInputAmount.setSelected(false);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initValue, because every findViewById there reads it.
		setContentView(R.layout.activity_report_day);
		
		// 선언부
		initValue();
		
		// 로그
		log.d("onCreate()");
		
		// 180도라운드
		Util.setRotate(this);
	}

	// 선언부
	private void initValue() {
		/** 맨 위에 맨 처음 works **/
		// findViewById & hasMenuKey();
		mTvDate = (TextView) findViewById(R.id.report_day_date);
		mTvTotalAmount = (TextView) findViewById(R.id.report_day_total_amount);
		mListView = (ListView) findViewById(R.id.report_day_list);
		if(!Util.mHasMenuKey) {
			findViewById(R.id.report_day_btn_settings).setVisibility(View.VISIBLE);
		}
		
		// Calendar > 날짜 값 & text
		mCalendar = Calendar.getInstance();
		// The optional "time" extra picks the day to show. Without it the default is the
		// calendar's current time, so the report opens on today.
		mCalendar.setTimeInMillis(getIntent().getLongExtra("time", mCalendar.getTimeInMillis()));
		updateDateField();
		
		// 합계 값
		updateTotalAmountField();
		
		// 지출내역 리스트
		// 좌우터치로 날짜 변경
		ImageView fView = new ImageView(this);
		// This footer is the list's last position, which onItemClick treats as "add a new item"
		// instead of a row.
		fView.setImageDrawable(getResources().getDrawable(R.drawable.esc_plus_blue));
		fView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// selector 혹은 배경
		fView.setBackgroundResource(R.drawable.sel_list_item);
		mListView.addFooterView(fView);
		// A copy is passed so that nothing done with the calendar during the query can move
		// mCalendar.
		mCursor = Util.getCursorOfDay(this, getTempCalendar());
		// The activity closes or requeries this cursor with its own lifecycle until updateAll
		// stops managing it.
		startManagingCursor(mCursor);
		mAdapter = new ListAdapterReportDay(this, mCursor);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
		
		// 속성
		mSweepWidth = (int) (Util.SweepWidth * getResources().getDisplayMetrics().density);
		mSweepStartWidth = (int) (Util.SweepStartWidth * getResources().getDisplayMetrics().density);
		
		// 광고
		mAdmob = (AdView) findViewById(R.id.report_day_admob);
		mAdmob.loadAd(new AdRequest.Builder().build());
		
		// 기타 : 날짜 stamp -> Analytics
		setAnalytics();
	}
	
	// Annalytics
	private void setAnalytics() {
		mTracker = Util.getTracker(this);
		mTracker.setScreenName("ReportDay");
		mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
	// 현재 Calendar를 복제
	private Calendar getTempCalendar() {
		// Only the instant is copied, so callers may add or set fields on the result without
		// touching mCalendar.
		Calendar c = Calendar.getInstance();
		c.setTime(mCalendar.getTime());
		return c;
	}
	
	// menu 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch(id) {
		case R.id.option_settings :
			Util.callSettings(this);
			break;
			
		case R.id.option_manual : 
			Util.callManual(this);
			break;
			
		case R.id.option_tweet : 
			Util.callTweet(this);
			break;
		}
		// Returns false even when one of the three items was handled.
		return false;
	}

	// 지출내역 리스트 선언부 > 아이템 목록
	private Dialog mInputDialog, mPopupEditCategory;
	private TextView mTvDetailAmount, mTvDetailCategory, mTvDetailDate, mTvDetailMemo;
	private EditText mEtPopupEdit, mEtPopupEditMemo;
	// 차후 사진저장, 사진찍기 근데, 용량관련해선 어케 해야할지 고안이 필요할 듯.
	private ImageView mIvDetailPic, mIvDetailTakePhoto;
	/**
	 * Row id of the expense open in the detail dialog. Every edit, delete and photo write uses it
	 * in its "_id = " selection, so it must be set by onItemClick before any of them runs.
	 */
	private int mDetailId;
	/**
	 * Picture of the open row, or the photo just taken. itemEditPhoto uses it for viewing, and the
	 * photo branch of onActivityResult compresses it.
	 */
	private Bitmap mBm;
	// 1) 항목 추가
	// 2) 항목 자세히보기 (수정 / 삭제)
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// 맨 마지막 아이템
		if(position == mListView.getCount() - 1) {
			// 항목 추가
			addNewItem(true);
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory("Click").setAction("Day Report에서 지출내역 더하기").setLabel(null).build());
		} else {
			// 일단 커서 위치 이동해 놓고
			// 뭔가 정보를 담아놔야 하는데... 인스턴스 변수로 ㅠ
			// - 아이디값
			// - 날짜
			// - 항목
			// - 금액
			// - 메모
			Calendar c;
			String date;
			double amountValue;
			String amount, categoryValue, category, memoValue, memo;
			byte[] image;
			long dateLong;
			View detailView;
			
			// Reads the tapped row. The text of each detail view gets a formatted string, and its
			// tag gets the raw value (amount, millis, unescaped category or memo) for the edit
			// methods to read back. Any exception here returns before a dialog is built.
			try {
				// Column 0 is the id. The Util.DbColumnExpense indexes must follow the order the day
				// cursor returns.
				mCursor.moveToPosition(position);
				mDetailId = mCursor.getInt(0);
				dateLong = mCursor.getLong(Util.DbColumnExpenseDate);
				c = Calendar.getInstance();
				c.setTimeInMillis(dateLong);
				date = Util.getFormatedDate(this, c, Util.FormatDayScreen);
				amountValue = mCursor.getDouble(Util.DbColumnExpenseAmount);
				amount = Util.getAmountWithMonetaryUnit(amountValue);
				
				// restoreApostrophe undoes the replaceApostrophe that the write paths apply to
				// category and memo.
				categoryValue = Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseCategory));
				category = getString(R.string.category) + " : " + categoryValue;
				memoValue = Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseMemo));
				memo = getString(R.string.memo) + " : " + memoValue;
				
				// 팝업
				LayoutInflater inflater = getLayoutInflater();
				detailView = inflater.inflate(R.layout.popup_item_detail, null);
				
				// 금액
				mTvDetailAmount = (TextView) detailView.findViewById(R.id.popup_item_detail_amount);
				mTvDetailAmount.setText(amount);
				// 원래 값 설정해 준다.
				if(Util.mCurrencyDisplay == Util.SpKeyDisplayWon) {
					// In the won display the tag is an int, so itemEditAmount later turns 1500.0
					// into "1500" and not "1500.0", which keeps a decimal point out of the keypad
					// string.
					mTvDetailAmount.setTag((int)amountValue);
				} else {
					mTvDetailAmount.setTag(amountValue);
				}
				
				// 날짜
				mTvDetailDate = (TextView) detailView.findViewById(R.id.popup_item_detail_date);
				mTvDetailDate.setText(date);
				mTvDetailDate.setTag(dateLong);
				
				// 항목
				mTvDetailCategory = (TextView) detailView.findViewById(R.id.popup_item_detail_category);
				mTvDetailCategory.setText(category);
				mTvDetailCategory.setTag(categoryValue);
				
				// 메모
				mTvDetailMemo = (TextView) detailView.findViewById(R.id.popup_item_detail_memo);
				mTvDetailMemo.setText(memo);
				mTvDetailMemo.setTag(memoValue);
				
				// 사진남기기
				mIvDetailPic = (ImageView) detailView.findViewById(R.id.popup_item_detail_pic);
				mIvDetailTakePhoto = (ImageView) detailView.findViewById(R.id.popup_item_detail_take_photo);
				// A null blob means no picture, so the views keep the visibility the layout gives
				// them.
				image = mCursor.getBlob(Util.DbColumnExpensePicture);
				if(image != null) {
					mIvDetailPic.setVisibility(View.VISIBLE);
					mIvDetailTakePhoto.setVisibility(View.GONE);
					ByteArrayInputStream imageStream = new ByteArrayInputStream(image);
					mBm = BitmapFactory.decodeStream(imageStream);
					mIvDetailPic.setImageBitmap(mBm);
					imageStream.close();
				}
			} catch (Exception e) {
				return;
			}
			
			// 1. 창 열기
			// 사용자가 수정하도록
			// - 금액 > dialog (remake data) > update
			// - 날짜 > datetime picker() 오직 날짜. (remake data) > update
			// - 항목 > 따로 팝업 만든다. (remake data) > update
			// - 메모 > 따로 팝업 만든다. (remake data) > update
			// IMPORTANT > 큰 흐름 : AlertDialog - update 하면 갱신해 버린다. 가자
			new AlertDialog.Builder(this).setView(detailView)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				// Edits from the detail views are already saved when they are made. OK only
				// refreshes the day so the list and total show them.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 전체 업데이트를 한간다.
					updateAll();
				}
			})
			.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
				// Deletes the open row by mDetailId, then refreshes so it leaves the list and the
				// total.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// - 제거
					// content_uri > 방금 id 누른거
					getContentResolver().
						delete(Util.CONTENT_URI_EXPENSE, "_id = " + mDetailId, null);
					// 전체 업데이트를 한간다.
					updateAll();
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Cancel also refreshes, because edits made inside the dialog were already
				// written.
				@Override
				public void onCancel(DialogInterface dialog) {
					// 전체 업데이트를 한간다.
					updateAll();
				}
			}).setCancelable(true).create().show();
			
			// 2. GA
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory("Click").setAction("항목 자세히보기").setLabel(null).build());
		}
	}
	
	// 상단 날짜 새로고침시
	public void onDateClick(View v) {
		// 일단은 그냥 팝업
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only year, month and day change. The time of day stays, and the month is 0-based
				// as the picker gives it.
				mCalendar.set(year, monthOfYear, dayOfMonth);
				// 전체 업데이트
				updateAll();
			}
		};
		new DatePickerDialog(this, dateSetListener, 
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), 
				mCalendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	// 날짜 이동 (하루)
	public void onDateShiftClick(View v) {
		switch(v.getId()) {
		case R.id.report_day_date_minus :
			// add carries over month and year boundaries. For example, 1 January minus one day
			// becomes 31 December of the year before.
			mCalendar.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case R.id.report_day_date_plus :
			mCalendar.add(Calendar.DAY_OF_MONTH, 1);
			break;
		}
		// 전체 업데이트
		updateAll();
	}
	
	// 메뉴 사이드 버튼 > Settings
	public void onCustomSettingsClick(View v) {
		Util.callOptionMenu(this);
	}

	// 좌우 swipe (touch)로 날짜 이동
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// While the finger moves, the list scrolls with it past a dead zone. With a start width of
		// 20 and a 100 px drag to the right, moveX is -80 and scrollTo(-80 / SweepScale) shifts
		// the content right. On release, a drag longer than mSweepWidth changes the day by one.
		int actionType = event.getAction();
		if(actionType == MotionEvent.ACTION_MOVE){
			float diff = event.getX() - mTouchX;
			if(Math.abs(diff) > mSweepStartWidth){
				int moveX;
				if(diff > 0) { // > Right
					moveX = -((int) Math.abs(diff) - mSweepStartWidth);
				} else { // < Left
					moveX = (int) Math.abs(diff) - mSweepStartWidth;
				}
				mListView.scrollTo(moveX / Util.SweepScale, 0);
			}
		}else if(actionType == MotionEvent.ACTION_DOWN){
			// Records the origin. A MOVE or UP without a DOWN before it measures from the previous
			// gesture's origin.
			mTouchX = event.getX();
		} else if(actionType == MotionEvent.ACTION_UP){
			// A finger moving left goes to the next day, and moving right goes to the previous
			// day.
			if(mTouchX - event.getX() > mSweepWidth){ // 왼쪽으로
				blinkDateArea();
				mCalendar.add(Calendar.DAY_OF_MONTH, 1);
				updateAll();
			}else if(event.getX() - mTouchX > mSweepWidth){ // 오른쪽으로
				blinkDateArea();
				mCalendar.add(Calendar.DAY_OF_MONTH, -1);
				updateAll();
			}
			// Always snaps the list back on release, whether or not the day changed.
			mListView.scrollTo(0, 0);
		}
		// Returns false so the ListView still gets the event for its own scrolling and item
		// clicks.
		return false;
	}
	
	// 화면 복귀 시 갱신
	@Override
	public void onResume() {
		super.onResume();
		
		// 갱신
		updateAll();
		
		// AdMob
		if(mAdmob != null) mAdmob.resume();
	}
	
	@Override
	public void onPause() {
		// AdMob
		if(mAdmob != null) mAdmob.pause();
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		try {
			// The reference is cleared so that a second destroy or a later null check skips the
			// AdView.
			if(mAdmob != null) {
				mAdmob.destroy();
				mAdmob = null;
			}
		} catch (Exception e) {
			log.e("admob destory error = " + mAdmob);
		}
		
		super.onDestroy();
	}
	
	// - 저장이 완료되면
	// - 확인창에서 저장 버튼을 누르면
	// redirect to update days expenses & total
	private int Request_TakePhoto = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// This request comes from ActivitySaveItem, started by numBtnOkPressed. Only on RESULT_OK is
		// the list refreshed and the keypad closed. Any failure there closes this activity.
		if(requestCode == Util.RequestCodeSaveItem) {
			// 항목추가 field가 성공한 경우 (resultCode = OK)
			if(resultCode == RESULT_OK) {
				try {
					// 리스트 재설정
					updateAll();
					// 입력창 제거
					mInputDialog.dismiss();	
				} catch (Exception e) {
					finish();
				}
			}
		} else if(requestCode == Request_TakePhoto) {
			// 성공시에만
			if(resultCode == RESULT_OK) {
				// Photo result. mFilePath was set by itemEditTakePhoto when the camera was
				// launched. The image is decoded and scaled with 1280 as the limit, shown at once,
				// and then saved to the open row.
				try {
					// db에는 backgound로 했다가, ui 갱신을 해둔다. in memory
					Bitmap bm = Util.getScaledBitmapFromFile(mFilePath, 1280.0F);
					if(bm != null) {
						mBm = bm;
						mIvDetailPic.setVisibility(View.VISIBLE);
						mIvDetailPic.setImageBitmap(mBm);
						mIvDetailTakePhoto.setVisibility(View.GONE);
						// The JPEG encoding and the provider update run off the UI thread. The
						// screen already shows mBm, so nothing waits for the write.
						new Thread(new Runnable() {
							@Override
							public void run() {
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								mBm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
								ContentValues value = new ContentValues();
								value.put("picture", stream.toByteArray());
								getContentResolver().update(Util.CONTENT_URI_EXPENSE, value, "_id = " + mDetailId, null);
								log.et("update db id = " + mDetailId);
							}
						}).start();
						
					} else {
						// An undecodable file drops the path, and the detail view keeps what it
						// showed before.
						mFilePath = null;
					}
				} catch (Exception e) {
					log.e("onActivityResult() picture from camera : picture get error = " + e);
					mFilePath = null;
				}
			}
		}
	}

	
	// 시간 영역에 info 하기 위한 재료드
	private void blinkDateArea() {
		// Selecting the date view switches it to its selected look until the handler clears it
		// after Util.BlinkTime.
		mTvDate.setSelected(true);
		mHandler.sendEmptyMessageDelayed(Util.HandlerDateBlinked, Util.BlinkTime);
	}
	
	// 전체업데이트
	private void updateAll() {
		// -금액
		updateTotalAmountField();
		// -날짜
		updateDateField();
		// -지출내역 : the cursor it replaces is released
		stopManagingCursor(mCursor);
		// The old cursor stops being managed before it is closed, so the activity lifecycle does
		// not try to requery or close it again.
		mCursor.close();
		mCursor = Util.getCursorOfDay(this, getTempCalendar());
		startManagingCursor(mCursor);
		// The adapter is pointed at the new cursor. mCursor and the adapter must stay the same
		// object, because onItemClick reads rows from mCursor by list position.
		mAdapter.changeValue(mCursor);
	}
	
	// 합계 갱신
	private void updateTotalAmountField() {
		// The sum comes from its own query for the day and is not added up from the list cursor.
		mTotal = Util.getTotalAmountDay(this, getTempCalendar());
		mTvTotalAmount.setText(Util.getAmountWithMonetaryUnit(mTotal));
	}

	// 현재 날짜
	private void updateDateField() {
		mTvDate.setText(Util.getFormatedDate(this, mCalendar, Util.FormatDayScreen));
	}

	// Detail action에서 쓰일 것들 >
	// 1) 아이템 수정, 다시 입력할 때.
	
	public void separator_Item_Edit_Popup() {}
	// 금액 업데이트 (mAmountString을 mDetailId에 업데이트)
	private void itemEditAmountDone(String amount) {
		// Parses the keypad string, so "12.5" is stored as 12.5. A parse or provider exception
		// shows the error alert, and the detail text keeps its old value.
		try {
			ContentValues value = new ContentValues();
			value.put("amount", Double.parseDouble(amount));
			getContentResolver().update(Util.CONTENT_URI_EXPENSE, value, "_id = " + mDetailId, null);
			mTvDetailAmount.setText(Util.getAmountWithMonetaryUnit(amount, true));
		} catch (Exception e) {
			Util.makeAlert(this, R.string.desc_error);
		}
	}
	
	// - 금액 업데이트 intent > 입력하는 걸로 수정
	private void itemEditAmount() {
		try {
			// Seeds the keypad with the row's current amount from the tag, then opens it in edit
			// mode so OK goes to itemEditAmountDone and not to ActivitySaveItem.
			mAmountString = mTvDetailAmount.getTag().toString();
			addNewItem(false);
		} catch (Exception e) {
			
		}
	}
	
	// - 날짜 업데이트 > 여기서 수정
	private void itemEditDate() {
		// Starts from the row's own date held in the tag, not from the day on screen. A missing or
		// non-numeric tag shows the error alert and opens no picker.
		final Calendar c = Calendar.getInstance();
		try {
			c.setTimeInMillis(Long.parseLong(mTvDetailDate.getTag().toString()));
		} catch (Exception e) {
			Util.makeAlert(this, R.string.desc_error);
			return;
		}
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				c.set(year, monthOfYear, dayOfMonth);
				ContentValues value = new ContentValues();
				value.put("datefield", c.getTimeInMillis());
				// The row may now belong to another day. The list only shows that once the detail
				// dialog closes and updateAll runs.
				getContentResolver().update(Util.CONTENT_URI_EXPENSE, value, "_id = " + mDetailId, null);
				mTvDetailDate.setText(Util.getFormatedDate(ActivityReportDay.this, c, Util.FormatDayScreen));
			}
		};
		new DatePickerDialog(this, dateSetListener, 
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), 
				c.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	// - 항목설정
	private ListAdapterCategoryGrid mPopupEditAdapter;
	private ImageView mIvPopupEditCategorySortIcon;
	// cursor 가져오기
	private Cursor getCategoryCursor() {
		// The selection comes from Util.getCategoryQueryString and no sort order is passed. The
		// cursor is managed, so the activity closes it.
		Cursor c = getContentResolver().query(
				Util.CONTENT_URI_CATEGORY, 
				null, 
				Util.getCategoryQueryString(), 
				null, 
				null);
		startManagingCursor(c);
		return c;
	}
	
	// 정렬 아이콘 그림
	private void itemEditCategorySetSortIcon() {
		// Only two sort keys are matched. Any other value of mCategorySortByMethod shows the third
		// icon.
		if(Util.mCategorySortByMethod == Util.SpKeySortChar) {
			mIvPopupEditCategorySortIcon.setImageResource(R.drawable.esc_sort_1);
		} else if(Util.mCategorySortByMethod == Util.SpKeySortFrequent) {
			mIvPopupEditCategorySortIcon.setImageResource(R.drawable.esc_sort_2);
		} else {
			mIvPopupEditCategorySortIcon.setImageResource(R.drawable.esc_sort_3);
		}
		// Also requeries, so the grid follows the sort method that was just changed. Each call
		// adds one more managed cursor.
		mPopupEditAdapter.changeValue(getCategoryCursor());
	}
	
	/**
	 * Opens a dialog where a category can be picked from the grid or typed in. The OK button saves
	 * it to the open row and adds the name to the category table if it is not there.
	 */
	private void itemEditCategory() {
		View view = getLayoutInflater().inflate(R.layout.popup_edit_category, null);
		GridView gv = (GridView) view.findViewById(R.id.popup_edit_category_grid);
		mEtPopupEdit = (EditText) view.findViewById(R.id.popup_edit_category_edittext);
		// 기존의 content를 제공
		mEtPopupEdit.setText(mTvDetailCategory.getTag().toString());
		mEtPopupEdit.setSelection(mEtPopupEdit.length());
		
		mPopupEditAdapter = new ListAdapterCategoryGrid(this, getCategoryCursor());
		gv.setAdapter(mPopupEditAdapter);
		
		// 정렬
		mIvPopupEditCategorySortIcon = (ImageView) view.findViewById(R.id.popup_edit_category_sort);
		itemEditCategorySetSortIcon();
		mIvPopupEditCategorySortIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 정렬을 바꾼다.
				Util.changeCategorySortMethod(ActivityReportDay.this);
				// 그림
				itemEditCategorySetSortIcon();
			}
		});
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A grid tap only copies that category's label into the edit box. Nothing is saved
				// until OK.
				mEtPopupEdit.setText(
						((TextView)v.findViewById(R.id.list_item_category_grid_text)).getText());
				mEtPopupEdit.setSelection(mEtPopupEdit.length());
			}
		});
		
		view.findViewById(R.id.popup_edit_category_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 취소, 그냥 팝업을 off 한다.
				mPopupEditCategory.dismiss();
			}
		});
		
		view.findViewById(R.id.popup_edit_category_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1. 업데이트
				// 2. 항목추가
				// 3. 다시세팅
				if(mEtPopupEdit.length() <= 0) {
					// An empty box shows an alert and leaves the dialog open.
					Util.makeAlert(ActivityReportDay.this, R.string.desc_select_category);
				} else {
					try {
						String category = mEtPopupEdit.getText().toString();
						ContentValues value = new ContentValues();
						// 검색해 본다.
						String queryString = "category = '" + Util.replaceApostrophe(category) + "' COLLATE NOCASE";
						Cursor c = getContentResolver().query(
								Util.CONTENT_URI_CATEGORY, 
								null, 
								queryString, 
								null, 
								null);
						// 새거인 경우 추가한다.
						// value 재활용
						if(c.getCount() <= 0) {
							value.put("category", Util.replaceApostrophe(category));
							value.put("datefield", mCalendar.getTimeInMillis());
							// A new category starts with a count of 1 and the time of the day on
							// screen, not the expense's own date.
							value.put("countfield", 1);
							// Insert
							getContentResolver().insert(Util.CONTENT_URI_CATEGORY, value);
						}
						c.close();
						// Cleared so the expense update below only sets the category column, and
						// does not also set datefield and countfield.
						value.clear();
						
						// db 업데이트
						value.put("category", Util.replaceApostrophe(category));
						getContentResolver().update(Util.CONTENT_URI_EXPENSE, value, "_id = " + mDetailId, null);
						// 팝업 제거
						mPopupEditCategory.dismiss();
						// 팝업
						mTvDetailCategory.setText(getString(R.string.category) + " : " + category);
						// The tag keeps the unescaped text so a second edit starts from what the
						// user typed.
						mTvDetailCategory.setTag(category);
					} catch (Exception e) {
						Util.makeAlert(ActivityReportDay.this, R.string.desc_error);
					}
				}
			}
		});
		
		// The listeners above refer to this field, but they can only run after show(), by which
		// time it is assigned.
		mPopupEditCategory = new Dialog(this);
		mPopupEditCategory.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPopupEditCategory.setContentView(view);
		mPopupEditCategory.show();
	}
	
	// - 메모설정
	private void itemEditMemo() {
		// memo edit 창 > AlertDialog 로 간다.
		View memoView = getLayoutInflater().inflate(R.layout.popup_memo_edit, null);
		mEtPopupEditMemo = (EditText) memoView.findViewById(R.id.popup_memo_edittext);
		// Pre-filled from the tag, which holds the memo without the apostrophe escaping.
		mEtPopupEditMemo.setText(mTvDetailMemo.getTag().toString());
		mEtPopupEditMemo.setSelection(mEtPopupEditMemo.length());
		new AlertDialog.Builder(this).setView(memoView)
			.setTitle(R.string.memo)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// db 업데이트
					try {
						String memo = mEtPopupEditMemo.getText().toString();
						ContentValues value = new ContentValues();
						// Stored escaped, while the view and the tag get the raw text.
						value.put("memo", Util.replaceApostrophe(memo));
						getContentResolver().update(Util.CONTENT_URI_EXPENSE, value, "_id = " + mDetailId, null);
						// 팝업
						mTvDetailMemo.setText(getString(R.string.memo) + " : " + memo);
						mTvDetailMemo.setTag(memo);
					} catch (Exception e) {
						Util.makeAlert(ActivityReportDay.this, R.string.desc_error);
					}
				}
			})
			.setNegativeButton(android.R.string.cancel, null).create().show();
	}
	
	// - 사진남기기
	private void itemEditPhoto() {
		// Index into R.array.photo_select: 0 views the picture, 1 takes a new one, and any other
		// index clears the picture column.
		new AlertDialog.Builder(this).setItems(R.array.photo_select, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 사진보기
				if(which == 0) {
					// Viewing writes mBm to a new timestamped JPEG in a "qExpense" folder on
					// external storage and opens it with ACTION_VIEW. Without a bitmap nothing
					// happens.
					if(mBm != null) {
						// 디렉토리
						// - qExpense 만든다.
						File mediaStorageDir = new File(
								Environment.getExternalStorageDirectory(), "qExpense");

						// Create the storage directory if it does not exist
						if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
							// Neither found nor created, so nothing is written or opened.
							log.e("onTakePictureClick() failed to create directory");
						} else {
							// Create a media file name
							File file = new File(mediaStorageDir.getAbsolutePath() + File.separator
									+ "img_"+ System.currentTimeMillis() + ".jpg");
							
							try {

								FileOutputStream fileStream = new FileOutputStream(file);
								// 이 스트림을 file에 쓴다.
								mBm.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);
								fileStream.close();
								
								// intent, view filetype jpg
								Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "image/*");
								startActivity(intent);
							} catch (Exception e) {
								log.e("error = " + e);
								Util.makeAlert(ActivityReportDay.this, R.string.desc_error);
							}
						}
						
						
					}
				// 사진찍기
				} else if(which == 1) {
					itemEditTakePhoto();
				// 사진삭제
				} else {
					// db에서 사진 삭제
					ContentValues value = new ContentValues();
					// Writes SQL NULL, which onItemClick later reads as "no picture" and so shows
					// the take-photo icon.
					value.putNull("picture");
					getContentResolver().update(Util.CONTENT_URI_EXPENSE, value, "_id = " + mDetailId, null);
					mIvDetailPic.setVisibility(View.GONE);
					mIvDetailTakePhoto.setVisibility(View.VISIBLE);
				}
			}
		}).create().show();
	}
	
	/**
	 * The camera writes to the file named by EXTRA_OUTPUT. The path is kept in mFilePath so the
	 * Request_TakePhoto branch of onActivityResult can read the image.
	 */
	private void itemEditTakePhoto() {
		try {
			// intent
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// 디렉토리
			// - qExpense 만든다.
			File mediaStorageDir = new File(
					Environment.getExternalStorageDirectory(), "qExpense");
			// Create the storage directory if it does not exist
			if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
				log.e("onTakePictureClick() failed to create directory");
			} else {
				// Create a media file name
				File mediaFile = new File(mediaStorageDir.getAbsolutePath() + File.separator
						+ "img_"+ System.currentTimeMillis() + ".jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mediaFile));
				
				// - startActivityForResult(request code 1) : 카메라 실행
				startActivityForResult(intent, Request_TakePhoto);
				// The result is delivered later on the main thread, so this assignment is in place
				// before onActivityResult reads it.
				mFilePath = mediaFile.getPath();
			}
		} catch (Exception e) {
			log.e("itemEditTakePhoto() error = " + e);
			Util.makeAlert(this, R.string.desc_error);
		}
	}
	
	// 아이템 디테일 클릭..
	public void onPopupItemDetailClick(View v) {
		// Click handler for the views of the detail popup. Each case edits one field of the row
		// named by mDetailId.
		switch(v.getId()) {
		case R.id.popup_item_detail_amount :
			// - 금액
			itemEditAmount();
			break;
		case R.id.popup_item_detail_date :
			// - 날짜
			itemEditDate();
			break;
		case R.id.popup_item_detail_category :
			// - 항목
			itemEditCategory();
			break;
		case R.id.popup_item_detail_memo :
			// - 메모
			itemEditMemo();
			break;
		case R.id.popup_item_detail_pic :
			// - 사진
			itemEditPhoto();
			break;
		case R.id.popup_item_detail_take_photo :
			// - 사진찍기
			itemEditTakePhoto();
			break;
		}
	}

	
	public void separator_Input_Method_Popup() {}
	
	/**
	 * True when the keypad adds a new item, false when it edits the open row's amount.
	 * numBtnOkPressed branches on it.
	 */
	private boolean mIsAdd;
	/**
	 * Keypad text: digits with at most one "." and at most two decimals. "0" stands for nothing
	 * entered yet.
	 */
	private String mAmountString;
	private TextView mTvInputAmount;
	private View mViewInputBack;
	private String mFilePath;
	
	// 아이템 추가보기
	private void addNewItem(boolean isAdd){
		// Stored before the dialog is built, because the OK key reads it much later.
		mIsAdd = isAdd;
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.input_method, null);
		v.setBackgroundColor(Color.TRANSPARENT); // default
		mTvInputAmount = (TextView) v.findViewById(R.id.input_amount);
		
		// 콤마 혹은 소숫점
		Button btPoint = (Button) v.findViewById(R.id.input_btn_point);
		// The euro display only changes the button label.
		if(Util.mCurrencyDisplay == Util.SpKeyDisplayEuro) {
			btPoint.setText(getString(R.string.point_eu));
		} else {
			btPoint.setText(getString(R.string.point));
		}
		
		// back
		mViewInputBack = v.findViewById(R.id.input_btn_back);
		mViewInputBack.setOnLongClickListener(this);
		
		// layout weight 삭제
		v.findViewById(R.id.input_date_area).setVisibility(View.GONE);
		// Hides the date row and the today button and shows a margin view, because the date comes
		// from the day on screen.
		v.findViewById(R.id.input_view_for_margin).setVisibility(View.VISIBLE);
		v.findViewById(R.id.input_btn_today).setVisibility(View.GONE);
		
		// 창을 오픈
		mInputDialog = new Dialog(this);
		mInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mInputDialog.setContentView(v);
		mInputDialog.show();
		
		// 금액 필드 초기화
		if(mIsAdd) {
			// 금액을 초기화해 준다.
			initInputAmountField();
		} else {
			// 기존 금액을 그대로 쓴다.
			updateInputAmountField();
		}
	}
	
	// 금액 필드 초기화
	private void initInputAmountField() {
		// Resets to the empty state and redraws the field.
		mAmountString = "0";
		updateInputAmountField();
	}
	
	// 화폐단위에 따라...
	private void updateInputAmountField() {
		String amount = Util.getAmountWithMonetaryUnit(mAmountString, true);
		mTvInputAmount.setText(amount);
		mTvInputAmount.setSelected(true);
		// Briefly selects the amount field, and HandlerInputBlinked clears it after 100ms.
		mHandler.sendEmptyMessageDelayed(Util.HandlerInputBlinked, Util.BlinkTime);
	}
	
	private void numBtnOkPressed() {
		// Each zero form the keypad can produce is rejected: "0", "0.", "0.0" and "0.00".
		if(mAmountString.equals("0") || mAmountString.equals("0.") || mAmountString.equals("0.0")
				|| mAmountString.equals("0.00")) {
			Util.makeAlert(this, R.string.desc_enter_amount);
		} else {
			if(mIsAdd) {
				// 입력창 save달라고 한다.
				Intent intent = new Intent(this, ActivitySaveItem.class);
				// 날짜(현재로는 바로 위 일자)
				intent.putExtra("date", mCalendar.getTimeInMillis());
				// amount
				intent.putExtra("amount", mAmountString);
				// 사용자로부터 리스트 다시 갱신될 때까지 기다리자.
				startActivityForResult(intent, Util.RequestCodeSaveItem);
			} else {
				// 바로 데이터 업데이트
				mInputDialog.dismiss();
				// The keypad closes first, then the amount is written and the detail view updated.
				itemEditAmountDone(mAmountString);
			}
		}
	}
	
	private void numBtnBackPressed() {
		// Removes one character, for example "12.5" to "12." to "12" to "1" to "0". At "0" nothing
		// changes and the field is not redrawn.
		if(!mAmountString.equals("0")) {
			if(mAmountString.length() <= 1) {
				mAmountString = "0";
			} else {
				mAmountString = mAmountString.substring(0, mAmountString.length() -1);
			}
			updateInputAmountField();
		}
	}
	
	// 소숫점 (콤마)
	private void numBtnPointPressed() {
		// 한번만 쓸수 있다.
		if(!mAmountString.contains(".")) {
			// Starting from "0" this gives "0.", so leading zeros before the point are kept.
			mAmountString += ".";
			updateInputAmountField();
		}
	}

	/**
	 * Appends a digit or "00" within the limits below. For example, "12.3" plus "00" first becomes
	 * "12.300" and is trimmed back to "12.30". "12.30" plus "5" is refused because it already has
	 * two decimals. From "0", only a nonzero digit replaces the zero.
	 */
	private void numBtnPressed(String numString) {
		 // 처음 ... 0일 때
		if(mAmountString.equals("0")) {
			// 0은 x (default가 0)
			// 00도 입력은 x
			if(!numString.equals("0") && !numString.equals("00")) {
				mAmountString = numString;
				updateInputAmountField();
			}
		} else {
			// 0이 아닌 상황...
			
			// 소숫점 없으면 max 9자리
			// 소숫점 있으면 max 12자리
			// 소숫점 이후 > 2자리수까지만
			// 소숫점 이전 > 8자리수 이상이면 00 대신 0
			
			// 0으로 하고 00 해야하는 경우 예외처리
			if(numString.equals("00") && mAmountString.length() >= 8 && !mAmountString.contains(".")) {
				// With 8 or more digits and no point, "00" adds a single zero. "12345678" becomes
				// "123456780" and then stops at the nine-digit limit.
				numString = "0";
			}
			
			// Allowed while shorter than 9, or shorter than 12 with a point, and only if there are
			// no more than one digit after the point yet.
			if((mAmountString.length() < 9 ||
					(mAmountString.contains(".") && mAmountString.length() < 12))
					&& 
					(!mAmountString.contains(".") || 
					 (mAmountString.indexOf(".") >= mAmountString.length() - 2))) {
				mAmountString += numString;
				
				// 소숫점이 2자리수가 되도록 설정. = Floating 00을 위하여
				if(mAmountString.contains(".") && mAmountString.indexOf(".") < mAmountString.length() - 3) {
					// 뒤의 한 자리를 제거
					mAmountString = mAmountString.substring(0, mAmountString.length() -1);
				}
				// Refused keys change nothing and do not blink the field.
				updateInputAmountField();
			}
		}
	}
	
	@Override
	public boolean onLongClick(View v) {
		// A long press on back clears the whole amount. Returning false lets the normal click
		// follow, and at "0" that click does nothing.
		if(v.getId() == R.id.input_btn_back) {
			// 본래 0
			initInputAmountField();
		}
		// The long press is not consumed.
		return false;
	}
	
	/**
	 * Click handler for every keypad button. Each digit key sends its own text, and "00" is sent
	 * as one key.
	 */
	public void onKeypadClick(View v) {
		switch(v.getId()) {
		case R.id.input_btn_num1 :
			numBtnPressed("1");
			break;
		case R.id.input_btn_num2 :
			numBtnPressed("2");
			break;
		case R.id.input_btn_num3 :
			numBtnPressed("3");
			break;
		case R.id.input_btn_back :
			numBtnBackPressed();
			break;
		case R.id.input_btn_num4 :
			numBtnPressed("4");
			break;
		case R.id.input_btn_num5 :
			numBtnPressed("5");
			break;
		case R.id.input_btn_num6 :
			numBtnPressed("6");
			break;
		case R.id.input_btn_num7 :
			numBtnPressed("7");
			break;
		case R.id.input_btn_num8 :
			numBtnPressed("8");
			break;
		case R.id.input_btn_num9 :
			numBtnPressed("9");
			break;
		case R.id.input_btn_num00 :
			numBtnPressed("00");
			break;
		case R.id.input_btn_num0 :
			numBtnPressed("0");
			break;
		case R.id.input_btn_point :
			numBtnPointPressed();
			break;
		case R.id.input_btn_ok :
			numBtnOkPressed();
			break;
		case R.id.input_btn_hide :
			// Closes the keypad without saving anything.
			mInputDialog.dismiss();
			break;
		}
	}
}
