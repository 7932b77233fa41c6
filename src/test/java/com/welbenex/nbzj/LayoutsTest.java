/*
 * Inflates each library screen layout without a parent and asserts that every id listed after the
 * layout in its row exists in the inflated tree. A failure names the missing id. It also pins
 * initial states: four splash-screen views start GONE, and the upload progress bar is determinate.
 */
package com.welbenex.nbzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qs.welbenex.libs.R;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyScreenInflatesWithTheViewsItsCodeLooksUp() {
        // An activity gives a themed context, so theme attributes used by the layouts resolve when
        // inflating.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Row format: index 0 is the layout and the rest are view ids it must contain. For
        // example, the first row requires titleView, webView and btn_back inside activity_jwweb.
        int[][] layouts = {
                {R.layout.activity_jwweb, R.id.titleView, R.id.webView, R.id.btn_back},
                {R.layout.qrcode_scan, R.id.com_boingpay_tv_name, R.id.com_boingpay_btn_back, R.id.com_boingpay_btn_ok,
                        R.id.qrcode_preview_view, R.id.qrcode_viewfinder_view, R.id.qrcode_scan_tv_code,
                        R.id.qrcode_scan_tv_photo, R.id.qrcode_scan_tv_led},
                {R.layout.record_audio, R.id.com_boingpay_tv_name, R.id.record},
                {R.layout.my_dialog, R.id.dialog_img},
                {R.layout.dialog_progress, R.id.dialog_iv_loading, R.id.dialog_iv_loading_label},
                {R.layout.download_dialog_progress, R.id.tv_tips, R.id.tv_down, R.id.pb_down},
                {R.layout.upload_dialog_progress, R.id.tv_tips, R.id.tv_down, R.id.pb_down},
                {R.layout.splashscreen, R.id.viewpager, R.id.btn_skip, R.id.default_splashscreen_001,
                        R.id.default_splashscreen_002, R.id.tv_version, R.id.start_page_img, R.id.iv_loading0}};
        for (int[] layout : layouts) {
            // A null parent is enough for findViewById and attaches nothing to the activity.
            View root = inflater.inflate(layout[0], null);
            for (int i = 1; i < layout.length; i++) {
                // getResourceName turns the numeric id into its resource name, so the failure
                // message says which view is missing.
                assertNotNull(activity.getResources().getResourceName(layout[i]), root.findViewById(layout[i]));
            }
        }
        // A fresh inflation, so each visibility is the value declared in the layout XML.
        View splash = inflater.inflate(R.layout.splashscreen, null);
        for (int id : new int[] {R.id.viewpager, R.id.btn_skip, R.id.default_splashscreen_001, R.id.default_splashscreen_002}) {
            assertEquals(View.GONE, splash.findViewById(id).getVisibility());
        }
        ProgressBar bar = inflater.inflate(R.layout.upload_dialog_progress, null).findViewById(R.id.pb_down);
        // An indeterminate bar ignores progress values, so this bar must be determinate for
        // percentage updates to show.
        assertEquals(false, bar.isIndeterminate());
    }
}
