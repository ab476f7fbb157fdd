package threeds.transaction;

/**
 * The directory-server configuration a ConfigFetcher delivers.
 */
public class StreamInfo {
}
