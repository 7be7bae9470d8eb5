package se.belnelio.tds.databinding

import android.view.LayoutInflater
import android.webkit.WebView

import se.belnelio.tds.R

/** What view binding would generate for res/layout/activity_kube.xml (there is no Gradle here). */
class ActivityKubeBinding(val root: WebView) {
    val webview: WebView = root

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityKubeBinding(inflater.inflate(R.layout.activity_kube, null) as WebView)
    }
}
