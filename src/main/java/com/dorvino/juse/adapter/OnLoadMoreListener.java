/*
 * Callback LoadMoreAdapter calls when its footer requests another page.
 */
package com.dorvino.juse.adapter;

public interface OnLoadMoreListener {
    void onLoad();
}
