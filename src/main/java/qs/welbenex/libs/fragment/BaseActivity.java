/*
 * Base activity with shared helpers for BaseStyle title bars, navigation, short toasts and screen
 * size. The toActivity variants post their work to the UI thread, so they may be called from
 * background threads, while toActivityForResult runs on the caller's thread.
 */
package qs.welbenex.libs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * BaseStyle sets the content view itself, so calling this takes the place of setContentView;
     * the OK button stays hidden.
     */
    protected BaseStyle customStyle(int aId, String TitleName, boolean isShowBack) {
        return new BaseStyle(this, aId, TitleName, isShowBack, false);
    }

    protected BaseStyle customStyle(int aId, String TitleName, boolean isShowBack, boolean isShowOK) {
        return new BaseStyle(this, aId, TitleName, isShowBack, isShowOK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void toActivity(Class<?> cls) {
        toActivity(cls, false);
    }

    /**
     * When is_close is true the current activity finishes right after starting the new one, which
     * removes it from the back stack.
     */
    protected void toActivity(final Class<?> cls, final boolean is_close) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, cls);
                startActivity(intent);
                if (is_close) {
                    finish();
                }
            }
        });
    }

    /**
     * Unlike the toActivity variants this does not post to the UI thread; the result comes back in
     * onActivityResult with the same code.
     */
    protected void toActivityForResult(final Class<?> cls, Bundle bundle, int code) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, code);
    }

    protected void toActivity(final Class<?> cls, final Bundle bundle, final boolean is_close) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                intent.setClass(BaseActivity.this, cls);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                if (is_close) {
                    finish();
                }
            }
        });
    }


    public void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }


    /**
     * Both sizes are pixels of the default display, read again on each call.
     */
    public int getWinWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int getWinHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

}
