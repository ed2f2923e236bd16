package com.talnetec.ixvaren.util;

/**
 * Told when a list's refresh from the top (a new search) has succeeded.
 */
public interface OnSearchSuccessListener {
    void onSearchSuccess();
}
