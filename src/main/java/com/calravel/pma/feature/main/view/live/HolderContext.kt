/*
 * Carries the station whose page the row holders load their data for.
 */
package com.calravel.pma.feature.main.view.live

import com.calravel.rbm.data.Station

class HolderContext(val station: Station)
