/*
 * Panel, hidden at first, showing three wallpaper thumbnails in a row above a button that opens
 * ChangeImageActivity through ThemeUtils.sendUnlockActionWithIntent. Tapping a thumb stores its
 * index with ThemeSetProvider and redraws the row, so only the thumb matching the stored index
 * shows its selected drawable. The view passes itself to ThemeSetProvider.setCallback, and
 * perform, its ActionCallback entry point, does the same redraw, as does onResume. Other lifecycle
 * calls go to direct children implementing ThemeLifecycle. Neither child built here does, so only
 * onResume's redraw and onDestroy's removeAllViews have any effect.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.unlocker.ActionCallback;
import com.evrotia.goscreenlock.theme.gridy.unlocker.ThemeSetProvider;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

public final class WallpaperPickerView extends FrameLayout implements ActionCallback, ThemeLifecycle{
    
    /**
     * The three arrays are index-aligned: thumb i uses normalIcons[i] and selectedIcons[i]. A
     * stored index outside 0 to 2 leaves every thumb in its normal state.
     */
    private WallpaperThumb[] thumbs = new WallpaperThumb[3];
    private int[] normalIcons = new int[]{R.drawable.wp_1, R.drawable.wp_2, R.drawable.wp_3};
    private int[] selectedIcons = new int[]{R.drawable.wp_1_sel, R.drawable.wp_2_sel, R.drawable.wp_3_sel};
    int thumbSize = (int) (180 * ThemeConfig.scale);

    public WallpaperPickerView(Context c) {
        super(c);
        // The panel starts GONE, and nothing in this class makes it visible.
        setVisibility(GONE);
        
        ThemeSetProvider.setCallback(this);
        
        // The row height follows heightScale while thumb sizes follow scale.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (450 * ThemeConfig.heightScale), Gravity.TOP | Gravity.LEFT);
        LinearLayout container = new LinearLayout(c);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, lps);
        
        // One LayoutParams object is shared by all three thumbs, so each one, including the last,
        // gets the 40*scale right margin.
        LinearLayout.LayoutParams thumbLP = new LinearLayout.LayoutParams(thumbSize, thumbSize);
        thumbLP.rightMargin = (int) (40 * ThemeConfig.scale);
        thumbLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        for(int i = 0; i < thumbs.length; i++){
            thumbs[i] = new WallpaperThumb(c, i);
            // Image and background are set to the same drawable, and the selection redraw keeps
            // the two in step.
            thumbs[i].setImageResource(normalIcons[i]);
            thumbs[i].setBackgroundResource(normalIcons[i]);
            container.addView(thumbs[i], thumbLP);
        }
        
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The button starts 240*scale from the top, below the 180*scale thumbs. At scale 1 that
        // leaves a 60 pixel gap.
        lps.topMargin = (int) (240 * ThemeConfig.scale);
        FrameLayout btnContainer = new FrameLayout(c);
        addView(btnContainer, lps);
        
        lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        TextView btn = new TextView(c);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * ThemeConfig.scale);
        btn.setTextColor(Color.WHITE);
        btn.setText(R.string.gridy_setting_wallpaperselect);
        btn.setSingleLine(true);
        btn.setLayoutParams(lps);
        btn.setBackgroundResource(R.drawable.wallpaper_select);
        btn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WallpaperPickerView.this.getContext(), ChangeImageActivity.class);
                // NEW_TASK lets the activity start from a context that may not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ThemeUtils.sendUnlockActionWithIntent(getContext(), null, intent);
            }
        });
        btnContainer.addView(btn);
    }
    
    class WallpaperThumb extends ImageView implements  OnClickListener{
        
        private int index = 0;
        
        /**
         * index is fixed at construction and equals the thumb's position in the icon arrays.
         */
        public WallpaperThumb(Context c, int index) {
            super(c);
            this.index = index;
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The index is saved first, because refreshSelection reads it back from
            // ThemeSetProvider.
            ThemeSetProvider.setWallpaperIndex(getContext(), index);
            refreshSelection();
        }
        
    }
    
    /**
     * The stored index is read once per thumb. If it is 1, thumb 1 gets its selected drawable and
     * thumbs 0 and 2 revert to normal.
     */
    public void refreshSelection(){
        for(WallpaperThumb thumb : thumbs){
            if(null != thumb && thumb.index == ThemeSetProvider.getWallpaperIndex(getContext())){
                thumb.setImageResource(selectedIcons[thumb.index]);
                thumb.setBackgroundResource(selectedIcons[thumb.index]);
            } else if(null != thumb){
                thumb.setImageResource(normalIcons[thumb.index]);
                thumb.setBackgroundResource(normalIcons[thumb.index]);
            }
        }
    }

    @Override
    public void onResume() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ThemeLifecycle) {
                ((ThemeLifecycle) view).onResume();
            }
        }
        // Redrawing on resume picks up an index changed while the panel was paused.
        refreshSelection();
    }

    @Override
    public void onStart(Bundle bundle) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ThemeLifecycle) {
                ((ThemeLifecycle) view).onStart(bundle);
            }
        }
    }

    @Override
    public void onPause() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ThemeLifecycle) {
                ((ThemeLifecycle) view).onPause();
            }
        }
    }

    @Override
    public void onStop() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ThemeLifecycle) {
                ((ThemeLifecycle) view).onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            if (view instanceof ThemeLifecycle) {
                ((ThemeLifecycle) view).onDestroy();
            }
        }
        removeAllViews();
    }

    @Override
    public void onMonitor(Bundle event) {
    }

    @Override
    public void updateWeatherInfos(Bundle data) {
    }

    @Override
    public void perform() {
        for(WallpaperThumb thumb : thumbs){
            if(null != thumb && thumb.index == ThemeSetProvider.getWallpaperIndex(getContext())){
                thumb.setImageResource(selectedIcons[thumb.index]);
                thumb.setBackgroundResource(selectedIcons[thumb.index]);
            } else if(null != thumb){
                thumb.setImageResource(normalIcons[thumb.index]);
                thumb.setBackgroundResource(normalIcons[thumb.index]);
            }
        }        
    }
}
