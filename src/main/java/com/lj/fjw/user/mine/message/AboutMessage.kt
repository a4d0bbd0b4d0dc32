/*
 * Wraps a list of Angul entries, defaulting to empty when absent.
 */
package com.lj.fjw.user.mine.message

import com.lj.fjw.user.home.Angul

data class AboutMessage(val data: List<Angul> = emptyList())
