/*
 * Loads the plugin list from a bundled JSON asset into a static map keyed by package name and
 * answers lookups from that map. init must run before getPlugin, or getPlugin finds nothing. A
 * plugin's download URL is built from the current server address each time it is asked for.
 */
package com.welbenex.nbzj.login;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugin apps listed in assets/plugins.json; their download addresses are paths on
 * ClientEx.SERVER_ADDRESS.
 */
public class AppPlugins {

    /**
     * Shared by all callers; init adds entries and nothing removes them.
     */
    private static final Map<String, Plugin> plugins = new HashMap<>();

    public static void init(Context context) {
        try {
            InputStream in = context.getAssets().open("plugins.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads the whole asset into memory before parsing; read returns -1 at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONArray list = JSON.parseArray(out.toString("UTF-8"));
            for (int i = 0; i < list.size(); i++) {
                JSONObject item = list.getJSONObject(i);
                // Each array element must be an object, and its four string fields become a
                // Plugin. A later entry with the same packageName replaces the earlier one.
                Plugin plugin = new Plugin(item.getString("packageName"), item.getString("name"),
                        item.getString("version"), item.getString("url"));
                plugins.put(plugin.getPackageName(), plugin);
            }
        } catch (Exception e) {
            // Any read or parse failure stops with an unchecked exception that keeps the cause.
            throw new IllegalStateException("plugins.json", e);
        }
    }

    /**
     * Returns null for a package that was not in the file.
     */
    public static Plugin getPlugin(String packageName) {
        return plugins.get(packageName);
    }

    public static class Plugin {
        private final String packageName;
        private final String name;
        private final String version;
        private final String url;

        Plugin(String packageName, String name, String version, String url) {
            this.packageName = packageName;
            this.name = name;
            this.version = version;
            this.url = url;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            // Joined at call time, so a changed SERVER_ADDRESS takes effect. A url of "/p/a.apk"
            // gives the server address followed by "/p/a.apk".
            return ClientEx.SERVER_ADDRESS + url;
        }
    }
}
