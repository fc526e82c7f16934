// Stand-in for Baidu map SDK's CoordType (coordinate system); only the type the app sets.
package com.baidu.mapapi;

/**
 * Baidu's CoordType also has GCJ02.
 */
public enum CoordType { BD09LL }
