/*
 * Top level of a nested area tree: each entry holds a code, a name and its cities.
 */
package com.lj.fjw.user.seeroom

data class AddressBean(
    var children: List<City> = emptyList(),
    var code: String = "",
    var name: String = ""
)
