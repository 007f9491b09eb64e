/*
 * Callback that issues a request on the MainService it is handed.
 */
package com.dorvino.juse.activity;

import com.dorvino.juse.service.MainService;

public interface NetworkCallback {

	public void onRequest(MainService mainService);
}
