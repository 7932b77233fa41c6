// Stand-in for React Native's bridge (its JS engine can't run on a JVM): a module JavaScript reaches by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
