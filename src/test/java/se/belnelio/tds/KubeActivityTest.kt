package se.belnelio.tds

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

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
import org.robolectric.shadows.ShadowToast

import se.belnelio.tds.data.auth.auth
import se.belnelio.tds.data.auth.client
import se.belnelio.tds.data.model.Client

/** Starts the app as Android does, through its launcher intent. */
fun launch(): KubeActivity {
    val app = RuntimeEnvironment.getApplication()
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
    return Robolectric.buildActivity(KubeActivity::class.java, intent).setup().get()
}

val Activity.webView: WebView get() = findViewById<WebView>(R.id.webview)!!

val Activity.url: String? get() = shadowOf(webView).lastLoadedUrl

val KubeActivity.bridge get() = shadowOf(webView).getJavascriptInterface("Android") as KubeActivity.WebAppInterface

@RunWith(RobolectricTestRunner::class)
class KubeActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun restarted(activity: KubeActivity): String? {
        assertEquals(KubeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        return launch().url
    }

    @Test
    fun opensTheWebAppWithTheBridge() {
        val activity = launch()
        val web = activity.webView
        assertEquals("https://app.vendor.example", shadowOf(web).lastLoadedUrl)
        val pages = shadowOf(web).webViewClient
        assertFalse(pages.shouldOverrideUrlLoading(web, "https://app.vendor.example/a"))
        assertTrue(pages.shouldOverrideUrlLoading(web, "https://other.example"))
        assertEquals("https://other.example", shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.domStorageEnabled)
        assertEquals("android-tds-web-view", web.settings.userAgentString)
    }

    @Test
    fun backGoesBackInTheHistoryElseLeaves() {
        val activity = launch()
        shadowOf(activity.webView).pushEntryToHistory("https://app.vendor.example")
        shadowOf(activity.webView).pushEntryToHistory("https://app.vendor.example/page")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun handsThePickedFileOrNullToThePage() {
        val activity = launch()
        val picked = mutableListOf<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf<String>()
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        val uri = Uri.parse("content://files/1")
        for (result in listOf(Activity.RESULT_OK, Activity.RESULT_CANCELED)) {
            shadowOf(activity.webView).webChromeClient!!.onShowFileChooser(activity.webView, ValueCallback { picked.add(it) }, params)
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(request, result, Intent().setData(uri))
        }
        assertEquals(listOf(uri), picked[0]!!.toList())
        assertNull(picked[1])
    }

    @Test
    fun logsInAgainstTheServerAndClearsTheTokenOnAnError() {
        val bridge = launch().bridge
        bridge.login("anna", "secret")
        waitFor { app.auth != null }
        assertEquals(app.auth, bridge.token())
        bridge.login("anna", "wrong")
        waitFor { app.auth == null }
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 1..200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun keepsAKubernetesClientAndRestartsOnItsUrl() {
        val activity = launch()
        activity.bridge.setClient("""{"is_kubernetes":true,"url":"https://kube.example","name":"Kube"}""")
        assertEquals("https://kube.example", restarted(activity))
        assertEquals("""{"is_kubernetes":true,"url":"https://kube.example","name":"Kube"}""", activity.bridge.client())
        for (other in listOf("""{"url":"https://other.example"}""", "{bad", null)) {
            app.client = Client(true, "https://kube.example")
            activity.bridge.setClient(other)
            assertNull(app.client)
        }
    }

    @Test
    fun logoutClearsTokenAndClient() {
        app.auth = "token"
        app.client = Client(true, "https://kube.example")
        val activity = launch()
        activity.bridge.logout()
        assertNull(activity.bridge.token())
        assertNull(app.client)
        assertEquals("https://app.vendor.example", restarted(activity))
    }

    @Test
    fun toastShowsTheMessage() {
        launch().bridge.toast("Saved")
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }

    private fun sign(url: String?): SignWebviewActivity {
        val activity = launch()
        activity.bridge.sign(url)
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(url, intent.getStringExtra(SignWebviewActivity.EXTRA_URL))
        return Robolectric.buildActivity(SignWebviewActivity::class.java, intent).setup().get()
    }

    @Test
    fun signOpensTheUrlAndThePageEndsIt() {
        val activity = sign("https://sign.example")
        assertEquals("https://sign.example", activity.url)
        (shadowOf(activity.webView).getJavascriptInterface("Android") as SignWebviewActivity.WebAppInterface).cancel(true)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signBackCallsThePagesCancel() {
        val activity = sign("https://sign.example")
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("javascript:window.cancel(false)", activity.url)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun signWithoutUrlEndsCancelled() {
        val activity = sign(null)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }
}
