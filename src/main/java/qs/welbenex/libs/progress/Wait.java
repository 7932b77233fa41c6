/*
 * A single app-wide loading dialog with a message and an optional frame animation, shared through
 * sharedInstance(). showCount counts start and stop calls: a nested start reuses the open dialog,
 * and only the last matching stop dismisses it, while stopAll closes it regardless of the count.
 */
package qs.welbenex.libs.progress;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qs.welbenex.libs.R;
import qs.welbenex.libs.util.StringUtil;

public class Wait {

	/** Dialog */
	private Dialog dialog = null;
	
	private static Wait _sharedInstance = null;
	
	/**
	 * Static like the instance: start, start, stop leaves the count at 1 with the dialog still
	 * shown, and a second stop dismisses it.
	 */
	private static int showCount = 0;
	
	public static Wait sharedInstance(){
		if(_sharedInstance == null){
			_sharedInstance = new Wait();
		}
		
		return _sharedInstance;
	}
	
	public void start(Context mContext, String msg){
		
		// A dialog already showing keeps the context it was built with; only its label changes,
		// and a msg that StringUtil.isNull accepts keeps the old text.
		if(dialog!=null){
			showCount++;
			
			TextView tv = this.dialog.findViewById(R.id.dialog_iv_loading_label);
			
			if(!StringUtil.isNull(msg))
				tv.setText(msg);
			
			return;
		}
		
		showCount++;
		
		dialog = new Dialog(mContext, R.style.custom_progress_dialog);

		View actionView = LayoutInflater.from(mContext).inflate(R.layout.dialog_progress, null);
		
		TextView tv = actionView.findViewById(R.id.dialog_iv_loading_label);
		
		if(!StringUtil.isNull(msg))
			tv.setText(msg);

		// load
		ImageView loadingImage = actionView.findViewById(R.id.dialog_iv_loading);
		 
		if (loadingImage.getBackground() instanceof  AnimationDrawable) {
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
            // 启动开关
			animationDrawable.start();
        }
		
		dialog.setContentView(actionView);
		
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				stop();
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		// Back cancels the dialog, which counts as one stop().
		dialog.setCancelable(true);
		dialog.show();
	}
	
	public void stop(){
		if(dialog==null){
			showCount = 0;
			return;
		}
		
		showCount--;
		if(showCount<=0){
			showCount = 0;
			
			try{
				dialog.dismiss();
				dialog = null;
			}catch(Exception ex){
				dialog = null;
			}
		}
		
		
	}
	
	public void stopAll(){
		if(dialog==null){
			showCount = 0;
			return;
		}else{
			showCount = 0;
			
			try{
				dialog.dismiss();
				dialog = null;
			}catch(Exception ex){
				dialog = null;
			}
			
		}
		
		
	}
	
}
