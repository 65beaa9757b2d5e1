/*
 * Turns a grid cell into a swipe-to-launch shortcut: the constructor puts a tinted icon for its
 * UnlockTarget into the inherited container, and onTouchEvent runs the drag. Each touch event
 * first writes this cell's slot into the static ThemeConfig.activeShortcut, which every margin
 * table reads, so all cells share that value. Once the finger passes the touch slop, the swipe
 * locks to one axis and the margin on that axis follows it, clamped within the grid. Release then
 * either launches the target through UnlockActions or restores the margins and slides the cell
 * back.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockActions;
import com.evrotia.goscreenlock.theme.gridy.unlocker.UnlockTarget;
import com.evrotia.goscreenlock.theme.gridy.util.LockSettings;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;

/**
 * A draggable grid cell whose resting slot comes from ThemeConfig.activeShortcut: Weather (0,0),
 * Camera (2w,0), Home (w,h), Phone (0,2h), Message (2w,2h), with w and h the cell size in pixels.
 * Dragging it far enough along one axis and releasing launches its target.
 */
public class SwipeUnlockCell extends CubeView {
  enum SwipeDirection {
    LEFT, RIGHT, UP, DOWN
  }

  /**
   * The signed distance between the clamped margin and the slot margin on the locked axis; on
   * release it is where the slide-back animation starts.
   */
  int animOffset;
  /**
   * The platform's scaled touch slop in pixels; no direction is chosen until the finger has moved
   * farther than this.
   */
  private int touchSlop;

  private float deltaX;
  private float deltaY;
  /**
   * The current raw screen position, truncated to whole pixels on each event.
   */
  private float rawX;
  private float rawY;
  private float downX;
  private float downY;
  /**
   * The slot margins for activeShortcut, recomputed on every move and used as the zero point for
   * animOffset.
   */
  private float baseLeftMargin;
  private float baseTopMargin;
  
  /**
   * The colour painted over the icon in SRC_IN mode; it stays white until refresh() replaces it.
   */
  private int tintColor = Color.WHITE;
  /**
   * Null until the slop is crossed, then fixed for the rest of the gesture; release sets it back
   * to null.
   */
  private SwipeDirection swipeDirection = null;
  /**
   * True while the offset on the locked axis is at least two thirds of a cell, which decides
   * between launching and snapping back on release.
   */
  boolean isDragging = false;

  private UnlockTarget target;
  ThemeGridLayout config;
  FrameLayout.LayoutParams layoutParams;
  ImageView iconView;

