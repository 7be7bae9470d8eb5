package se.belnelio.tds

import android.content.Context
import android.os.Parcel

import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import se.belnelio.tds.data.auth.client
import se.belnelio.tds.data.model.CameraDocument

@RunWith(RobolectricTestRunner::class)
class DataTest {

    @Test
    fun storedClientThatCannotBeReadIsRemoved() {
        val app = RuntimeEnvironment.getApplication()
        val preferences = app.getSharedPreferences("main", Context.MODE_PRIVATE)
        preferences.edit().putString("client", "{bad").commit()
        assertNull(app.client)
        assertFalse(preferences.contains("client"))
    }

    @Test
    fun cameraDocumentGoesThroughAParcel() {
        val document = CameraDocument("ANDERSSON", "ANNA", _4a = Date(1433116800000), _4b = Date(1748736000000), _9 = "AM/B")
        val parcel = Parcel.obtain()
        document.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(document, CameraDocument.CREATOR.createFromParcel(parcel))
    }
}
