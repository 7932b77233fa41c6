// Stand-in for React Native's bridge (its JS engine can't run on a JVM): hands an app's modules to the host.
package com.facebook.react.bridge;

import java.util.List;

public interface ReactPackage {
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);
}
