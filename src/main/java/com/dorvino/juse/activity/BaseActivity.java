/*
 * Base screen that delivers the results of MainService requests back to the UI and keeps its
 * registered image fetchers in step with the lifecycle. Each activity creates a MainService with
 * its own Handler, whose messages reach handleMessage. startRequest can show a modal progress
 * dialog, then hands the service to a callback. handleMessage hides that dialog and passes OK,
 * network-error or parse-error messages to hooks that subclasses override. Fetchers registered by
 * id are resumed, paused and flushed, and closed along with the activity. There are also helpers
 * for dialogs, toasts and starting activities with optional extras.
 */
package com.dorvino.juse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.ImageCacheGlobal;
import com.dorvino.juse.utils.cache.ImageCache;
import com.dorvino.juse.utils.cache.ImageFetcher;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity implements Handler.Callback, NetworkRequester{

	protected MainService service;
	/**
	 * Built with this activity as its Callback, so every message posted to it goes to
	 * handleMessage on the Looper of the thread that constructed the activity.
	 */
	private final Handler handler = new Handler(this);
    /**
     * The one progress dialog being tracked. showNetProgressBar replaces it each time and
     * hideNetProgressBar dismisses it.
     */
    protected Dialog netProgressView;
    /**
     * Created lazily and keyed by a caller-chosen id. LinkedHashMap keeps registration order for
     * the lifecycle loops. Registering the same id again replaces the earlier fetcher, which then
     * gets no more lifecycle calls.
     */
    protected Map<String, ImageFetcher> imageFetcherMap;

	/**
	 * Builds a fetcher that loads images at width by height and shows imageResId while they load.
	 * It shares ImageCacheGlobal.INSTANCE under the name "caches" with a quarter of app memory,
	 * and is registered under id so onPause, onResume and onDestroy manage it.
	 */
	protected ImageFetcher initImageFetcher(String id, int width, int height, int imageResId){
		
		// The lock covers only the lazy creation of the map; the put further down runs outside it.
		synchronized (this) {
			if(imageFetcherMap == null){
				imageFetcherMap = new LinkedHashMap<String, ImageFetcher>();
			}
		}
				
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "caches");

		// Set memory cache to 25% of app memory
		cacheParams.setMemCacheSizePercent(this, 0.25f);

		ImageFetcher imageFetcher = new ImageFetcher(this, width, height);
		imageFetcher.addImageCache(ImageCacheGlobal.INSTANCE, cacheParams);
		imageFetcher.setImageFadeIn(true);
		// New fetchers start in the resumed state, the same state onResume restores.
		imageFetcher.setExitTasksEarly(false);
		imageFetcher.setLoadingImage(imageResId);
		
		imageFetcherMap.put(id, imageFetcher);
		
		return imageFetcher;
		
		
	}


	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // The service exists only once this runs, so subclasses must call super.onCreate before
        // issuing requests.
        service = new MainService(handler);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after finish() are dropped, so no dialog or hook runs on a closing
		// screen.
		if(!isFinishing()){
			Bundle bundle = null;
			switch (msg.what) {
				// A success carries the Response in msg.obj and an optional caller-supplied
				// Serializable under "ext" in the data bundle.
				case MainService.OK:
					hideNetProgressBar();
					bundle = msg.getData();
					Serializable ext = bundle.getSerializable("ext");
					Response response = (Response) msg.obj;
					onRequestSuccess(response, ext);
					break;
				case MainService.NETWORK_ERROR:
					hideNetProgressBar();
					onNetworkError(msg.getData());
					break;
				case MainService.PARSE_ERROR:
					hideNetProgressBar();
					onParseError(msg.getData());
					break;
				default:
					break;
			}
		}
		
		// Returning false marks the message as not consumed; the Handler then runs its own
		// handleMessage, which does nothing for a plain Handler.
		return false;
	}
	
	/**
	 * The dialog is shown before the callback issues the request, so the reply can hide it in
	 * handleMessage. With isShow false, no dialog is added.
	 */
	public void startRequest(boolean isShow, NetworkCallback networkCallback){
    	if(isShow){
    		showNetProgressBar();
    	}
    	networkCallback.onRequest(service);
	}
	
	/**
	 * Empty by default; subclasses override it to act on the response types they expect.
	 */
	protected void onRequestSuccess(Response response, Serializable ext){
		
	}
	
	/**
	 * Shows a titled dialog with a single positive button whose listener does nothing. Any
	 * exception from showing the fragment is printed and swallowed.
	 */
	public void onNetworkError(Bundle data){
		try{
			showDialog("网络错误!", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}, null);		
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern as onNetworkError, with the parse-error title.
	 */
	public void onParseError(Bundle data){
		try{
			showDialog("数据解析错误!", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}, null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

    public void showNetProgressBar(){
        View networkProgressView = LayoutInflater.from(this).inflate(R.layout.network_progress_view, null);
        // hideNetProgressBar dismisses only the dialog kept here, so one still showing is
        // dismissed before the next replaces it.
        hideNetProgressBar();
        netProgressView = showDialog(networkProgressView);
        
        // The back key is consumed while the progress dialog is up, so the user cannot cancel it
        // that way; other keys pass through.
        netProgressView.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					return true;
				}
				return false;
			}
		});

    }

    public void hideNetProgressBar(){
        // Only dismisses; the field keeps its reference, so later calls dismiss the same dialog
        // again.
        if(netProgressView != null){
            netProgressView.dismiss();
        }
    }
    
    /**
     * Dialog fragment that shows either a title with optional sure and cancel buttons, or the
     * no-title style when a view was set. The title lives in the arguments bundle; the listeners
     * and view live only in fields.
     */
    public static class MyAlertDialogFragment extends DialogFragment {
    	
    	private DialogInterface.OnClickListener doPositiveClick;
    	private DialogInterface.OnClickListener doNegativeClick;
		private View view;
    	
		public DialogInterface.OnClickListener getDoPositiveClick() {
			return doPositiveClick;
		}

		public void setDoPositiveClick(
				DialogInterface.OnClickListener doPositiveClick) {
			this.doPositiveClick = doPositiveClick;
		}

		public DialogInterface.OnClickListener getDoNegativeClick() {
			return doNegativeClick;
		}

		public void setDoNegativeClick(
				DialogInterface.OnClickListener doNegativeClick) {
			this.doNegativeClick = doNegativeClick;
		}


		public void setView(View view) {
			this.view = view;
		}


		/**
    	     * Create a new instance of MyAlertDialogFragment, providing the
    	     * message as its "title" argument.
    	     */
	    public static MyAlertDialogFragment newInstance(String message) {
	        MyAlertDialogFragment frag = new MyAlertDialogFragment();
	        Bundle args = new Bundle();
	        args.putString("title", message);
	        frag.setArguments(args);
	        return frag;
	    }
    	    
    	    
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            // The view must be set before the fragment is shown; otherwise this check sees null
            // and the title style stays.
            if(this.view != null){
            	setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            }
    	}

    	@Override
    	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	      String message = getArguments().getString("title");

    	        // Use the Builder class for convenient dialog construction
    	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	        	// A null or empty message leaves the dialog without a title.
    	        	if(!TextUtils.isEmpty(message)){
    	        		builder.setTitle(message);
    	        	}
					// Buttons are added only when no view is set, and each only if its listener is
					// non-null. A null negative listener therefore gives a single-button dialog.
					if (view == null) {
						if (doPositiveClick != null) {
							builder.setPositiveButton(R.string.sureBtn,
									doPositiveClick);
						}

						if (doNegativeClick != null) {
							builder.setNegativeButton(R.string.cancelBtn,
									doNegativeClick);
						}
					}
    	        
    	        return builder.create();
    	}

    	   
   	}


    /**
     * Shown through the support fragment manager under the tag "dialog"; the fragment is returned
     * so callers can keep a reference to it.
     */
    public MyAlertDialogFragment showDialog(String message, DialogInterface.OnClickListener doPositiveClick, DialogInterface.OnClickListener doNegativeClick){
    	MyAlertDialogFragment newFragment = MyAlertDialogFragment.newInstance(message);
    	newFragment.setDoPositiveClick(doPositiveClick);
    	newFragment.setDoNegativeClick(doNegativeClick);
    	newFragment.show(this.getSupportFragmentManager(), "dialog");
    	
    	return newFragment;
    }
	
	/**
	 * Builds a plain AlertDialog around view and shows it at once; the fragment manager does not
	 * manage it.
	 */
	public Dialog showDialog(View view){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        Dialog dialog = builder.create();
        dialog.show();
        
        return dialog;
    }
    
    public static final String TO_WHERE_KEY = "toWhere";
    
    /**
     * Copies bundle's extras into the intent when non-null, then starts clasz.
     */
    public void qStartActivity(Class<?> clasz, Bundle bundle){
    	Intent data = new Intent();
        if(bundle != null){
            data.putExtras(bundle);
        }
        data.setClass(this, clasz);
        
        startActivity(data);
    }
    
    
    protected void qStartActivityForResult(Class<?> clasz, Bundle bundle, int requestCode){
    	Intent data = new Intent();
        if(bundle != null){
            data.putExtras(bundle);
        }
        data.setClass(this, clasz);
        
        startActivityForResult(data, requestCode);
    }
    
    public void qBackToActivity(Class<?> clasz, Bundle bundle){
    	Intent data = new Intent();
        if(bundle != null){
            data.putExtras(bundle);
        }
        data.setClass(this, clasz);
        // CLEAR_TOP with SINGLE_TOP: if clasz is already in the task, the activities above it
        // finish and that instance gets the intent in onNewIntent instead of being recreated.
        data.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        startActivity(data);
    }
    
    /**
     * The overloads turn resource ids into strings and end in the String version.
     */
    public void showAlertDialog(int titleResId, int messageResId){
    	showAlertDialog(this.getString(titleResId), this.getString(messageResId));
    }
    
    public void showAlertDialog(int titleResId, String message){
    	showAlertDialog(this.getString(titleResId), message);
    }
    
    public void showAlertDialog(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        // The sure label sits on the negative slot with a null listener, so a tap only closes the
        // dialog.
        builder.setNegativeButton(getString(R.string.sureBtn), null);
        builder.create().show();        	
    }
    
    public void showToast(String message){
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();        	
    }
    
    /**
     * x and y are offsets from the top-left corner of the screen.
     */
    public void showToast(String message, int x, int y){
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();   
    }

	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Lets fetchers run work again after onPause stopped it.
	    if(imageFetcherMap != null && !imageFetcherMap.isEmpty()){
            Iterator<String> it = imageFetcherMap.keySet().iterator();
            while(it.hasNext()){
            	String key = it.next();
            	ImageFetcher imageFetcher = imageFetcherMap.get(key);
            	imageFetcher.setExitTasksEarly(false);
            }
	    }
	}

	@Override
	public void onPause() {
	    super.onPause();
	    

        // Each fetcher is told to exit its tasks early and its cache is flushed while the screen
        // is hidden.
        if(imageFetcherMap != null && !imageFetcherMap.isEmpty()){
            Iterator<String> it = imageFetcherMap.keySet().iterator();
            while(it.hasNext()){
            	String key = it.next();
            	ImageFetcher imageFetcher = imageFetcherMap.get(key);
            	imageFetcher.setExitTasksEarly(true);
                imageFetcher.flushCache();
            }
            
        }
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
        // Caches are closed, then the map is emptied so no later lifecycle call reaches a closed
        // fetcher.
        if(imageFetcherMap != null && !imageFetcherMap.isEmpty()){
            Iterator<String> it = imageFetcherMap.keySet().iterator();
            while(it.hasNext()){
            	String key = it.next();
            	ImageFetcher imageFetcher = imageFetcherMap.get(key);
                imageFetcher.closeCache();
            }
            
            imageFetcherMap.clear();
        }
	}



	
}
