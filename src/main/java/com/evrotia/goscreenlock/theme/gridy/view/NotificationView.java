/*
 * Lock-screen grid cell, a CubeView, that shows a header strip, an empty-state message and a
 * scrolling vertical list of notification rows. Events reach it through onMonitor. A
 * "notifycation" event becomes an UnlockAction stored in infoMap by its className, with one
 * NotificationItem per key kept in itemViewMap and moved to the top of listLayout. A
 * "themepreview" event appends one fixed row. The latest event is kept and replayed on onResume.
 * Each row can reveal delete and open buttons: delete removes the key from both maps and from the
 * list, while open unlocks with the stored pending intent or the package's launch intent and then
 * broadcasts that the item was opened.
 */
package com.evrotia.goscreenlock.theme.gridy.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;
import com.evrotia.goscreenlock.theme.gridy.util.UnlockAction;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class NotificationView extends CubeView {

    /**
     * These sizes are computed once, when the class is first loaded, from ThemeConfig's scale
     * factors at that moment. For example, a heightScale of 1.5 gives a listHeight of 240 px.
     * Later changes to the factors do not resize them.
     */
    public static int listHeight = (int) (160 * ThemeConfig.heightScale); //列表高度
    public static int itemHeight = (int) (100 * ThemeConfig.heightScale); //item高度
    public static int maxTextWidth = (int) (360 * ThemeConfig.scale);

    private AlarmBatteryView header;
    private ScrollView scrollView;
    private TextView emptyView;
    private LinearLayout listLayout;

    /**
     * Used for the empty message, the header and the SRC_IN tint of every row's icons and texts.
     * It starts as opaque white and is replaced by refresh.
     */
    private int textColor = 0xffffffff;

    /**
     * Holds the latest UnlockAction per key, which the open button reads back when tapped.
     * itemViewMap holds the row for the same key, so a key seen again reuses its row instead of
     * adding a second one.
     */
    private Map<String, UnlockAction> infoMap = new HashMap<String, UnlockAction>();
    private Map<String, NotificationItem> itemViewMap = new HashMap<String, NotificationItem>();

    /**
     * The last event passed to onMonitor, whatever its type. onResume replays it, and the delete
     * button clears it so a removed row is not rebuilt by the replay.
     */
    Bundle lastBundle = null;

    public NotificationView(Context context, ThemeGridLayout layout) {
        super(context, layout);
        // Left, right and bottom padding is 33 px times heightScale and top padding is 38; at a
        // heightScale of 1 that gives 33/38/33/33 px.
        int padding = (int) (33 * ThemeConfig.heightScale);
        setPadding(padding, (int) (38 * ThemeConfig.heightScale), padding, padding);

        // The header is a strip 50 scaled px high, pinned to the top-left of the cell.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (50 * ThemeConfig.heightScale), Gravity.TOP | Gravity.LEFT);
        header = new AlarmBatteryView(context);
        addView(header, flp);

        flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL | Gravity.LEFT);
        flp.topMargin = (int) (20 * ThemeConfig.scale);
        flp.leftMargin = (int) (10 * ThemeConfig.scale);
        emptyView = new TextView(context);
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * ThemeConfig.scale));
        emptyView.setTextColor(textColor);
        // Each pipe becomes a line break, so the message shows on three lines.
        emptyView.setText("You have no unread | information. | Hava a nice day!".replace("|", "\n"));
        addView(emptyView, flp);

        // The scroll area spans the full width and is listHeight tall, centred vertically and
        // pushed down by its top margin. It shares the frame with the empty message, and the
        // visibility of listLayout and emptyView decides which of the two is seen.
        flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, listHeight,
                Gravity.CENTER_VERTICAL | Gravity.LEFT);
        flp.topMargin = (int) (40 * ThemeConfig.heightScale);
        scrollView = new ScrollView(context);
        addView(scrollView, flp);

        listLayout = new LinearLayout(context);
        listLayout.setOrientation(LinearLayout.VERTICAL);
        // listLayout is the only child of the ScrollView, and every row is added to it.
        scrollView.addView(listLayout, LayoutParams.MATCH_PARENT, listHeight);

    }

    @Override
    public void refresh() {
        // The colour comes from the second entry of the inherited faceColors. Rows read textColor
        // each time they draw, so they show the new colour on their next redraw.
        textColor = faceColors[1];
        emptyView.setTextColor(textColor);
        header.setColor(textColor);
    }

    @Override
    public void onResume() {
        header.onResume();
        // Replaying a notification for a key that already has a row only moves that row to the top
        // and binds it again, so no duplicate is made.
        if (lastBundle != null) {
            onMonitor(lastBundle);
        }
        // If any row exists after the replay, the list replaces the empty message.
        if (listLayout.getChildCount() > 0) {
            emptyView.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart(Bundle b) {

    }

    @Override
    public void onPause() {
        header.onPause();
    }

    @Override
    public void onStop() {
    }

    /**
     * After this runs the views and maps are null, so no other callback may reach this view but a
     * second onDestroy, which ThemeGridLayout hands on and which finds nothing left to clear.
     */
    @Override
    public void onDestroy() {
        if (scrollView == null) {
            return;
        }
        emptyView = null;
        listLayout = null;
        // Emptying the scroll view detaches listLayout together with all of its rows before the
        // references are dropped.
        scrollView.removeAllViews();
        scrollView = null;
        infoMap.clear();
        infoMap = null;
        itemViewMap.clear();
        itemViewMap = null;
        header.onDestroy();
        header.removeAllViews();
        header = null;
        lastBundle = null;
        // paint, container, camera and matrix are fields inherited from CubeView and are released
        // along with this view's own children.
        paint = null;
        container = null;
        camera = null;
        matrix = null;
        removeAllViews();
    }

    @Override
    public void onMonitor(Bundle b) {
        lastBundle = b;
        // The header sees every event before the type is checked, so it can react to types this
        // view ignores.
        header.onMonitor(b);
        String eventType = b.getString("type");
        Log.e("dly", "Notification onMonitor --eventType : " + eventType);
        // A non-zero param appends a fixed row under the key "GUI", at the bottom, unlike
        // notifications, once: repeated and replayed events find it in itemViewMap. This row is
        // never passed to bindInfo, so it keeps the item's default texts.
        if (eventType.equals("themepreview")) {
            if (b.getInt("param") != 0 && !itemViewMap.containsKey("GUI")) {
                // As with notifications, pkgName carries the body text and action the title, while
                // className is the map key.
                UnlockAction bean = new UnlockAction();
                bean.pkgName = getResources().getString(R.string.gui_new_theme_content);
                bean.action = getResources().getString(R.string.gui_new_theme_title);
                bean.className = "GUI";
                infoMap.put(bean.className, bean);
                NotificationItem itemView = new NotificationItem(getContext(), bean.className);
                itemViewMap.put(bean.className, itemView);
                // Unlike notifications, this row goes to the end of the list.
                emptyView.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                listLayout.addView(itemView);
            }
        } else if (eventType.equals("notifycation")) {
            // The list is shown before the bundle is checked. An event without an INFO_BUNDLE_KEY
            // therefore still hides the empty message, even when there are no rows.
            listLayout.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            Bundle bundle = b.getParcelable("INFO_BUNDLE_KEY");
            if (bundle != null) {
                // Bundle fields map onto the bean as follows: CONTENT_KEY to pkgName, TITLE_KEY to
                // action, PKG_KEY to className, and INFO_ID_KEY to timeStamp, which the open
                // button later sends back.
                UnlockAction bean = new UnlockAction();
                bean.type = bundle.getInt("DRAG_TYPE_KEY");
                bean.pkgName = bundle.getString("CONTENT_KEY");
                bean.timeStamp = bundle.getLong("INFO_ID_KEY");
                bean.action = bundle.getString("TITLE_KEY");
                bean.className = bundle.getString("PKG_KEY");
                bean.pendingIntent = bundle.getParcelable("PENNDING_KEY");
                // A later notification with the same key overwrites the earlier bean, so each key
                // keeps one row showing only its newest title and text.
                infoMap.put(bean.className, bean);
                // A new key gets a new row at index 0. An existing key's row is removed and
                // inserted again at index 0, so the list runs newest first. For example, rows A,
                // B, C become C, A, B after a new event for C.
                NotificationItem itemView = itemViewMap.get(bean.className);
                if (itemView == null) {
                    itemView = new NotificationItem(getContext(), bean.className);
                    itemViewMap.put(bean.className, itemView);
                    listLayout.addView(itemView, 0);
                } else {
                    listLayout.removeView(itemView);
                    listLayout.addView(itemView, 0);
                }
                itemView.bindInfo(bean);

                Log.e("dly", "bean mPkgName : " + bean.className);
                Log.e("dly", "Notification moni --LL cnt : " + listLayout.getChildCount());
                Log.e("dly", "Notification moni --INFOVIEW cnt : " + infoMap.size());
                Log.e("dly", "Notification moni --MvIEWS cnt : " + itemViewMap.size());
            }
        }

    }

    @Override
    public void updateWeatherInfos(Bundle param) {

    }

    /**
     * One list row: a content area with a mark icon, a title and a subtitle, over a hidden panel
     * holding the delete and open buttons and an underline. Tapping the content toggles the panel
     * with fade, slide and rotate animations, and dragging the row to the right shifts it with the
     * finger and animates it on release. Every icon and text draws through an offscreen layer
     * tinted with the enclosing view's textColor.
     */
    final class NotificationItem extends FrameLayout implements OnTouchListener, ThemeLifecycle {

        /**
         * The row's map key, either a bean's className or "GUI". The buttons use it to find and
         * remove this row's entries.
         */
        private String pkgName = null;

        public TextView titleView;
        public TextView subtitleView;
        public ImageView openButton;
        public ImageView deleteButton;
        public ImageView underline;

        /**
         * 130 scaled px. It is the row's resting left margin and the distance the content slides,
         * and the underline has the same width.
         */
        public int openWidth = (int) (130 * ThemeConfig.scale);
        public LinearLayout.LayoutParams params = null;
        float downX = 0;

        /**
         * Set while dragging once the finger is at least 60 scaled px right of where it went down.
         * It decides which animation plays on release.
         */
        boolean swipeOpen = false;

        ImageView markIcon;
        FrameLayout contentLayout, actionPanel;
        FrameLayout.LayoutParams contentParams;

        TranslateAnimation slideInAnim;
        TranslateAnimation slideBackAnim;
        AlphaAnimation fadeInAnim, fadeOutAnim;
        RotateAnimation expandAnim, collapseAnim;

        public NotificationItem(Context ctx, String pkg) {
            super(ctx);
            // The row is 80 scaled px tall and rests with a left margin of openWidth. onTouch
            // edits this same params object while dragging.
            params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (80 * ThemeConfig.scale));
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.leftMargin = openWidth;
            setLayoutParams(params);
            pkgName = pkg;
            // The row takes the whole drag, so onTouch sees its moves and release.
            setOnTouchListener(this);
            setClickable(true);

            // Starts the content openWidth px left of its new spot and ends at that spot. The
            // content click moves the margin from 10 to 140 scaled px, a shift of 130 that equals
            // openWidth, so the content appears to glide right instead of jumping.
            slideInAnim = new TranslateAnimation(-openWidth, 0, 0, 0);
            slideInAnim.setFillAfter(true);
            slideInAnim.setDuration(300);
            slideInAnim.setInterpolator(new DecelerateInterpolator(2));
            slideInAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    NotificationItem.this.clearAnimation();
                }

            });
            // Mirror of slideInAnim for closing: the margin drops by openWidth, so the animation
            // starts openWidth to the right and settles at the new spot.
            slideBackAnim = new TranslateAnimation(openWidth, 0, 0, 0);
            slideBackAnim.setFillAfter(true);
            slideBackAnim.setDuration(300);
            slideBackAnim.setInterpolator(new DecelerateInterpolator(2));
            slideBackAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    NotificationItem.this.clearAnimation();
                }

            });

            // These fades show and hide the action panel when the content is tapped.
            fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setFillAfter(true);
            fadeInAnim.setDuration(300);
            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    NotificationItem.this.clearAnimation();
                }

            });

            fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setFillAfter(true);
            fadeOutAnim.setDuration(300);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    NotificationItem.this.clearAnimation();
                }

            });

            // The mark turns 0 to 180 degrees about its centre when opening and 180 to 360 when
            // closing, so after one open and one close it is upright again.
            expandAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            expandAnim.setFillAfter(true);
            expandAnim.setDuration(300);
            expandAnim.setInterpolator(new LinearInterpolator());
            expandAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    NotificationItem.this.clearAnimation();
                }

            });

            collapseAnim = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            collapseAnim.setFillAfter(true);
            collapseAnim.setDuration(300);
            collapseAnim.setInterpolator(new LinearInterpolator());
            collapseAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    NotificationItem.this.clearAnimation();
                }

            });

            // The panel is added before the content layout, so the content draws above it where
            // they overlap at the top-left.
            actionPanel = new FrameLayout(ctx);
            addView(actionPanel, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

            // Each icon and text below is tinted with the current text color
            deleteButton = new ImageView(ctx) {
                @Override
                protected void onDraw(Canvas canvas) {
                    // saveLayer gives an offscreen layer. Filling it with textColor in SRC_IN mode
                    // recolours only the pixels the image drew, keeping their alpha, and
                    // restoreToCount composites the result back. The other tinted views repeat
                    // this.
                    int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    super.onDraw(canvas);
                    canvas.drawColor(textColor, Mode.SRC_IN);
                    canvas.restoreToCount(sc);
                }
            };
            deleteButton.setImageResource(R.drawable.delete);
            deleteButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removing the row drops the key from both maps and from the list, and the last
                    // event, so onResume does not replay it. Once the last row is gone the empty
                    // message comes back.
                    if (pkgName != null) {
                        lastBundle = null;
                        infoMap.remove(pkgName);
                        itemViewMap.remove(pkgName);
                        listLayout.removeView(NotificationItem.this);
                        if (listLayout.getChildCount() == 0) {
                            listLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    // This loop runs even when pkgName is null, asking each row still in
                    // itemViewMap to redraw.
                    Set<String> keys = itemViewMap.keySet();
                    for (String key : keys) {
                        NotificationItem item = itemViewMap.get(key);
                        item.invalidate();
                    }
                }

            });
            // Both buttons are 60 scaled px square. Delete sits at x 0 and open at x 60, so
            // together they cover 120 px of the panel.
            int buttonsWidth = (int) (60 * ThemeConfig.scale);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(buttonsWidth, buttonsWidth,
                    Gravity.TOP | Gravity.LEFT);
            actionPanel.addView(deleteButton, flp);

            openButton = new ImageView(ctx) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    super.onDraw(canvas);
                    canvas.drawColor(textColor, Mode.SRC_IN);
                    canvas.restoreToCount(sc);
                }
            };
            openButton.setImageResource(R.drawable.open);
            openButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pkgName == "GUI") {
                        ThemeUtils.sendUnlockAction(getContext(), "themepreview");
                    } else {
                        // For rows other than the fixed one, the stored pending intent is used
                        // when present. Otherwise the app named by className is started through
                        // PackageManager's launch intent.
                        UnlockAction bean = infoMap.get(pkgName);
                        if (bean.pendingIntent != null) {
                            ThemeUtils.sendUnlockPendingIntent(getContext(), bean.pendingIntent);
                        } else {
                            PackageManager packageManager = getContext().getPackageManager();
                            Intent intent = packageManager.getLaunchIntentForPackage(bean.className);
                            ThemeUtils.sendUnlockActionWithIntent(getContext(), null, intent);
                        }
                        // After unlocking, a broadcast carries the bean's timeStamp, the id taken
                        // from INFO_ID_KEY. The row itself stays in the list.
                        Context context = getContext();
                        Intent openedIntent = new Intent("com.evrotia.goscreenlock.notifycation.NOTIFYCATION_OPENED");
                        openedIntent.putExtra("INFO_ID_KEY", bean.timeStamp);
                        context.sendBroadcast(openedIntent);
                        Set<String> keys = itemViewMap.keySet();
                        for (String key : keys) {
                            NotificationItem item = itemViewMap.get(key);
                            item.invalidate();
                        }

                    }
                }

            });
            flp = new FrameLayout.LayoutParams(buttonsWidth, buttonsWidth,
                    Gravity.TOP | Gravity.LEFT);
            flp.leftMargin = buttonsWidth;
            actionPanel.addView(openButton, flp);

            // The underline is 130 by 2 scaled px and sits 75 px down, near the bottom of the 80
            // px row.
            flp = new FrameLayout.LayoutParams((int) (130 * ThemeConfig.scale),
                    (int) (2 * ThemeConfig.scale), Gravity.TOP | Gravity.LEFT);
            flp.topMargin = (int) (75 * ThemeConfig.heightScale);
            underline = new ImageView(ctx) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    super.onDraw(canvas);
                    canvas.drawColor(textColor, Mode.SRC_IN);
                    canvas.restoreToCount(sc);
                }
            };
            underline.setImageResource(R.drawable.delete_open_line);
            actionPanel.addView(underline, flp);
            // The panel starts hidden, and the content click reads this visibility to choose
            // between opening and closing.
            actionPanel.setVisibility(View.GONE);

            // The content's left margin is 10 scaled px while closed and 140 while open. The click
            // handler edits this same object.
            contentParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            contentParams.leftMargin = (int) (10 * ThemeConfig.scale);
            contentLayout = new FrameLayout(ctx);
            contentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The panel's visibility is the open or closed state. Opening fades the panel
                    // in, moves the content from 10 to 140 px and rotates the mark. Closing runs
                    // the reverse steps. The null checks skip the toggle once onDestroy has
                    // cleared the views.
                    if (actionPanel != null && contentLayout != null
                            && actionPanel.getVisibility() == View.GONE) {
                        actionPanel.startAnimation(fadeInAnim);
                        actionPanel.setVisibility(View.VISIBLE);
                        contentParams.leftMargin = (int) (140 * ThemeConfig.scale);
                        contentLayout.setLayoutParams(contentParams);
                        contentLayout.startAnimation(slideInAnim);
                        markIcon.startAnimation(expandAnim);
                    } else if (actionPanel != null && contentLayout != null
                            && actionPanel.getVisibility() == View.VISIBLE) {
                        actionPanel.startAnimation(fadeOutAnim);
                        actionPanel.setVisibility(View.GONE);
                        contentParams.leftMargin = (int) (10 * ThemeConfig.scale);
                        contentLayout.setLayoutParams(contentParams);
                        contentLayout.startAnimation(slideBackAnim);
                        markIcon.startAnimation(collapseAnim);
                    }
                }

            });
            // Added after the panel, so the content draws on top of it.
            addView(contentLayout, contentParams);

            // markIcon is assigned after the click listener is built but before the row is shown,
            // so a click always finds it set.
            markIcon = new ImageView(ctx) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    super.onDraw(canvas);
                    canvas.drawColor(textColor, Mode.SRC_IN);
                    canvas.restoreToCount(sc);
                }
            };
            // The mark is 15 by 26 scaled px, 6 px from the top.
            flp = new FrameLayout.LayoutParams((int) (15 * ThemeConfig.scale),
                    (int) (26 * ThemeConfig.scale), Gravity.TOP | Gravity.LEFT);
            flp.topMargin = (int) (6 * ThemeConfig.scale);
            markIcon.setImageResource(R.drawable.item_mark);
            contentLayout.addView(markIcon, flp);

            flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                    Gravity.TOP | Gravity.LEFT);
            // The title starts 25 scaled px in, clearing the 15 px mark beside it.
            flp.leftMargin = (int) (25 * ThemeConfig.scale);
            titleView = new TextView(ctx) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    super.onDraw(canvas);
                    canvas.drawColor(textColor, Mode.SRC_IN);
                    canvas.restoreToCount(sc);
                }
            };
            titleView.setText("GO Locker");
            // The white set here is overridden when drawing by the SRC_IN tint, so the visible
            // colour is always textColor.
            titleView.setTextColor(0xffffffff);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * ThemeConfig.scale);
            titleView.setSingleLine();
            titleView.setMaxWidth((int) (360 * ThemeConfig.scale));
            titleView.setEllipsize(TruncateAt.END);
            contentLayout.addView(titleView, flp);

            flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.LEFT);
            flp.leftMargin = (int) (25 * ThemeConfig.scale);
            // The subtitle sits 40 scaled px below the title's top, on a second line.
            flp.topMargin = (int) (40 * ThemeConfig.scale);
            subtitleView = new TextView(ctx) {
                @Override
                protected void onDraw(Canvas canvas) {
                    int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                    super.onDraw(canvas);
                    canvas.drawColor(textColor, Mode.SRC_IN);
                    canvas.restoreToCount(sc);
                }
            };
            subtitleView.setText("Premiun theme for you !");
            subtitleView.setTextColor(0xffffffff);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * ThemeConfig.scale);
            subtitleView.setSingleLine();
            subtitleView.setMaxWidth((int) (360 * ThemeConfig.scale));
            subtitleView.setEllipsize(TruncateAt.END);
            contentLayout.addView(subtitleView, flp);
        }

        /**
         * A null bean leaves the current texts. Otherwise action becomes the title and pkgName the
         * subtitle.
         */
        public void bindInfo(UnlockAction bean) {
            if (bean != null) {
                titleView.setText(bean.action);
                subtitleView.setText(bean.pkgName);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                swipeOpen = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int leftMargin = (int) (event.getRawX() - downX);
                if (leftMargin < 0) {
                    leftMargin = 0;
                }
                if (leftMargin >= (int) (60 * ThemeConfig.scale)) {
                    swipeOpen = true;
                } else {
                    swipeOpen = false;
                }
                params.leftMargin = leftMargin + openWidth;
                setLayoutParams(params);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release always restores the resting margin, then animates. Past the threshold,
                // the row eases from its dragged offset back to rest in 240 ms. After a shorter
                // drag to the right, or no movement, nothing animates and true is returned. After
                // a leftward drag, the row slides from the finger's offset to openWidth left of
                // rest in 120 ms and stays drawn there by fillAfter.
                params.leftMargin = openWidth;
                setLayoutParams(params);
                if (swipeOpen) {
                    TranslateAnimation slideIn = new TranslateAnimation(event.getRawX() - downX, 0, 0, 0);
                    slideIn.setFillAfter(true);
                    slideIn.setDuration(240);
                    slideIn.setInterpolator(new DecelerateInterpolator(2));
                    startAnimation(slideIn);
                } else {
                    if (event.getRawX() - downX >= 0) {
                        return true;
                    }
                    TranslateAnimation slideIn = new TranslateAnimation(event.getRawX() - downX, -openWidth, 0, 0);
                    slideIn.setFillAfter(true);
                    slideIn.setDuration(120);
                    slideIn.setInterpolator(new DecelerateInterpolator(2));
                    startAnimation(slideIn);
                }
                break;
            }

            // Other actions, and the handled ones that do not return early, go through the View's
            // own touch handling, whose result is returned.
            return super.onTouchEvent(event);
        }

        @Override
        public void updateWeatherInfos(Bundle param) {

        }

        @Override
        public void onResume() {
            // Clearing the animations drops any fill-after transforms, so each view is drawn at
            // its layout position.
            contentLayout.clearAnimation();
            actionPanel.clearAnimation();
            markIcon.clearAnimation();
        }

        @Override
        public void onStart(Bundle param) {

        }

        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {
            pkgName = null;
            titleView = null;
            subtitleView = null;
            openButton = null;
            deleteButton = null;
            underline = null;
            params = null;
            // Animations are cleared before the child references are dropped, because clearing
            // needs them. paint belongs to the enclosing view, so this also clears it there.
            contentLayout.clearAnimation();
            actionPanel.clearAnimation();
            markIcon.clearAnimation();
            slideInAnim = null;
            slideBackAnim = null;
            fadeInAnim = null;
            fadeOutAnim = null;
            expandAnim = null;
            collapseAnim = null;
            paint = null;
            actionPanel = null;
            contentLayout = null;
            contentParams = null;
            removeAllViews();
        }

        @Override
        public void onMonitor(Bundle param) {

        }

    }
}
