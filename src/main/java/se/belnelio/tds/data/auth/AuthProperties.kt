package se.belnelio.tds.data.auth

import android.content.Context
import se.belnelio.tds.data.model.Client

/**
 * The stored token and client as properties over the functions of Auth.kt; declared there, their
 * accessors would clash with those functions' JVM names.
 */
var Context.auth: String?
    get() = getAuth()
    set(value) = setAuth(value)

var Context.client: Client?
    get() = getClient()
    set(value) = setClient(value)
