/*
 * Holds three tunable settings that Gson maps to the short JSON keys a, b and c, and renders them
 * back to JSON in toString.
 */
package app.ads;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ConfigModel {
    @SerializedName("a")
    public int timeout = 200;
    @SerializedName("b")
    public int retries = 0;
    @SerializedName("c")
    public String label = "";

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
