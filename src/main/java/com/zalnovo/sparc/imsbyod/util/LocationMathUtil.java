package com.zalnovo.sparc.imsbyod.util;

import android.graphics.PointF;
import android.location.Location;

import com.zalnovo.sparc.imsbyod.domain.model.StoreLocation;

/**
 * Distance helpers for the DSD check-in. Every distance is in metres; callers divide by 1609.0 to
 * show miles.
 */
public final class LocationMathUtil {

    /** A newer fix older than this is no longer preferred just for being newer. */
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    /** A fix this much less accurate than the current best is never taken. */
    private static final float SIGNIFICANTLY_LESS_ACCURATE = 200;

    // WGS-84 ellipsoid used by destVincenty.
    private static final double WGS84_A = 6378137.0;
    private static final double WGS84_B = 6356752.314245;
    private static final double WGS84_F = 1 / 298.257223563;

    private LocationMathUtil() {
    }

    /**
     * Distance to whichever of the store's two coordinate pairs is nearer. Returns -1 when there
     * is no location, no store or no usable pair, and callers treat a negative value as unknown.
     */
    public static double getDistanceFromStore(Location location, StoreLocation store) {
        if (location == null || store == null) {
            return -1;
        }
        double best = -1;
        for (PointF pt : storePoints(store)) {
            if (pt != null) {
                double d = getDistanceFromLatLng(location, pt.x, pt.y);
                if (best < 0 || d < best) {
                    best = d;
                }
            }
        }
        return best;
    }

    public static double getDistanceFromLatLng(Location location, float lat, float lng) {
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), lat, lng, results);
        return results[0];
    }

    /**
     * The store has its listed coordinates and the ones geocoded from its address, and either may
     * be the one nearer the user. x holds latitude and y longitude. Without a location, or when
     * neither pair is usable, the listed pair is returned; only without a store is it null.
     */
    public static PointF getClosestLatLngFromStore(Location location, StoreLocation store) {
        if (store == null) {
            return null;
        }
        PointF[] pts = storePoints(store);
        PointF closest = null;
        double best = -1;
        if (location != null) {
            for (PointF pt : pts) {
                if (pt != null) {
                    double d = getDistanceFromLatLng(location, pt.x, pt.y);
                    if (best < 0 || d < best) {
                        best = d;
                        closest = pt;
                    }
                }
            }
        }
        if (closest == null) {
            closest = new PointF(parse(store.getLatitude()), parse(store.getLongitude()));
        }
        return closest;
    }

    /**
     * Decides whether a new fix should replace the current best one: newer fixes win unless they
     * are much less accurate, and a fix more than two minutes newer wins outright because the user
     * has probably moved.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > SIGNIFICANTLY_LESS_ACCURATE;
        boolean isFromSameProvider = isSameProvider(location.getProvider(),
                currentBestLocation.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Vincenty's direct formula on the WGS-84 ellipsoid: the point reached from lat, lng after
     * travelling distance metres on the given bearing (degrees clockwise from north).
     *
     * @return {latitude, longitude} in degrees
     */
    public static double[] destVincenty(double lat, double lng, double bearing, double distance) {
        double a = WGS84_A, b = WGS84_B, f = WGS84_F;
        double alpha1 = Math.toRadians(bearing);
        double sinAlpha1 = Math.sin(alpha1);
        double cosAlpha1 = Math.cos(alpha1);

        double tanU1 = (1 - f) * Math.tan(Math.toRadians(lat));
        double cosU1 = 1 / Math.sqrt(1 + tanU1 * tanU1);
        double sinU1 = tanU1 * cosU1;
        double sigma1 = Math.atan2(tanU1, cosAlpha1);
        double sinAlpha = cosU1 * sinAlpha1;
        double cosSqAlpha = 1 - sinAlpha * sinAlpha;
        double uSq = cosSqAlpha * (a * a - b * b) / (b * b);
        double bigA = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
        double bigB = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));

        double sigma = distance / (b * bigA);
        double sigmaP;
        double sinSigma, cosSigma, cos2SigmaM;
        // Converges in a handful of rounds; the cap guards against a pathological input.
        int rounds = 0;
        do {
            cos2SigmaM = Math.cos(2 * sigma1 + sigma);
            sinSigma = Math.sin(sigma);
            cosSigma = Math.cos(sigma);
            double deltaSigma = bigB * sinSigma * (cos2SigmaM + bigB / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                    - bigB / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
            sigmaP = sigma;
            sigma = distance / (b * bigA) + deltaSigma;
        } while (Math.abs(sigma - sigmaP) > 1e-12 && ++rounds < 100);

        cos2SigmaM = Math.cos(2 * sigma1 + sigma);
        sinSigma = Math.sin(sigma);
        cosSigma = Math.cos(sigma);
        double tmp = sinU1 * sinSigma - cosU1 * cosSigma * cosAlpha1;
        double lat2 = Math.atan2(sinU1 * cosSigma + cosU1 * sinSigma * cosAlpha1,
                (1 - f) * Math.sqrt(sinAlpha * sinAlpha + tmp * tmp));
        double lambda = Math.atan2(sinSigma * sinAlpha1, cosU1 * cosSigma - sinU1 * sinSigma * cosAlpha1);
        double c = f / 16 * cosSqAlpha * (4 + f * (4 - 3 * cosSqAlpha));
        double l = lambda - (1 - c) * f * sinAlpha
                * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));

        return new double[]{Math.toDegrees(lat2), lng + Math.toDegrees(l)};
    }

    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * The listed pair and the geocoded pair; an entry is null when its pair is unusable.
     * StoreLocation.sanitize fills missing coordinates with "0.0", so 0,0 counts as missing.
     */
    private static PointF[] storePoints(StoreLocation store) {
        return new PointF[]{
                point(store.getLatitude(), store.getLongitude()),
                point(store.getGeoLookupLatitude(), store.getGeoLookupLongitude())};
    }

    private static PointF point(String lat, String lng) {
        float fLat = parse(lat), fLng = parse(lng);
        if (fLat == 0 && fLng == 0) {
            return null;
        }
        return new PointF(fLat, fLng);
    }

    private static float parse(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            // null or not a number
            return 0;
        }
    }
}
