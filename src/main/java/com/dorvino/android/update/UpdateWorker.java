/*
 * Drives an app self-update through dialogs. A static entry point creates a worker, which asks
 * UpdateHelper to check for a new version, and the helper reports back through the public handle
 * methods. Each handle method records the new UpdateState and posts a message to mHandler. Its
 * handleMessage closes the current dialog and shows the next one: update info, download progress,
 * install prompt or an error. Automatic runs stay silent on "no update" and on network failure,
 * while manual runs also show a connecting spinner and those results.
 */
package com.dorvino.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.dorvino.android.utils.LogUtil;
import com.dorvino.android.utils.Util;

public class UpdateWorker {
	
	private static final LogUtil.Logger logger = LogUtil.getLoggerInstance(UpdateWorker.class.getSimpleName());
	
	/**
	 * Upper bound of the horizontal download bar, so reported progress is read as a percentage;
	 * for example, 45 fills 45 of 100.
	 */
	public static final int MAX_PROGRESS = 100;//最大进度值
	
	/**
	 * Message codes handled by mHandler; every handled code except MSG_UPDATE_DOWNLOADING_BAR
	 * first closes all dialogs held by the worker.
	 */
	public static final int MSG_START_UPDATE  = 2;
	public static final int MSG_UPDATE_FAILED = 3;
	public static final int MSG_DOWNLOAD_REQUEST 	 		 = 4;
	public static final int MSG_INSTALL_REQUEST  	 		 = 5;
	public static final int MSG_DOWNLOAD_FAILED			 = 6;
	public static final int MSG_DOWNLOADING				 = 7;
	public static final int MSG_CANCEL_DOWNLOAD 			 = 8;
	public static final int MSG_UPDATE_DOWNLOADING_BAR 	 = 9;

	private Activity mActivity;
	/**
	 * True for workers from updateManual; decides whether the spinner and the no-update and
	 * network-failure results are shown.
	 */
	private boolean isManual;
	
	/**
	 * These dialog references are replaced each time a new dialog of that kind is shown, and the
	 * close methods dismiss whichever ones are held.
	 */
	private ProgressDialog mSimpleProgressDlg;
	private ProgressDialog mHorizProgressDlg;
	private AlertDialog mAlertDlg;
	
	private UpdateHelper mUpdateHelper;

	/**
	 * 上次有效的UpdateWorker
	 */
	public static UpdateWorker lastUpdateWorker = null;
	
	/**
	 * Tracks one worker's progress. cancelUpdate acts only in checking or downloading, and
	 * updateAuto starts over only when the last automatic worker is back at notCheck.
	 */
	enum UpdateState{
		notCheck, checking, needDownload, downloading, downloadFailed, needInstall,ignoreUpdate, NoNeedUpdate
	};
	private UpdateState updateState = UpdateState.notCheck;
	
	private UpdateWorker(Activity activity, boolean isManual){
		mActivity = activity;
		this.isManual = isManual;		
		mUpdateHelper = new UpdateHelper(activity, this);
	}

	/**
	 * Created together with the worker, so it runs on the looper of the thread that constructed
	 * it. All dialog work happens here, so the handle methods only post messages and can be called
	 * from other threads.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Messages are dropped once the activity is gone or finishing, so no dialog is shown
			// for a window that is closing.
			if(mActivity == null || mActivity.isFinishing())
				return;
			
			// Progress updates must not close the horizontal bar they are about to move; every
			// other message replaces whatever dialog is open.
			if(msg.what != MSG_UPDATE_DOWNLOADING_BAR){
				closeProgressDialog();
				closeAlertDialog();
			}
			
			switch (msg.what) {
			case MSG_DOWNLOAD_REQUEST:
				logger.d("have new version... ");
				showUpdateInfoDlg((String)msg.obj, isManual);
				break;
			// Posted by startCheckUpdate only for manual runs; the spinner's cancel button and the
			// back key both call cancelUpdate.
			case MSG_START_UPDATE:
				if(isManual)
					showSimpleProgressDlg("正在连接更新…", new DialogInterface.OnClickListener() {				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							cancelUpdate();						
						}
					});
				break;
			case MSG_INSTALL_REQUEST:
				// Final so the install button's listener can capture the downloaded file path.
				final String path = (String)msg.obj;
				logger.d("Start reinstall... " + path);
				showMultiDialog("下载完成，立即安装？", "安装", "取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installApk(path);
					}
				});
				break;
			case MSG_DOWNLOADING:
				// Posted when the user taps the upgrade button, right after startDownload;
				// cancelling the bar calls cancelUpdate.
				showHorizProgressDlg("正在下载……", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cancelUpdate();							
					}
				});
				break;
			// Also carries the up-to-date notice from handleNoUpdate and the network error, so
			// both stay hidden in automatic runs.
			case MSG_UPDATE_FAILED:
				String failMsg = (String) msg.obj;
				if(isManual)//自动更新方式不需要提示显示结果
					showSimpleMsgDlg(failMsg);
				break;
			case MSG_UPDATE_DOWNLOADING_BAR:
				// Skipped when the bar is not on screen, for example after the user cancelled it
				// or before MSG_DOWNLOADING has been handled.
				if (mHorizProgressDlg != null && mHorizProgressDlg.isShowing()) {
					mHorizProgressDlg.setProgress(msg.arg1);					
				}
				break;
			// Unlike MSG_UPDATE_FAILED, download failures are shown in automatic runs too, because
			// a download only starts after the user accepted it in the info dialog.
			case MSG_DOWNLOAD_FAILED:
				failMsg = (String) msg.obj;
				showSimpleMsgDlg(failMsg);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 关闭进度条显示
	 */
	private synchronized void closeProgressDialog() {
		if(mSimpleProgressDlg != null)
			mSimpleProgressDlg.dismiss();
		if(mHorizProgressDlg != null)
			mHorizProgressDlg.dismiss();
	}
	
