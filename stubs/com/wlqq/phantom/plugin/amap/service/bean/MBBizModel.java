// Stand-in for the map plug-in's caller description (com.wlqq.phantom.plugin.amap.service.bean.MBBizModel).
package com.wlqq.phantom.plugin.amap.service.bean;

public class MBBizModel {
    private String moduleName;
    private String pageName;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public String toString() {
        return "MBBizModel{" + moduleName + "/" + pageName + "}";
    }
}
