package com.dorvino.juse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvino.android.analytics.AnalyticsInfo;
import com.dorvino.android.update.UpdateWorker;
import com.dorvino.juse.R;
import com.dorvino.juse.fragment.BaseFragment;
import com.dorvino.juse.fragment.BrandFragment;
import com.dorvino.juse.fragment.RecommendsFragment;
import com.dorvino.juse.fragment.SalesFragment;
import com.dorvino.juse.fragment.ShopcartFragment;

/**
 * The start: a tab bar (推荐 / 特卖 / 品牌 / 购物车) over R.id.realtabcontent, where each tab's root
 * fragment and the fragments opened from it are shown.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** The fragment last started, set by BaseFragment.onStart. */
	public static BaseFragment currentFragment;

	private static final String[] TAGS = { "recommends", "sales", "brand", "shopcart" };
	private static final String[] LABELS = { "推荐", "特卖", "品牌", "购物车" };
	private static final int[] ICONS = { R.drawable.tab_tuijian_selector, R.drawable.cover,
			R.drawable.tab_pinpai_selector, R.drawable.tab_gouwuche_selector };
	private static final Class<?>[] ROOTS = { RecommendsFragment.class, SalesFragment.class,
			BrandFragment.class, ShopcartFragment.class };

	private ViewGroup tabBar;
	private String currentTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		tabBar = (ViewGroup) findViewById(android.R.id.tabs);
		for (int i = 0; i < TAGS.length; i++) {
			View tab = LayoutInflater.from(this).inflate(R.layout.tab_item_view, tabBar, false);
			((ImageView) tab.findViewById(R.id.imageview)).setImageResource(ICONS[i]);
			((TextView) tab.findViewById(R.id.textview)).setText(LABELS[i]);
			tab.setTag(TAGS[i]);
			tab.setOnClickListener(this);
			tabBar.addView(tab);
		}

		String tag = getIntent().getStringExtra(TO_WHERE_KEY);
		goRoot(tag != null ? tag : TAGS[0], null, false);

		UpdateWorker.updateAuto(this);
		AnalyticsInfo.sendLaunchEvent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String tag = intent.getStringExtra(TO_WHERE_KEY);
		if (tag != null)
			goRoot(tag, null, false);
	}

	@Override
	public void onClick(View v) {
		goRoot((String) v.getTag(), null, false);
	}

	/**
	 * Shows the root fragment of the tab with this tag, after emptying the back stack; with
	 * clearData the root is made anew (with bundle as its arguments).
	 */
	public void goRoot(String tag, Bundle bundle, boolean clearData) {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = fm.beginTransaction();
		if (currentTag != null && !currentTag.equals(tag)) {
			Fragment current = fm.findFragmentByTag(currentTag);
			if (current != null)
				ft.detach(current);
		}
		Fragment root = fm.findFragmentByTag(tag);
		if (root != null && clearData) {
			ft.remove(root);
			root = null;
		}
		if (root == null) {
			for (int i = 0; i < TAGS.length; i++) {
				if (TAGS[i].equals(tag))
					ft.add(R.id.realtabcontent, Fragment.instantiate(this, ROOTS[i].getName(), bundle), tag);
			}
		} else if (root.isDetached()) {
			ft.attach(root);
		}
		ft.commit();
		fm.executePendingTransactions();
		currentTag = tag;

		for (int i = 0; i < tabBar.getChildCount(); i++) {
			View tab = tabBar.getChildAt(i);
			tab.setSelected(tag.equals(tab.getTag()));
		}
	}

	@Override
	public void onBackPressed() {
		if (currentFragment != null && !currentFragment.onBack())
			return;
		if (getSupportFragmentManager().popBackStackImmediate())
			return;
		finish();
	}
}
