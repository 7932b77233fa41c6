/*
 * Sets up process-wide libraries when the app starts and registers the activity tracker, so
 * WelbenexBaseManager records every activity created after this.
 */
package com.welbenex.nbzj;

import android.app.Application;

import com.morgoo.droidplugin.pm.PluginManager;
import com.welbenex.nbzj.update.WelbenexBaseManager;

import org.xutils.x;

import qs.welbenex.libs.App;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        App.PATH_NAME = "nbzj";
        PluginManager.getInstance().init(this);
        registerActivityLifecycleCallbacks(WelbenexBaseManager.getInstance());
    }
}
