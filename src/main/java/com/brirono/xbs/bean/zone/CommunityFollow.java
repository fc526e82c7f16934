package com.brirono.xbs.bean.zone;

import com.brirono.xbs.bean.BaseBean;

/**
 * Follow record; callers only test whether one came back.
 */
public class CommunityFollow extends BaseBean {


}
