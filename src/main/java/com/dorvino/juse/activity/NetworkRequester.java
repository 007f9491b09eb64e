/*
 * Contract for starting a request through a NetworkCallback, with or without loading.
 */
package com.dorvino.juse.activity;

public interface NetworkRequester {

	public void startRequest(boolean showLoading, NetworkCallback callback);
}
