/*
 * Nine mutable maps, each keyed by the type of the same-named CameraDocument field and mapping to
 * an Int, plus an optional Calendar t.
 */
package se.belnelio.tds.data.model

import android.annotation.SuppressLint
import java.util.Calendar
import java.util.Date

data class CameraDocumentStats
/**
 * Only silences the NewApi lint check and does not change runtime behavior.
 */
@SuppressLint("NewApi")
constructor(
    var _1: MutableMap<String?, Int> = mutableMapOf(),
    var _2: MutableMap<String?, Int> = mutableMapOf(),
    var _3: MutableMap<String?, Int> = mutableMapOf(),
    var _4a: MutableMap<Date?, Int> = mutableMapOf(),
    var _4b: MutableMap<Date?, Int> = mutableMapOf(),
    var _4c: MutableMap<String?, Int> = mutableMapOf(),
    var _4d: MutableMap<String?, Int> = mutableMapOf(),
    var _5: MutableMap<String?, Int> = mutableMapOf(),
    var _9: MutableMap<String?, Int> = mutableMapOf(),
    var t: Calendar? = null,
) {
}
