package se.belnelio.tds.databinding

import android.view.LayoutInflater
import android.webkit.WebView

import se.belnelio.tds.R

/** What view binding would generate for res/layout/activity_sign_webview.xml (there is no Gradle here). */
class ActivitySignWebviewBinding(val root: WebView) {
    val webview: WebView = root

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySignWebviewBinding(inflater.inflate(R.layout.activity_sign_webview, null) as WebView)
    }
}
