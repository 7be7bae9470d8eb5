package se.belnelio.tds

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start, not a test: launches the app under Robolectric and prints the url it loaded. */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        println("KubeActivity loaded " + launch().url)
    }
}
