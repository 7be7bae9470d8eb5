/*
 * Hosts the web app in a WebView and bridges it to native screens. The page calls methods on the
 * object exposed as Android, and these start scanning, signing or file picking through the
 * activity's result launchers. Scan results are pushed back by loading javascript: URLs that call
 * window.driversScanned or window.barcodeScanned. Login, logout and setClient write the imported
 * auth and client values. Logout and setClient then restart this activity in a cleared task, so
 * the start URL is read again from client. The launchers are registered as fields, which runs
 * during construction and so before the activity is started, as registerForActivityResult
 * requires.
 */
package se.belnelio.tds

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.util.HashMap

import se.belnelio.tds.data.auth.auth
import se.belnelio.tds.data.auth.client
import se.belnelio.tds.data.model.CameraDocument
import se.belnelio.tds.data.model.Client
import se.belnelio.tds.data.model.DriversLicenceLayout
import se.belnelio.tds.data.model.LoggedInUser
import se.belnelio.tds.databinding.ActivityKubeBinding

class KubeActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "KubeActivity"
    }

    private lateinit var binding: ActivityKubeBinding
    private lateinit var webView: WebView
    /**
     * Holds the WebView's pending chooser callback from onShowFileChooser until filePickerLauncher
     * answers it, and is cleared after each answer.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Shared with WebAppInterface so that JSON read from the page and JSON sent back to it use the
     * same date format.
     */
    private var gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityKubeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        webView = binding.webview
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if(webView.canGoBack()) {
                    webView.goBack()
                } else {
                    // Disabling this callback before re-dispatching lets the press fall through to
                    // the default handling, which closes the screen, instead of coming back into
                    // this callback.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })
        webView.webChromeClient = object:  WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?): Boolean {
                val intent = fileChooserParams?.createIntent()
                // Stored before launching so the launcher's result callback can reply to the
                // WebView.
                this@KubeActivity.filePathCallback = filePathCallback
                filePickerLauncher.launch(intent)
                // Returning true promises the WebView that the callback will be called, and
                // filePickerLauncher does that on both success and cancel.
                return true
            }
        }
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // a link to another site opens in the browser, away from the bridge
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Returning false lets the WebView load the URL itself. For example, a link from
                // the app's host to another path on the same host stays inside the WebView.
                if (Uri.parse(url).host == Uri.parse(view.url).host) return false
                // runCatching swallows the failure when no app can open the URL, and the WebView
                // still does not load it.
                runCatching { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                return true
            }
        }
        // Replaces the whole default user agent with this fixed string.
        webView.settings.userAgentString = "android-tds-web-view"
        // Added before loadUrl so the interface is present on the first page, where it appears as
        // window.Android.
        webView.addJavascriptInterface(WebAppInterface(this, gson), "Android")
        // Falls back to the fixed start address when client, or its url, is null.
        val url = client?.url ?: "https://app.vendor.example"
        webView.loadUrl(url)
    }

    override fun onStop() {
        super.onStop()
        // Writes session cookies to storage when the screen leaves the foreground, so they survive
        // if the process is killed.
        CookieManager.getInstance().flush()
    }
    
    /**
     * Methods the page calls through window.Android. Each one reads or writes activity state, or
     * starts a launcher whose result returns to the page asynchronously.
     */
    class WebAppInterface(private val activity: KubeActivity, private val gson: Gson) {

        @JavascriptInterface
        fun scan(driversLicenceLayout: String?) {
            try {
                // A null argument makes Gson return null, so the scan starts without a layout.
                // Malformed JSON throws and is silently ignored.
                val layout = gson.fromJson(driversLicenceLayout, DriversLicenceLayout::class.java)
                val scanIntent = Intent(activity, ScanActivity::class.java)
                scanIntent.putExtra(ScanActivity.EXTRA_LAYOUT, layout)
                activity.scanLauncher.launch(scanIntent)
            } catch (t: Throwable) {
                // TODO: some return code
            }
        }

        @JavascriptInterface
        fun scanBook(driversLicenceLayout: String?) {
            try {
                val layout = gson.fromJson(driversLicenceLayout, DriversLicenceLayout::class.java)
                val scanIntent = Intent(activity, ScanActivity::class.java)
                scanIntent.putExtra(ScanActivity.EXTRA_LAYOUT, layout)
                // This differs from scan only in its launcher, which reports the result to the
                // page with true as the second argument.
                activity.scanBookLauncher.launch(scanIntent)
            } catch (t: Throwable) {
                // TODO: some return code
            }
        }

        @JavascriptInterface
        fun logout() {
            activity.auth = null
            activity.client = null
            val intent = Intent(activity, KubeActivity::class.java)
            // Clearing the task finishes this activity and starts a fresh one, whose onCreate then
            // reads the cleared client and so loads the fallback address.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }

        @JavascriptInterface
        fun login(username: String, password: String) {
            try {
                val body = HashMap<String, String>()
                body["username"] = username
                body["password"] = password
                // The request is asynchronous and login returns at once. The page learns the
                // outcome only by calling token() later, which gives null after any failure.
                Fuel.post("https://app.vendor.example/api/v2/login")
                    .jsonBody(Gson().toJson(body, object : TypeToken<HashMap<String, String>>() {}.type))
                    .response { (json, error) ->
                        try {
                            // fail login
                            if (error != null) {
                                // on failure
                                activity.auth = null
                            } else if (json != null) {
                                // on success
                                val loggedInUser = Gson().fromJson(json.toString(Charsets.UTF_8), LoggedInUser::class.java)
                                activity.auth = loggedInUser.api_token
                            }
                        } catch (t: Throwable) {
                            activity.auth = null
                        }
                    }
            } catch (t: Throwable) {
                activity.auth = null
                return
            }
        }

        @JavascriptInterface
        fun token(): String? {
            return activity.auth
        }

        @JavascriptInterface
        fun client(): String? {
            // Gson turns a null client into the text "null", so the page receives that string
            // rather than a JavaScript null.
            return gson.toJson(activity.client)
        }

        @JavascriptInterface
        fun setClient(clientJSON: String?) {
            if (clientJSON == null) {
                activity.client = null
            } else {
                try {
                    activity.client = gson.fromJson(clientJSON, Client::class.java)
                } catch (t: Throwable) {
                    // Malformed JSON clears the client, the same as a null argument.
                    activity.client = null
                }
            }
            // The restart makes onCreate load the new client's url.
            val intent = Intent(activity, KubeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            activity.startActivity(intent)
        }

        @JavascriptInterface
        fun toast(msg: String?) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        fun sign(url: String?) {
            val intent = Intent(activity, SignWebviewActivity::class.java)
            intent.putExtra(SignWebviewActivity.EXTRA_URL, url)
            activity.signLauncher.launch(intent)
        }
    }

    /**
     * A parcelled document takes precedence over a text code. A non-OK result, or one carrying
     * neither, sends nothing to the page.
     */
    val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val document = result.data?.getParcelableExtra<CameraDocument>("document")
            if (document != null) {
                val json = gson.toJson(document)
                webView.loadUrl("javascript:window.driversScanned('${json}', false)")
                return@registerForActivityResult
            }
            val code = result.data?.getStringExtra("code")
            if (code != null) {
                // pass the scanned text as an escaped JS string literal
                webView.loadUrl("javascript:window.barcodeScanned(${gson.toJson(code)}, false)")
                return@registerForActivityResult
            }
        }
    }

    val scanBookLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val document = result.data?.getParcelableExtra<CameraDocument>("document")
            if (document != null) {
                val json = gson.toJson(document)
                webView.loadUrl("javascript:window.driversScanned('${json}', true)")
                return@registerForActivityResult
            }
            val code = result.data?.getStringExtra("code")
            if (code != null) {
                // pass the scanned text as an escaped JS string literal
                webView.loadUrl("javascript:window.barcodeScanned(${gson.toJson(code)}, true)")
                // This is the same as scanLauncher except for the true flag, which tells the page
                // the scan came from scanBook.
                return@registerForActivityResult
            }
        }
    }

    val filePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // parseResult turns the returned intent into the array of chosen URIs.
            this@KubeActivity.filePathCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result.resultCode, result.data))
        } else {
            // Replying with null on cancel releases the page's file input, so it can open the
            // chooser again.
            this@KubeActivity.filePathCallback?.onReceiveValue(null)
        }
        this@KubeActivity.filePathCallback = null
    }

    val signLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.resultCode
    }
}
