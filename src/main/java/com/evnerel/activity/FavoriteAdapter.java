/*
 * A list adapter that shows each FavoritesData's mEntityName in a list_items_favorite row; the row
 * position is used as the item id.
 */
package com.evnerel.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnerel.R;
import com.evnerel.data.FavoritesData;

import java.util.List;

/**
 * Names of the saved stations or lines. The type argument is not used.
 */
public class FavoriteAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<FavoritesData> mList;

	public FavoriteAdapter(Context context, List<FavoritesData> list, int type) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<FavoritesData> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list asks for no rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; only the title is set again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_items_favorite, null);
		}
		((TextView) convertView.findViewById(R.id.ItemTitle)).setText(mList.get(position).mEntityName);
		return convertView;
	}
}
