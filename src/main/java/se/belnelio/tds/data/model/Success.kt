/*
 * Pairs a text message with a boolean outcome flag.
 */
package se.belnelio.tds.data.model

/**
 * Built with no arguments, it reports false with an empty message.
 */
data class Success(val message: String = "", val success: Boolean = false)
