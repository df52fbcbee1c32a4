/*
 * Each test starts the whole app through AppDriver against a NextbikeServer fed with the example
 * data, waits with idleUntil for the asynchronous loads, then checks the stub map's markers,
 * polygons and camera, the shown texts and dialogs, and the "Ads" and "Review" log tags. The
 * expected names, colours and coordinates are those of the example data.
 */
package net.grandcentrix.kvbike

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.google.android.gms.maps.model.LatLng

import java.time.Duration

import net.grandcentrix.kvbike.analytics.FirebaseTracker
import net.grandcentrix.kvbike.maps.googlemaps.GoogleMapsFragment

import nextbike.NextbikeServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The jobs of the map screen, started from MapsActivity as the app joins it, against the nextbike
 * stand-in server with the example data.
 */
@RunWith(RobolectricTestRunner::class)
class MapsJobsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stopServer
     * shuts down afterwards.
     */
    private val server = NextbikeServer(NextbikeServer.EXAMPLE_LIVE, NextbikeServer.EXAMPLE_FLEXZONES)

    @After
    fun stopServer() = server.stop()

    /**
     * Markers appear only after the load and the clustering have posted back to the main looper.
     */
    private fun startWithBikes() = AppDriver(server.url).apply { idleUntil { map.markers.isNotEmpty() } }

    /**
     * The resource is formatted with args and must match a whole shown text exactly.
     */
    private fun AppDriver.shows(id: Int, vararg args: Any) = texts().contains(activity.getString(id, *args))

    /** Answers the app's location permission request as the user would, and returns the request. */
    private fun AppDriver.answerLocationRequest(result: Int) = shadowOf(activity).lastRequestedPermission.also {
        // The same result is given for the first two requested permissions.
        activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, intArrayOf(result, result))
    }

    @Test
    fun startShowsTheMapAtTheDefaultPositionWithTheRefreshItem() {
        // Nothing is awaited here: the fragment, menu, camera and UI settings are set up during
        // start.
        val app = AppDriver(server.url)

        assertTrue(app.activity.supportFragmentManager.fragments.any { it is GoogleMapsFragment })
        assertTrue(app.view(R.id.menu_refresh).isShown)
        assertEquals(LatLng(BuildConfig.DEFAULT_LAT, BuildConfig.DEFAULT_LNG), app.map.cameraPosition.target)
        assertEquals(12f, app.map.cameraPosition.zoom)
        with(app.map.uiSettings) {
            assertTrue(isCompassEnabled && isZoomControlsEnabled && isMyLocationButtonEnabled)
        }
    }

    /**
     * NATIVE graphics makes the icon bitmaps hold real pixels, so getPixel below reads the drawn
     * colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun namedPlacesOfTheCityBecomeMarkersWithTheirIcons() {
        // associateBy keys by title, so a missing or duplicated title changes the key set checked
        // next.
        val markers = startWithBikes().map.markers.associateBy { it.title }

        assertEquals(setOf("Neumarkt", "Hauptbahnhof", "Rudolfplatz", "BIKE 22004"), markers.keys)
        assertTrue(markers.values.all { it.snippet == "Problem melden?" })
        // The colour at the icon's left edge, away from the count drawn in its middle
        val colours = markers.mapValues { Integer.toHexString(it.value.icon.bitmap.getPixel(4, 24)) }
        // getPixel returns ARGB, so each value starts with the opaque alpha ff.
        assertEquals(mapOf("Neumarkt" to "ff1565c0", "Hauptbahnhof" to "ff6a1b9a",
                "Rudolfplatz" to "ff616161", "BIKE 22004" to "ff2e7d32"), colours)
    }

    @Test
    fun theFlexZoneBecomesAPolygonAndIsSaved() {
        val app = AppDriver(server.url)
        // The flex zone loads apart from the bikes, so its polygon is awaited on its own.
        app.idleUntil { app.map.polygons.isNotEmpty() }

        assertEquals(LatLng(50.90, 6.90), app.map.polygons.single().points.first())
        // Saved under FLEXZONE_ plus the domain "kg", in the file Injection opens.
        val saved = app.activity.getSharedPreferences("kvbike", Context.MODE_PRIVATE).getString("FLEXZONE_kg", null)
        assertTrue(saved!!.contains("FeatureCollection"))
    }

    @Test
    fun refreshClearsTheMarkersReloadsAndEveryThirdPressShowsAnAd() {
        val app = startWithBikes()
        // With the server gone, every later load fails.
        server.stop()
        val refresh = app.view(R.id.menu_refresh)

        refresh.performClick()
        // The first press clears the markers, and the failed reload shows the loading error.
        app.idleUntil { app.map.markers.isEmpty() && app.shows(R.string.loading_error_info) }
        refresh.performClick()
        // A single idle is enough: no ad is expected after the second press.
        app.idle()
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty())
        refresh.performClick()
        // The third press makes the InterstitialAd stub log under "Ads".
        app.idleUntil { ShadowLog.getLogsForTag("Ads").isNotEmpty() }
    }

    @Test
    fun aFailedLoadShowsTheLoadingError() {
        // Under this base path the server answers no live data, so loading fails.
        val app = AppDriver(server.url + "missing/")

        app.idleUntil { app.shows(R.string.loading_error_info) }
        assertTrue(app.map.markers.isEmpty())
    }

    @Test
    fun grantedLocationShowsMyLocationAndTheCameraFollowsTheFirstFix() {
        val app = AppDriver(server.url)
        app.answerLocationRequest(PackageManager.PERMISSION_GRANTED)
        // The stub reports fixes only while my-location is on, so the fix below waits for it.
        app.idleUntil { app.map.isMyLocationEnabled && app.texts().contains("Super") }

        app.map.changeMyLocation(Location("gps").apply { latitude = 50.95; longitude = 6.98 })
        // The second fix at 51.0, 7.0 must leave the camera at the first fix.
        app.map.changeMyLocation(Location("gps").apply { latitude = 51.0; longitude = 7.0 })
        assertEquals(LatLng(50.95, 6.98), app.map.cameraPosition.target)
        assertEquals(15f, app.map.cameraPosition.zoom)
    }

    @Test
    fun deniedLocationShowsTheInfoWithAnActionThatAsksAgain() {
        val app = AppDriver(server.url)
        // Kept, so the check below can tell a new request from this one.
        val request = app.answerLocationRequest(PackageManager.PERMISSION_DENIED)
        app.idleUntil { app.shows(R.string.permission_denied_info) && app.shows(R.string.settings_label) }
        assertFalse(app.map.isMyLocationEnabled)

        // Clicking the Snackbar's action makes the app ask again, which gives a new request
        // object.
        app.view(com.google.android.material.R.id.snackbar_action).performClick()
        assertNotSame(request, shadowOf(app.activity).lastRequestedPermission)
    }

    @Test
    fun anInfoWindowTapOffersToCallTheHotline() {
        val app = startWithBikes()
        val marker = app.map.markers.first { it.title == "Neumarkt" }
        // Dropped so that nextStartedActivity shows only what the dialog's buttons start.
        shadowOf(app.activity).clearNextStartedActivities()

        app.map.clickInfoWindow(marker)
        // The dialog title is formatted with the tapped marker's name.
        app.idleUntil { app.shows(R.string.dialog_report_problem_title, "Neumarkt") }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        app.idle()
        // The negative button starts nothing.
        assertNull(shadowOf(app.activity).nextStartedActivity)

        app.map.clickInfoWindow(marker)
        app.idleUntil { ShadowDialog.getLatestDialog().isShowing }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        app.idle()
        // The positive button goes through MapsActivity.onReportProblem to the dialer.
        val call = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel:" + app.activity.getString(R.string.hotline), call.dataString)
    }

    @Test
    fun aHostWithoutOnReportProblemFailsOnAttach() {
        // A plain FragmentActivity does not implement OnReportProblem.
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        assertThrows(RuntimeException::class.java) {
            // commitNow attaches at once, so the failure is thrown inside assertThrows.
            host.supportFragmentManager.beginTransaction().add(ReportProblemFragment.newInstance("Neumarkt"), "report").commitNow()
        }
    }

    @Test
    fun theEbikeInfoShowsOnTheFirstStartOnly() {
        val first = AppDriver(server.url)
        first.idleUntil { first.shows(R.string.dialog_ebike_info_title) }
        ShadowDialog.getLatestDialog().dismiss()

        // The second start shares the app's preferences, so the info's flag is already set.
        AppDriver(server.url).idle()
        // Counts every dialog shown in this test, so one means the second start showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun theReviewFlowLaunchesTwentySecondsAfterTheBikesAreShown() {
        startWithBikes()

        // idleFor advances the looper's clock, so the flow starts after more than 19 seconds and
        // within 21 of looper time once markers exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19))
        assertTrue(ShadowLog.getLogsForTag("Review").isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(ShadowLog.getLogsForTag("Review").isEmpty())
    }

    @Test
    fun eventsGoToTheFirebaseTrackerThatTheAppSetUp() {
        AppDriver(server.url)

        // DEBUG is false here, so the tracker the app set up during start is the FirebaseTracker.
        assertTrue(Injection.provideTracker() is FirebaseTracker)
    }
}
