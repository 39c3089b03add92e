package app.ads;

import annotations.JsonName;
import json.JsonMapper;

public class ConfigModel {
    /**
     * The annotations set the short JSON keys, not the field names.
     */
    @JsonName("a")
    public int timeout = 200;
    @JsonName("b")
    public int retries = 0;
    @JsonName("c")
    public String label = "";

    @Override
    public String toString() {
        return new JsonMapper().toJson(this);
    }
}
