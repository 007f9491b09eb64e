package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List of T: subclasses make a row in newView and fill it in bindView. The
 * item id is the position.
 */
public abstract class QSimpleAdapter<T> extends BaseAdapter {

	protected final Context context;

	private List<T> datas;

	public QSimpleAdapter(Context context) {
		this(context, null);
	}

	public QSimpleAdapter(Context context, List<T> datas) {
		this.context = context;
		this.datas = datas != null ? datas : new ArrayList<T>();
	}

	public void setData(List<T> datas) {
		this.datas = datas != null ? datas : new ArrayList<T>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : newView(context, parent);
		bindView(view, context, getItem(position), position);
		return view;
	}

	protected abstract View newView(Context context, ViewGroup parent);

	protected abstract void bindView(View view, Context context, T data, int position);
}
