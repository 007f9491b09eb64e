/*
 * Reports app launch and order events to fixed HTTP endpoints, each on a new background thread,
 * with Util building and posting the request bodies against Application.globalContext.
 */
package com.dorvino.android.analytics;

import com.dorvino.android.Application;
import com.dorvino.android.utils.PreferencesUtil;
import com.dorvino.android.utils.Util;

import org.json.JSONObject;

public class AnalyticsInfo {
	public static void sendLaunchEvent() {
		// The launch post is skipped entirely unless the stored flag is set.
		if (PreferencesUtil.isActivateFlag()) {

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					String postContentData = Util.buildActivateContentData(
							Application.globalContext, "1");
					try {
						String postPath = "http://server2.example:8080/ServerApp/account";
						String postResult = Util.sendHttpPost(Application.globalContext,
								postPath, postContentData);

						JSONObject jsonObj = new JSONObject(postResult);
						if (jsonObj != null) {
							int code = jsonObj.getInt("code");
							// Only a reply whose code is 0 calls saveActivateFlag; an empty or
							// non-JSON reply throws and is only logged.
							if (code == 0) {
								PreferencesUtil.saveActivateFlag();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			thread.start();

		}

	}

	public static void sendOrderEvent(final String orderNum, final String totalPrice,
			final String otherInfo) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String postPath = "http://server2.example:8080/ServerApp/shoporder";
					String postContentData = Util.buildOrderContentData(
							Application.globalContext, "101", orderNum, totalPrice, otherInfo);

					// The reply is ignored, so a failed order post is neither retried nor reported
					// to the caller.
					Util.sendHttpPost(Application.globalContext, postPath, postContentData);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();

	}

}
