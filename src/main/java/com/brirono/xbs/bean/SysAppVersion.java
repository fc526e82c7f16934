package com.brirono.xbs.bean;

/**
 * App version payload; no field of it is read by the app.
 */
public class SysAppVersion extends BaseBean {


}
