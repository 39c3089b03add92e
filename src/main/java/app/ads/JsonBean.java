package app.ads;

import json.JsonMapper;

/**
 * toString renders this object as JSON, using a new mapper on each call.
 */
public class JsonBean {
    @Override
    public String toString() {
        return new JsonMapper().toJson(this);
    }
}
