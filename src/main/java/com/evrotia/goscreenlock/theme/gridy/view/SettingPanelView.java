/*
 * Builds the settings overlay: a translucent full-size frame that starts hidden. It holds four
 * children: a top colour picker, a sliding menu of item names, a three-page control pager, and a
 * wallpaper picker. select switches between the colour controls and the wallpaper panel, then
 * slides the panel up into view. hide slides it back down and sets it to GONE. The shown and
 * animating flags stop overlapping animations. The colour callbacks write into the static
 * ThemeConfig.colorRate table at row colorIndex, then ask the listener to refreshColors. Lifecycle
 * calls are passed on to the children that implement ThemeLifecycle.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;
import com.evrotia.goscreenlock.theme.gridy.view.slidingmenu.ColorIndexListener;
import com.evrotia.goscreenlock.theme.gridy.view.slidingmenu.SlidingMenu;
import com.evrotia.goscreenlock.theme.gridy.view.slidingmenu.item.MenuItemLayout;

public final class SettingPanelView extends FrameLayout implements ThemeLifecycle, ColorIndexListener
{
    /**
     * Both animations are built once in the constructor and reused for every show and hide.
     */
    private Animation       showAnimation;
    private Animation       hideAnimation;

    private CubeColorPicker topBar;
    private SlidingMenu     menu;
    private ControlPager    colorPicker;
    private WallpaperPickerView  wallpaperPanel;
    
    /**
     * shown is true only after the show animation ends, and false after the hide animation ends.
     * animating is true while either animation runs. Together they let show and hide start only
     * from a settled state.
     */
    private boolean         shown    = false;
    private boolean         animating = false;
    
    private int touchX, touchY;
    private Paint           linePaint    = new Paint();
    /**
     * This is the length of the two drawn handle lines, and also the width and height of the touch
     * area at the top that calls reset.
     */
    private float lineLength = 50 * ThemeConfig.scale;
    
    private LockerPagerView listener;

    /**
     * 当前选中的颜色 即调色板当前选用的颜色
     */
    private int colorIndex = 0;

    /**
     * 
     * 
     * @param context
     *            上下文
     */
    public SettingPanelView(Context context, LockerPagerView listener)
    {
        super(context);
        this.listener = listener;
        
        // The panel starts hidden; the show animation's start callback makes it visible.
        setVisibility(View.GONE);
        setBackgroundColor(0xcf000000);
        {
            
            // The top picker gets this panel as its callback.
            topBar = new CubeColorPicker(getContext(), this);
            
            // The top margin leaves 75 px times scale free above it.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.topMargin = (int) (75 * ThemeConfig.scale);
            
            addView(topBar, lp);
        }
        {
            menu = new SlidingMenu(getContext());
            menu.init();
            
            String[] items = new String[] {
            context.getString(R.string.gridy_setting_time), 
            context.getString(R.string.gridy_setting_information), 
            context.getString(R.string.gridy_setting_weather), 
            context.getString(R.string.gridy_setting_camera), 
            context.getString(R.string.gridy_setting_home),
            context.getString(R.string.gridy_setting_phone),
            context.getString(R.string.gridy_setting_message),
            context.getString(R.string.gridy_setting_setting)
            };

            MenuItemLayout slideMenu = new MenuItemLayout(context, items);
            slideMenu.setTypeface(RootView.typeface);
            slideMenu.init();
            slideMenu.setItemHeight((int) (30 * ThemeConfig.scale));
            slideMenu.setItemPadding((int) (20 * ThemeConfig.scale));

            menu.setContent(slideMenu);
            // A colour choice in the menu calls setColorIndex on this panel, which loads that row
            // into colorPicker.
            menu.setColorIndexListener(this);
            
            LayoutParams slidelp = new FrameLayout.LayoutParams(
            (int) (250 * ThemeConfig.scale), (int) (350 * ThemeConfig.scale), Gravity.LEFT | Gravity.TOP);
            slidelp.leftMargin = (int) (50 * ThemeConfig.scale);
            slidelp.topMargin = (int) (200 * ThemeConfig.scale);
            addView(menu, slidelp);
        }
        {
            // The control pager gets this panel so its page controls can call the colour setters.
            colorPicker = new ControlPager(getContext(), this);
            
            LayoutParams vplp = new FrameLayout.LayoutParams(
            (int) (350 * ThemeConfig.scale), (int) (350 * ThemeConfig.scale), Gravity.RIGHT | Gravity.TOP);
            vplp.rightMargin = (int) (50 * ThemeConfig.scale);
            vplp.topMargin = (int) (200 * ThemeConfig.scale);
            addView(colorPicker, vplp);
        }
        
        {
            wallpaperPanel = new WallpaperPickerView(getContext());
            // The width is the full screen width and the height wraps its content. The 50 px
            // padding on each side keeps the content clear of the edges.
            LayoutParams lp = new FrameLayout.LayoutParams(ThemeConfig.screenWidth,
                    LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP);
            wallpaperPanel.setPadding((int) (50 * ThemeConfig.scale), 0, (int) (50 * ThemeConfig.scale), 0);
            lp.topMargin = (int) (200 * ThemeConfig.scale);
            
            addView(wallpaperPanel, lp);
        }
        
        if(showAnimation == null)
        {
            // The show animation slides the panel from 1.2 times its own height below its place to
            // its place over 300 ms. fillAfter keeps the end position.
            showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 1.2f, Animation.RELATIVE_TO_SELF, 0f);
            
            showAnimation.setDuration(300l);
            showAnimation.setFillAfter(true);
            
            showAnimation.setAnimationListener(new AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    animating = true;
                    // The panel starts out GONE, so it is made visible as soon as the slide
                    // begins.
                    setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
                
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    shown = true;
                    animating = false;
                }
            });
        }
        
        if(hideAnimation == null)
        {
            // The hide animation is the reverse: it moves the panel from its place to 1.2 times
            // its height below.
            hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.2f);
            
            hideAnimation.setDuration(300l);
            hideAnimation.setFillAfter(true);
            
            hideAnimation.setAnimationListener(new AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    animating = true;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
                
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    setVisibility(View.GONE);
                    // The panel is made GONE first. Then the filled-after offset is cleared, so
                    // the next show starts from a clean transform.
                    clearAnimation();
                    shown = false;
                    animating = false;
                }
            });
        }
        
        
        // The handle lines are 7 px times scale thick, with rounded ends and a half-transparent
        // colour.
        linePaint.setStrokeWidth(7f * ThemeConfig.scale);
        linePaint.setColor(0x7FFFFFFF);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }
    
    /**
     * Hide is ignored unless the panel is fully shown and no animation is running.
     */
    public void hide()
    {
        if(shown && !animating)
        {
            startAnimation(hideAnimation);
        }
    }
    
    /**
     * For the three colour items it shows the menu and the control pager on the matching page. For
     * Wallpaper it shows only the wallpaper panel. In both cases the panel slides in if it is
     * fully hidden. None falls to default and hides the panel.
     */
    public void select(SettingItem item)
    {
        switch(item)
        {
        case TextColor:
        case SquareColor:
        case Transparency:
        case Wallpaper:
        {
            if(item == SettingItem.Wallpaper)
            {
                menu.setVisibility(View.GONE);
                colorPicker.setVisibility(View.GONE);
                wallpaperPanel.setVisibility(View.VISIBLE);
            }
            else
            {
                // Pager pages map to items as follows: TextColor is 0, SquareColor is 1 and
                // Transparency is 2.
                int index = 0;
                
                if(item == SettingItem.TextColor)
                {
                    index = 0;
                }
                else if(item == SettingItem.SquareColor)
                {
                    index = 1;
                }
                else
                {
                    index = 2;
                }
                
                colorPicker.setCurrentItem(index);
                menu.setVisibility(View.VISIBLE);
                colorPicker.setVisibility(View.VISIBLE);
                wallpaperPanel.setVisibility(View.GONE);
            }
            
            // If the panel is already shown or animating, only the child visibility and page
            // change.
            if(!shown && !animating)
            {
                startAnimation(showAnimation);
            }
        }
            break;
            
        default:
            hide();
            break;
        }
    }

    // Draws the two grab-handle lines at the top of the panel
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // The lines are drawn before super.dispatchDraw, so the children paint over them. They are
        // centred horizontally at 15 and 30 px times scale from the top.
        canvas.drawLine(getWidth() / 2 - lineLength / 2f, 15 * ThemeConfig.scale, getWidth() / 2 + lineLength / 2f, 15 * ThemeConfig.scale, linePaint);
        canvas.drawLine(getWidth() / 2 - lineLength / 2f, 30 * ThemeConfig.scale, getWidth() / 2 + lineLength / 2f, 30 * ThemeConfig.scale, linePaint);
        super.dispatchDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A press inside the centred square of side lineLength at the top calls listener.reset.
        // For example, with width 720 and scale 1, x must be between 335 and 385 and y between 0
        // and 50, both exclusive.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
            
            if(touchX > (getWidth() - lineLength) / 2f && touchX < (getWidth() + lineLength) / 2f && 
               touchY > 0 && touchY < lineLength)
            {
                if(listener != null)
                {
                    listener.reset();
                }
            }
        }
        
        // Every touch is consumed, whether or not it hit the handle, so events never fall through
        // to views behind the panel.
        return true;
    }
    
    @Override
    public void updateWeatherInfos(Bundle conditions)
    {
    }
    
    @Override
    public void onMonitor(Bundle conditions)
    {
    }
    
    @Override
    public void onResume()
    {
        // Forwards each lifecycle call only to children that implement ThemeLifecycle.
        int count = getChildCount();
        
        for(int i = 0; i < count; ++ i)
        {
            View child = getChildAt(i);
            
            if(child instanceof ThemeLifecycle)
            {
                ((ThemeLifecycle) child).onResume();
            }
        }
    }
    
    /**
     * Passes the same bundle on to each child that implements ThemeLifecycle.
     */
    @Override
    public void onStart(Bundle bundle)
    {
        int count = getChildCount();
        
        for(int i = 0; i < count; ++ i)
        {
            View child = getChildAt(i);
            
            if(child instanceof ThemeLifecycle)
            {
                ((ThemeLifecycle) child).onStart(bundle);
            }
        }
    }
    
    @Override
    public void onPause()
    {
        int count = getChildCount();
        
        for(int i = 0; i < count; ++ i)
        {
            View child = getChildAt(i);
            
            if(child instanceof ThemeLifecycle)
            {
                ((ThemeLifecycle) child).onPause();
            }
        }
    }
    
    @Override
    public void onStop()
    {
        int count = getChildCount();
        
        for(int i = 0; i < count; ++ i)
        {
            View child = getChildAt(i);
            
            if(child instanceof ThemeLifecycle)
            {
                ((ThemeLifecycle) child).onStop();
            }
        }
    }
    
    @Override
    public void onDestroy()
    {
        // Children are reached through getChildAt before removeAllViews detaches them. After that
        // the fields are nulled, so the listener and colorPicker null checks in the other methods
        // turn later calls into no-ops.
        int count = getChildCount();
        
        for(int i = 0; i < count; ++ i)
        {
            View child = getChildAt(i);
            
            if(child instanceof ThemeLifecycle)
            {
                ((ThemeLifecycle) child).onDestroy();
            }
        }
        
        hideAnimation = null;
        showAnimation = null;
        topBar = null;
        menu = null;
        colorPicker = null;
        listener = null;
        wallpaperPanel = null;
        
        removeAllViews();
    }

    
    @Override
    public void setColorIndex(int colorIndex)
    {
        // colorIndex must be a valid row of ThemeConfig.colorRate; the three setters below write
        // into that row. The null check covers calls after onDestroy.
        this.colorIndex = colorIndex;
        if(colorPicker != null)
        {
            colorPicker.setValues(ThemeConfig.colorRate[this.colorIndex]);
        }
    }
    
    /**
     * Copies preset number index into colorRate, one value at a time. presetColors[index] needs at
     * least as many rows as colorRate, and each row at least as many entries as the matching
     * colorRate row.
     */
    public void applyPalette(int index)
    {
        for(int i = 0; i < ThemeConfig.colorRate.length; ++ i)
        {
            for(int j = 0; j < ThemeConfig.colorRate[i].length; ++ j)
            {
                // The values are written into the existing colorRate arrays rather than replacing
                // them, so code that holds those arrays sees the new values.
                ThemeConfig.colorRate[i][j] = ThemeConfig.presetColors[index][i][j];
            }
        }
        
        // Records which preset is now active.
        ThemeConfig.backgroundIndex = index;
        
        if(listener != null)
        {
            listener.refreshColors();
        }
    }

    /**
     * 设置方块颜色值的大小
     * 
     * @param value
     *            值
     */
    public void setSquareColor(float value)
    {
        // Column 0 is the square colour, 1 its transparency and 2 the text colour of the current
        // row. Every change triggers a full refreshColors on the listener.
        ThemeConfig.colorRate[colorIndex][0] = value;
        
        if(listener != null)
        {
            listener.refreshColors();
        }
    }

    /**
     * Writes column 1 of the current row, then refreshes through the listener.
     */
    public void setTransparency(float value)
    {
        ThemeConfig.colorRate[colorIndex][1] = value;
        
        if(listener != null)
        {
            listener.refreshColors();
        }
    }
    
    /**
     * Writes column 2 of the current row, then refreshes through the listener.
     */
    public void setTextColor(float value)
    {
        ThemeConfig.colorRate[colorIndex][2] = value;
        
        if(listener != null)
        {
            listener.refreshColors();
        }
    }
}
