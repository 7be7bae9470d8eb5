package se.belnelio.tds

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.awt.image.DataBufferByte

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    private val kube = launch()

    /** Starts the ScanActivity that the page's call asks for, with the camera allowed or not. */
    private fun scan(allowed: Boolean = true, call: (KubeActivity.WebAppInterface) -> Unit): ScanActivity {
        if (allowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        call(kube.bridge)
        return Robolectric.buildActivity(ScanActivity::class.java, shadowOf(kube).nextStartedActivityForResult.intent).setup().get()
    }

    private fun ScanActivity.frame(image: (Int, Int) -> Boolean) {
        shadowOf(camera).invokePreviewCallback(ByteArray(640 * 720) { i -> if (i >= 640 * 480 || image(i % 640, i / 640)) -1 else 0 })
    }

    /** A frame of a licence with these lines, black on white. */
    private fun ScanActivity.licence(vararg lines: String) {
        val image = BufferedImage(640, 480, BufferedImage.TYPE_BYTE_GRAY)
        with(image.createGraphics()) {
            color = Color.WHITE
            fillRect(0, 0, 640, 480)
            color = Color.BLACK
            font = Font(Font.SANS_SERIF, Font.PLAIN, 22)
            lines.forEachIndexed { i, line -> drawString(line, 40, 60 + 40 * i) }
        }
        val grey = (image.raster.dataBuffer as DataBufferByte).data
        frame { x, y -> grey[y * 640 + x] != 0.toByte() }
    }

    /** Hands the scan's result back to KubeActivity; what it loaded in the page. */
    private fun result(scan: ScanActivity): String? {
        assertTrue(scan.isFinishing)
        shadowOf(kube).receiveResult(scan.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        return kube.url
    }

    @Test
    fun readsALicenceOnceEachFieldHasAValueReadThreeTimes() {
        val scan = scan { it.scan("""{"_1":"^1\\. (.+)","_4a":"^4a. (\\S+)","dateFormat":"yyyy-MM-dd"}""") }
        scan.licence("1. ANNA", "4a. 2015-06-01")
        scan.licence("1. ANNA", "4a. 2015-06-01")
        scan.licence("1. BERG", "4a. 01.06.2015")
        scan.licence("1. BERG", "4a. 01.06.2015")
        // ANNA is read 3 times, the date only twice: a date that does not parse is not counted
        scan.licence("1. ANNA", "4a. 01.06.2015")
        assertFalse(scan.isFinishing)
        scan.licence("1. BERG", "4a. 2015-06-01")
        val url = result(scan)!!
        assertTrue(url, url.startsWith("""javascript:window.driversScanned('{"_1":"ANNA","_4a":"2015-06-01T00:00:00"""))
        assertTrue(url, url.endsWith("', false)"))
    }

    @Test
    fun readsACodeForTheBook() {
        val scan = scan { it.scanBook("{}") }
        val qr = QRCodeWriter().encode("9789113084909", BarcodeFormat.QR_CODE, 640, 480)
        scan.frame { x, y -> !qr[x, y] }
        assertEquals("""javascript:window.barcodeScanned("9789113084909", true)""", result(scan))
    }

    @Test
    fun layoutThatCannotBeReadStartsNoScan() {
        kube.bridge.scan("{bad")
        assertNull(shadowOf(kube).nextStartedActivityForResult)
    }

    @Test
    fun endsCancelledWhenTheCameraIsRefused() {
        val scan = scan(allowed = false) { it.scan("{}") }
        val request = shadowOf(scan).lastRequestedPermission
        scan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(scan.camera)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).resultCode)
        assertTrue(scan.isFinishing)
    }
}
