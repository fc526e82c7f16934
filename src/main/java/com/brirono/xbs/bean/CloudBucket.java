package com.brirono.xbs.bean;

/**
 * Cloud storage bucket payload; no field of it is read by the app.
 */
public class CloudBucket extends BaseBean {


}
