/*
 * Binds a list of AMap input-tip suggestions to rows that show each tip's name and, when it has
 * one, its address. Rows are recycled through a ViewHolder kept in the view tag, and a null list
 * shows as an empty list.
 */
package com.belleto.youcab.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.belleto.youcab.R;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
	private List<Tip> mListTips;
	private Context mContext;
	private LayoutInflater layoutInflater;

	public SearchResultAdapter(Context mContext,List<Tip> mListTips) {
		this.mContext =mContext;
		this.mListTips=mListTips;
		layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mListTips != null ? mListTips.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListTips != null ? mListTips.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	
	    return  position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder;
		try {
			// A recycled row already carries its ViewHolder, so only new rows are inflated and
			// looked up.
			if (view != null) {
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();    
				view =layoutInflater.inflate(R.layout.search_result_item, null);
				holder.nameView = (TextView) view.findViewById(R.id.name);
				holder.addressView = (TextView) view.findViewById(R.id.adress);
				view.setTag(holder);
			}
			if (mListTips != null) 
			{
				holder.nameView.setText(mListTips.get(position).getName());
				String address = mListTips.get(position).getAddress();
				// Visibility is set in both branches because a recycled row may still be hidden or
				// shown from its previous tip.
				if (TextUtils.isEmpty(address)) 
					{
					holder.addressView.setVisibility(View.GONE);
					} else 
					{
					holder.addressView.setVisibility(View.VISIBLE);
				    holder.addressView.setText(address);
					}
			}
		} catch (Throwable e) 
		{
			
		}
		return view;
	}
	
	 class ViewHolder {
			public TextView nameView;
			public TextView addressView;
		}

}
