package com.clj.ble.lib.search.response;

// Stands in for com.clj.ble.lib (not served by any registry): the course of one scan.

import com.clj.ble.lib.search.SearchResult;

public interface SearchResponse {

    void onSearchStarted();

    void onDeviceFounded(SearchResult device);

    void onSearchStopped();

    void onSearchCanceled();
}
