/*
 * Lists coupons with their amount and time limit, and can serve as its own click listener to
 * toggle a coupon's selection. The checked state lives on each Coupon's isChecked field, not in
 * the views. bindView therefore redraws it on recycled rows, and onClick flips it and repaints the
 * tapped row's inner box. Rows become clickable only through the two-argument constructor with
 * true.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.Coupon;
import com.dorvino.juse.utils.QConvert;

public class CouponListAdapter extends QSimpleAdapter<Coupon> implements OnClickListener {

    /**
     * False unless the two-argument constructor sets it.
     */
    private boolean clickable;

    /**
     * Inner box height captured on the first click and pinned on every later click; zero means it
     * has not been measured yet.
     */
    private int height;

    public CouponListAdapter(Context context) {
        super(context);
    }

    public CouponListAdapter(Context context, boolean clickable) {
        super(context);
        this.clickable = clickable;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.coupon_list_item, null);
    }

    @Override
    protected void bindView(View view, Context context, Coupon coupon, int position) {
        TextView moneyTextView = (TextView) view.findViewById(R.id.coupon_list_item_money);
        moneyTextView.setText(coupon.money + "");

        TextView timeLimitTextView = (TextView) view.findViewById(R.id.coupon_list_item_time_limit);
        timeLimitTextView.setText(coupon.timeLimit);

        // A reused row takes this coupon's own checked look, as onClick gives it.
        View box = ((ViewGroup) view).getChildAt(0);
        box.setBackgroundResource(coupon.isChecked ? R.drawable.rectangle_border_bg_checked : R.drawable.rectangle_border_bg);
        // A background resource can replace the view's padding with the drawable's own, so the 5dp
        // padding is applied again after it.
        int padding = (int) QConvert.DipToPixel(5);
        box.setPadding(padding, padding, padding, padding);

        if (clickable) {
            view.setClickable(true);
            view.setTag(coupon);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag comes from bindView; only rows bound while clickable is true reach this
        // listener.
        Coupon coupon = (Coupon) v.getTag();

        ViewGroup viewGroup = (ViewGroup) v;
        View view = viewGroup.getChildAt(0);

        // If the box has not been laid out, getHeight returns 0, and pinning waits for a later
        // click.
        if (height == 0) {
            height = view.getHeight();
        }
        if (height != 0) {
            view.getLayoutParams().height = height;
        }

        int padding = (int) QConvert.DipToPixel(5);
        view.setPadding(padding, padding, padding, padding);

        // Changing the Coupon itself keeps the selection when the list scrolls, because bindView
        // reads isChecked.
        coupon.isChecked = !coupon.isChecked;
        if (coupon.isChecked) {
            view.setBackgroundResource(R.drawable.rectangle_border_bg_checked);
        } else {
            view.setBackgroundResource(R.drawable.rectangle_border_bg);
        }
    }

}
