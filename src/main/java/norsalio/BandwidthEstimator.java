/*
 * Keeps one process-wide bandwidth meter for the player, built lazily on the first request.
 * initialBitrateEstimate has to be set before that first call, because once the meter exists,
 * later changes to it or to the locale have no effect.
 */
package norsalio;

import android.content.Context;

import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import java.util.Locale;

import logging.Logger;

public class BandwidthEstimator {

    private static DefaultBandwidthMeter meter;
    public static long initialBitrateEstimate;
    public static String countryCode;

    public static DefaultBandwidthMeter getBandwidthMeter(Context context) {
        if (meter == null) {
            countryCode = "";
            try {
                countryCode = Locale.getDefault().getCountry();
            } catch (NullPointerException nex) {
                // country stays empty and no country-based estimate is used
            }
            DefaultBandwidthMeter.Builder bandwidthMeterBuilder = new DefaultBandwidthMeter.Builder(context);
            // An explicit positive estimate wins; otherwise the default locale's country code
            // seeds the estimate, and with neither the builder keeps its own default.
            if (initialBitrateEstimate > 0) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(initialBitrateEstimate);
            } else if (!"".equals(countryCode)) {
                bandwidthMeterBuilder.setInitialBitrateEstimate(countryCode);
            }
            meter = bandwidthMeterBuilder.build();
        }
        return meter;
    }

    /**
     * Returns the current estimate as a decimal string, or an empty string for a null context or a
     * negative estimate.
     */
    public static String getBitrateEstimateString(Context context) {
        String result = "";
        if (context == null) return result;
        Logger.info("BW_ESTIMATE", "INITIAL BANDWIDTH ESTIMATE: " + getBandwidthMeter(context).getBitrateEstimate());
        if (getBandwidthMeter(context).getBitrateEstimate() >= 0) {
            result = String.valueOf(getBandwidthMeter(context).getBitrateEstimate());
        }
        return result;
    }
}
