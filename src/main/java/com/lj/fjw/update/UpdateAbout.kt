/*
 * Holds the about payload of an update response in one mutable field.
 */
package com.lj.fjw.update

import com.lj.fjw.user.home.Angul

data class UpdateAbout(
    var about: Angul
)
