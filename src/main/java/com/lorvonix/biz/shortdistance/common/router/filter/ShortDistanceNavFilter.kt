/*
 * Intercepts router requests for the shortdistance host and rewrites some paths to other
 * destinations. Most are sent to the flutter.dynamic authority's dynamic-page path, with a page
 * query parameter naming the target. The paths nav and base_nav keep their path and get only a new
 * authority. Any other host or path continues down the filter chain unchanged.
 */
package com.lorvonix.biz.shortdistance.common.router.filter

import android.net.Uri
import com.lorvonix.lib.xavier.Filter
import com.lorvonix.lib.xavier.FilterChain
import com.lorvonix.lib.xavier.RouterRequest
import com.lorvonix.lib.xavier.RouterResponse

class ShortDistanceNavFilter : Filter {

    val NAV_TEST = "nav_test"

    val ROUTE_PLAN = "route_plane"

    val ROAD_RESCUE_LIST = "road_rescue_list"

    val POI_IMAGE_BROWER = "poi_image_brower"

    val NAVI_END = "navi_end"

    val NEARBY_CAR_STICKER_MAP = "nearby_car_sticker_map"

    val BASE_ROUTE_PLANE = "base_route_plane"

    val BASE_NAV = "base_nav"

    val BASE_NAVI_END = "base_navi_end"

    override fun doFilter(
        request: RouterRequest,
        response: RouterResponse,
        chain: FilterChain
    ) {
        if (request.host != "shortdistance") {
            chain.doFilter(request, response)
            return
        }
        // A missing uri or path becomes empty, which matches no path below and falls through to
        // the chain.
        var path = request.uri?.path ?: ""
        // Only the first slash is removed, so "/navi_end" becomes "navi_end", but "//navi_end"
        // keeps one slash and matches nothing.
        if (path.startsWith("/")) {
            path = path.replaceFirst("/", "")
        }
        if (path == ROUTE_PLAN) {
            response.setRedirect(tryRedirect(request, "SDCalculatePage"))
        } else if (path == ROAD_RESCUE_LIST) {
            response.setRedirect(tryRedirect(request, "RescueListPage"))
        } else if (path == POI_IMAGE_BROWER) {
            response.setRedirect(tryRedirect(request, "NaviPOIImageBrower"))
        } else if (path == NAVI_END) {
            response.setRedirect(tryRedirect(request, "NaviEndPage"))
        } else if (path == NEARBY_CAR_STICKER_MAP) {
            response.setRedirect(tryRedirect(request, "NearbyCarStickerMap"))
        } else if (path == BASE_ROUTE_PLANE) {
            response.setRedirect(tryRedirect(request, "BaseRoutePlane"))
        } else if (path == BASE_NAVI_END) {
            response.setRedirect(tryRedirect(request, "BaseNaviEnd"))
        } else if (path == BASE_NAV || path == "nav") {
            response.setRedirect(tryRedirectV2(request))
        } else {
            chain.doFilter(request, response)
        }
    }

    /**
     * Keeps the scheme, query and fragment, replaces the authority and path, and appends biz and
     * page. For example, shortdistance/navi_end?a=1 becomes
     * flutter.dynamic/dynamic-page?a=1&biz=shortdistance&page=NaviEndPage.
     */
    private fun tryRedirect(request: RouterRequest, pageName: String): Uri {
        return request.uri.buildUpon().authority("flutter.dynamic").path("dynamic-page")
            .appendQueryParameter("biz", "shortdistance")
            .appendQueryParameter("page", pageName)
            .build()
    }

    private fun tryRedirectV2(request: RouterRequest): Uri {
        return request.uri.buildUpon()
            .authority("nav")
            .build()
    }

}
