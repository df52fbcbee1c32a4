/*
 * Stands in for the BuildConfig that Gradle generates for the release build; Maven builds this app.
 */
package net.grandcentrix.kvbike;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BASE_URL = "https://api.nextbike.net/";
    // The centre of Cologne and nextbike's uid of the city
    public static final double DEFAULT_LAT = 50.9375;
    public static final double DEFAULT_LNG = 6.9603;
    public static final int CITY_ID = 14;
    public static final boolean EBIKES = true;
}
