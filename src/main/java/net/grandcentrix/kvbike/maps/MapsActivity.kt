/*
 * Puts the map fragment in as the whole screen and answers the report-problem fragment's callback
 * by opening the dialer with the hotline number. The job tests show that a host without this
 * interface makes that fragment fail on attach.
 */
package net.grandcentrix.kvbike.maps

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import net.grandcentrix.kvbike.R
import net.grandcentrix.kvbike.ReportProblemFragment
import net.grandcentrix.kvbike.maps.googlemaps.GoogleMapsFragment

class MapsActivity : AppCompatActivity(), ReportProblemFragment.OnReportProblem {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The map fills the screen below the action bar, where its refresh item goes.
        if (savedInstanceState == null) {
            // After a recreation the fragment manager restores the fragment itself, so adding it
            // again would stack a second map.
            supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, GoogleMapsFragment())
                    .commit()
        }
    }

    override fun onReportProblem() {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.hotline))))
    }
}
