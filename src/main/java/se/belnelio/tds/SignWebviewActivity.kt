/*
 * Shows one page, given by EXTRA_URL, and finishes with a result the page decides. The page calls
 * Android.cancel(done) to end the screen, and the back button first sends window.cancel(false) to
 * the page and then leaves. When no URL is given, the screen finishes at once as canceled.
 */
package se.belnelio.tds

import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

import se.belnelio.tds.databinding.ActivitySignWebviewBinding

class SignWebviewActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        private const val TAG = "SignWebviewActivity"
    }

    private lateinit var binding: ActivitySignWebviewBinding
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val url = intent.getStringExtra(EXTRA_URL)
        if (url == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        webView = binding.webview
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                webView.loadUrl("javascript:window.cancel(false)")
                // Disabling this callback before re-dispatching lets the press reach the default
                // handling, which finishes the screen.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        // Flushes cookies before the WebView goes away, so cookies set by the signing page
        // persist.
        CookieManager.getInstance().flush()
        super.onDestroy()
    }

    class WebAppInterface(private val activity: SignWebviewActivity) {

        @JavascriptInterface
        fun cancel(done: Boolean) {
            // done true finishes with RESULT_OK, and false finishes with RESULT_CANCELED.
            activity.setResult(if (done) RESULT_OK else RESULT_CANCELED)
            activity.finish()
        }
    }
}
