package se.belnelio.tds.databinding

import android.view.LayoutInflater
import android.view.SurfaceView

import se.belnelio.tds.R

/** What view binding would generate for res/layout/activity_scan.xml (there is no Gradle here). */
class ActivityScanBinding(val root: SurfaceView) {
    val preview: SurfaceView = root

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityScanBinding(inflater.inflate(R.layout.activity_scan, null) as SurfaceView)
    }
}
