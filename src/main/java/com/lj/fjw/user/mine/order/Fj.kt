/*
 * Holds two mutable Double values, fjs and qdfjs, as a data class.
 */
package com.lj.fjw.user.mine.order

data class Fj(var fjs: Double, var qdfjs: Double)
