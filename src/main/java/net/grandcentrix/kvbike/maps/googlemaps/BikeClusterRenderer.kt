/*
 * Draws Place markers and their clusters: bikes share one icon, while a station's icon depends on
 * its bike count and its electro details. A station with bikes gets a new bitmap on every render,
 * with the count painted in white. A station with zero or unknown bikes reuses one of two
 * empty-station bitmaps built at construction, each labelled "0". Every bitmap comes from a vector
 * drawable drawn at its intrinsic size by getBitmapFromVectorDrawable.
 */
package net.grandcentrix.kvbike.maps.googlemaps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Build
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import net.grandcentrix.kvbike.R
import net.grandcentrix.kvbike.data.pojo.BikeList
import net.grandcentrix.kvbike.data.pojo.Place

/**
 * A class used to render the bike and station markers and their clusters.
 */
class BikeClusterRenderer(
    private val context: Context,
    googleMap: GoogleMap,
    clusterManager: ClusterManager<Place>
) : DefaultClusterRenderer<Place>(context.applicationContext, googleMap, clusterManager) {

    /**
     * Both empty-station bitmaps are drawn once here, so getStationIcon only wraps them in a
     * descriptor and does not redraw them for each empty station.
     */
    private val bitmapStationEmpty = setUpEmptyStationIcon()
    private val bitmapStationEmptyElectro = setUpEmptyStationIconElectro()

    /**
     * Built when the first bike is rendered, then reused by every later bike marker.
     */
    private val bikeIcon by lazy {
        BitmapDescriptorFactory.fromBitmap(getBitmapFromVectorDrawable(context, R.drawable.ic_marker_bike))
    }

    /**
     * Matches setUpEmptyStationIcon except for the drawable; getStationIcon uses it for stations
     * without bikes but with free special racks.
     */
    private fun setUpEmptyStationIconElectro(): Bitmap {
        val bitmap: Bitmap = getBitmapFromVectorDrawable(context, R.drawable.ic_marker_empty_elektro)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.WHITE
        val fontSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            16f,
            context.resources.displayMetrics
        )
        paint.textSize = fontSize
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        // Placement example: a 100 px wide bitmap with a 32 px font gives x = (100 - 16) / 2 = 42.
        // The y value is half the height and is used as the text baseline, so the digit sits just
        // above the vertical middle.
        canvas.drawText(
            "0",
            (bitmap.width - fontSize / 2) / 2,
            (bitmap.height / 2).toFloat(),
            paint
        )
        return bitmap
    }

    private fun setUpEmptyStationIcon(): Bitmap {
        val bitmap: Bitmap = getBitmapFromVectorDrawable(context, R.drawable.ic_marker_empty)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.color = Color.WHITE
        val fontSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            16f,
            context.resources.displayMetrics
        )
        paint.textSize = fontSize
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.drawText(
            "0",
            (bitmap.width - fontSize / 2) / 2,
            (bitmap.height / 2).toFloat(),
            paint
        )
        return bitmap
    }

    override fun onBeforeClusterItemRendered(item: Place, markerOptions: MarkerOptions) {
        // A null bike flag counts as a station, not a bike.
        val isBike = item.bike == true
        markerOptions
            .icon(if (isBike) bikeIcon else getStationIcon(item))
            .snippet("Problem melden?")
            .title(item.name)
    }

    private fun getStationIcon(place: Place): BitmapDescriptor {
        val bikeCount = place.bikes // get number of bikes of station
        // Counts the list entries whose bikeType equals 17; a missing bike_list counts as 0.
        val electroBikesCount = place.bike_list?.count { it.bikeType == 17 } ?: 0
        var hasElectroBikes = electroBikesCount > 0
        // A null free_special_racks value counts as no free racks.
        var hasFreeElectroRacks = place.free_special_racks?.let { it > 0 } ?: false
        // A null or zero count skips the drawing and uses a prebuilt empty icon.
        if (bikeCount != null && bikeCount > 0) {
            val bitmap = getBitmapFromVectorDrawable(
                context,
                if (!hasFreeElectroRacks && !hasElectroBikes) R.drawable.ic_marker else R.drawable.ic_marker_elektro
            )
            val canvas = Canvas(bitmap)
            val paint = Paint()
            paint.color = Color.WHITE
            val fontSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                18f,
                context.resources.displayMetrics
            )
            paint.textSize = fontSize
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            // Example: a bikeCount of 7 draws "7" at 18sp, placed with the same formula as the
            // empty icons.
            canvas.drawText(
                "" + bikeCount,
                (bitmap.width - fontSize / 2) / 2,
                (bitmap.height / 2).toFloat(),
                paint
            )
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        } else {
            // Electro bikes are not checked on this path; only free special racks choose the
            // electro variant.
            return if (hasFreeElectroRacks) {
                BitmapDescriptorFactory.fromBitmap(bitmapStationEmptyElectro)
            } else {
                BitmapDescriptorFactory.fromBitmap(bitmapStationEmpty)
            }
        }
    }

    override fun shouldRenderAsCluster(cluster: Cluster<Place>): Boolean {
        // Groups of six or more collapse into a cluster, and groups of five or fewer show their
        // markers one by one.
        return cluster.size > 5
    }

    private fun getBitmapFromVectorDrawable(context: Context, drawableId: Int): Bitmap {
        // The !! throws if the resource does not resolve to a drawable.
        var drawable = ContextCompat.getDrawable(context, drawableId)!!

        drawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            DrawableCompat.wrap(drawable).mutate()
        else
            drawable

        // The bitmap takes the drawable's intrinsic pixel size, and ARGB_8888 keeps the
        // transparent area around the marker shape. The result is mutable, so callers can draw
        // text onto it.
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bitmap
    }
}
