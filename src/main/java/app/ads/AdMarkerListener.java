package app.ads;

/**
 * Receives each ad marker the AdMarkerHandler polls.
 */
public interface AdMarkerListener {
    void onAdMarker(AdMarker marker);
}
