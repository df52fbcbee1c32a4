/*
 * Wires the app's objects by hand. initializeTracker picks one tracker per process: a NoopTracker
 * in debug builds, otherwise a FirebaseTracker, and until it runs provideTracker returns null.
 * Each call of the view model factory builds a fresh chain: the "kvbike" preferences, a Retrofit
 * BikeService at the current baseUrl, a repository over the remote and local bike sources, and
 * finally a MapsViewModel. baseUrl is read only when a view model is created, so it must be set
 * before the activity starts, as AppDriver does.
 */
package net.grandcentrix.kvbike

import android.app.Application
import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import net.grandcentrix.kvbike.analytics.FirebaseTracker
import net.grandcentrix.kvbike.analytics.NoopTracker
import net.grandcentrix.kvbike.analytics.Tracker
import net.grandcentrix.kvbike.data.BikeRepositoryImpl
import net.grandcentrix.kvbike.data.SettingsRepositoryImpl
import net.grandcentrix.kvbike.data.local.LocalBikeDataSource
import net.grandcentrix.kvbike.data.network.BikeService
import net.grandcentrix.kvbike.data.network.RemoteBikeDataSource
import net.grandcentrix.kvbike.maps.MapsViewModel

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Injection {

    /**
     * The nextbike API address; runs and tests point it at a server on this machine.
     */
    var baseUrl = BuildConfig.BASE_URL

    /**
     * Null until initializeTracker has run.
     */
    private var tracker: Tracker? = null

    /**
     * Creates the process's one tracker; analytics are only wanted outside debug builds.
     */
    fun initializeTracker(context: Context) {
        tracker = if (BuildConfig.DEBUG) NoopTracker() else FirebaseTracker(context)
    }

    fun provideTracker() = tracker

    /**
     * Whatever modelClass asks for, create returns a MapsViewModel, so this factory serves only
     * that view model.
     */
    fun provideViewModelFactory(application: Application) = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The local flex-zone cache and the settings share this one preferences file; the job
            // tests read the saved flex zone back from it.
            val preferences = application.getSharedPreferences("kvbike", Context.MODE_PRIVATE)
            val bikeService = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(BikeService::class.java)
            val bikeRepository = BikeRepositoryImpl(RemoteBikeDataSource(bikeService), LocalBikeDataSource(preferences))
            @Suppress("UNCHECKED_CAST")
            return MapsViewModel(application, bikeRepository, SettingsRepositoryImpl(preferences)) as T
        }
    }
}
