/*
 * Plain holder for client settings; is_kubernetes defaults to false.
 */
package se.belnelio.tds.data.model

data class Client(
    var is_kubernetes: Boolean = false,
    var url: String? = null,
    var hash: String? = null,
    var name: String? = null,
) {
}
