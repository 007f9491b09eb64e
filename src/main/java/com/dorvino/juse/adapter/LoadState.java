/*
 * States of the load-more footer: ready, loading, or removed.
 */
package com.dorvino.juse.adapter;

public enum LoadState {
    DONE, LOADING, DISABLE
}
