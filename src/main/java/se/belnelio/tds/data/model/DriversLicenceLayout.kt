package se.belnelio.tds.data.model

import java.io.Serializable

/**
 * Where each CameraDocument field stands in a licence's text: a regular expression whose first
 * group is the value (null: not read), and the SimpleDateFormat pattern of _4a and _4b.
 */
data class DriversLicenceLayout(
    var _1: String? = null,
    var _2: String? = null,
    var _3: String? = null,
    var _4a: String? = null,
    var _4b: String? = null,
    var _4c: String? = null,
    var _4d: String? = null,
    var _5: String? = null,
    var _9: String? = null,
    var dateFormat: String? = null,
) : Serializable
