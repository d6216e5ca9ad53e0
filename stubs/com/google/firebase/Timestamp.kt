// Stand-in for Firebase's com.google.firebase.Timestamp (not the real SDK): a point in time with
// millisecond precision, as the in-memory Firestore stand-in stores dates and server timestamps.
package com.google.firebase

import java.util.Date

class Timestamp internal constructor(internal val millis: Long) : Comparable<Timestamp> {
    fun toDate(): Date = Date(millis)

    override fun compareTo(other: Timestamp): Int = millis.compareTo(other.millis)

    override fun equals(other: Any?): Boolean = other is Timestamp && other.millis == millis

    override fun hashCode(): Int = millis.hashCode()
}
