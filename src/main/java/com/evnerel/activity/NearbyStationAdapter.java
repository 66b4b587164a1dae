/*
 * Fills the nearby-station rows from a shared list, showing a 1-based number, the station name,
 * the distance from the current point and a compass dial pointing along the station's stored
 * angle. The activity updates the heading values and location through setData and then calls
 * notifyDataSetChanged to redraw.
 */
package com.evnerel.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnerel.R;
import com.evnerel.entities.GPoint;
import com.evnerel.entities.NearbyStation;
import com.evnerel.utils.Utils;
import com.evnerel.view.DirectionCompassView;

import java.util.List;

public class NearbyStationAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<NearbyStation> mList;
	private float[] mValues;
	private GPoint gPoint;

	public NearbyStationAdapter(Context context,
			List<NearbyStation> ListData, float[] values,GPoint point) {
		this.mInflater = LayoutInflater.from(context);
		this.mList = ListData;
		this.mValues = values;
		this.gPoint=point;
	}
	
	public void setData(float[] values,GPoint point){
		this.mValues = values;
		this.gPoint=point;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list rather than failing.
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
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		// Rows are recycled, so every view is reset below to avoid showing stale data.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.list_items_nearby_reslist, null);
		}
		//控件
		TextView stationName=(TextView) convertView.findViewById(R.id.stationName);
		TextView distance=(TextView) convertView.findViewById(R.id.distance);
		TextView itemIcon=(TextView) convertView.findViewById(R.id.ItemIcon);
		DirectionCompassView itemDirection=(DirectionCompassView) convertView.findViewById(R.id.ItemDirection);
		//数据
		NearbyStation oNearbyStation=(NearbyStation) getItem(i);
		//距离
		double d=Utils.distanceByLngLat(gPoint.lon, gPoint.lat,
				oNearbyStation.mLon, oNearbyStation.mLat);
		//图标显示数字
		itemIcon.setText((i+1)+".");
		// Applies both a bold typeface and fake bold on the paint.
		itemIcon.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));// 变成粗体
		itemIcon.getPaint().setFakeBoldText(true);// 变成粗体
		//站点名称
		stationName.setText(oNearbyStation.mName);
		//距离
		distance.setText((int)d+"m");
		
		//方向刻度盘
		itemDirection.setValues(mValues);
		//方向角度
		itemDirection.setDirectionAngle(oNearbyStation.angle);
		
		return convertView;
	}
}
