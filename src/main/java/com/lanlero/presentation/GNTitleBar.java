package com.lanlero.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlero.Utils.GNAdjustViewSize;

import aldaza.rdp.aldaza.esl.R;

public class GNTitleBar extends LinearLayout {
	
	
	/**
	 * Shared by every title bar and written only by SetResolution. It is read at construction, so
	 * SetResolution must run before bars are inflated, or the default RESOLUTION_UNKNOWN keeps the
	 * layout's text sizes.
	 */
	private static int resolution = GNAdjustViewSize.RESOLUTION_UNKNOWN;
	

    private Button leftButton;
    private Button rightButton;
    private TextView titleText;
    
	/**
	 * Buckets the screen by its long and short sides, independent of orientation. For example,
	 * 1280x720 gives RESOLUTION_HIGH, 800x480 RESOLUTION_NORMAL, and 480x320 RESOLUTION_LOW
	 * because both tests are strict.
	 */
	public static void SetResolution(DisplayMetrics dm){
		int height = Math.max(dm.widthPixels, dm.heightPixels);
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		// Both dimensions must exceed the threshold. For example, 960x480 fails the width test
		// (480 is not greater than 480) and gets RESOLUTION_NORMAL.
		if(height > 480 && width > 320){
			if(height > 854 && width > 480){
				resolution = GNAdjustViewSize.RESOLUTION_HIGH;
			}
			else{
				resolution = GNAdjustViewSize.RESOLUTION_NORMAL;
			}
		}
		else{
			resolution = GNAdjustViewSize.RESOLUTION_LOW;
		}
	}
	
    private Context context;
    
    private OnTitleClickListener onTitleClickListener;
   
    public GNTitleBar(Context context){
        super(context);
        this.context = context;
        initView();
    }
    
    public GNTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
    
    private void initView(){
        View titleView = LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        leftButton = (Button) titleView.findViewById(R.id.left_button);
        rightButton = (Button) titleView.findViewById(R.id.right_button);
        titleText = (TextView) titleView.findViewById(R.id.titleText);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	// The listener is optional. Clicks are ignored until setOnTitleClickListener is
            	// called, and passing null disables them again.
            	if(onTitleClickListener != null){
            		onTitleClickListener.leftOnClick(view);
            	}
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(onTitleClickListener != null){
            		onTitleClickListener.rightOnClick(view);
            	}
            }
        });
        titleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onTitleClickListener != null){
                    onTitleClickListener.titleOnClick(view);
                }
            }
        });
		
		// Sizes are in raw pixels, not scaled units. Low and unknown keep the layout sizes.
		// RESOLUTION_MIDDLE is handled here but never set by SetResolution.
		switch (resolution) {
		case GNAdjustViewSize.RESOLUTION_NORMAL:
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24);
			break;
		case GNAdjustViewSize.RESOLUTION_MIDDLE:
		case GNAdjustViewSize.RESOLUTION_HIGH:
			rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
			leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
			break;
			
		default:
			break;
		}
    }
    
    public void setTitleText(int resid) {
        titleText.setText(resid);
    }
    
    public void setTitleText(String title) {
        titleText.setText(title);
    }
    
    public void setLeftButtonGone(){
        leftButton.setVisibility(GONE);
    }
    
    public void setLeftButtonText(int resid){
        leftButton.setText(resid);
    }
    
    public void setLeftButtonBg(int resid){
        leftButton.setBackgroundDrawable(context.getResources().getDrawable(resid));
    }
    
    public void setRightButtonGone(){
        rightButton.setVisibility(GONE); 
    }
    
    public void setRightButtonText(int resid){
        rightButton.setText(resid);
    }
    
    public void setRightButtonBg(int resid){
        rightButton.setBackgroundDrawable(context.getResources().getDrawable(resid));
    }
    
    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener){
        this.onTitleClickListener = onTitleClickListener;
    }
    
    public interface OnTitleClickListener{
        void titleOnClick(View v);
        void leftOnClick(View v);
        void rightOnClick(View v);
    }
}
