/*
 * Distance and location-quality helpers for Android Location objects. isBetterLocation decides
 * whether a new location should replace the current best one by weighing age, accuracy radius,
 * provider and distance moved, and it gets that distance from meterDistanceBetweenPoints.
 */
package com.fenmemex.utils;

import android.location.Location;

public class CheckLocation
{
    /**
     * This is compared with millisecond time differences: 1000 * 60 is 60,000 ms, so a location
     * must be more than 60 seconds newer to count as newer.
     */
    public static int TWO_MINUTES = 1000 * 60;

    /**
     * Uses the spherical law of cosines on a sphere of radius 6,366,000 m, after converting
     * degrees to radians. Example: from (0, 0) to (0, 1), acos(cos 0.017453) is 0.017453 rad, or
     * about 111.1 km.
     */
    public static double meterDistanceBetweenPoints(double lat_a, double lng_a, double lat_b, double lng_b) {
        float degreesPerRadian = 57.29578F;
        double a1 = lat_a / degreesPerRadian;
        double a2 = lng_a / degreesPerRadian;
        double b1 = lat_b / degreesPerRadian;
        double b2 = lng_b / degreesPerRadian;

        double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
        double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
        double t3 = Math.sin(a1) * Math.sin(b1);
        double tt = Math.acos(t1 + t2 + t3);

        return 6366000 * tt;
    }

    public static boolean isBetterLocation(Location location, Location currentBestLocation)
    {
        boolean result = false;
        if (currentBestLocation == null)
        {
            // A new location is always better than no location
            result = true;
        } else {
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isNewer = (timeDelta > TWO_MINUTES);
            // Accuracy is a radius in meters, so a positive delta means the new location is less
            // precise. The int cast truncates, so any difference smaller than one meter counts as
            // zero.
            int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
            boolean isLessAccurate = (accuracyDelta > 0);
            boolean isMoreAccurate = (accuracyDelta < 0);
            boolean isSignificantlyLessAccurate = (accuracyDelta > 200);
            boolean isSameAccurate = (location.getAccuracy() >= currentBestLocation.getAccuracy());
            boolean isFromSameProvider = isSameProvider(location.getProvider(),
                    currentBestLocation.getProvider());
            double distancMeter = meterDistanceBetweenPoints(location.getLatitude(),
                    location.getLongitude(),
                    currentBestLocation.getLatitude(),
                    currentBestLocation.getLongitude());
            boolean isSameLocation = (distancMeter > 15) ? false : true;
            // The checks run in order and the first match wins. Example: a new radius of 30 m
            // against 20 m, 30 seconds newer and 50 m away is neither more accurate nor newer, but
            // it is equal-or-worse in accuracy and more than 15 m away, so the result is true.
            if (isMoreAccurate) {
                // If the accuracy is higher
                result = true;
            } else if (isNewer && !isLessAccurate) {
                // Past the time threshold and not less accurate
                result = true;
            } else if (isSameAccurate && !isSameLocation) {
                // Accuracy is not better, but the position moved
                // more than 15 meters, so the location has changed
                result = true;
            } else if (isNewer
                    && !isSignificantlyLessAccurate
                    && isFromSameProvider) {
                result = true;
            }
        }
        return result;
    }
    public static boolean isSameProvider(String provider1, String provider2)
    {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

}
