/*
 * Full-screen dimmed overlay that lets the user pick an app from an AppPicker and launch it,
 * either just once or saved with Always. Launches go through PackageIntents to build and check the
 * intent, and through ThemeUtils to send it. The overlay hides itself after a launch, on pause and
 * on any touch that reaches it. UnlockActions builds it and calls handleBackKey before adding it,
 * so a request the picker already holds is served without showing the overlay.
 */
package com.evrotia.goscreenlock.theme.gridy.unlocker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evrotia.goscreenlock.theme.gridy.R;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeConfig;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeUtils;
import com.evrotia.goscreenlock.theme.gridy.util.ThemeLifecycle;

public final class UnlockChoiceView extends FrameLayout implements View.OnClickListener,
        ThemeLifecycle {
    private LinearLayout container;
    private AppPicker appPicker;
    private Button alwaysButton;
    private Button justOnceButton;

    public UnlockChoiceView(Context context) {
        super(context);
        // Alpha 0x7F dims the screen behind, and the overlay covers the whole parent.
        setBackgroundColor(0x7F000000);
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        container = new LinearLayout(context);
        addView(container, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(0xAF000000);

        appPicker = new AppPicker(context);
        container.addView(appPicker);

        LinearLayout buttonRow = new LinearLayout(context);
        // Sizes scale with ThemeConfig.scale: at 2.0, padding is 20 px, buttons are 160 px tall
        // and text is 80 px.
        int padding = (int) (10.0F * ThemeConfig.scale);
        buttonRow.setPadding(padding, padding, padding, padding);

        container.addView(buttonRow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        alwaysButton = new Button(context);
        // Weight 1 on both buttons splits the row width equally between them.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (80.0F * ThemeConfig.scale), 1.0F);
        alwaysButton.setTextColor(Color.WHITE);
        alwaysButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (40.0F * ThemeConfig.scale));
        alwaysButton.setText("Always");
        alwaysButton.setOnClickListener(this);
        alwaysButton
                .setBackgroundResource(R.drawable.chiceapp_folder_button_selector);
        buttonRow.addView(alwaysButton, lp);

        justOnceButton = new Button(context);
        justOnceButton.setTextColor(Color.WHITE);
        justOnceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (int) (40.0F * ThemeConfig.scale));
        justOnceButton.setText("Just once");
        justOnceButton.setOnClickListener(this);
        justOnceButton
                .setBackgroundResource(R.drawable.chiceapp_folder_button_selector);

        // A new params object is needed because leftMargin must apply to the second button only.
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (80.0F * ThemeConfig.scale), 1.0F);
        lp.leftMargin = padding;
        buttonRow.addView(justOnceButton, lp);
    }

    /**
     * Returns true only when it launched something; a home request is served before a pending
     * package. With neither, it returns false and leaves visibility alone.
     */
    public final boolean handleBackKey() {
        if (appPicker.consumeHomeRequest()) {
            setVisibility(View.GONE);
            // HOME goes through UnlockActions and ends as the type 0 unlock broadcast.
            UnlockActions.launchAction(getContext(), UnlockTarget.HOME);
        } else {
            if (!appPicker.hasPendingPackage()) {
                return false;
            }

            setVisibility(View.GONE);
            launchPackage(appPicker.takePendingPackage());
        }

        return true;
    }

    @Override
    public final void onClick(View v) {
        // Both buttons land here and launch the selected package. Only Always with a non-empty
        // package saves it, which the MUSIC target later reads through
        // ThemeSetProvider.loadSelection.
        String pickedPackage = appPicker.getSelectedPackage();
        if ((pickedPackage != null) && (!pickedPackage.equals(""))
                && (v == alwaysButton)) {
            ThemeSetProvider.saveSelection(getContext(), pickedPackage);
        }

        // A null or empty selection makes launchPackage do nothing, so the overlay stays visible.
        launchPackage(pickedPackage);
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onStart(Bundle info) {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
        // Pause hides the overlay; the other lifecycle callbacks do nothing.
        setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final void onMonitor(Bundle info) {
    }

    /**
     * When the launch intent is null or does not resolve, nothing is sent, but a non-empty package
     * still hides the overlay.
     */
    private void launchPackage(String packageName) {
        if ((packageName != null) && (!packageName.equals(""))) {
            Intent intent = PackageIntents.getLaunchIntent(getContext(),
                    packageName);
            if (PackageIntents.canResolve(getContext(), intent)) {
                ThemeUtils.sendUnlockActionWithIntent(getContext(), null,
                        intent);
            }
            setVisibility(View.GONE);
        }
    }

    @Override
    public final void updateWeatherInfos(Bundle weather) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Any touch reaching the overlay hides it and is consumed, so views beneath never see it.
        setVisibility(View.GONE);
        return true;
    }
}