  public SwipeUnlockCell(Context context, final ThemeGridLayout config,
      UnlockTarget unlockTarget) {
    super(context,config);
    this.target = unlockTarget;
    this.config = config;
    

    layoutParams = new FrameLayout.LayoutParams(config.cellWidthPx,
        config.cellHeightPx);

    // The icon draws into its own layer, and SRC_IN then replaces every opaque pixel with
    // tintColor, so the drawable shows only as a shape.
    iconView = new ImageView(getContext()) {

      @Override
      protected final void onDraw(Canvas canvas) {

        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
        canvas.restoreToCount(sc);
      }
    };
   
    // The icon box is 115 × 113 scaled pixels; with scale 1.5 the int casts give 172 × 169.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (115 * ThemeConfig.scale), (int) (113 * ThemeConfig.scale));
    container.addView(iconView, params);

    // WEATHER, and any target not listed, gets no image here.
    switch (unlockTarget) {
      case CAMERA:
        iconView.setImageResource(R.drawable.cube_unlock_camera);
        break;
      case HOME:
        iconView.setImageResource(R.drawable.cube_unlock_home);
        break;
      case MESSAGING:
        iconView.setImageResource(R.drawable.cube_unlock_message);
        break;
      case PHONE:
        iconView.setImageResource(R.drawable.cube_unlock_phone);
        break;
      default:
        break;
    }

    // The slop is read once, at construction.
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // activeShortcut is rewritten on every event, so the margin tables below always describe this
    // cell's own slot.
    if (target == UnlockTarget.CAMERA) {
        ThemeConfig.activeShortcut = ShortcutType.Camera;
    }else if (target == UnlockTarget.HOME) {
      ThemeConfig.activeShortcut = ShortcutType.Home;
    }else if (target == UnlockTarget.MESSAGING){
      ThemeConfig.activeShortcut = ShortcutType.Message;
    }else if (target == UnlockTarget.PHONE){
      ThemeConfig.activeShortcut =ShortcutType.Phone;
    }else if (target == UnlockTarget.WEATHER){
      ThemeConfig.activeShortcut = ShortcutType.Weather;
    }
    // The int casts drop fractions, so all later arithmetic works on whole pixels.
    rawX = (int) ev.getRawX();
    rawY = (int) ev.getRawY();

    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        // Stops any slide-back still running before the new gesture records its start point.
        clearAnimation();
        downX = rawX;
        downY = rawY;
        deltaY = deltaX = 0;
        isDragging = false;
        break;
      }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // The launch branch leaves the margins where the drag put them.
        if (isDragging) { // launch!!!
          launchApp();
        } else { // reset to base
          if (ThemeConfig.activeShortcut == ShortcutType.Weather || ThemeConfig.activeShortcut == ShortcutType.Phone) {
            ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = 0;
          }else if(ThemeConfig.activeShortcut == ShortcutType.Camera || ThemeConfig.activeShortcut == ShortcutType.Message){
            ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx*2;
          }else if(ThemeConfig.activeShortcut == ShortcutType.Home){
            ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx;
          }
          if (ThemeConfig.activeShortcut == ShortcutType.Weather || ThemeConfig.activeShortcut == ShortcutType.Camera) {
            ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
          }else if (ThemeConfig.activeShortcut == ShortcutType.Phone || ThemeConfig.activeShortcut == ShortcutType.Message) {
            ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx *2;
          } else if (ThemeConfig.activeShortcut == ShortcutType.Home) {
            ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx;
          }
          requestLayout();
          // The margins are already back at the slot, so the animation draws the cell at
          // animOffset and eases it to zero over 300 ms. For example, Home dragged 80 px left
          // slides in from -80. No animation runs if the slop was never crossed.
          if (SwipeDirection.LEFT == swipeDirection
              || SwipeDirection.RIGHT == swipeDirection) {
            TranslateAnimation t = new TranslateAnimation(animOffset, 0, 0, 0);
            t.setFillAfter(true);
            t.setDuration(300);
            t.setInterpolator(new DecelerateInterpolator());
            startAnimation(t);
          } else if (swipeDirection == SwipeDirection.UP
              || swipeDirection == SwipeDirection.DOWN) {
            TranslateAnimation t = new TranslateAnimation(0, 0, animOffset, 0);
            t.setFillAfter(true);
            t.setDuration(300);
            t.setInterpolator(new DecelerateInterpolator());
            startAnimation(t);
          }
          requestLayout();
        }
        swipeDirection = null;
        break;
      case MotionEvent.ACTION_MOVE:
      	{
        // Both deltas are measured from the ACTION_DOWN point, not from the previous move.
        deltaX = rawX - downX;
        deltaY = rawY - downY;

        // the direction is fixed once the finger has moved past the touch slop
        final boolean detectDirection = (swipeDirection == null) && (int) FloatMath
            .sqrt(((int) downX - (int) rawX) * ((int) downX - (int) rawX)
                + ((int) downY - (int) rawY) * ((int) downY - (int) rawY)) > touchSlop;
        // The larger absolute delta picks the axis, and a tie goes vertical. For example, dx = 20
        // and dy = -30 gives UP.
        if (detectDirection) {
          if (Math.abs(deltaX) > Math.abs(deltaY)) {
            swipeDirection = (deltaX > 0) ? SwipeDirection.RIGHT
                : SwipeDirection.LEFT;
          } else {
            swipeDirection = (deltaY > 0) ? SwipeDirection.DOWN
                : SwipeDirection.UP;
          }
        }
        // These tables give the slot margins for activeShortcut; a value that matches none of them
        // keeps the previous base.
        if (ThemeConfig.activeShortcut == ShortcutType.Weather || ThemeConfig.activeShortcut == ShortcutType.Phone) {
          baseLeftMargin = 0;
        }else if(ThemeConfig.activeShortcut == ShortcutType.Camera || ThemeConfig.activeShortcut == ShortcutType.Message){
          baseLeftMargin = config.cellWidthPx*2;
        }else if(ThemeConfig.activeShortcut == ShortcutType.Home){
          baseLeftMargin = config.cellWidthPx;
        }
        if (ThemeConfig.activeShortcut == ShortcutType.Weather || ThemeConfig.activeShortcut == ShortcutType.Camera) {
          baseTopMargin = 0;
        }else if (ThemeConfig.activeShortcut == ShortcutType.Phone || ThemeConfig.activeShortcut == ShortcutType.Message) {
          baseTopMargin = config.cellHeightPx *2;
        } else if (ThemeConfig.activeShortcut == ShortcutType.Home) {
          baseTopMargin = config.cellHeightPx;
        }
        if (swipeDirection != null) {
        	ShortcutType mode = ThemeConfig.activeShortcut;
          switch (swipeDirection) {
            case UP:
            case DOWN:
              ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = (int) rawY
                  - (int) downY;
              // Top-row slots clamp to [0, h], so they can only move one cell down; dragging
              // upward stays at 0, with an offset of 0.
              if (mode == ShortcutType.Weather || mode == ShortcutType.Camera) {
                if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin < 0) {
                  ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                } else if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin > config.cellHeightPx) {
                  ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx;
                }
              }else if(mode == ShortcutType.Phone || mode == ShortcutType.Message){
              	((FrameLayout.LayoutParams) getLayoutParams()).topMargin = (int) rawY
                    - (int) downY + config.cellHeightPx *2;
                ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = (((FrameLayout.LayoutParams) getLayoutParams()).topMargin - config.cellHeightPx *2) ;
                // Bottom-row slots start at 2h and clamp to [h, 2h], so only upward travel counts.
                // bottomMargin keeps the unclamped finger offset.
                if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin < config.cellHeightPx) {
                    ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx;
                  } else if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin > config.cellHeightPx *2) {
                    ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx *2;
                  }
              }else if(mode == ShortcutType.Home){
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = (int) rawY
                      - (int) downY + config.cellHeightPx;
                ((FrameLayout.LayoutParams) getLayoutParams()).bottomMargin = (((FrameLayout.LayoutParams) getLayoutParams()).topMargin - config.cellHeightPx) ;
                // The centre slot can travel a full cell either way, within [0, 2h].
                if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin < 0) {
                    ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
                  } else if (((FrameLayout.LayoutParams) getLayoutParams()).topMargin > config.cellHeightPx *2) {
                    ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx *2;
                  }
              }
              
              // The column is pinned back to the slot so that a vertical swipe never drifts
              // sideways.
              if (ThemeConfig.activeShortcut == ShortcutType.Home) {
                ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx;
              }else if(ThemeConfig.activeShortcut == ShortcutType.Camera || ThemeConfig.activeShortcut == ShortcutType.Message){
                ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx*2;
              }else if(ThemeConfig.activeShortcut == ShortcutType.Weather || ThemeConfig.activeShortcut == ShortcutType.Phone){
                ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = 0;
              }
              requestLayout();
              animOffset = (int) (((FrameLayout.LayoutParams) getLayoutParams()).topMargin
                  - baseTopMargin);
              // With a cellHeight of 150 the threshold is 100, so Home dragged 120 px up gives
              // animOffset -120 and arms the launch. The vibration fires only on the step from
              // unarmed to armed, and only when LockSettings.quake is set. Moving back under the
              // threshold disarms it again.
              if (Math.abs(animOffset) >= (config.cellHeight / 3f) * 2) {
            	  if (!isDragging && LockSettings.quake)
					ThemeUtils.vibrate(getContext());
                isDragging = true;
              } else {
                isDragging = false;
              }
              break;
            case LEFT:
            case RIGHT:
              ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = (int) rawX
                  - (int) downX;
              // Left-column slots clamp to [0, w], so they can only move right.
              if (mode == ShortcutType.Weather || mode == ShortcutType.Phone) {
              	if (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin < 0) {
                    ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = 0;
                  } else if (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin > config.cellWidthPx) {
                    ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx;
                  }
              }else if(mode == ShortcutType.Camera || mode == ShortcutType.Message){
            	  ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = (int) rawX
                          - (int) downX + config.cellWidthPx*2;
                  // Right-column slots clamp to [w, 2w]. For example, Camera with w = 200 dragged
                  // 150 px left gives 250, and an animOffset of -150.
                  if (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin < config.cellWidthPx) {
                      ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx;
                    } else if (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin > config.cellWidthPx*2) {
                      ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx*2;
                    }
              }else if(mode == ShortcutType.Home){
                  ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = (int) rawX
                          - (int) downX + config.cellWidthPx;
                    if (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin < 0) {
                      ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = 0;
                    } else if (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin > config.cellWidthPx*2) {
                      ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx*2;
                    }
                }
              
              // The row is pinned back to the slot so that a horizontal swipe never drifts
              // vertically.
              if (ThemeConfig.activeShortcut == ShortcutType.Home) {
                  ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx;
              }else if(ThemeConfig.activeShortcut == ShortcutType.Camera || ThemeConfig.activeShortcut == ShortcutType.Weather){
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
              }else if(ThemeConfig.activeShortcut == ShortcutType.Phone || ThemeConfig.activeShortcut == ShortcutType.Message){
                ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx*2;
              }
             Log.e("dly","mThisParams.leftMargin : " + ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin);
              requestLayout();
              animOffset = (int) (((FrameLayout.LayoutParams) getLayoutParams()).leftMargin
                  - baseLeftMargin);
              // The same two-thirds rule as the vertical case, measured against cellWidth.
              if (Math.abs(animOffset) >= (config.cellWidth / 3f) * 2) {
            	  if (!isDragging && LockSettings.quake)
					ThemeUtils.vibrate(getContext());
                isDragging = true;
              } else {
                isDragging = false;
              }
              break;
            default:
              break;
          }
        }
        break;
      }
    }

    return true;
  }

  void launchApp() {
    // The actual launch is left to UnlockActions, which gets this cell's target and context.
    UnlockActions.launchAction(getContext(), target);
  }

  @Override
  public void refresh() {
    // Only the colour is stored; the invalidate makes the icon's onDraw repaint with it.
    tintColor = faceColors[1];
    iconView.invalidate();
  }

  @Override
  public void onResume() {
  	super.onResume();
  }
  @Override
  public void onPause() {
  	super.onPause();
  	// The tables below read activeShortcut, which the last-touched cell left; each cell sets its own
  	// first, as onTouchEvent does.
  	ThemeConfig.activeShortcut = target == UnlockTarget.CAMERA ? ShortcutType.Camera
  	    : target == UnlockTarget.HOME ? ShortcutType.Home
  	    : target == UnlockTarget.MESSAGING ? ShortcutType.Message
  	    : target == UnlockTarget.PHONE ? ShortcutType.Phone : ShortcutType.Weather;
  	// Puts the cell back at its slot, so it is not left wherever a drag stopped. Unlike
  	// onTouchEvent, any unlisted target is treated as Weather here.
  	if (ThemeConfig.activeShortcut == ShortcutType.Weather || ThemeConfig.activeShortcut == ShortcutType.Phone) {
      ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = 0;
    }else if(ThemeConfig.activeShortcut == ShortcutType.Camera || ThemeConfig.activeShortcut == ShortcutType.Message){
      ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx*2;
    }else if(ThemeConfig.activeShortcut == ShortcutType.Home){
      ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin = config.cellWidthPx;
    }
    if (ThemeConfig.activeShortcut == ShortcutType.Weather || ThemeConfig.activeShortcut == ShortcutType.Camera) {
      ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = 0;
    }else if (ThemeConfig.activeShortcut == ShortcutType.Phone || ThemeConfig.activeShortcut == ShortcutType.Message) {
      ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx *2;
    } else if (ThemeConfig.activeShortcut == ShortcutType.Home) {
      ((FrameLayout.LayoutParams) getLayoutParams()).topMargin = config.cellHeightPx;
    }
    requestLayout();
  }
  @Override
  public void onDestroy() {
  	// Drops this cell's references and detaches its child views; the cell must not be touched or
  	// refreshed after this.
  	config = null;
		target = null;
		layoutParams = null;
		camera = null;
		swipeDirection = null;
		iconView = null;
		container = null;
		matrix = null;
		listener = null;
		removeAllViews();
  }
}
