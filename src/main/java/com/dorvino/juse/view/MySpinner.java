/*
 * A TextView that works as a drop-down picker. setAdapter stores the adapter and installs a click
 * handler that inflates a list layout into a focusable PopupWindow under the view, listing the
 * adapter's items. Picking an item writes its String.valueOf text into the view, closes the popup
 * and records the index in the shared position field, which the getters and setters also read and
 * write. Clicks open nothing until setAdapter has been called.
 */
package com.dorvino.juse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.utils.QConvert;

public class MySpinner extends TextView {

	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Index into the adapter; -1 means nothing is selected, and getSelectedItem returns null while
	 * it is negative.
	 */
	private long position = -1;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		// Each call replaces the click listener; the popup reads the adapter field at click time.
		initView();
	}

	private void initView() {
		setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Pressed look while the popup is open; onDismiss restores the normal drawable.
				setBackgroundResource(R.drawable.btn_choose_pressede);

				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View vPopupWindow = inflater.inflate(
						R.layout.popupwindow_fontstyle, null, false);

				// popup grows with the item count, capped at 300dp
				int height = getHeight() * adapter.getCount();
				// For example, a 48px-tall view with 10 items asks for 480px, then is clamped to
				// the pixel value returned for 300dp.
				int num = (int) QConvert.DipToPixel(300);
				if (height > num) {
					height = num;
				}
				final PopupWindow pw = new PopupWindow(vPopupWindow,
						getWidth(), height, true);

				// Needed so the inflated content view receives the key events handled below.
				vPopupWindow.setFocusableInTouchMode(true);
				vPopupWindow.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						boolean flag = false;
						// Back and Menu both close the popup only on ACTION_DOWN and consume that
						// event; the matching UP returns false.
						if (keyCode == KeyEvent.KEYCODE_BACK && pw.isShowing()) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								pw.dismiss();// 这里写明模拟menu的PopupWindow退出就行
								flag = true;
							}
						} else if (keyCode == KeyEvent.KEYCODE_MENU
								&& pw.isShowing()) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								pw.dismiss();
								flag = true;
							}
						}

						return flag;
					}
				});
				// Taps on the popup's background outside the list close it.
				vPopupWindow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						pw.dismiss();
					}
				});

				ListView list = (ListView) vPopupWindow
						.findViewById(R.id.text_fontstyle_lv);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int location, long id) {
						MySpinner.this.setText(String.valueOf(adapter
								.getItem(location)));
						pw.dismiss();
						// The listener fires only when the pick differs from the last one; since
						// position starts at -1, the first pick always fires.
						if (onItemClickListener != null && location != position)
							onItemClickListener.onItemClick(parent, itemView, location,
									id);
						// Updated even when the listener is skipped, so the next comparison uses
						// this pick.
						position = location;
					}

				});

				pw.setOutsideTouchable(true);
				pw.setFocusable(true);
				pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						pw.dismiss();
						// Runs on every close path (Back, Menu, outside touch, item pick), so the
						// background is always reset.
						setBackgroundResource(R.drawable.btn_choose_normal);
					}
				});

				// Shifted 1px right and up by the bottom padding so the list overlaps the view's
				// padding.
				pw.showAsDropDown(MySpinner.this, 1,
						-MySpinner.this.getPaddingBottom());
			}
		});
	}

	/**
	 * Returns the list index, not the adapter's item id.
	 */
	public long getSelectedItemId() {
		return position;
	}

	public Object getSelectedItem() {
		if (adapter != null && position >= 0) {
			return adapter.getItem((int) position);
		}
		return null;
	}

	/**
	 * Linear search by equals; the first match wins. Returns null, leaving position unchanged,
	 * when there is no adapter or no match. Does not fire the item listener.
	 */
	public Long setSelectItem(Object obj) {
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i).equals(obj)) {
					position = i;
					setText(String.valueOf(adapter.getItem(i)));
					return position;
				}
			}
		}

		return null;
	}

	/**
	 * The value is stored even without an adapter or when negative; the text changes only when
	 * both checks pass.
	 */
	public void setSelectedItemId(long position) {
		this.position = position;
		if (adapter != null && position >= 0) {
			setText(String.valueOf(adapter.getItem((int) position)));
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
