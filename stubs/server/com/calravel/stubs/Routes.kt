package com.calravel.stubs

/** Installs the route files of each outside server. */
object Routes {
    fun install() {
        PbsRoutes.install()
        RbmRoutes.install()
        TritonRoutes.install()
    }
}
