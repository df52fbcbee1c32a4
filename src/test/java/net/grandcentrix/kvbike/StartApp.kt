package net.grandcentrix.kvbike

import nextbike.NextbikeServer

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric with the nextbike stand-in server answering from the example
 * data, or from -Dlive=FILE and -Dflexzones=FILE, and prints what the screen then holds. It is not
 * part of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // The system properties name data files; without them the example data answers.
        val server = NextbikeServer(System.getProperty("live", NextbikeServer.EXAMPLE_LIVE),
                System.getProperty("flexzones", NextbikeServer.EXAMPLE_FLEXZONES))
        val app = AppDriver(server.url)
        try {
            // idleUntil fails with an AssertionError after ten seconds; it is caught so the screen
            // is printed all the same.
            app.idleUntil { app.map.markers.isNotEmpty() || app.texts().contains(app.activity.getString(R.string.loading_error_info)) }
        } catch (error: AssertionError) {
            println("Nothing loaded in ten seconds")
        }
        println("Screen:")
        app.texts().forEach { println("  $it") }
        // Null when the app asked for no permission.
        shadowOf(app.activity).lastRequestedPermission?.let { println("Permission request: " + it.requestedPermissions.joinToString()) }
        app.map.markers.forEach { println("Marker: ${it.title} (${it.snippet}) at ${it.position}") }
        app.map.polygons.forEach { println("Flex zone polygon: " + it.points.joinToString()) }
        server.stop()
    }
}
