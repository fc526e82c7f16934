// Stand-in for Baidu map SDK's SearchResult: base of the geocode/POI results, with its error code.
package com.baidu.mapapi.search.core;

public class SearchResult {
    /**
     * Only two codes here; Baidu's ERRORNO has more, such as NETWORK_ERROR.
     */
    public enum ERRORNO { NO_ERROR, RESULT_NOT_FOUND }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
