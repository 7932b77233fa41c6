/*
 * Decides at startup whether to show a full-screen splash dialog and builds what it contains.
 * loadPage reads a JSON config and a first-run flag from local storage, then may set up a
 * ViewPager of local images (the switch page), a waiting page with version text and a loading
 * animation, or both, in one inflated layout. The switch page shows on first run when no
 * ExpiryDate is set, or until the end of the ExpiryDate day when every image file exists. close
 * and closePage hide these parts, and close dismisses the dialog once the pager is absent or
 * hidden, then stores the first-run flag as "false".
 */
package qs.welbenex.libs.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import qs.welbenex.libs.App;
import qs.welbenex.libs.R;
import qs.welbenex.libs.util.ActivityUtil;
import qs.welbenex.libs.util.AlbumUtil;
import qs.welbenex.libs.util.MResource;
import qs.welbenex.libs.util.StringUtil;
import qs.welbenex.libs.util.Utils;

public class SplashScreenPage implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private Context context = null;
    private Dialog dialog = null;
    private int resourceId = 0;
    private ViewPager viewPager = null;
    private List<View> mList = null;
    private MyPagerAdapter vpAdapter = null;

    /**
     * loadPage replaces these defaults with the config values, which are null when a key is
     * missing; a null value fails every "true".equals test.
     */
    private String CanSkip = "true", Mode = null, ExpiryDate = null, IsWait = "true", ChangeDefault = "false";
    /**
     * ExpiryDate parsed with the pattern yyyy-MM-dd; stays null when the config has no ExpiryDate.
     */
    private Date $ExpiryDate = null;
    /**
     * File system paths of the switch-page images, in page order.
     */
    private JSONArray IMGS = null;
    private Button btn_skip = null;
    private RelativeLayout default_splashscreen_001 = null;
    private RelativeLayout default_splashscreen_002 = null;

    public SplashScreenPage(Context context, int resourceId){
        this.context = context;
        this.resourceId = resourceId;
    }

    public void loadPage(){

        // Any exception, for example a malformed config or a date that cannot be parsed, is
        // swallowed; if it happens before dialog.show, nothing is shown.
        try{

            String configJson = Utils.getLocalStorage(this.context, App.SPLASHSCREEN);
            JSONObject config;
            if(StringUtil.isNull(configJson)){
                config = new JSONObject();
            }else {
                config = JSON.parseObject(configJson);
            }

            String isFirstIn = Utils.getLocalStorage(this.context, App.SPLASHSCREEN_ISFIRST);
            // A missing flag counts as a first run.
            if(StringUtil.isNull(isFirstIn)){ isFirstIn = "true"; }

            this.IMGS = config.getJSONArray("IMGS");
            if(this.IMGS == null){ this.IMGS = new JSONArray(); }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            this.CanSkip = config.getString("CanSkip");
            this.Mode = config.getString("Mode");
            this.ExpiryDate = config.getString("ExpiryDate");
            if(!StringUtil.isNull(this.ExpiryDate)){ this.$ExpiryDate = formatter.parse(this.ExpiryDate); }
            this.IsWait = config.getString("IsWait");
            this.ChangeDefault = config.getString("ChangeDefault");

            // With an ExpiryDate the pages qualify on every launch; without one they qualify only
            // on the first run.
            boolean isShow = false;
            if(this.$ExpiryDate == null){
                if("true".equals(isFirstIn)){
                    isShow = true;
                }
            }else{ isShow = true; }

            View splashscreen = LayoutInflater.from(this.context).inflate(R.layout.splashscreen, null);

            //显示图片切换页面
            boolean showDialog = false;
            if(this.IMGS.size() > 0){
                if(isShow){
                    if(this.$ExpiryDate != null){
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(this.$ExpiryDate);
                        // Moves the cutoff to midnight at the start of the day after ExpiryDate,
                        // so the images keep showing through the whole expiry day.
                        calendar.add(Calendar.DATE, 1);
                        calendar.set(Calendar.HOUR_OF_DAY, 0);
                        calendar.set(Calendar.MINUTE, 0);
                        calendar.set(Calendar.SECOND, 0);

                        if(new Date().getTime() < calendar.getTime().getTime()){
                            showDialog = true;
                            int i=0, j=this.IMGS.size();
                            String path;
                            for(; i<j; i++){
                                path = this.IMGS.getString(i);
                                File file = new File(path);
                                // A single missing file turns the switch page off. The loop still
                                // checks the rest, but the flag cannot become true again.
                                if(!file.exists()){
                                    showDialog = false;
                                }
                            }
                            if(showDialog){
                                this.showSwitchPage(splashscreen);
                            }
                        }

                    }else{
                        // Without an ExpiryDate the image files are not checked before the pager
                        // is built.
                        showDialog = true;
                        this.showSwitchPage(splashscreen);
                    }
                }
            }

            //显示等待页面
            if("true".equals(this.IsWait)){
                // The wait page alone is enough to show the dialog, even when IMGS is empty.
                showDialog = true;
                this.showWaitPage(splashscreen);
            }

            if(showDialog){
                this.dialog = new Dialog(this.context,android.R.style.Theme_Translucent_NoTitleBar);
                // This copies a fullscreen activity window onto the dialog. The cast needs an
                // Activity context.
                if((((Activity)this.context).getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN){
                    this.dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                this.dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                this.dialog.setContentView(splashscreen);
                // The back key cannot dismiss the dialog; it closes only through close.
                this.dialog.setCancelable(false);
                this.dialog.show();
            }

        }catch(Exception e1){}

    }

    private void showSwitchPage(View splashscreen){

        this.btn_skip = splashscreen.findViewById(R.id.btn_skip);
        this.viewPager = splashscreen.findViewById(R.id.viewpager);
        this.viewPager.setVisibility(View.VISIBLE);
        // The skip button is shown and wired only when CanSkip is exactly "true".
        if("true".equals(this.CanSkip)){
            this.btn_skip.setVisibility(View.VISIBLE);
            this.btn_skip.setOnClickListener(this);
        }

        this.mList = new ArrayList<View>();
        int i = 0, j = this.IMGS.size();
        String path;
        ImageView imageView;
        for(; i<j; i++){
            path = this.IMGS.getString(i);
            imageView = new ImageView(this.context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            // Each path is turned into a content Uri by AlbumUtil before it is loaded into the
            // view.
            imageView.setImageURI(AlbumUtil.getImageContentUri(this.context, new File(path)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Only the last image closes the page when tapped: with 3 images, index 2 gets the
            // listener.
            if(i == (j-1)){
                imageView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        closePage();
                    }
                });
            }

            this.mList.add(imageView);

        }

        this.vpAdapter = new MyPagerAdapter(this.mList, this.context);
        this.viewPager.setAdapter(this.vpAdapter);
        // All three page-change callbacks below are empty, so registering this adds no behaviour.
        this.viewPager.setOnPageChangeListener(this);

    }

    private void showWaitPage(View splashscreen){

        this.default_splashscreen_001 = splashscreen.findViewById(R.id.default_splashscreen_001);
        this.default_splashscreen_001.setVisibility(View.VISIBLE);
        this.default_splashscreen_002 = splashscreen.findViewById(R.id.default_splashscreen_002);
        this.default_splashscreen_002.setVisibility(View.VISIBLE);

        TextView textView = splashscreen.findViewById(R.id.tv_version);
        String version = "版本号 : "+ ActivityUtil.getVersion(this.context);
        textView.setText(version);

        ImageView imgView = splashscreen.findViewById(R.id.start_page_img);
        if("true".equals(this.ChangeDefault)){
            // With ChangeDefault "true", the wait page shows the first IMGS path instead of the
            // bundled image.
            imgView.setImageURI(AlbumUtil.getImageContentUri(this.context, new File(this.IMGS.getString(0))));
        }else{
            // Otherwise the image is the mipmap resource named "page", looked up by name at
            // runtime.
            imgView.setBackgroundResource(MResource.getIdByName(this.context, "mipmap","page"));
        }

        ImageView loadingImage = splashscreen.findViewById(R.id.iv_loading0);
        // The loading animation starts only when the view's background is an AnimationDrawable.
        if(loadingImage.getBackground() instanceof AnimationDrawable){
            AnimationDrawable animationDrawable = (AnimationDrawable)loadingImage.getBackground();
            animationDrawable.start();
        }

    }

    /**
     * Does nothing until loadPage has shown a dialog. It always hides the wait page, but dismisses
     * only when the pager was never built or is already hidden; otherwise the dialog stays open
     * until closePage runs.
     */
    public void close(){
        if(this.dialog != null){

            if(this.default_splashscreen_001 != null){ this.default_splashscreen_001.setVisibility(View.GONE); }
            if(this.default_splashscreen_002 != null){ this.default_splashscreen_002.setVisibility(View.GONE); }

            if(this.viewPager == null || (this.viewPager != null && this.viewPager.getVisibility() == View.GONE)){
                this.dialog.dismiss();
            }

            // Once stored as "false", later loads without an ExpiryDate no longer show the switch
            // page.
            Utils.setLocalStorage(this.context, App.SPLASHSCREEN_ISFIRST, "false");

        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2){}

    @Override
    public void onPageSelected(int arg0){}

    @Override
    public void onPageScrollStateChanged(int arg0){}

    @Override
    public void onClick(View v){
        // Only the skip button is registered with this listener.
        if(v.getId() == R.id.btn_skip){ closePage(); }
    }

    /**
     * Hides the pager and skip button, then calls close when the wait page was never built or
     * close has already hidden it. If the wait page is still visible, the dialog stays open until
     * close is called.
     */
    private void closePage(){

        this.btn_skip.setVisibility(View.GONE);
        this.viewPager.setVisibility(View.GONE);

        if(this.default_splashscreen_001 == null){
            this.close();
        }

        if(this.default_splashscreen_001 != null && this.default_splashscreen_001.getVisibility() == View.GONE){
            this.close();
        }

    }

}
