package com.melvevel.ihawk.Controler.jgremoter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List of files for ReviewActivity; each row shows the item's "name".
 */
public class MyAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> items;

	public MyAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		if (text == null) {
			text = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		text.setText((String) items.get(position).get("name"));
		return text;
	}

	public void insertItem(HashMap<String, Object> item) {
		items.add(item);
		notifyDataSetChanged();
	}

	public void removeItem(HashMap<String, Object> item) {
		items.remove(item);
		notifyDataSetChanged();
	}
}
