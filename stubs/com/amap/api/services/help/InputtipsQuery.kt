/** Stand-in for AMap search's InputtipsQuery (vendor server): keyword, city and city limit. */
package com.amap.api.services.help

class InputtipsQuery(internal val keyword: String, internal val city: String?) {

    internal var cityLimit = false

    fun setCityLimit(cityLimit: Boolean) {
        this.cityLimit = cityLimit
    }
}
