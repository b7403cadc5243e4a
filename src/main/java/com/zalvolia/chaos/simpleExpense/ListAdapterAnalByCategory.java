package com.zalvolia.chaos.simpleExpense;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * @class public class ListAdapterAnalByCategory extends BaseExpandableListAdapter 
 */
public class ListAdapterAnalByCategory extends BaseExpandableListAdapter {

	private final Context mContext;
	private final Elog log = new Elog(this.getClass(),true);

    /**
     * Running sum of the current run of same-category rows. It is reset whenever the category
     * changes.
     */
    private double		mCateAmountTemp;
	/**
	 * Largest per-category sum and largest single row amount. They are the denominators for the
	 * group bars and child bars.
	 */
	private double 		mCateAmountMax;
	private double 		mItemAmountMax;
	private double		mTotal;
	
	/**
	 * Group lists hold one entry per run of equal categories. Item lists hold one entry per cursor
	 * row, in cursor order. The counts in mArrayCateItemCount add up to the item list size.
	 */
	private ArrayList<String> 	mArrayCateString;
	private ArrayList<Double> 	mArrayCateAmount;
	private ArrayList<Integer> 	mArrayCateItemCount;

    private ArrayList<String>	mArrayItemDate;
    private ArrayList<String>	mArrayItemMemo;
    private ArrayList<Double>	mArrayItemAmount;
	
	private Cursor 			mCursor;
	
	/**
	 * @fn public ListAdapterAnalByCategory(Context context, Cursor cursor)
	 * @brief 카테고리별 집계를 보여주기 위한 어댑터클래스.
	 * @param context
	 * @param cursor
	 */
	public ListAdapterAnalByCategory(Context context, Cursor cursor) {
		// The lists are built only in changeCursor. That must run before the adapter is attached,
		// or the count and view methods meet null lists.
		mContext = context;
		mCursor = cursor;
	} //public ListAdapterAnalByCategory(Context context, Cursor cursor)
 
    /**
     * @fn public int getChildrenCount(int groupPosition)
     * @brief Overrided. BaseExpandableListAdapter
     *        그룹 position의 하위 아이템 갯수 리턴
     */
	@Override
	public int getChildrenCount(int groupPosition) {
		if(mCursor != null && mCursor.getCount() > 0){
			if(mArrayCateItemCount.size() > groupPosition ){
				return mArrayCateItemCount.get(groupPosition);
			}
			else {
				return 0;
			}
		}else{
			return 0;
		}

	} //public int getChildrenCount(int groupPosition)

    /**
     * @fn public boolean hasStableIds()
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public boolean hasStableIds() {
		return true;
	}

    /**
     * @fn public boolean isChildSelectable(int groupPosition, int childPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	} 

    /**
     * @fn public Object getChild(int groupPosition, int childPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

    /**
     * @fn public long getChildId(int groupPosition, int childPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

    /**
     * @fn public Object getGroup(int groupPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

    /**
     * @fn public int getGroupCount()
     * @brief Overrided. BaseExpandableListAdapter
     *        그룹뷰의 갯수 리턴.
     */
	@Override
	public int getGroupCount() {
		// Returns 0 for an empty cursor, so the "none" placeholder group built by devideContent is
		// never shown.
		if(mCursor != null && mCursor.getCount() > 0){
			return mArrayCateString.size();
		}else{
			return 0;
		}
	} 

    /**
     * @fn public long getGroupId(int groupPosition)
     * @brief Overrided. BaseExpandableListAdapter
     */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

