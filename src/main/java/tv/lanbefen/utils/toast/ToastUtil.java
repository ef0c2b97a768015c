/*
 * Shows short or long toasts through one shared Toast, reusing it by swapping text and duration so
 * a new message replaces the visible one. Each call resets a five-second timer that cancels the
 * toast.
 */
package tv.lanbefen.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
	
	private static Toast mToast;
	private static Handler handler = new Handler();
	private static Runnable runnable = new Runnable() {  
	    public void run() {  
	        mToast.cancel();  
	    }  
	}; 
	public static void toastShort(Context mContext,String content){
		// Dropping the pending cancel keeps an earlier timer from hiding this newer message early.
		handler.removeCallbacks(runnable); 
       if (mToast != null) {  
       	mToast.setText(content); 
       	mToast.setDuration(Toast.LENGTH_SHORT);
       } else {  
           mToast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT); 
       }  
       // The cancel fires after 5000 ms whatever duration was chosen.
       handler.postDelayed(runnable, 5000);  
		mToast.show();
	}
	
	public static void toastShortById(Context mContext,int textId){
		// Resolves the string resource first, then takes the short path.
		toastShort(mContext, mContext.getResources().getString(textId));
	}
	
	public static void toastLong(Context mContext,String content){
		handler.removeCallbacks(runnable); 
	       if (mToast != null) {  
	       	mToast.setText(content); 
	       	mToast.setDuration(Toast.LENGTH_LONG);
	       } else {  
	           mToast = Toast.makeText(mContext, content, Toast.LENGTH_LONG); 
	       }  
	       handler.postDelayed(runnable, 5000);  
			mToast.show();
	}
	
	public static void toastLongById(Context mContext,int textId){
		toastLong(mContext, mContext.getResources().getString(textId));
	}
}
