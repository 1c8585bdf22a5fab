package com.pridetia.espy.utils;

/**
 * Geohash encoding: the position as a base-32 string in which every character narrows the cell,
 * so positions that share a prefix lie in the same cell.
 */
public class GeohashUtils {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    /**
     * Bits alternate longitude, latitude, starting with longitude; five bits make one character.
     */
    public static String encodeGeohash(float lat, float lon, int precision) {
        double[] latRange = {-90.0, 90.0};
        double[] lonRange = {-180.0, 180.0};
        StringBuilder geohash = new StringBuilder();
        boolean evenBit = true;
        int bit = 0;
        int ch = 0;

        while (geohash.length() < precision) {
            double[] range = evenBit ? lonRange : latRange;
            double value = evenBit ? lon : lat;
            double mid = (range[0] + range[1]) / 2;
            ch <<= 1;
            if (value >= mid) {
                ch |= 1;
                range[0] = mid;
            } else {
                range[1] = mid;
            }
            evenBit = !evenBit;
            if (++bit == 5) {
                geohash.append(BASE32.charAt(ch));
                bit = 0;
                ch = 0;
            }
        }
        return geohash.toString();
    }
}
