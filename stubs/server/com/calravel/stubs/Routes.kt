// Part of the stand-in server (see StubServer): installs the routes of each outside server it replaces.
package com.calravel.stubs

/** Installs the route files of each outside server. */
object Routes {
    fun install() {
        PbsRoutes.install()
        RbmRoutes.install()
        TritonRoutes.install()
    }
}
