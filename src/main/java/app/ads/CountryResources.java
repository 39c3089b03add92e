/*
 * Maps each of twenty two-letter country codes to a fixed integer in each of two static tables;
 * both tables list exactly the same codes, so a code found in one is found in the other.
 */
package app.ads;

import java.util.HashMap;

public class CountryResources {
    /**
     * The double-brace initializer makes an anonymous HashMap subclass filled once at class load;
     * final only fixes the reference, so callers can still add or remove entries, and looking up
     * an unlisted code returns null, which throws NullPointerException if unboxed to int.
     */
    public static final HashMap<String, Integer> flagByCountry = new HashMap<String, Integer>() {{
        put("US", 2131230836);
        put("JP", 2131230827);
        put("KR", 2131230828);
        put("SG", 2131230834);
        put("HK", 2131230824);
        put("TW", 2131230835);
        put("FR", 2131230822);
        put("DE", 2131230820);
        put("NL", 2131230830);
        put("GB", 2131230823);
        put("IN", 2131230826);
        put("CA", 2131230819);
        put("RU", 2131230832);
        put("IE", 2131230825);
        put("AU", 2131230817);
        put("SE", 2131230833);
        put("BR", 2131230818);
        put("ES", 2131230821);
        put("MX", 2131230829);
        put("PL", 2131230831);
    }};
    /**
     * Built the same way as flagByCountry and keyed by the same codes, so any change to one
     * table's keys should be mirrored in the other.
     */
    public static final HashMap<String, Integer> nameResByCountry = new HashMap<String, Integer>() {{
        put("US", 2131755033);
        put("JP", 2131755021);
        put("KR", 2131755022);
        put("SG", 2131755031);
        put("HK", 2131755017);
        put("TW", 2131755032);
        put("FR", 2131755015);
        put("DE", 2131755012);
        put("NL", 2131755025);
        put("GB", 2131755016);
        put("IN", 2131755019);
        put("CA", 2131755011);
        put("RU", 2131755029);
        put("IE", 2131755018);
        put("AU", 2131755008);
        put("SE", 2131755030);
        put("BR", 2131755009);
        put("ES", 2131755014);
        put("MX", 2131755023);
        put("PL", 2131755026);
    }};
}
