// Stand-in for the host router's filter interface (Filter): may redirect a request or pass it down the chain.
package com.lorvonix.lib.xavier;

public interface Filter {
    void doFilter(RouterRequest request, RouterResponse response, FilterChain chain);
}
