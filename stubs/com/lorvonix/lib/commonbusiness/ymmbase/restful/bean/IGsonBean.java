// Stand-in for the host app's marker for Gson-serialised beans (commonbusiness.ymmbase.restful.bean.IGsonBean).
package com.lorvonix.lib.commonbusiness.ymmbase.restful.bean;

public interface IGsonBean {
}
