/*
 * Shows bike locations on a map, feeding placemarks from a shared MapsViewModel into a
 * BikeClusterManager and turning view-model events into snackbars, dialogs, an interstitial ad, a
 * GeoJSON overlay and an in-app review prompt. onActivityCreated wires all of this. The map
 * arrives asynchronously, and googleMap and clusterManager stay null until then, so observers that
 * fire earlier skip their work through null-safe calls. Location permission is checked once the
 * map is ready. A grant, whether immediate or through onRequestPermissionsResult, is reported to
 * the view model, whose locationPermissionsGranted event then turns on the my-location layer. A
 * refresh menu item clears the clusters, asks the view model to reload, and shows a spinner in its
 * place while loading is reported.
 */
package net.grandcentrix.kvbike.maps.googlemaps

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Task
import com.google.maps.android.geojson.GeoJsonLayer

import net.grandcentrix.kvbike.BuildConfig
import net.grandcentrix.kvbike.EbikeInfoDialog
import net.grandcentrix.kvbike.Injection
import net.grandcentrix.kvbike.R
import net.grandcentrix.kvbike.ReportProblemFragment
import net.grandcentrix.kvbike.analytics.Tracker
import net.grandcentrix.kvbike.maps.MapsViewModel
import net.grandcentrix.kvbike.util.SnackbarHelper

import timber.log.Timber

class GoogleMapsFragment : SupportMapFragment() {
    private var googleMap: GoogleMap? = null
    private var refreshMenuIcon: MenuItem? = null
    /**
     * Created only inside the getMapAsync callback, so it is null until the map is ready.
     */
    private var clusterManager: BikeClusterManager? = null
    /**
     * Request code used for both permission requests and matched in onRequestPermissionsResult.
     */
    private val KVB_PERMISSIONS_LOCATION = 123
    private lateinit var viewModel: MapsViewModel
    private lateinit var interstitialAd: InterstitialAd

    @SuppressLint("MissingPermission")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the activity, so the view model is shared with other fragments of that
        // activity and outlives a recreation of this fragment.
        viewModel = ViewModelProviders.of(
            requireActivity(),
            Injection.provideViewModelFactory(this.activity!!.application)
        ).get(MapsViewModel::class.java)

        // The first ad is requested at once, and the listener requests the next one after each
        // close, so a later showInterstitialAd event can find isLoaded true.
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"

