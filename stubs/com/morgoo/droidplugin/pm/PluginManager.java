// Stand-in for DroidPlugin's plugin manager (its plugin host can't run here): it keeps the APKs it installed
// in the app's files and answers from them; showing a plugin's activity is left to the host.
package com.morgoo.droidplugin.pm;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PluginManager {

    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;

    private static PluginManager instance;

    private Context context;

    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    /** The host application calls this once at start. */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** A plugin's folder; each install writes a new file name, as Robolectric caches a parsed APK by its path. */
    private File pluginDir(String packageName) {
        return new File(context.getDir("plugins", Context.MODE_PRIVATE), packageName);
    }

    private File pluginFile(String packageName) {
        File[] files = pluginDir(packageName).listFiles();
        return files != null && files.length > 0 ? files[0] : null;
    }

    public boolean isPluginPackage(String packageName) {
        return pluginFile(packageName) != null;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) {
        File file = pluginFile(packageName);
        return file != null ? context.getPackageManager().getPackageArchiveInfo(file.getPath(), flags) : null;
    }

    public int installPackage(String filepath, int flags) throws IOException {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(filepath, 0);
        if (info == null) {
            return INSTALL_FAILED_INVALID_APK;
        }
        deletePackage(info.packageName, 0);
        pluginDir(info.packageName).mkdirs();
        InputStream in = new FileInputStream(filepath);
        OutputStream out = new FileOutputStream(new File(pluginDir(info.packageName), System.nanoTime() + ".apk"));
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
        return INSTALL_SUCCEEDED;
    }

    public int deletePackage(String packageName, int flags) {
        File[] files = pluginDir(packageName).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return INSTALL_SUCCEEDED;
    }
}
