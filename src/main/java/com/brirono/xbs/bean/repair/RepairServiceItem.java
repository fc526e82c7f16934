/*
 * Describes one sub-item of a repair service: name, description, sort order, a system-created flag
 * and image data, with a link back to its parent RepairService. The class does no work of its own,
 * and every field is set and read through its accessor pair. Image state is held in two forms:
 * itemImg and oldImg as strings for the front end, and itemImgList as SysFileMeta records.
 */
package com.brirono.xbs.bean.repair;

import com.brirono.xbs.bean.BaseBean;
import com.brirono.xbs.bean.SysFileMeta;

import java.util.List;

/**
 * 类描述: 维修服务domain
 */
public class RepairServiceItem extends BaseBean {
    private String serviceName;         //服务子项名称
    private String serviceMemo;         //服务子项描述
    private String itemImg;             //服务子项图片(前台不需要保存到实体,仅在前台进行预览展示)
    private String oldImg;              //旧的服务子项图片所设置的图片未修改时不用从前台传过来
    /**
     * Boxed, so an item with no order set keeps null, and any sort on this field has to allow for
     * that.
     */
    private Integer sortNum;            // '排列顺序',
    private Integer isSys;              //是否为系统创建(1 是;0:否)
    private String formKey;             //当前选的维修类型(仅供前端使用)

    /**
     * Back-reference to the parent service; only the reference is stored, so the item and the
     * service share one instance.
     */
    private RepairService repairService;
    /**
     * The getter returns the stored list itself, so a caller that changes it changes this item.
     */
    private List<SysFileMeta> itemImgList;

    public RepairServiceItem() {

    }

    /**
     * Passes the id to BaseBean, so an item can be built from its key alone with every other field
     * left null or unset.
     */
    public RepairServiceItem(String id) {
        super(id);
    }

    public List<SysFileMeta> getItemImgList() {
        return itemImgList;
    }

    public void setItemImgList(List<SysFileMeta> itemImgList) {
        this.itemImgList = itemImgList;
    }

    public RepairService getRepairService() {
        return repairService;
    }

    public void setRepairService(RepairService repairService) {
        this.repairService = repairService;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceMemo() {
        return serviceMemo;
    }

    public void setServiceMemo(String serviceMemo) {
        this.serviceMemo = serviceMemo;
    }

    public String getItemImg() {
        return itemImg;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }

    public Integer getIsSys() {
        return isSys;
    }

    public void setIsSys(Integer isSys) {
        this.isSys = isSys;
    }

    public Integer getSortNum() {
        return sortNum;
    }

    public void setSortNum(Integer sortNum) {
        this.sortNum = sortNum;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getOldImg() {
        return oldImg;
    }

    public void setOldImg(String oldImg) {
        this.oldImg = oldImg;
    }
}
