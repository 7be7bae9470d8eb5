/*
 * Keeps an auth string and a Client in the private "main" SharedPreferences. The Client is stored
 * as Gson JSON under "client". Only a non-null Client with is_kubernetes set is written; any other
 * value clears the entry. All writes use apply(), which saves asynchronously.
 */
package se.belnelio.tds.data.auth

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.gson.Gson
import se.belnelio.tds.data.model.Client

fun Context.getAuth() : String? {
    val sharedPref = this.getSharedPreferences("main",Context.MODE_PRIVATE)
    return sharedPref.getString("auth", null)
}
fun Context.setAuth(value: String?) {
    val sharedPref = this.getSharedPreferences("main",Context.MODE_PRIVATE)
    with(sharedPref.edit()) {
        putString("auth", value)
        apply()
    }
}

fun Context.getClient() : Client? {
    val sharedPref = this.getSharedPreferences("main",Context.MODE_PRIVATE)
    // A missing key returns null before any parsing is tried.
    val res =  sharedPref.getString("client", null) ?: return null
    try {
        return Gson().fromJson(res, Client::class.java)
    } catch (e: Throwable) {
        // Stored JSON that fails to parse is removed, so later reads return null at once.
        with(sharedPref.edit()) {
            putString("client", null)
            apply()
        }
        return null
    }
}
fun Context.setClient(value: Client?) {
    val sharedPref = this.getSharedPreferences("main",Context.MODE_PRIVATE)
    // Passing null, or a Client with is_kubernetes false, clears the stored entry rather than
    // saving it, so getClient then returns null.
    if (value != null && value.is_kubernetes) {
        try {
            val c = Gson().toJson(value)
            with(sharedPref.edit()) {
                putString("client", c)
                apply()
            }
            Log.d("auth", "set client")
        } catch (e: Throwable) {
            with(sharedPref.edit()) {
                putString("client", null)
                apply()
            }
            Log.d("auth", "2 set client null")
        }
    } else {
        with(sharedPref.edit()) {
            putString("client", null)
            apply()
        }
        Log.d("auth", "1 set client null")
    }
}
