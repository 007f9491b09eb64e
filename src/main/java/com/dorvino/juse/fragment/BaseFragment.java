/*
 * Base class for screen fragments that sends network requests through a MainService and receives
 * the results through a Handler whose callback is the fragment itself. A subclass calls
 * startRequest, its callback invokes a service method, and handleMessage later routes the returned
 * Message to the overridable onRequestSuccess, onNetworkError or onParseError hooks, hiding the
 * progress bar each time. Image loading uses named ImageFetchers made by initImageFetcher; the
 * lifecycle methods pause, flush, resume and close all of them together. The service exists only
 * after onCreate, so requests must start after it.
 */
package com.dorvino.juse.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.dorvino.juse.R;
import com.dorvino.juse.activity.MainActivity;
import com.dorvino.juse.activity.NetworkRequester;
import com.dorvino.juse.activity.NetworkCallback;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.ImageCacheGlobal;
import com.dorvino.juse.utils.cache.ImageCache;
import com.dorvino.juse.utils.cache.ImageFetcher;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BaseFragment extends Fragment implements Handler.Callback, NetworkRequester
{
	private MainService service;
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs the fragment, and every
	 * message it receives goes to handleMessage.
	 */
	private final Handler handler = new Handler(this);
	/**
	 * Created lazily by initImageFetcher; being a LinkedHashMap, the lifecycle loops visit
	 * fetchers in creation order.
	 */
	protected Map<String, ImageFetcher> imageFetcherMap;

	protected ImageFetcher getImageFetcher(String key)
	{
		// Returns null both before any fetcher exists and for an unknown key.
		return imageFetcherMap != null ? imageFetcherMap.get(key) : null;
	}

	/**
	 * Builds a fetcher that decodes to width by height, backs it with the shared global cache
	 * using 25% of memory, and files it under key. Reusing a key replaces the old fetcher, which
	 * then gets no more pause, resume or close calls. Needs an attached activity.
	 */
	protected ImageFetcher initImageFetcher(String key, int width, int height, int defaultImageResId)
	{
		synchronized (this)
		{
			if (imageFetcherMap == null)
				imageFetcherMap = new LinkedHashMap<String, ImageFetcher>();
		}

		ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(getActivity(), "caches");
		params.setMemCacheSizePercent(getActivity(), 0.25f);
		ImageFetcher imageFetcher = new ImageFetcher(getActivity(), width, height);
		imageFetcher.addImageCache(ImageCacheGlobal.INSTANCE, params);
		imageFetcher.setImageFadeIn(true);
		// Loads run at once; onPause switches this to true so pending work stops while paused.
		imageFetcher.setExitTasksEarly(false);
		imageFetcher.setLoadingImage(defaultImageResId);
		imageFetcherMap.put(key, imageFetcher);
		return imageFetcher;
	}

	public void onStart()
	{
		super.onStart();
		// Records the most recently started fragment in a static field of MainActivity.
		MainActivity.currentFragment = this;
	};

	public Handler getHandler()
	{
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The service is given this fragment's handler, so its results return as Messages to
		// handleMessage.
		service = new MainService(handler);

	}

	/**
	 * Swaps R.id.realtabcontent for a new clazz instance built with args and puts it on the back
	 * stack, so back() returns here. executePendingTransactions runs the commit at once, so the
	 * returned fragment is already attached.
	 */
	public BaseFragment replaceFragment(Class<? extends BaseFragment> clazz, Bundle args)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

		BaseFragment fragment = (BaseFragment) Fragment.instantiate(getActivity(), clazz.getName(), args);

		ft.replace(R.id.realtabcontent, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
		fm.executePendingTransactions();
		return fragment;
	}

	public void showNetProgressBar()
	{
		// The activity is null once the fragment is detached, e.g. when a reply arrives late.
		MainActivity ma = (MainActivity) getActivity();
		if (ma != null)
			ma.showNetProgressBar();
	}

	public void hideNetProgressBar()
	{
		MainActivity ma = (MainActivity) getActivity();
		if (ma != null)
			ma.hideNetProgressBar();
	}

	public void goRoot(String tag, Bundle bundle, boolean clearData)
	{
		MainActivity ma = (MainActivity) getActivity();

		if (ma != null)
			ma.goRoot(tag, bundle, clearData);

	}

	public void back()
	{
		if (getActivity() != null)
			getActivity().getSupportFragmentManager().popBackStackImmediate();
	}

	public boolean onBack()
	{
		return true;
	}

	@Override
	public void startRequest(boolean showBar, NetworkCallback networkCallback)
	{
		if (showBar)
			showNetProgressBar();

		networkCallback.onRequest(service);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// While the fragment is hidden its results are dropped, but the progress bar that its
		// request showed is still dismissed.
		if (isHidden() && msg.what >= MainService.OK && msg.what <= MainService.PARSE_ERROR)
			hideNetProgressBar();
		if (!isHidden())
		{
			Bundle bundle = msg.getData();
			switch (msg.what)
			{
			case MainService.OK:
				hideNetProgressBar();

				// "ext" is the extra object passed with the request, e.g. the Brand that
				// BrandFragment sends.
				Serializable ext = bundle.getSerializable("ext");

				onRequestSuccess((Response) msg.obj, ext);
				break;
			case MainService.NETWORK_ERROR:
				hideNetProgressBar();
				onNetworkError(msg.getData());
				break;
			case MainService.PARSE_ERROR:
				hideNetProgressBar();
				onParseError(msg.getData());
				break;
			}
		}
		// Returning false lets the Handler also run its own handleMessage.
		return false;
	}

	public void onRequestSuccess(Response resp, Serializable ext)
	{

	}

	protected void showDialog(String message)
	{
		MainActivity ma = (MainActivity) getActivity();
		if (ma != null)
		{
			// Only a positive button is wired; it calls doPositiveClick, which subclasses can
			// override.
			ma.showDialog(message, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					doPositiveClick();
				}

			}, null);

		}
	}

	protected void doPositiveClick()
	{
		Log.i("FragmentAlertDialog", "Positive click!");
	}

	protected void doNegativeClick()
	{
		Log.i("FragmentAlertDialog", "Negative click!");
	}

	public void onNetworkError(Bundle bundle)
	{
		showDialog("网络错误!");
	}

	public void onParseError(Bundle bundle)
	{
		showDialog("数据解析错误!");
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Lets fetchers resume loading after a pause.
		if (imageFetcherMap != null && !imageFetcherMap.isEmpty())
		{
			ImageFetcher imageFetcher = null;
			Set<String> keys = imageFetcherMap.keySet();
			for (String key : keys)
			{
				imageFetcher = imageFetcherMap.get(key);
				imageFetcher.setExitTasksEarly(false);
			}
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (imageFetcherMap != null && !imageFetcherMap.isEmpty())
		{
			ImageFetcher imageFetcher = null;
			Set<String> keys = imageFetcherMap.keySet();
			for (String key : keys)
			{
				imageFetcher = imageFetcherMap.get(key);
				// Stops pending loads, then flushes the cache so fetched images survive the pause.
				imageFetcher.setExitTasksEarly(true);
				imageFetcher.flushCache();
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (imageFetcherMap != null && !imageFetcherMap.isEmpty())
		{
			ImageFetcher imageFetcher = null;
			Set<String> keys = imageFetcherMap.keySet();
			for (String key : keys)
			{
				imageFetcher = imageFetcherMap.get(key);
				imageFetcher.closeCache();
			}
			// After clearing, getImageFetcher returns null for every key.
			imageFetcherMap.clear();
		}
	}

	public void qStartActivity(Class<?> cls, Bundle bundle)
	{

		Intent intent = new Intent();

		if (bundle != null)
			intent.putExtras(bundle);

		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}

	protected void qStartActivityForResult(Class<?> cls, Bundle bundle, int requestCode)
	{

		Intent intent = new Intent();

		if (bundle != null)
			intent.putExtras(bundle);

		intent.setClass(getActivity(), cls);
		startActivityForResult(intent, requestCode);
	}

	public void qBackToActivity(Class<?> cls, Bundle bundle)
	{

		Intent intent = new Intent();

		if (bundle != null)
			intent.putExtras(bundle);

		intent.setClass(getActivity(), cls);
		// With CLEAR_TOP and SINGLE_TOP, if cls is already in the task, the activities above it
		// are finished and the existing instance receives the intent rather than a new one being
		// made.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