	/**
	 * 关闭对话框显示
	 */
	private synchronized void closeAlertDialog() {
		if (mAlertDlg != null) {
			mAlertDlg.dismiss();
		}
	}
	
	/**
	 * 显示带两个按钮的对话框,屏蔽键盘上搜索键。
	 * @param btn1Callback   第一个按钮响应事件
	 */
	private void showMultiDialog(CharSequence message, CharSequence btn1Text, CharSequence btn2Text, final DialogInterface.OnClickListener btn1Callback){
		// Neither the back key nor an outside touch closes this dialog; the negative button has no
		// listener, so it only dismisses it.
		mAlertDlg = new AlertDialog.Builder(mActivity)
		.setCancelable(false).setMessage(message)
		.setPositiveButton(btn1Text, btn1Callback)
		.setNegativeButton(btn2Text, null)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				//屏蔽键盘上搜索键
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		})
		.create();
		mAlertDlg.setCanceledOnTouchOutside(false);
		mAlertDlg.show();
	}
	
	/**
	 * 显示提示更新信息对话框
	 * @param isPassiveUpdate 手动
	 */
	private void showUpdateInfoDlg(String updateinfo, boolean isPassiveUpdate) {
		// A null message is shown as empty text.
		if(updateinfo == null)
			updateinfo = "";
		mAlertDlg = new AlertDialog.Builder(mActivity)
		.setMessage(updateinfo)
		.setCancelable(false)
		.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets the state to downloading and starts the helper; the MSG_DOWNLOADING message
				// then closes this dialog and opens the progress bar.
				startDownload();
				mHandler.sendEmptyMessage(MSG_DOWNLOADING);
			}
		})
		.setNegativeButton("取消", null)
		.setOnKeyListener(new DialogInterface.OnKeyListener() {				
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 屏蔽键盘上的搜索键
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		}).show();

	}
	
	/**
	 * 显示简单的提示消息，没有进度显示
	 * @param message
	 */
	private void showSimpleMsgDlg(String message) {
		// The returned dialog is kept in mAlertDlg so the next message's closeAlertDialog can
		// dismiss it.
		mAlertDlg = Util.showErrorDialog(message, mActivity);
	}
	
	/**
	 * 显示一个不确定进度的简单的对话框
	 * @param message
	 * @param cancelListener
	 */
	private void showSimpleProgressDlg(CharSequence message, final DialogInterface.OnClickListener cancelListener){
		mSimpleProgressDlg = new ProgressDialog(mActivity);
		mSimpleProgressDlg.setCanceledOnTouchOutside(false);
		// With a listener, the back key is routed to the same listener as the cancel button, so
		// both cancel the update; without one, the user cannot dismiss the dialog.
		if(cancelListener != null){
			mSimpleProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", cancelListener);
			mSimpleProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}else{
			mSimpleProgressDlg.setCancelable(false);
		}
		mSimpleProgressDlg.setMessage(message);
		mSimpleProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mSimpleProgressDlg.show();
	}
	
	/**
	 * 显示一个水平进度条显示的对话框
	 * @param cancelListener   取消事件监听器
	 */
	private void showHorizProgressDlg(CharSequence message, final DialogInterface.OnClickListener cancelListener){
		mHorizProgressDlg = new ProgressDialog(mActivity);
		mHorizProgressDlg.setCanceledOnTouchOutside(false);
		// Same cancel routing as the spinner: the back key and the cancel button both reach
		// cancelListener.
		if(cancelListener != null){
			mHorizProgressDlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", cancelListener);
			mHorizProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);					
				}
			});
		}else{
			mHorizProgressDlg.setCancelable(false);
		}	
		mHorizProgressDlg.setMessage(message);
		mHorizProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mHorizProgressDlg.setMax(UpdateWorker.MAX_PROGRESS);
		
		mHorizProgressDlg.show();
	}
	
	/**
	 * 自动触发更新
	 * @param activity 应用的窗口
	 */
	public static synchronized void updateAuto(Activity activity){
		// A new automatic check starts only if none has run yet or the last one was reset to
		// notCheck by a network failure; otherwise the call does nothing.
		if(lastUpdateWorker == null || lastUpdateWorker.updateState == UpdateState.notCheck){	
			UpdateWorker newWorker = new UpdateWorker(activity, false);		
			newWorker.startCheckUpdate();
			lastUpdateWorker = newWorker;			
			logger.d("start update auto successfully");
		}			
	}
	
	/**
	 * 手动更新
	 * @param activity
	 */
	public static void updateManual(Activity activity, IBindDialog bind){
		// Manual checks always start a fresh worker and are not stored in lastUpdateWorker, so
		// they neither block nor re-enable automatic checks.
		UpdateWorker newWorker = new UpdateWorker(activity, true);
		newWorker.startCheckUpdate();
		logger.d("update manual");
	}
	
	public interface IBindDialog{
		void bind(AlertDialog dialog);
	}
	
	
	/**
	 * 激活更新提醒
	 */
	public void handleUpdate(String updateinfo){
		// Does not change updateState, so it stays checking until the user accepts the download.
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_REQUEST, updateinfo);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 提醒需要安装，安装程序已经下载
	 */
	public void handleApkAvailable(String path){
		updateState = UpdateState.needInstall;
		Message msg = mHandler.obtainMessage(MSG_INSTALL_REQUEST, path);
		mHandler.sendMessage(msg);
	}
	/**
	 * 不需要升级提醒
	 */
	public void handleNoUpdate(){
		updateState = UpdateState.NoNeedUpdate;
		//手动更新时的处理
		Message msg = mHandler.obtainMessage();
		// Reuses MSG_UPDATE_FAILED, so the up-to-date notice appears only in manual runs.
		msg.what = MSG_UPDATE_FAILED;
		msg.obj = "您的软件为最新版本，无需升级。"; 
		mHandler.sendMessage(msg);
	}
	/**
	 * 没有网络更新不可用
	 */
	public void handleNetworkUnavailable(){
		// Returning to notCheck lets the next updateAuto call start a new check.
		resetUpdateState();
		//手动更新时的处理
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_UPDATE_FAILED;
		msg.obj = "连接网络失败！"; 
		mHandler.sendMessage(msg);
	}
	
	/**
	 * SD Card更新不可用
	 */
	public void handleSDCardUnavailable(){
		// With downloadFailed set, cancelUpdate no longer calls the helper.
		updateState = UpdateState.downloadFailed;
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FAILED, "SD卡不可用！");
		mHandler.sendMessage(msg);
	}
	/**
	 * apk更新不可用
	 */
	public void handleApkUnavailable(){
		updateState = UpdateState.downloadFailed;
		Message msg = mHandler.obtainMessage(MSG_DOWNLOAD_FAILED, "下载失败！");
		mHandler.sendMessage(msg);
	}
	/**
	 * 更新下载进度显示
	 */
	public void handleUpdateDownloadProgress(int progress){
		// Called repeatedly during a download; the handler leaves the open bar in place for this
		// code.
		Message msg = mHandler.obtainMessage(MSG_UPDATE_DOWNLOADING_BAR);
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * 更新逻辑开始，开始检测更新
	 */
	public void startCheckUpdate(){
		// The state is set before the helper is called, so a cancel from the spinner finds it
		// checking.
		updateState = UpdateState.checking;
		mUpdateHelper.checkUpdate();
		//自动更新方式不需要显示进度
		if(isManual)
			mHandler.sendEmptyMessage(MSG_START_UPDATE);
	}	
		
	/**
	 * 重置更新状态为未检测
	 */
	private void resetUpdateState(){
		updateState = UpdateState.notCheck;
	}
	
	/**
	 * 在检测或下载中时取消更新
	 */
	private void cancelUpdate(){
		// Other states, such as needInstall after a finished download, do not call the helper.
		if(updateState == UpdateState.checking || updateState == UpdateState.downloading){
			mUpdateHelper.cancel();
		}
	}
	
	/**
	 * 开始下载版本
	 */
	private void startDownload(){
		updateState = UpdateState.downloading;
		mUpdateHelper.downloadApk();
	}

	/**
	 * 安装APK
	 * apkPath apk文件路径
	 */
	private void installApk(String apkPath) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
		mActivity.startActivity(intent);
	}

}
