// Stand-in for the host app's paging callback (commonbusiness.ymmbase.framework.list.PageRetriever).
package com.lorvonix.lib.commonbusiness.ymmbase.framework.list;

public interface PageRetriever {
    void requestMore();

    boolean hasMore();
}
