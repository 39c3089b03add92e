/*
 * Base type whose toString serializes the fields of the actual runtime subclass to JSON with a
 * fresh Gson instance.
 */
package app.ads;

import com.google.gson.Gson;

public class JsonBean {
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
