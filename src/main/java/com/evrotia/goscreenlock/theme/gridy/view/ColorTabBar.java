/*
 * Builds a two-page horizontal pager that serves as the settings bar. Page 0 holds a single
 * settings icon, aligned right and tinted. Page 1 holds a row of four equal-width tabs: text
 * colour, square colour, transparency and wallpaper. A tap on a tab reports the matching
 * SettingItem to the LockerPagerView through setState. setSelected and setTintColor recolour the
 * tab labels from the shared selected and tintColor fields. The chosen tab shows a fixed highlight
 * colour and the others show the tint. onDestroy drops every view reference, so no method that
 * touches the views may run after it.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

import java.util.ArrayList;
import java.util.List;

public final class ColorTabBar extends ViewPager implements View.OnClickListener, ThemeLifecycle
{
	/**
	 * These are the pager pages in order: index 0 is the icon row and index 1 is the tab row. The
	 * adapter keeps this same list instance, so any change to it changes the pager's page count.
	 */
	private List<View>            pages      = new ArrayList<View>();

	private LinearLayout          tabRow;

    private TextView              titleView;

	private TextView              textTab;
	private TextView              squareTab;
	private TextView              transparencyTab;
	private TextView              wallpaperTab;

	/**
	 * This colour tints the icon in onDraw and colours every tab label that is not selected.
	 */
	private int                   tintColor  = Color.WHITE;

    private LockerPagerView listener;
    
    /**
     * This is the edge length in px of each tab's top drawable, truncated to int. For example, a
     * scale of 1.5 gives 61 (61.5 truncated).
     */
    int iconSize = (int) (41 * ThemeConfig.scale);
    /**
     * Remembers the last tab passed to setSelected, so setTintColor can keep its highlight when
     * the tint changes.
     */
    SettingItem selected = SettingItem.None;

    ImageView iconView;
	
	public ColorTabBar(Context context, LockerPagerView listener)
	{
		super(context);
        this.listener = listener;
		
		{
			// Page 0 is built here: a row that pushes its content to the right edge, with 20 px
			// times scale of padding on the right.
			LinearLayout rightLayout = new LinearLayout(getContext());
			rightLayout.setOrientation(LinearLayout.HORIZONTAL);
			rightLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			rightLayout.setPadding(0, 0, (int) (20 * ThemeConfig.scale), 0);
			
			// The icon box is 119 by 54 px times scale; at a scale of 1 that is 119x54.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (119 * ThemeConfig.scale), (int) (54 * ThemeConfig.scale));
			
			iconView = new ImageView(getContext()) {

                // Tints the icon with the current tint color
                @Override
                protected void onDraw(Canvas canvas)
                {
                    // The image is drawn into an offscreen layer the size of the view. SRC_IN then
                    // keeps tintColor only where icon pixels exist, with their alpha, so the
                    // icon's shape is recoloured. Without the layer, SRC_IN would combine against
                    // whatever the canvas already holds. restoreToCount composites the layer back.
                    int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, 
                    Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | 
                    Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    
                    super.onDraw(canvas);
                    
                    canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
                    canvas.restoreToCount(saveCount);
                }
			    
			};
			iconView.setImageResource(R.drawable.setting_icon);
			rightLayout.addView(iconView, lp);
			
			pages.add(rightLayout);
		}
		
		{
			// Page 1 is built here: a horizontal row holding the four tabs in the order text,
			// square, transparency, wallpaper.
			tabRow = new LinearLayout(getContext());
			tabRow.setOrientation(LinearLayout.HORIZONTAL);
			tabRow.setGravity(Gravity.CENTER_VERTICAL);
			
			{
				textTab = new TextView(getContext());
				textTab.setGravity(Gravity.CENTER);
				textTab.setText(R.string.gridy_setting_color_text);
				textTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * ThemeConfig.scale);
				textTab.setTextColor(Color.WHITE);
				textTab.setSingleLine();
				textTab.setOnClickListener(this);

				// With weight 1 each, the four tabs split the row width equally.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				Drawable drawable = getResources().getDrawable(R.drawable.cube_setting_textcolor);
				// setCompoundDrawables draws the drawable at its current bounds, so the bounds
				// must be set first or the icon does not appear at the intended size.
				drawable.setBounds(0, 0, iconSize, iconSize);
				
				textTab.setCompoundDrawables(null, drawable, null, null);
				tabRow.addView(textTab, lp);
			}
			
			{
				squareTab = new TextView(getContext());
				squareTab.setGravity(Gravity.CENTER);
				squareTab.setText(R.string.gridy_setting_color_square);
				squareTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * ThemeConfig.scale);
				squareTab.setTextColor(Color.WHITE);
				squareTab.setSingleLine();
				squareTab.setOnClickListener(this);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				Drawable drawable = getResources().getDrawable(R.drawable.cube_setting_squarecolor);
				drawable.setBounds(0, 0, iconSize, iconSize);
				
				squareTab.setCompoundDrawables(null, drawable, null, null);
				tabRow.addView(squareTab, lp);
			}
			
			{
				transparencyTab = new TextView(getContext());
				transparencyTab.setGravity(Gravity.CENTER);
				transparencyTab.setText(R.string.gridy_setting_transparency);
				transparencyTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * ThemeConfig.scale);
				transparencyTab.setTextColor(Color.WHITE);
				transparencyTab.setSingleLine();
				transparencyTab.setOnClickListener(this);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				Drawable drawable = getResources().getDrawable(R.drawable.cube_setting_transparency);
				drawable.setBounds(0, 0, iconSize, iconSize);
				
				transparencyTab.setCompoundDrawables(null, drawable, null, null);
				tabRow.addView(transparencyTab, lp);
			}
			
			{
				wallpaperTab = new TextView(getContext());
				wallpaperTab.setGravity(Gravity.CENTER);
				wallpaperTab.setText(R.string.gridy_setting_wallpaper);
				wallpaperTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25 * ThemeConfig.scale);
				wallpaperTab.setTextColor(Color.WHITE);
				wallpaperTab.setSingleLine();
				wallpaperTab.setOnClickListener(this);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
				Drawable drawable = getResources().getDrawable(R.drawable.cube_setting_wallpaper);
				drawable.setBounds(0, 0, iconSize, iconSize);
				
				wallpaperTab.setCompoundDrawables(null, drawable, null, null);
				tabRow.addView(wallpaperTab, lp);
			}
			
			pages.add(tabRow);
		}
		

		// The pager shows the icon page first.
		setAdapter(new ViewListAdapter(pages));
		setCurrentItem(0);
	}
	
    /**
     * Stores the item, then gives the matching tab the highlight colour and the other three
     * tintColor. For None, all four get tintColor.
     */
    public void setSelected(SettingItem item)
    {
        selected = item;
        switch (item)
        {
            case TextColor:
                // 0xff00ff00 is the fixed highlight colour for the chosen tab; the same literal is
                // used in setTintColor.
                textTab.setTextColor(0xff00ff00);
                squareTab.setTextColor(tintColor);
                transparencyTab.setTextColor(tintColor);
                wallpaperTab.setTextColor(tintColor);
                break;
            case SquareColor:
                textTab.setTextColor(tintColor);
                squareTab.setTextColor(0xff00ff00);
                transparencyTab.setTextColor(tintColor);
                wallpaperTab.setTextColor(tintColor);
                break;
            case Transparency:
                textTab.setTextColor(tintColor);
                squareTab.setTextColor(tintColor);
                transparencyTab.setTextColor(0xff00ff00);
                wallpaperTab.setTextColor(tintColor);
                break;
            case Wallpaper:
                textTab.setTextColor(tintColor);
                squareTab.setTextColor(tintColor);
                transparencyTab.setTextColor(tintColor);
                wallpaperTab.setTextColor(0xff00ff00);
                break;
            case None:
                textTab.setTextColor(tintColor);
                squareTab.setTextColor(tintColor);
                transparencyTab.setTextColor(tintColor);
                wallpaperTab.setTextColor(tintColor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume()
    {
        
    }

    @Override
    public void onStart(Bundle bundle)
    {
        
    }

    @Override
    public void onPause()
    {
        
    }

    @Override
    public void onStop()
    {
        
    }

    /**
     * Empties the pages list, which the adapter also holds, and nulls every view field. It then
     * removes the pager's children. Any later call to setSelected or setTintColor would reach null
     * fields.
     */
    @Override
    public void onDestroy()
    {
        pages.clear();
        pages = null;
        tabRow = null;
        titleView = null;
        textTab = null;
        squareTab = null;
        transparencyTab = null;
        wallpaperTab = null;
        listener = null;
        iconView = null;
        
        removeAllViews();
    }

    @Override
    public void onMonitor(Bundle conditions)
    {
        
    }

    @Override
    public void updateWeatherInfos(Bundle conditions)
    {
        
    }
    
    /**
     * Maps the clicked view to its SettingItem by identity. Clicks from any other view are
     * ignored, and so is every click once the listener has been cleared by onDestroy.
     */
    @Override
    public void onClick(View v)
    {
        if(listener != null)
        {
            if(v == textTab)
            {
                listener.setState(SettingItem.TextColor);
            }
            else if(v == squareTab)
            {
                listener.setState(SettingItem.SquareColor);
            }
            else if(v == transparencyTab)
            {
                listener.setState(SettingItem.Transparency);
            }
            else if(v == wallpaperTab)
            {
                listener.setState(SettingItem.Wallpaper);
            }
        }
    }
    
    /**
     * Stores the new tint, then reapplies the label colours for the remembered selection, with the
     * same mapping as setSelected.
     */
    public void setTintColor(int color)
    {
    	tintColor = color;
        // Forces the icon's onDraw to run again so it picks up the new tintColor.
        iconView.invalidate();
    	switch(selected)
    	{
    	case TextColor:
    		textTab.setTextColor(0xff00ff00);
    		squareTab.setTextColor(tintColor);
    		transparencyTab.setTextColor(tintColor);
    		wallpaperTab.setTextColor(tintColor);
    		break;
    	case SquareColor:
    		textTab.setTextColor(tintColor);
    		squareTab.setTextColor(0xff00ff00);
    		transparencyTab.setTextColor(tintColor);
    		wallpaperTab.setTextColor(tintColor);
    		break;
    	case Transparency:
    		textTab.setTextColor(tintColor);
    		squareTab.setTextColor(tintColor);
    		transparencyTab.setTextColor(0xff00ff00);
    		wallpaperTab.setTextColor(tintColor);
    		break;
    	
    	case Wallpaper:
    		textTab.setTextColor(tintColor);
    		squareTab.setTextColor(tintColor);
    		transparencyTab.setTextColor(tintColor);
    		wallpaperTab.setTextColor(0xff00ff00);
    		break;
    		
    	case None:
    		textTab.setTextColor(tintColor);
    		squareTab.setTextColor(tintColor);
    		transparencyTab.setTextColor(tintColor);
    		wallpaperTab.setTextColor(tintColor);
    		break;
    	}
    }
}