    /**
     * @fn public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
     * @brief Overrided. BaseExpandableListAdapter
     *        자식 뷰 설정.
     *
     *        카테고리별 집계목록에서 하단의 항목 뷰를 생성한다.
     *        setDrawInfo메소드를 실행하여 항목의 비율을 지정한다. (니들-bong)
     */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View layout = convertView;
		if(layout==null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.list_item_anal_by_category_child, null);
		}

        // Turns (group, child) into a flat row index by adding the sizes of all earlier groups.
        // For example, with counts [3, 2], group 1 child 1 gives 3 + 1 = 4. This matches cursor
        // rows only because groups follow cursor order.
        int count = 0;
		for(int i = 0 ; i<groupPosition ; i++){
			count+=mArrayCateItemCount.get(i);
		}

		try{			
			count+=childPosition;
            double amount = mArrayItemAmount.get(count);
			
			TextView tvDate = (TextView)layout.findViewById(R.id.list_item_anal_by_cate_child_date);
			TextView tvMemo = (TextView)layout.findViewById(R.id.list_item_anal_by_cate_child_memo);
			TextView tvAmount = (TextView)layout.findViewById(R.id.list_item_anal_by_cate_child_amount);

			if(mArrayItemMemo.get(count)!=null && mArrayItemMemo.get(count).length() > 0){
				tvDate.setGravity(Gravity.TOP | Gravity.LEFT);
				tvMemo.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				tvMemo.setText(mArrayItemMemo.get(count));
			}else{
				tvDate.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				tvMemo.setText("");
			}

			tvDate.setText(mArrayItemDate.get(count));
			tvAmount.setText(Util.getAmountWithMonetaryUnit(amount));
			
			CustomBong bong = (CustomBong)layout.findViewById(R.id.list_item_anal_by_cate_child_per);
			
			// The guard keeps a zero maximum out of the division. For example, 3000 against a
			// maximum of 12000 draws 0.25.
			if(mItemAmountMax > 0){
				bong.setDrawInfo(amount/mItemAmountMax);
				bong.setColor(Color.rgb(179,54,58));
			}else{
				bong.setDrawInfo(0.0);
				bong.setColor(Color.rgb(179,54,58));
			}
			
			// Moves the shared cursor. The tag is column 2, the day value, boxed as a Long.
			mCursor.moveToPosition(count);
			layout.setTag(mCursor.getLong(Util.DbColumnExpenseDate));

			// A non-null picture column shows the picture icon. Otherwise the icon is removed from
			// layout.
			byte[] buf = mCursor.getBlob(Util.DbColumnExpensePicture);
			if(buf != null ){
				layout.findViewById(R.id.list_item_anal_by_cate_child_pic).setVisibility(View.VISIBLE);
			}else{
				layout.findViewById(R.id.list_item_anal_by_cate_child_pic).setVisibility(View.GONE);
			}

		}catch(Exception e){
			// On failure the view is returned with whatever a recycled view last held.
			log.e("getChildView error = "+e);
		}

		return layout;
	} 

    /**
     * @fn public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
     * @brief Overrided. BaseExpandableListAdapter
     *        부모뷰(그룹) 설정
     *        (Category 별로 뷰 나누어서 "카테고리명/항목별금액/history" 로 블럭을 나눔
     *
     *        카테고리별 집계목록에서 상단의 카테고리 뷰를 생성한다.
     *        setDrawInfo메소드를 실행하여 집계의 비율을 지정한다. (니들-bong)
     */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View layout = convertView;
		if(layout==null){
			// Generate a new location view because we have none to reuse.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = inflater.inflate(R.layout.list_item_anal_by_category_group, null);
		}

        double amount = mArrayCateAmount.get(groupPosition);

		try{
			TextView tv = (TextView)layout.findViewById(R.id.list_item_anal_by_category_group_date);
			tv.setText(mArrayCateString.get(groupPosition));

			tv = (TextView)layout.findViewById(R.id.list_item_anal_by_category_group_amount);
			tv.setText(Util.getAmountWithMonetaryUnit(amount));
		}catch(Exception e){
			log.e("getGroupView error = "+e);
		}

		// The bar scales against the largest category sum. For example, sums 5000 and 20000 draw
		// 0.25 and 1.0.
		if(mCateAmountMax > 0){
			CustomBong bong = (CustomBong)layout.findViewById(R.id.list_item_anal_by_category_group_per);
			bong.setDrawInfo(amount/mCateAmountMax);
		}else{
			CustomBong bong = (CustomBong)layout.findViewById(R.id.list_item_anal_by_category_group_per);
			bong.setDrawInfo(0.0);
		}

		return layout;
	}

	/**
	 * @fn public void changeCursor(Cursor cursor)
	 * @brief Cursor를 새로 갱신할 때 사용.
	 *
	 *        mCursor를 새로운 Cursor로 교체하고, devideContent()로 표시용 자료구조를 다시 만든 뒤
	 *        notifyDataSetChanged()를 실행해 보여지는 뷰의 내용을 교체한다.
	 * @param cursor
	 */
	public void changeCursor(Cursor cursor){
		// Rebuilds all lists and maxima from the new cursor before notifying, so the list never
		// reads lists from the old cursor.
		mCursor = cursor;
		devideContent();
		notifyDataSetChanged();
	} 

    /**
     * @fn public double getTotalAmount()
     * @brief 합계를 구해 리턴
     * @return
     */
	public double getTotalAmount(){
		return mTotal;
	}

	/**
	 * 1이상의 크기를 갖도록 Cursor에서 데이터를 추출하는 메소드.
     *
     *     Cursor의 Column
     *         1: amount
     *         2: day
     *         3: category
     *         4: memo
     *         5: picture
	 */
	private void devideContent(){
      // Only consecutive rows with equal categories are merged. The query must order rows by
      // category, or one category splits into several groups.
      String  cate = "";
		String prevCate = "";
		int countCate = 0;

		mArrayCateString = new ArrayList<String>();
		mArrayCateAmount = new ArrayList<Double>();
		mArrayCateItemCount = new ArrayList<Integer>();

		mArrayItemDate 	 = new ArrayList<String>();
		mArrayItemMemo  = new ArrayList<String>();
		mArrayItemAmount	= new ArrayList<Double>();

        mCateAmountTemp = 0;
        mCateAmountMax= 0;
        mItemAmountMax= 0;
		mTotal    	  = 0;

		if(mCursor != null && mCursor.getCount() > 0){
			try{
				for(int i = 0 ; i<mCursor.getCount() ; i++){


					mCursor.moveToPosition(i);
					long day = mCursor.getLong(Util.DbColumnExpenseDate);
					double amount = mCursor.getDouble(Util.DbColumnExpenseAmount);

                    cate = mCursor.getString(Util.DbColumnExpenseCategory);

					Calendar dayCalendar = Calendar.getInstance();
					dayCalendar.setTimeInMillis(day);
					
					log.w("category = "+cate);
					// A null category throws here. The catch keeps the groups and rows read up to
					// that point.
					if(!cate.equals(prevCate)){
						mCateAmountTemp = 0;
						mArrayCateString.add(Util.restoreApostrophe(cate));
						mArrayCateAmount.add(amount);
						mArrayCateItemCount.add(1);
						countCate++;
					}else{
						mArrayCateAmount.set(countCate-1,  mArrayCateAmount.get(countCate-1)+amount);
						mArrayCateItemCount.set(countCate-1, mArrayCateItemCount.get(countCate-1)+1);
					}

					mArrayItemDate.add(Util.getFormatedDate(mContext, dayCalendar, Util.FormatInputMethod));
					mArrayItemMemo.add(Util.restoreApostrophe(mCursor.getString(Util.DbColumnExpenseMemo)));
					mArrayItemAmount.add(amount);

					
					// The maximum is checked after every row, so it tracks the running sum. For
					// example, A 100 and A 200 then B 250 give a maximum of 300.
					mCateAmountTemp += amount;
					if(mCateAmountMax < mCateAmountTemp){
						mCateAmountMax = mCateAmountTemp;
					}

					if(mItemAmountMax < amount){
						mItemAmountMax = amount;
					}
					
					mTotal += amount;

					prevCate = cate;
				}
			}catch(Exception e){
				log.e("ListAdapterAnalByCategory parsing error = "+e);
			}
		}else{
			// An empty or null cursor yields one placeholder group with amount 0 and no children,
			// and the total stays 0.
			mArrayCateString.add(mContext.getString(R.string.none));
			mArrayCateAmount.add(0.0);
			mArrayCateItemCount.add(0);
		}
	} 
}
