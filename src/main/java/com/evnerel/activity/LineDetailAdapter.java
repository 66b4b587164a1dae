/*
 * Feeds the station list of LineDetailActivity, drawing stations in reverse order with a highlight
 * on the tapped one and up to four bus markers per row from the map of real-time buses. The
 * activity swaps in stations with setData, bus positions with setRealBus, and clears the highlight
 * with setDisSelected, then calls notifyDataSetChanged. Taps on a row call back into the activity.
 */
package com.evnerel.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnerel.R;
import com.evnerel.entities.NearbyStation;
import com.evnerel.entities.RealBus;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * @description:线路站点列表适配器
 */
public class LineDetailAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<NearbyStation> mList;
	/**
	 * Keyed by station index in mList, as built by LineDetailActivity.getBusPosition; null until
	 * the first setRealBus.
	 */
	private Map<Integer, List<RealBus>> mRealBus;
	/**
	 * Station index, not row position, of the highlighted station; -1 for none.
	 */
	private int selected = -1;	
	/**
	 * The context must be a LineDetailActivity, since the click handlers cast this back to call
	 * its methods.
	 */
	private Activity mActivity = null;
	private WeakReference<Activity> mWeak;
	
	public LineDetailAdapter(Context context, List<NearbyStation> list) {
		this.mList = list;
		mInflater = LayoutInflater.from(context);	
		mWeak = new WeakReference<Activity>((Activity)context);
		mActivity = mWeak.get();
	}
	
	public void setData(List<NearbyStation> list) {
		this.mList = list;
	}
	
	public void setRealBus(Map<Integer, List<RealBus>>  realBus) {
		this.mRealBus = realBus;
	}
	
	public void setDisSelected() {
		selected = -1;
	}
	@Override
	public int getCount() {		
		return (mList == null) ? 0 : mList.size();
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
	public View getView(final int position,View convertView, ViewGroup parent) {		
		// Rows list stations in reverse: with 10 stations, row 0 shows index 9 and row 9 shows
		// index 0. The name, the highlight, the click and the bus map all use this index sd.
		final int sd = mList.size() - (position + 1);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_items_linedetail_stations, null);
		}
		
		TextView stationName = (TextView) convertView.findViewById(R.id.stationNameTextView);		
		stationName.setText(mList.get(sd).mName);
		
		// The highlight appears only on the next redraw; the click below changes selected but does
		// not refresh the list itself.
		if(sd == selected) {
			stationName.setBackgroundResource(R.drawable.linedetail_station_onclick);
			stationName.setTextColor(mActivity.getResources().getColor(R.color.white));
		} else {
			stationName.setBackgroundResource(R.drawable.linedetail_station);
			stationName.setTextColor(mActivity.getResources().getColor(R.color.list_linedetail_station_front));
		}
		final String stopId = mList.get(sd).mStopid;
		
		stationName.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Terminal stations are not queried; the activity only shows a hint.
				if(sd == 0 || sd == getCount() - 1) {
					((LineDetailActivity)mActivity).startOrEndStationOnclick();
				} else {
					// selected is set before calling the activity, so the later refresh from
					// SET_REALBUSDATA highlights the same index the query used.
					selected = sd;					
					((LineDetailActivity)mActivity).onClickStation(stopId, selected);
				}				
			}
		});
		LinearLayout oLinearLayout3 = (LinearLayout) convertView.findViewById(R.id.ll3);
		LinearLayout oLinearLayout4 = (LinearLayout) convertView.findViewById(R.id.ll4);
		LinearLayout oLinearLayout5 = (LinearLayout) convertView.findViewById(R.id.ll5);
		LinearLayout oLinearLayout6 = (LinearLayout) convertView.findViewById(R.id.ll6);
		// Recycled rows can carry bus markers from another station, so rows without buses hide all
		// four slots.
		if(null != mRealBus && mRealBus.size() > 0 && mRealBus.containsKey(sd)) {
			ImageView oBusImageView3 = (ImageView) convertView.findViewById(R.id.busImageView3);
			ImageView oBusImageView4 = (ImageView) convertView.findViewById(R.id.busImageView4);
			ImageView oBusImageView5 = (ImageView) convertView.findViewById(R.id.busImageView5);
			ImageView oBusImageView6 = (ImageView) convertView.findViewById(R.id.busImageView6);
			TextView oTextView3 = (TextView) convertView.findViewById(R.id.stationNameTextView3);
			TextView oTextView4 = (TextView) convertView.findViewById(R.id.stationNameTextView4);
			TextView oTextView5 = (TextView) convertView.findViewById(R.id.stationNameTextView5);
			TextView oTextView6 = (TextView) convertView.findViewById(R.id.stationNameTextView6);
			DecimalFormat df1 = new DecimalFormat("0.00");
			DecimalFormat df2 = new DecimalFormat("0");
			List<RealBus> oList = mRealBus.get(sd);
			if(null != oList && oList.size() > 0) {
				boolean isBusImageView3 = false;
				boolean isBusImageView4 = false;
				boolean isBusImageView5 = false;
				boolean isBusImageView6 = false;
				for (RealBus oRealBus : oList) {
					StringBuilder sb = new StringBuilder();
					sb.append("距");
					int dis = oRealBus.mDist;
					// Distances under 1000 m are shown in metres and longer ones in kilometres to
					// two decimals, so 1234 becomes 1.23.
					if(dis < 1000) {
						sb.append(dis + "米");
					} else {
						sb.append(df1.format((float)dis/1000) + "公里");
					}
					// mTime is divided by 60 for minutes. Anything under 60 shows about 1 minute,
					// and 200 gives 3.33, printed as 3.
					if(oRealBus.mTime < 60) {
						sb.append(",约1分到达");
					} else {
						sb.append(",约" + df2.format((float)oRealBus.mTime/60) + "分到达");
					}
					
					// Segments map to slots unevenly: 3 to ll3, 4 to ll4, 1 to ll5 and 2 to ll6. A
					// later bus in the same segment overwrites an earlier one's icon and text.
					if(oRealBus.mPosition == 3) {
						oLinearLayout3.setVisibility(View.VISIBLE);
						isBusImageView3 = true;
						if(oRealBus.mIsFirst) {
							oBusImageView3.setImageResource(R.drawable.linedetail_bus_first);
						} else {
							oBusImageView3.setImageResource(R.drawable.linedetail_bus);
						}
						oTextView3.setText(sb.toString());
					} else if(oRealBus.mPosition == 4) {
						oLinearLayout4.setVisibility(View.VISIBLE);
						isBusImageView4 = true;
						if(oRealBus.mIsFirst) {
							oBusImageView4.setImageResource(R.drawable.linedetail_bus_first);
						} else {
							oBusImageView4.setImageResource(R.drawable.linedetail_bus);
						}
						oTextView4.setText(sb.toString());
					} else if(oRealBus.mPosition == 1) {
						oLinearLayout5.setVisibility(View.VISIBLE);
						isBusImageView5 = true;
						if(oRealBus.mIsFirst) {
							oBusImageView5.setImageResource(R.drawable.linedetail_bus_first);
						} else {
							oBusImageView5.setImageResource(R.drawable.linedetail_bus);
						}
						oTextView5.setText(sb.toString());
					} else if(oRealBus.mPosition == 2) {
						oLinearLayout6.setVisibility(View.VISIBLE);
						isBusImageView6 = true;
						if(oRealBus.mIsFirst) {
							oBusImageView6.setImageResource(R.drawable.linedetail_bus_first);
						} else {
							oBusImageView6.setImageResource(R.drawable.linedetail_bus);
						}
						oTextView6.setText(sb.toString());
					}
					// Runs after each bus: slots that no bus has claimed so far are hidden, while
					// the flags keep earlier claims visible.
					if(!isBusImageView3) {
						oLinearLayout3.setVisibility(View.INVISIBLE);
					}
					if(!isBusImageView4) {
						oLinearLayout4.setVisibility(View.INVISIBLE);
					}
					if(!isBusImageView5) {
						oLinearLayout5.setVisibility(View.INVISIBLE);
					}
					if(!isBusImageView6) {
						oLinearLayout6.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			oLinearLayout3.setVisibility(View.INVISIBLE);
			oLinearLayout4.setVisibility(View.INVISIBLE);
			oLinearLayout5.setVisibility(View.INVISIBLE);
			oLinearLayout6.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
}
