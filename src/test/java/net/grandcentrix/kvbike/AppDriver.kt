package net.grandcentrix.kvbike

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment

import net.grandcentrix.kvbike.maps.MapsActivity

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app as the program joins it, against the nextbike API at [baseUrl], and reads what
 * its screen holds.
 */
class AppDriver(baseUrl: String) {
    val activity: MapsActivity
    val map: GoogleMap

    init {
        // Set before the activity starts, since the view model factory reads baseUrl when it
        // builds the service.
        Injection.baseUrl = baseUrl
        activity = Robolectric.buildActivity(MapsActivity::class.java).setup().get()
        var readyMap: GoogleMap? = null
        // first() fails when no map fragment is attached. The map arrives through a post to the
        // main looper, so the looper is idled until it comes.
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SupportMapFragment>().first()
        fragment.getMapAsync { readyMap = it }
        idleUntil { readyMap != null }
        map = readyMap!!
    }

    /**
     * Fails with a NullPointerException when the window holds no view of that id.
     */
    fun view(id: Int): View = activity.window.decorView.findViewById<View>(id)!!

    /** The texts of the activity's window and of the dialog shown last. */
    fun texts(): List<String> {
        val views = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.window?.decorView)
        return views.flatMap { collectTexts(it) }
    }

    /**
     * A hidden view hides its children's texts too; empty texts are left out.
     */
    private fun collectTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { collectTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * OkHttp, the clustering and Snackbar work on other threads and post to the main looper, so it
     * is run until the condition holds, for at most ten seconds.
     */
    fun idleUntil(condition: () -> Boolean) {
        // 400 rounds of 25 ms make the ten seconds, not counting the time spent idling.
        repeat(400) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("The app did not get there in time")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
