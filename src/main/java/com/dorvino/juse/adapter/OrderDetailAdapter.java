/*
 * Lists an order's products one per row with pid, name, quantity and price. The first row is
 * styled as the top of a rounded box and every other row as a middle section. The background is
 * set on every bind, so a recycled row switches style when its position changes.
 */
package com.dorvino.juse.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.Product;

public class OrderDetailAdapter extends QSimpleAdapter<Product> {

    public OrderDetailAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.order_detail_list_item, null);
    }

    @Override
    protected void bindView(View view, Context context, Product product, int position) {
        // Position 0 alone gets the top style; there is no separate bottom style for the last row.
        if (position == 0) {
            view.setBackgroundResource(R.drawable.round_rectangle_border_bg_top);
        } else {
            view.setBackgroundResource(R.drawable.round_rectangle_border_bg_middle);
        }

        TextView pidTextView = (TextView) view.findViewById(R.id.order_detail_pid);
        pidTextView.setText(product.pid);

        TextView nameTextView = (TextView) view.findViewById(R.id.order_detail_name);
        nameTextView.setText(product.name);

        TextView numTextView = (TextView) view.findViewById(R.id.order_detail_num);
        numTextView.setText(product.num + "");

        TextView priceTextView = (TextView) view.findViewById(R.id.order_detail_price);
        // Price shown with a yuan sign, e.g. a price of 12.5 prints as "￥12.5".
        priceTextView.setText("￥" + product.price);
    }

}
