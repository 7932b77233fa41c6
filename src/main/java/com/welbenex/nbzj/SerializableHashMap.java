package com.welbenex.nbzj;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries a map of strings through an intent's bundle.
 */
public class SerializableHashMap implements Serializable {

    private HashMap<String, String> map;

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }
}
