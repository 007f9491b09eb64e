package com.dorvino.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.dorvino.android.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	protected static final String CMWAP = "cmwap";
	protected static final String UNIWAP = "uniwap";
	protected static final String WAP_3G = "3gwap";
	private final static LogUtil.Logger logger = LogUtil.getLoggerInstance(Util.class.getSimpleName());
	private static Random mRandom = new Random();

	/**
	 * Shuffles in place. An empty array is left as it is.
	 */
	public static void RandSortArray(int [] array)
	{
		int length = array.length;
		for(int i = 0; i < length; i ++)
		{
			int index = i + mRandom.nextInt(length - i);
			int temp = array[i];
			array[i] = array[index];
			array[index] = temp;
		}
	}
	
	/**
	 * The result is indexed [x][y], each cell a copy of rect shifted by whole widths and heights.
	 * For example, a rect of (0,0,10,20) gives a cell [2][1] of (20,20,30,40).
	 */
	public static Rect[][] getMatrixRect(Rect rect, int xCount, int yCount)
	{
		Rect[][] rectArray = new Rect[xCount][yCount];
		for(int x = 0; x < xCount; x ++)
		{
			for(int y = 0; y < yCount; y ++)
			{
				Rect newRect = new Rect();
				newRect.set(rect);
				newRect.offset(rect.width() * x, rect.height() * y);
				rectArray[x][y] = newRect;
			}
		}
		return rectArray;
	}
	
	/**
	 * Cell i is rect shifted down by i heights. A count of 0 gives an empty array.
	 */
	public static Rect[] getVerticalListRect(Rect rect, int yCount)
	{
		Rect[] rects = new Rect[yCount];
		for(int i = 0; i < yCount; i ++)
		{
			Rect newRect = new Rect();
			newRect.set(rect);
			newRect.offset(0, rect.height() * i);
			rects[i] = newRect;
		}
		return rects;
	}
	
	/**
	 * Cell i is rect shifted right by i widths. A count of 0 gives an empty array.
	 */
	public static Rect[] getHorizontalListRect(Rect rect, int xCount)
	{
		Rect[] rects = new Rect[xCount];
		for(int i = 0; i < xCount; i ++)
		{
			Rect newRect = new Rect();
			newRect.set(rect);
			newRect.offset(rect.width() * i, 0);
			rects[i] = newRect;
		}
		return rects;
	}
	
	/***
	 * 打开浏览器
	 * 
	 * @param url
	 */
	public static void browseWeb(Context context, String url) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		context.startActivity(intent);
	}

	/**
	 * Returns "" unless the server answers 200; any failure, including encryption, connection or
	 * read errors, is caught and also yields "". Only the connection timeout is set (10000 ms),
	 * not the read timeout.
	 */
	public static String sendHttpPost(Context context, String url,
			String requestData) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter("http.connection.timeout", 10000);

		setHttpProxy(httpClient, context);

		HttpPost httpPost = new HttpPost(url);

		BufferedReader bufferReader = null;
		String responseData = "";
		try {
			logger.d("Request url " + url);
			// The body sent is not requestData itself but the encrypted envelope from
			// buildPostData, so the server must decrypt it before reading the JSON.
			String data = buildPostData(context, requestData);
			StringEntity postEntity = new StringEntity(data, HTTP.UTF_8);
			postEntity.setContentType("application/json");
			httpPost.setEntity(postEntity);

			HttpResponse httpResponse = httpClient.execute(httpPost);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			if (HttpStatus.SC_OK == responseCode) {
				HttpEntity entity = httpResponse.getEntity();

				Header[] headers = httpResponse.getAllHeaders();
				for (int n = 0; n < headers.length; n++) {
					String headName = headers[n].getName();
					String headValue = headers[n].getValue();
					logger.d(headName + "=== " + headValue);
				}
				Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (contentEncoding == null)
				{
					responseData = EntityUtils.toString(entity);
				}
				else
				{
					// A gzip-encoded body is inflated by hand; any other encoding is read as plain
					// text.
					if ("gzip".equalsIgnoreCase(contentEncoding.getValue())) {
						GZIPInputStream instream = new GZIPInputStream(
								entity.getContent());
						responseData = StringUtil.getFromStream(instream);
					}
					else
					{
						responseData = EntityUtils.toString(entity);
					}
				}
				
				logger.d("response======= " + responseData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return responseData;
	}

	/**
	 * True only when the response parses as JSON and its integer "code" is 0. An empty response, a
	 * missing or non-integer "code", or malformed JSON all give false.
	 */
	public static boolean postMyDevice(Context context, String url,
			String requestData) {
		boolean result = false;

		String response = sendHttpPost(context, url, requestData);
		try {
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonRoot = new JSONObject(response);
				int code = jsonRoot.getInt("code");
				if (0 == code) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns "" when there is no active or available network, or when it is neither Wi-Fi nor
	 * mobile. For mobile it returns the network's extra info rather than the type name, which is
	 * what setHttpProxy compares against.
	 */
	private static String getNetMode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		String net_mode = "";
		if (info != null && info.isAvailable()) {
			int type = info.getType();

			if (type == ConnectivityManager.TYPE_WIFI) {
				net_mode = info.getTypeName();
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				net_mode = info.getExtraInfo();
			}
		}
		return net_mode;
	}

	public static void setHttpProxy(HttpClient httpClient, Context context) {
		String net_mode = getNetMode(context);
		// Only these three mobile names get the fixed proxy on port 80. Every other network
		// connects directly.
		if ("cmwap".equals(net_mode) || "3gwap".equals(net_mode)
				|| "uniwap".equals(net_mode)) {
			HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
		}
	}

	public static String toBase64String(byte[] data) {
		return Base64.encode(data);
	}

	public static String buildActivateContentData(Context context,
			String requestCode) {
		String device = buildDeviceData(context);
		JSONDataBuilder builder = new JSONDataBuilder();
		builder.putData("device", device);
		builder.putData("rc", requestCode);
		builder.putData("appId", Application.appId);
		return builder.toJSONString();
	}
	
	public static String buildActivateContentData(Context context,
			String requestCode, String userName, String phoneNumber, String email) {
		String device = buildDeviceData(context);
		JSONDataBuilder builder = new JSONDataBuilder();
		builder.putData("device", device);
		builder.putData("rc", requestCode);
		builder.putData("appId", Application.appId);
		builder.putData("userName", userName);
		builder.putData("phoneNo", phoneNumber);
		builder.putData("email", email);
		return builder.toJSONString();
	}

	public static String buildOrderContentData(Context context,
			String requestCode, String orderId, String price, String orderInfo) {
		JSONDataBuilder builder = new JSONDataBuilder();
		builder.putData("rc", requestCode);
		builder.putData("appId", Application.appId);
		builder.putData("userId", PhoneStateUtil.getLocalMacAddress(context));
		builder.putData("account", PhoneStateUtil.getNativePhoneNumber(context));
		builder.putData("channelId", "1");
		builder.putData("oId", orderId);
		builder.putData("price", price);
		builder.putData("info", orderInfo);
		return builder.toJSONString();
	}

	private static String buildDeviceData(Context context) {
		JSONDataBuilder builder = new JSONDataBuilder();
		builder.putData("brand", PhoneStateUtil.getPhoneBrand());
		builder.putData("model", PhoneStateUtil.getPhoneModel());
		builder.putData("imei", PhoneStateUtil.getImei(context));
		builder.putData("imsi", PhoneStateUtil.getImsi(context));
		builder.putData("os", PhoneStateUtil.getOsVersion());
		builder.putData("mac", PhoneStateUtil.getLocalMacAddress(context));
		builder.putData("mobileNo", PhoneStateUtil.getNativePhoneNumber(context));
		builder.putData("network", Util.getNetMode(context));

		// GPS is tried before the network provider. "location" is left out entirely when neither
		// provider has a fix, rather than sent empty.
		Location location = Util.getLocation(context);
		if (location != null)
			builder.putData("location", location.getLatitude() + ","
					+ location.getLongitude());
		builder.putData("ver", Util.getVersionName(context));
		return builder.toJSONString();
	}

	/**
	 * A new AES key is made on every call. The key is RSA-encrypted and the content is
	 * AES-encrypted under it, and both go out Base64-encoded, so each request carries its own key.
	 * A null content throws here.
	 */
	public static String buildPostData(Context context, String content)
			throws Exception {
		JSONDataBuilder builder = new JSONDataBuilder();
		byte[] seckey = AESHelper.getRawKey();
		builder.putData("key", Util.toBase64String(RSAHelper.encrypt(context,
				seckey)));
		logger.d("original content " + content);
		builder.putData("content", Util.toBase64String(AESHelper.encrypt(seckey,
				content.getBytes("UTF-8"))));
		String cryptoCtx = builder.toJSONString();
		logger.d("cryptograph content " + cryptoCtx);
		return cryptoCtx;
	}

	/**
	 * Returns "" if the package cannot be found.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException e) {
		}
		return versionName;
	}

	public static String getNativePhoneNumber(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}

	/**
	 * May return null when neither provider has a last known fix.
	 */
	public static Location getLocation(Context context) {
		LocationManager locMan = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = locMan
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locMan
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		return location;
	}

	/**
	 * Each line ends with "<br>", including the last one, so the text can be shown as HTML. If any
	 * read fails, the result is "" rather than the lines read so far, because content is assigned
	 * only after the loop.
	 */
	public static String getDeclareText(Context context) {
		String content = "";
		BufferedReader bufferReader = null;
		try {
			AssetManager assetManager = context.getAssets();
			InputStream ins;
			ins = assetManager.open("declare.txt");
			bufferReader = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
			StringBuffer txt = new StringBuffer();
			String line = "";
			while ((line = bufferReader.readLine()) != null) {
				txt.append(line);
				txt.append("<br>");
			}

			content = txt.toString();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (bufferReader != null) {
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return content;
	}
	
	public static AlertDialog showErrorDialog(int resId, Context context, DialogInterface.OnClickListener listener) {
		return showErrorDialog(context.getString(resId), context, listener);
	}
	
	public static AlertDialog showErrorDialog(int resId, Context context) {
		return showErrorDialog(context.getString(resId), context, null);
	}
	
	public static AlertDialog showErrorDialog(CharSequence message, Context context) {
		return showErrorDialog(message, context, null);
	}
	
	
	
	/**
	 * The dialog cannot be cancelled, so it closes only through the OK button, which also calls
	 * listener when one is given.
	 */
	public static AlertDialog showErrorDialog(CharSequence message, Context context, DialogInterface.OnClickListener listener) {
		AlertDialog alertDlg = new AlertDialog.Builder(context).setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, listener).setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consuming the search key keeps it from reaching the dialog. All other keys are
				// passed on.
				return keyCode == KeyEvent.KEYCODE_SEARCH;
			}
		}).show();
		return alertDlg;
	}
}
