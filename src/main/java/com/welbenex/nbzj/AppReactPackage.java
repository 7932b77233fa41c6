/*
 * Builds the list of native modules that React Native registers for the app. Each call makes a new
 * list and new module instances, each bound to the given context.
 */
package com.welbenex.nbzj;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactPackage;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the app's native modules to React Native.
 */
public class AppReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new LoadAttachment(reactContext));
        modules.add(new DTNativeModule(reactContext));
        return modules;
    }
}
