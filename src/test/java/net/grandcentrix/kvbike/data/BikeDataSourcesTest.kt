/*
 * Answer turns a data source's callback into a value the test can wait for. The remote tests build
 * RemoteBikeDataSource over a MockWebServer, which serves the queued answers in order and records
 * the requests. The local test uses LocalBikeDataSource over Robolectric preferences.
 */
package net.grandcentrix.kvbike.data

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import net.grandcentrix.kvbike.data.local.LocalBikeDataSource
import net.grandcentrix.kvbike.data.network.BikeService
import net.grandcentrix.kvbike.data.network.RemoteBikeDataSource
import net.grandcentrix.kvbike.data.pojo.Place

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Records the one answer that a data source gives, on whichever thread it comes. */
class Answer : BikeRepository.BikeCallback, BikeRepository.FlexZoneCallback {
    /**
     * One count: the first callback of either kind releases await.
     */
    private val done = CountDownLatch(1)
    var bikes: List<Place>? = null
    var flexZone: JSONObject? = null

    override fun onBikesLoaded(bikes: List<Place>) {
        this.bikes = bikes
        done.countDown()
    }

    /**
     * Leaves bikes null, which is how the tests see that no bikes came.
     */
    override fun onNoBikesAvailable() = done.countDown()

    override fun onFlexZoneLoaded(flexZone: JSONObject) {
        this.flexZone = flexZone
        done.countDown()
    }

    override fun onNoFlexZoneAvailable() = done.countDown()

    /**
     * Fails unless an answer comes within ten seconds, and returns this Answer so its fields can
     * be read.
     */
    fun await() = apply { assertTrue(done.await(10, TimeUnit.SECONDS)) }
}

@RunWith(RobolectricTestRunner::class)
class BikeDataSourcesTest {

    private val server = MockWebServer()
    private val remote = RemoteBikeDataSource(Retrofit.Builder()
            .baseUrl(server.url("/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BikeService::class.java))

    @After
    fun stopServer() = server.shutdown()

    private fun answer(body: String) = server.enqueue(MockResponse().setBody(body))

    @Test
    fun theCitysNamedPlacesAreKeptAndNullEntriesSkipped() {
        // Null countries, cities and places are skipped, and the place without a name is dropped,
        // leaving "Ring" alone.
        answer("""{"countries":[null,{"cities":[null,{"uid":14,"places":[null,{"name":"Ring","lat":50.9,"lng":6.9},{"lat":50.9,"lng":6.9}]}]}]}""")

        assertEquals(listOf("Ring"), Answer().also { remote.getBikesByCity(14, it) }.await().bikes!!.map { it.name })
    }

    @Test
    fun anHttpErrorForTheCityFallsBackToAllBikes() {
        // The first request fails with 500, and the second gets the answer queued next.
        server.enqueue(MockResponse().setResponseCode(500))
        answer("""{"countries":[null,{"cities":[null,{"uid":3,"places":[null,{"name":"Bonn"}]}]}]}""")

        // Bonn's city uid is 3, so the fallback list is not filtered to city 14.
        assertEquals(listOf("Bonn"), Answer().also { remote.getBikesByCity(14, it) }.await().bikes!!.map { it.name })
        // Requests come out in order: first the city query, then the query without a city.
        assertEquals("/maps/nextbike-live.json?city=14", server.takeRequest().path)
        assertEquals("/maps/nextbike-live.json", server.takeRequest().path)
    }

    @Test
    fun aNetworkFailureMeansNoBikes() {
        // The connection drops before any answer, so onNoBikesAvailable is called.
        server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))

        assertNull(Answer().also { remote.getBikesByCity(14, it) }.await().bikes)
    }

    @Test
    fun aFlexZoneAnswerWithoutTheNodeIsAnEmptyObject() {
        answer("""{"geojson":{}}""")

        // Length 0 shows an empty object, not null.
        assertEquals(0, Answer().also { remote.getFlexZone("kg", it) }.await().flexZone!!.length())
    }

    @Test
    fun aStoredFlexZoneReadsBackForItsDomainOnly() {
        val local = LocalBikeDataSource(RuntimeEnvironment.getApplication().getSharedPreferences("test", 0))
        local.setFlexZone("kg", JSONObject("""{"type":"FeatureCollection"}"""))

        assertEquals("FeatureCollection", Answer().also { local.getFlexZone("kg", it) }.await().flexZone!!.getString("type"))
        // Another domain finds nothing stored and gets onNoFlexZoneAvailable.
        assertNull(Answer().also { local.getFlexZone("bn", it) }.await().flexZone)
    }
}
