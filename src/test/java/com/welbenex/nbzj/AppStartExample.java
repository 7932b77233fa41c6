/*
 * Builds MainActivity through Robolectric's full lifecycle and wraps its application in a React
 * context resumed with that activity. It then finds the LoadAttachment module among the modules
 * AppReactPackage creates and prints whichever getBundleVersion callback fires.
 */
package com.welbenex.nbzj;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does and calls LoadAttachment.getBundleVersion as React Native would. */
@RunWith(RobolectricTestRunner.class)
public class AppStartExample {

	@Test
	public void start() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ReactApplicationContext rc = new ReactApplicationContext(activity.getApplication());
		// onHostResume makes this activity the context's current activity, which modules that need
		// one can look up.
		rc.onHostResume(activity);
		for (NativeModule m : new AppReactPackage().createNativeModules(rc)) {
			if (m.getName().equals("LoadAttachment")) {
				((LoadAttachment) m).getBundleVersion(
						v -> System.out.println("getBundleVersion success: " + v[0]),
						e -> System.out.println("getBundleVersion failure: " + e[0]));
			}
		}
	}
}
