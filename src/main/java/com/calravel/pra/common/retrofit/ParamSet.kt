package com.calravel.pra.common.retrofit

/** Extra query parameters of a Retrofit call (`@QueryMap`) */
class ParamSet : HashMap<String, String>() {
    companion object {
        @JvmStatic
        fun empty() = ParamSet()
    }
}
