// Stand-in for React Native's bridge (its JS engine can't run on a JVM): a JavaScript object passed in.
package com.facebook.react.bridge;

public interface ReadableMap {
    int getInt(String name);

    String getString(String name);
}
