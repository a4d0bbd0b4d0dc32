/** Stand-in for AMap search's PoiSearch (vendor server): the app only declares fields of these types. */
package com.amap.api.services.poisearch

class PoiSearch private constructor() {

    class Query private constructor()
}
