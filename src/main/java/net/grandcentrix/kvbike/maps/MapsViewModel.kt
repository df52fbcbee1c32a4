package net.grandcentrix.kvbike.maps

import android.app.Application
import android.os.Bundle
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import net.grandcentrix.kvbike.BuildConfig
import net.grandcentrix.kvbike.Injection
import net.grandcentrix.kvbike.R
import net.grandcentrix.kvbike.analytics.Tracker
import net.grandcentrix.kvbike.data.BikeRepository
import net.grandcentrix.kvbike.data.SettingsRepository
import net.grandcentrix.kvbike.data.pojo.Place
import net.grandcentrix.kvbike.util.SingleLiveEvent
import org.json.JSONObject

/**
 * ViewModel of the [MapsActivity] managing data across device orientations
 */
class MapsViewModel(
    application: Application,
    private val bikeRepository: BikeRepository,
    settingsRepository: SettingsRepository
) : AndroidViewModel(application) {

    private val adThreshold = 3

    private var refreshPressed = 0

    /**
     * MutableLiveData of type List of Place to hold the list of all available bikes
     */
    val markers = MutableLiveData<List<Place>>()

    /**
     * SingleLiveEvent of type Int to transport snackbar messages to the [MapsActivity]
     */
    val snackbar = SingleLiveEvent<Int>()

    /**
     * MutableLiveData of type Boolean indicating to the [MapsActivity] when loader needs to be shown
     */
    val showLoading = MutableLiveData<Boolean>()

    /**
     * SingleLiveEvent of type Unit indicating to the [MapsActivity] when interstitial ad should be shown
     */
    val showInterstitialAd = SingleLiveEvent<Unit>()

    /**
     * MutableLiveData of type JSONObject holding the detailed flexzone GEO data in JSON format as a JSONObject
     */
    val flexZoneJson = MutableLiveData<JSONObject>()

    /**
     * SingleLiveEvent of type Any shows to the [MapsActivity] the information that location permissions
     * have been granted.
     */
    val locationPermissionsGranted = SingleLiveEvent<Any>()

    /**
     * SingleLiveEvent of type Unit shows to the [MapsActivity] the dialog with information about
     * e-bikes appearing in the app.
     */
    val showEbikeDialog = SingleLiveEvent<Unit>()

    /**
     * SingleLiveEvent of type Unit shows to the [MapsActivity] the dialog asking the user
     * for rating of the app.
     */
    val showRatingDialog = SingleLiveEvent<Unit>()

    init {
        // load bikes
        getBikesFromRepository()
        // show dialog to user in case of migration
        if (settingsRepository.getAppVersion() <= 21) {
            // The e-bike dialog is posted only in builds with EBIKES enabled, but the version is
            // updated either way.
            if (BuildConfig.EBIKES) showEbikeDialog.postValue(Unit)
            settingsRepository.setAppVersion(25)
        }
    }

    private fun getFlexZoneFromRepository() {
        bikeRepository.getFlexZone("kg", object : BikeRepository.FlexZoneCallback {
            override fun onFlexZoneLoaded(flexZone: JSONObject) {
                flexZoneJson.postValue(flexZone)
            }

            override fun onNoFlexZoneAvailable() {

            }
        })
    }

    private fun getBikesFromRepository() {
        showLoading.postValue(true)
        bikeRepository.getBikes(BuildConfig.CITY_ID, object : BikeRepository.BikeCallback {
            override fun onBikesLoaded(bikes: List<Place>) {
                // Bikes are posted only once the map is ready, so a load finished before
                // onMapReady is dropped; onMapReady loads again for that reason.
                if (mapReady) {
                    markers.postValue(bikes)
                    // show rating dialog after 20 seconds
                    ratingTimer.cancel()
                    ratingTimer.start()
                }
                showLoading.postValue(false)
            }

            override fun onNoBikesAvailable() {
                snackbar.postValue(R.string.loading_error_info)
                showLoading.postValue(false)
            }
        })
    }

    // show rating dialog after 20 seconds
    private val ratingTimer = object : CountDownTimer(20000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // Do nothing
        }

        override fun onFinish() {
            showRatingDialog.postValue(Unit)
        }
    }

    override fun onCleared() {
        ratingTimer.cancel()
    }


    /**
     * This property is initialised after the init block has already called getBikesFromRepository,
     * so it must not be read as true until onMapReady sets it.
     */
    private var mapReady = false

    /**
     * Notifies the [MapsViewModel] that the map is ready for usage
     */
    fun onMapReady() {
        mapReady = true
        // try again to load bikes and flexzone
        getBikesFromRepository()
        getFlexZoneFromRepository()
    }

    /**
     * Notifies the [MapsViewModel] that the user wants to refresh the available bike information
     */
    fun onRefresh() {
        // The tracker may be absent, in which case no event is recorded but the refresh still
        // runs.
        Injection.provideTracker()?.trackEvent(Tracker.Event.BUTTON_CLICKED.event, Bundle().apply {
            putString("value", "refresh")
        })
        // The repository refresh comes before the fetch so the following getBikes call can serve
        // the renewed data.
        bikeRepository.refreshBikes()
        getBikesFromRepository()
        // Every third refresh posts one interstitial ad and resets the count, e.g. presses 1 and 2
        // show nothing, press 3 shows the ad and starts over at 0.
        refreshPressed++
        if (refreshPressed >= adThreshold) {
            refreshPressed = 0
            showInterstitialAd.postValue(Unit)
        }
    }

    /**
     * Notifies the [MapsViewModel] about granted location permissions
     */
    fun onLocationPermissionGranted() {
        // A fresh Any is posted so each grant is delivered as a new event.
        locationPermissionsGranted.postValue(Any())
    }
}
