/*
 * Checks a server for a newer APK and downloads it to external storage, reporting each outcome
 * through UpdateWorker callbacks. checkUpdate posts device details on a background thread and
 * compares the returned version with the installed version code. It then either reuses a cached
 * APK whose stored version and SHA-256 still match, or saves the download URL and calls
 * handleUpdate. downloadApk fetches that URL on another thread, so it needs a check that reached
 * handleUpdate first. cancel sets a flag that both threads poll.
 */
package com.dorvino.android.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.dorvino.android.Application;
import com.dorvino.android.utils.JSONDataBuilder;
import com.dorvino.android.utils.LogUtil;
import com.dorvino.android.utils.PhoneStateUtil;
import com.dorvino.android.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.MessageDigest;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public class UpdateHelper {
	private final LogUtil.Logger logger = LogUtil.getLoggerInstance(UpdateHelper.class
			.getSimpleName());

	private final int BUFFER_SIZE = 1024;
	private final static int CONNECTION_TIMEOUT = 10000;

	public static class ApkInfo {
		public String version = "";
		public String desc = "";
		public String url = "";
		public String action_type = "";

		/**
		 * Parses version as an integer and is true only when it exceeds the installed version
		 * code; a non-numeric version makes it false.
		 */
		public boolean isNew(Context ctx) {
			boolean result = false;
			try {
				int verCode = Application.instance.getVersionCode();
				int netVer = Integer.parseInt(version);

				if (netVer > verCode) {
					result = true;
				}
			} catch (Exception e) {
			}

			return result;
		}
	}

	private final String PREFERENCE_UPDATE = "update";
	private final String PREF_VERSION = "version";
	private final String PREF_APK_PATH = "apk_path";
	private final String PREF_APK_SHA = "apk_sha";

	private static final String UPDATE_DIR = Environment.getExternalStorageDirectory().getPath()
			+ "/.winphone/update";
	private UpdateWorker mUpdateWorker;

	private String updateUrl;
	private String version;
	private String updateInfo;
	private Context mContext;

	/**
	 * Set by cancel and polled by the check and download threads. Only checkUpdate resets it, so a
	 * cancel also stops a later download until the next check.
	 */
	private boolean isCancelled = false;

	/**
	 * Replaces the numeric comparison with a preset flag.
	 */
	static class GDApkInfo extends ApkInfo {
		public boolean isNew = false;

		@Override
		public boolean isNew(Context ctx) {
			return isNew;
		}
	}

	public UpdateHelper(Context ctx, UpdateWorker worker) {
		this.mUpdateWorker = worker;
		this.mContext = ctx;
	}

	public void checkUpdate() {
		isCancelled = false;
		Thread checkThread = new Thread() {
			@Override
			public void run() {
				doCheckUpdate();
			}
		};
		checkThread.start();
	}

	public void downloadApk() {
		Thread downloadThread = new Thread() {
			@Override
			public void run() {
				doDownloadApk();
			}
		};
		downloadThread.start();
	}

	public void cancel() {
		isCancelled = true;
	}

	private void doCheckUpdate() {
		ApkInfo info = null;
		// With i starting at 1 the loop makes exactly one request; after a failure it still sleeps
		// 200 ms before leaving.
		int i = 1;
		while ((i--) > 0) {
			info = sendHttpPost("http://server2.example:8080/ServerApp/version");
			if (info != null || isCancelled) {
				break;
			}
			try {
				Thread.sleep(200);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (info != null) {
			try {
				if (info.isNew(mContext)) {
					logger.d("New version is available: " + info.version);
					logger.d("New version description: " + info.desc);
					version = info.version;

					if (isCancelled) {
						logger.d("doCheckUpdate is cancelled.");
						return;
					}

					// getPreference returns an empty string for a missing key, so an empty path
					// means nothing is cached.
					String apkPath = getPreference(PREF_APK_PATH);
					if (apkPath.length() > 0) {
						File apkFile = new File(apkPath);
						// The cached file is reused only if its recorded version equals the
						// server's and its current hash equals the stored one. A null hash from an
						// unreadable file never matches, so that case falls through to a fresh
						// download.
						if (apkFile.exists() && apkFile.isFile()) {
							// same version & file exist, unchanged since it was downloaded
							if (getPreference(PREF_VERSION).equals(version)
									&& getPreference(PREF_APK_SHA).equals(sha256(apkFile))) {
								mUpdateWorker.handleApkAvailable(apkPath);
								return;
							}
						}
					}

					// doDownloadApk reads updateUrl and version from these fields, which is why a
					// download needs this path to have run.
					updateUrl = info.url;
					mUpdateWorker.handleUpdate(info.desc);
				} else {
					logger.d("No update.");
					if (isCancelled) {
						logger.d("but is cancelled.");
					} else {
						mUpdateWorker.handleNoUpdate();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while comparing versions or reading preferences is reported as a
				// network failure.
				mUpdateWorker.handleNetworkUnavailable();
			}
		} else {
			logger.d("Network unavailable.");

			if (isCancelled) {
				logger.d("but is cancelled.");
			} else {
				mUpdateWorker.handleNetworkUnavailable();
			}

		}
	}

	private String getPreference(String name) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_UPDATE,
				Context.MODE_PRIVATE);
		String result = settings.getString(name, "");
		return result;
	}

	/**
	 * Posts device and app details as JSON and builds an ApkInfo from the info, url and ver fields
	 * only when the reply's code is 0. An empty reply, another code or any exception yields null,
	 * which doCheckUpdate treats as network unavailable.
	 */
	private ApkInfo sendHttpPost(String postPath) {
		JSONDataBuilder message = new JSONDataBuilder();
		message.putData("account", PhoneStateUtil.getNativePhoneNumber(mContext));
		message.putData("userId", PhoneStateUtil.getLocalMacAddress(mContext));
		message.putData("brand", PhoneStateUtil.getPhoneBrand());
		message.putData("model", PhoneStateUtil.getPhoneModel());
		message.putData("osName", "android");
		message.putData("osVer", PhoneStateUtil.getOsVersion());
		message.putData("appId", Application.appId);
		message.putData("channelId", "1");

		message.putData("ver", String.valueOf(Application.instance.getVersionCode()));

		String postContentData = message.toJSONString();

		ApkInfo result = null;
		try {
			String postResult = Util.sendHttpPost(mContext, postPath, postContentData);

			if (!TextUtils.isEmpty(postResult)) {
				JSONObject jsonObj = new JSONObject(postResult);
				if (jsonObj != null) {
					int code = jsonObj.getInt("code");
					if (code == 0) {
						result = new ApkInfo();
						result.desc = jsonObj.getString("info");
						result.url = jsonObj.getString("url");
						result.version = jsonObj.getString("ver");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void setPreference(String key, String value) {
		SharedPreferences settings = mContext.getSharedPreferences(PREFERENCE_UPDATE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void resetPreference() {
		setPreference(PREF_VERSION, "");
		setPreference(PREF_APK_PATH, "");
		setPreference(PREF_APK_SHA, "");
	}

	private void doDownloadApk() {
		logger.d("Ready to download new APK from " + updateUrl);

		// Clearing the cache record first means the next check never takes an interrupted or
		// failed download for a valid cached APK.
		resetPreference();

		File file = new File(UPDATE_DIR);
		if (file.exists()) {
			// Deletes every entry in the update directory so only the new download remains.
			File[] files = file.listFiles();
			for (File f : files) {
				f.delete();
			}
		} else {
			boolean success = file.mkdirs();
			if (!success) {
				logger.d("sdcard unavailable.");
				mUpdateWorker.handleSDCardUnavailable();
				return;
			}
		}

		int idx = updateUrl.lastIndexOf("/");
		if (idx != -1 && idx < updateUrl.length() - 1) {
			String fullPath = UPDATE_DIR + "/" + updateUrl.substring(idx + 1);
			boolean success = downloadFile(updateUrl, fullPath);
			if (success) {
				logger.d("download completed.");
				if (isCancelled) {
					logger.d("doDownloadApk is cancelled.");
				} else {
					// The hash is taken from the file on disk after the write, giving the value
					// doCheckUpdate later compares.
					setPreference(PREF_VERSION, version);
					setPreference(PREF_APK_PATH, fullPath);
					setPreference(PREF_APK_SHA, sha256(new File(fullPath)));
					mUpdateWorker.handleApkAvailable(fullPath);
				}
			} else {
				logger.d("download file failed.");
				if (isCancelled) {
					logger.d("but is cancelled.");
				} else {
					mUpdateWorker.handleApkUnavailable();
				}
			}
		} else {
			logger.d("updateUrl is invalidate. " + updateUrl);
			if (isCancelled) {
				logger.d("doDownloadApk is cancelled.");
			} else {
				mUpdateWorker.handleApkUnavailable();
			}
		}
	}

	private boolean downloadFile(String updateUrl, String fullPath) {
		boolean result = false;

		BufferedInputStream in = null;
		BufferedOutputStream out = null;

		try {
			URI url = new URI(updateUrl);

			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);
			Util.setHttpProxy(client, mContext);

			HttpGet request = new HttpGet(url);
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			logger.d("statusCode: " + statusCode);

			if (HttpURLConnection.HTTP_OK == statusCode) {

				InputStream stream = response.getEntity().getContent();
				in = new BufferedInputStream(stream);
				out = new BufferedOutputStream(new FileOutputStream(fullPath), BUFFER_SIZE);

				byte[] data = new byte[BUFFER_SIZE];
				int downloadSize = -1;

				float fileSize = response.getEntity().getContentLength();
				int currSize = 0;
				int progressCount = 0;
				// The cast applies to fileSize before the divisions, so this is the file's
				// kilobytes over 200. For example, 2,048,000 bytes gives 2000 / 200 = 10, so
				// progress is reported on every tenth read. Files under 409,600 bytes give 1 or 0,
				// and then every read reports.
				int maxProgressCount = (int) fileSize / 1024 / 200;

				// Each read returns up to BUFFER_SIZE bytes, so progressCount counts reads rather
				// than exact kilobytes.
				while ((downloadSize = in.read(data, 0, BUFFER_SIZE)) >= 0) {
					if (isCancelled) {
						logger.d("downloadFile is cancelled.");
						// Returning here still runs the finally block, which closes both streams
						// and leaves the partial file in place.
						return false;
					} else {
						out.write(data, 0, downloadSize);
						currSize += downloadSize;

						progressCount++;
						if (maxProgressCount <= 1 || (progressCount % maxProgressCount == 0)) {
							float progress = (currSize / fileSize) * UpdateWorker.MAX_PROGRESS;
							// A value above MAX_PROGRESS is skipped rather than clamped.
							if (progress <= UpdateWorker.MAX_PROGRESS) {
								mUpdateWorker.handleUpdateDownloadProgress(Math.round(progress));
							}

						}

					}
				}
				result = true;
			} else {
				result = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	/** The file's SHA-256 in Base64, or null when it can't be read. */
	private static String sha256(File file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			InputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[1024];
				// Hashes the file in 1 KB chunks and stops when read returns 0 or -1.
				for (int n; (n = in.read(data)) > 0;) {
					digest.update(data, 0, n);
				}
			} finally {
				in.close();
			}
			return Util.toBase64String(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
