/*
 * Adds nothing to ShortDistanceCargoViewHolder; it inflates, loads its template and binds
 * identically.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.viewholder

import android.view.ViewGroup

class ShortDistanceCargoReservationViewHolder(viewGroup: ViewGroup, templateName: String?) :
    ShortDistanceCargoViewHolder(
        viewGroup, templateName
    )
