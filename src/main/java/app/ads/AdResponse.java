/*
 * Server info as Gson fills it from the backend's JSON, matching fields by name. errorCode 0 marks
 * a good answer, and NetUtil.parseEnvelope sets -1 for unreadable text and keeps nodes non-null.
 */
package app.ads;

import java.util.ArrayList;

/**
 * The server info answered by the backend.
 */
public class AdResponse {
    public int errorCode;
    public String notice;
    public String updateMessage;
    public ArrayList<MediaVariant> nodes = new ArrayList<>();
    public String cacheKey;
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    public String sni;
    /**
     * The day's limit of ad clicks.
     */
    public int timeout;
    public long maxRetries;
    public int interstitialReload;
}
