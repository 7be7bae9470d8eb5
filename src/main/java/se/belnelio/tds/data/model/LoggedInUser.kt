package se.belnelio.tds.data.model

/**
 * Data class that captures user information for logged in users
 */
data class LoggedInUser(
    val api_token: String
)
