package se.belnelio.tds.data.auth

import android.content.Context
import se.belnelio.tds.data.model.Client

/** The stored token and client, over Auth.kt; there, their accessors' JVM names would clash. */
var Context.auth: String?
    get() = getAuth()
    set(value) = setAuth(value)

var Context.client: Client?
    get() = getClient()
    set(value) = setClient(value)
