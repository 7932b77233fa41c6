/*
 * Builds a standard title bar on an activity: it sets the given layout, fills in the title, shows
 * or hides the back and OK buttons, and routes their clicks to an optional listener.
 */
package qs.welbenex.libs.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import qs.welbenex.libs.R;

public class BaseStyle implements View.OnClickListener {
    private Activity mActivity = null;
    protected OnBtnActionListener listener = null;

    /**
     * The layout aId must contain the title text view and both button ids; a hidden button gets no
     * click listener.
     */
    public BaseStyle(Activity activity, int aId, String TitleName, boolean isShowBack, boolean isShowOK) {
        mActivity = activity;
        activity.setContentView(aId);

        TextView tv_title = activity.findViewById(R.id.com_boingpay_tv_name);
        tv_title.setText(TitleName);

        Button btn_back = activity.findViewById(R.id.com_boingpay_btn_back);
        if (isShowBack) {
            btn_back.setVisibility(View.VISIBLE);
            btn_back.setOnClickListener(this);
        } else {
            btn_back.setVisibility(View.GONE);
        }


        Button btn_ok = activity.findViewById(R.id.com_boingpay_btn_ok);
        if (isShowOK) {
            btn_ok.setVisibility(View.VISIBLE);
            btn_ok.setOnClickListener(this);
        } else {
            btn_ok.setVisibility(View.GONE);
        }

    }

    public void setOnBtnActionListener(OnBtnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // With no listener, back finishes the activity and OK does nothing; once a listener is set
        // it replaces the default finish.
        if (v.getId() == R.id.com_boingpay_btn_back) {
            if (listener != null) {
                listener.onBackAction();
            } else {
                mActivity.finish();
            }
        } else if (v.getId() == R.id.com_boingpay_btn_ok) {
            if (listener != null) {
                listener.onOKAction();
            }
        }
    }

    public interface OnBtnActionListener {
        public void onBackAction();

        public void onOKAction();
    }
}
