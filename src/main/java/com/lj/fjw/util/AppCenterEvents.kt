/*
 * Sends the app's analytics events through App Center's Analytics.trackEvent. Each event has a
 * fixed name, and some also carry a small map of string properties.
 */
package com.lj.fjw.util

import com.microsoft.appcenter.analytics.Analytics

/**
 * The app's analytics events, sent through App Center Analytics.
 */
object AppCenterEvents {

    fun recordRegisterEvent(phone: String, channel: String) {
        // Properties are sent as they are given, including the phone number.
        Analytics.trackEvent("register", mapOf("phone" to phone, "channel" to channel))
    }

    fun recordLoginEvent(phone: String, channel: String) {
        Analytics.trackEvent("login", mapOf("phone" to phone, "channel" to channel))
    }

    fun recordLoginOutEvent() {
        // Events without properties are sent by name only.
        Analytics.trackEvent("logout")
    }

    fun recordReserveRoomEvent(phone: String, roomId: String) {
        Analytics.trackEvent("reserve_room", mapOf("phone" to phone, "roomId" to roomId))
    }

    fun recordPostRoomEvent(type: String, phone: String) {
        Analytics.trackEvent("post_room", mapOf("type" to type, "phone" to phone))
    }

    fun recordNearRoomEvent() {
        Analytics.trackEvent("near_room")
    }

    fun recordSignEvent() {
        Analytics.trackEvent("sign_in")
    }
}
