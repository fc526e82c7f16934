package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;

/**
 * Service area of a repair engineer; no field of it is read by the app.
 */
public class RepairEngineerServiceArea extends BaseBean {


}
