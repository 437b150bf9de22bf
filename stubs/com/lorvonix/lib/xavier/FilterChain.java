// Stand-in for the host router's filter chain (FilterChain): hands the request to the next filter.
package com.lorvonix.lib.xavier;

public interface FilterChain {
    void doFilter(RouterRequest request, RouterResponse response);
}
