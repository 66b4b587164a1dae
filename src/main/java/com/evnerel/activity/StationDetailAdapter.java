/*
 * Renders one row per bus line for StationDetailActivity, pairing each line with the real-time
 * stop entry at the same position to show stops remaining, distance and time of the nearest bus.
 * The activity pushes fresh data through setData and then notifies; mList is the activity's own
 * list object, so the change button edits that list directly and asks the activity's handler to
 * redraw.
 */
package com.evnerel.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnerel.R;
import com.evnerel.entities.BusLine;
import com.evnerel.entities.BusStop;
import com.evnerel.utils.Constants;
import com.evnerel.view.ChangeImageView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

public class StationDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<BusLine> mList;
	private Context mContext;
	private ChangeImageView change;
	private WeakReference<Activity> mWeak;
	private Activity mActivity = null;

	private List<BusStop> mBusStops;

	public StationDetailAdapter(Context context, List<BusLine> list) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		// The context must be a StationDetailActivity, since the change button casts mActivity to
		// it; the weak reference is read at once and kept in mActivity.
		mWeak = new WeakReference<Activity>((Activity)context);
		mActivity = mWeak.get();
	}

	/**
	 * When busStops is non-empty it must hold at least one entry per line, because getView indexes
	 * it by row position.
	 */
	public void setData(List<BusLine> list, List<BusStop> busStops) {
		mList = list;
		mBusStops = busStops;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.list_items_stationdetail_lines, null);
		}
		final TextView lineName = (TextView) convertView
				.findViewById(R.id.lineNameTextView);
		TextView startName = (TextView) convertView
				.findViewById(R.id.startTextView);
		TextView endTextView = (TextView) convertView
				.findViewById(R.id.endTextView);
		TextView stationNum = (TextView) convertView
				.findViewById(R.id.stationNumTextView);
		TextView lengthNum = (TextView) convertView
				.findViewById(R.id.lengthNumTextView);
		final TextView time = (TextView) convertView
				.findViewById(R.id.timeTextView);
		final TextView disName = (TextView) convertView
				.findViewById(R.id.textViewDisName);
		change = (ChangeImageView) convertView
				.findViewById(R.id.changeImageView);

		final BusLine oBusLine = mList.get(position);
		lineName.setText(oBusLine.mSimpleName);
		startName.setText(oBusLine.mStartName);
		endTextView.setText(oBusLine.mEndName);
		
		lineName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		lineName.getPaint().setFakeBoldText(true);

		// Only the first real bus of this row's stop entry is shown.
		if (mBusStops != null && mBusStops.size() > 0
				&& mBusStops.get(position).mRealBuss != null
				&& mBusStops.get(position).mRealBuss.size() > 0) {
			BusStop oBusStop = mBusStops.get(position);
			DecimalFormat df1 = new DecimalFormat("0.0");
			DecimalFormat df2 = new DecimalFormat("0");
			int serialnum   = oBusStop.mRealBuss.get(0).mSerialNum;
			int stopcount   = oBusStop.mRealBuss.get(0).mStopCount;
			int dist        = oBusStop.mRealBuss.get(0).mDist;
			int times       = oBusStop.mRealBuss.get(0).mTime;
		 
			// Times under 60 are raised to 60 so the rounded display never shows 0; e.g. 45
			// becomes 60 and shows "1".
			if(times < 60)
	        	times = 60;
			
			// Stops remaining is serialnum minus stopcount; 0 shows the arrival text in a smaller
			// size instead of a number.
			int passcount = serialnum - stopcount;
			if (passcount == 0) {
				stationNum.setTextSize(14);
				stationNum.setText(mContext.getResources().getString(R.string.stationdetail_arrive));
			} else {
				stationNum.setTextSize(24);
				stationNum.setText(passcount + "");
			}
			// From 1000 up the distance is shown divided by 1000 with one decimal, e.g. 1530 shows
			// "1.5"; each branch sets its own unit text.
			if (dist >= 1000) {
				disName.setText("\u516c\u91cc");
				lengthNum.setText(df1.format(dist / 1000.0f));
			} else {
				lengthNum.setText(dist + "");
				disName.setText("\u7c73");
			}
			// DecimalFormat rounds half-even by default, so 150 gives 2.5 and shows "2", while 210
			// gives 3.5 and shows "4".
			time.setText(df2.format(times / 60.0f));
		} else {
			stationNum.setText("- -");
			lengthNum.setText("- -");
			time.setText("- -");
		}
		
		// clearRepeatLines leaves mChangeId non-empty only on lines whose counterpart it removed,
		// so only those rows get the active change icon.
		if (oBusLine.mChangeId != null && !oBusLine.mChangeId.equals("")) {
			change.setImageResource(R.drawable.stationdetail_change_selector);
		} else {
			change.setImageResource(R.drawable.stationdetail_change_line_disenable);
		}
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this row's line and position rather than the change field,
				// which every getView call overwrites.
				if (oBusLine.mChangeId != null && !oBusLine.mChangeId.equals("")) {
					BusLine tBusLine = new BusLine();
					// The line built by setChangeData takes this row's slot in the activity's
					// mList, the same list this adapter holds, and REFRESH_LISTVIEW redraws it
					// with the current stops.
					tBusLine.setChangeData(oBusLine);
					
					((StationDetailActivity)mActivity).mList.set(position, tBusLine);
					((StationDetailActivity)mActivity).mHandler.sendEmptyMessage(Constants.REFRESH_LISTVIEW);
				}
			}
		});
		return convertView;
	}
}
