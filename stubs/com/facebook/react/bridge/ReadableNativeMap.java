// Stand-in for React Native's bridge (its JS engine can't run on a JVM): a JavaScript object over a map.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class ReadableNativeMap implements ReadableMap {

    private final HashMap<String, Object> map;

    public ReadableNativeMap(Map<String, ?> map) {
        this.map = new HashMap<String, Object>(map);
    }

    @Override
    public int getInt(String name) {
        return ((Number) map.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) map.get(name);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<String, Object>(map);
    }
}