            loadAd(AdRequest.Builder().build())
            adListener = object : AdListener() {
                override fun onAdClosed() {
                    interstitialAd.loadAd(AdRequest.Builder().build())
                }
            }
        }

        // Order matters here: googleMap is assigned before the permission check, because an
        // already granted permission reaches the locationPermissionsGranted observer, which needs
        // googleMap set.
        getMapAsync { map ->
            googleMap = map
            viewModel.onMapReady()
            checkForLocationPermissions()

            clusterManager = BikeClusterManager(context!!, map)

            map?.apply {
                // Forwards every camera move so the cluster manager can regroup markers for the
                // new zoom level.
                setOnCameraMoveListener {
                    clusterManager?.onCameraChange(map.cameraPosition)
                }

                uiSettings.isCompassEnabled = true
                uiSettings.isMyLocationButtonEnabled = true
                uiSettings.isZoomControlsEnabled = true

                // A 1 ms duration makes this an almost instant jump to the configured default
                // position at zoom 12.
                animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(BuildConfig.DEFAULT_LAT, BuildConfig.DEFAULT_LNG), 12f
                    ), 1, null
                )

                // The marker title is passed on as the bike id for the problem report.
                setOnInfoWindowClickListener {
                    val reportProblemFragment =
                        ReportProblemFragment.newInstance(bikeId = it.title)
                    reportProblemFragment.show(
                        this@GoogleMapsFragment.activity!!.supportFragmentManager,
                        "id"
                    )
                }
            }
        }

        // The set is replaced rather than merged. An update that arrives before the map is ready
        // is skipped because clusterManager is still null.
        viewModel.markers.observe(this, Observer { placemarks ->
            clusterManager?.apply {
                clearItems()
                addItems(placemarks)
                cluster()
            }
        })

        viewModel.snackbar.observe(this, Observer { messageId ->
            Snackbar.make(view!!, messageId, Snackbar.LENGTH_LONG).show()
        })

        viewModel.showLoading.observe(this, Observer { showLoading ->
            showProgress(showLoading)
        })

        viewModel.flexZoneJson.observe(this, Observer { flexZoneJson ->
            googleMap?.apply {
                // Each emission adds a new layer on top of the existing ones. No layer is removed
                // here.
                GeoJsonLayer(this, flexZoneJson).addLayerToMap()
            }
        })

        // If no ad has loaded yet, the event is only logged and is not retried later.
        viewModel.showInterstitialAd.observe(this, Observer {
            if (interstitialAd.isLoaded) {
                interstitialAd.show()
            } else {
                Timber.d("The interstitial wasn't loaded yet.")
            }
        })

        viewModel.locationPermissionsGranted.observe(this, Observer {
            googleMap?.apply {
                isMyLocationEnabled = true

                // Center on the first location fix only
                setOnMyLocationChangeListener {
                    setOnMyLocationChangeListener(null)

                    val myLocation = if (it != null) LatLng(it.latitude, it.longitude) else null
                    // Zoom 15 frames the user closer than the default zoom of 12 used at start.
                    animateCamera(
                        CameraUpdateFactory.newLatLngZoom(myLocation, 15f), 1, null
                    )
                }
            }
        })

        viewModel.showEbikeDialog.observe(this, Observer {
            val ebikeFragment = EbikeInfoDialog.newInstance()
            ebikeFragment.show(this.activity!!.supportFragmentManager, EbikeInfoDialog::class.java.name)
        })

        viewModel.showRatingDialog.observe(this, Observer {
            // Both steps are asynchronous. The flow is launched only if the request succeeded and
            // the fragment still has an activity when it completes.
            val manager = ReviewManagerFactory.create(requireContext())
            val request: Task<ReviewInfo> = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // We can get the ReviewInfo object
                    val reviewInfo = task.result
                    activity?.let { activity ->
                        val flow = manager.launchReviewFlow(activity, reviewInfo)
                        flow.addOnCompleteListener {
                            // Nothing to do once the review flow has finished
                        }
                    }
                }
            }
        })
    }

    private fun checkForLocationPermissions() {
        // Both permissions are needed. If either one is missing, both are requested together, and
        // the result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.activity!!, Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this.activity!!, Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED)
        {
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), KVB_PERMISSIONS_LOCATION)
        } else {
            viewModel.onLocationPermissionGranted()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            KVB_PERMISSIONS_LOCATION -> {
                // Only the first entry, fine location, decides the outcome. An empty array, which
                // Android delivers when a request is interrupted, counts as denied.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When no tracker is provided, nothing is tracked, but the grant is still
                    // handled.
                    Injection.provideTracker()?.trackEvent(Tracker.Event.PERMISSION.event, Bundle().apply { putString("value", "granted")})
                    // permission was granted, go on
                    SnackbarHelper.show(view, "Super", Snackbar.LENGTH_SHORT)
                    viewModel.onLocationPermissionGranted()
                } else {
                    Injection.provideTracker()?.trackEvent(Tracker.Event.PERMISSION.event, Bundle().apply { putString("value", "denied") })
                    // permission denied, display message with an action to request it again
                    SnackbarHelper.show(view, R.string.permission_denied_info, Snackbar.LENGTH_LONG, object : SnackbarHelper.SnackBarConfigurator {
                        override fun configure(snackbar: Snackbar) {
                            snackbar.setAction(R.string.settings_label) {
                                requestPermissions(
                                    arrayOf(
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION
                                    ), KVB_PERMISSIONS_LOCATION
                                )
                            }
                        }
                    })
                }
            }
            else -> Unit
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked, refreshMenuIcon stays null and
        // showProgress does nothing.
        setHasOptionsMenu(true)
    }

    private fun showProgress(show: Boolean) {
        // Before the menu exists, loading changes are dropped rather than remembered.
        refreshMenuIcon ?: return

        context ?: return
        if (show) {
            // The spinner view replaces the refresh icon as the item's action view until loading
            // ends.
            val progressBar = LayoutInflater.from(requireContext())
                .inflate(R.layout.toolbar_progress_bar, null)

            val progress = progressBar.findViewById<ProgressBar>(R.id.progress)
            progress?.apply {
                // MULTIPLY with white keeps the drawable's own colours, adjusted only by its
                // alpha.
                indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
                refreshMenuIcon?.actionView = progressBar
            }
        } else {
            refreshMenuIcon?.apply {
                // Hiding is deferred by 400 ms. A tag on the current view marks that its removal
                // is already pending. For example, two hide calls 100 ms apart schedule only one
                // removal, because the second call sees the tag.
                if (actionView != null) {

                    // The tag marks an action view whose removal is already scheduled
                    if (actionView?.tag == null) {
                        // The handler is bound to the calling thread's looper. LiveData observers
                        // run on the main thread, so the removal runs there too.
                        Handler().postDelayed({
                            // A view shown again meanwhile has no tag and stays.
                            if (refreshMenuIcon?.actionView?.tag != null) refreshMenuIcon?.actionView = null
                        }, 400)

                        // Tagged after posting, which still happens before the posted check can
                        // run on the same thread.
                        actionView?.tag = Object()
                    }
                }
            }
         }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.map_menu, menu)
        // Keeping the item lets showProgress swap its action view later.
        refreshMenuIcon = menu.findItem(R.id.menu_refresh)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_refresh -> {
                // The old markers disappear right away, before the reloaded data arrives through
                // the markers observer.
                clusterManager?.apply {
                    clearItems()
                    cluster()
                }

                viewModel.onRefresh()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
