/*
 * Shows orders one per row with code, total, time and status. Each bound row is tagged with its
 * Order and given the caller's click listener, so that listener reads the tapped order from the
 * view's tag. The tag is set again on every bind, so a recycled row always points at the order it
 * currently shows.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.Order;

public class OrderListAdapter extends QSimpleAdapter<Order> {

    private final OnClickListener onClickListener;

    public OrderListAdapter(Context context, OnClickListener onClickListener) {
        super(context);
        this.onClickListener = onClickListener;
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.order_list_item, null);
    }

    @Override
    protected void bindView(View view, Context context, Order order, int position) {
        view.setTag(order);
        TextView codeTextView = (TextView) view.findViewById(R.id.order_list_item_code);
        codeTextView.setText(order.code);
        TextView priceTextView = (TextView) view.findViewById(R.id.order_list_item_price);
        // Total shown with a yuan sign, e.g. 88 prints as "￥88".
        priceTextView.setText("￥" + order.totalMoney);
        TextView timeTextView = (TextView) view.findViewById(R.id.order_list_item_time);
        timeTextView.setText(order.time);
        TextView statusTextView = (TextView) view.findViewById(R.id.order_list_item_status);
        statusTextView.setText(order.status);

        // The listener is attached at bind time rather than in newView, so it is applied to every
        // row as it is bound.
        view.setOnClickListener(onClickListener);
    }

}
