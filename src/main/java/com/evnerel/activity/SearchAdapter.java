/*
 * Supplies the numbered rows of the search result list from a list of names that the activity
 * swaps in through setData. The list reference and a history flag are the shared state that
 * getView reads, and the caller must call notifyDataSetChanged after setData to redraw. The type
 * arguments are accepted but not stored.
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

import java.util.List;

public class SearchAdapter extends BaseAdapter {

	private List<String> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * When true, row text is drawn green instead of black.
	 */
	private boolean mIsHistory = false;

	public SearchAdapter(Context context, List<String> list, int type) {
		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
	}

	public void setData(List<String> list, boolean isHistory, int type) {
		this.mList = list;
		this.mIsHistory = isHistory;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when no recycled view is given; every field is reset below, so
		// nothing from an earlier position carries over.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_items_search, null);
		}
		TextView itemIcon = (TextView) convertView.findViewById(R.id.ItemIcon);
		TextView oTextView = (TextView) convertView.findViewById(R.id.textView);
		// Rows are numbered from 1, e.g. position 0 shows "1.".
		itemIcon.setText((position + 1) + ".");
		itemIcon.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		itemIcon.getPaint().setFakeBoldText(true);
		oTextView.setText(mList.get(position));
		if (mIsHistory) {
			oTextView.setTextColor(mContext.getResources().getColor(R.color.green));
		} else {
			oTextView.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;

	}
}
