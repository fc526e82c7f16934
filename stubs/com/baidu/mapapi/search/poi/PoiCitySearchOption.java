// Stand-in for Baidu map SDK's PoiCitySearchOption: keyword search in a city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String city, keyword;
    boolean cityLimit = true;

    public PoiCitySearchOption city(String city) { this.city = city; return this; }
    public PoiCitySearchOption keyword(String keyword) { this.keyword = keyword; return this; }
    public PoiCitySearchOption cityLimit(boolean cityLimit) { this.cityLimit = cityLimit; return this; }
    /**
     * The page number is ignored here; in Baidu's SDK it selects the result page.
     */
    public PoiCitySearchOption pageNum(int pageNum) { return this; }
}
