// Stand-in for Baidu map SDK's PoiDetailResult (never produced: no detail search is made).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {}
