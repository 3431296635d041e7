/*
 * Lets the user pick the app's theme color through three controls: a season-theme switch, a
 * custom-color switch with a color picker, and a table of preset colors. Each choice is written to
 * preferences and previewed at once by applyThemeColor, which tints the toolbar, status bar and
 * switch thumbs from the chosen style, optionally over a fading snapshot of the old screen.
 * refreshThemeViews reads the two stored switches to decide which controls show and which switch
 * may be toggled. finish recreates the running MainActivity so it picks up the new colors.
 */
package com.dorlania.mobile3.settings.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flask.colorpicker.ColorPickerView;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainActivity;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.TextCircleView;
import com.dorlania.mobile3.util.ThemeColor;
import com.dorlania.mobile3.util.ThemeHelper;

public class ThemeColorActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * These fields are injected by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.color_picker_view)
    ColorPickerView colorPickerView;

    @BindView(R.id.color_picker_view_layout)
    LinearLayout colorPickerViewLayout;

    @BindView(R.id.custom_theme_color_switch)
    SwitchCompat customThemeColorSwitch;

    @BindView(android.R.id.content)
    View mContentView;

    @BindView(R.id.preference_theme_table)
    TableLayout themeTable;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.season_theme_switch)
    SwitchCompat seasonThemeSwitch;

    @BindView(R.id.season_theme_description)
    TextView seasonThemeDescription;

    @BindView(R.id.custom_theme_color_description)
    TextView customThemeColorDescription;

    @BindView(R.id.season_theme_preference)
    RelativeLayout seasonThemePreference;

    /**
     * The snapshot is copied into a new bitmap before the drawing cache is disabled, because
     * disabling frees the cached one. Returns null when the view produced no cache.
     */
    private static Bitmap captureViewBitmap(final View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap sourceBitmap = view.getDrawingCache();
        if (sourceBitmap != null) {
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap);
            view.setDrawingCacheEnabled(false);
            return bitmap;
        }
        return null;
    }

    /**
     * Lays a full-size copy of the old screen over the decor view (-1 is MATCH_PARENT) and fades
     * it from alpha 1 to 0 over 1000 ms. Once the animation ends, the overlay is removed. Nothing
     * happens if the snapshot failed or the decor view is not a ViewGroup.
     */
    private static void showThemeChangeFade(final Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        final Bitmap bitmap = captureViewBitmap(decorView);
        if (decorView instanceof ViewGroup && bitmap != null) {
            final View view = new View(activity.getApplicationContext());
            view.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            ((ViewGroup) decorView).addView(view, layoutParams);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            objectAnimator.setDuration(1000L);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ((ViewGroup) decorView).removeView(view);
                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Refresh all description text on views
     */
    private void refreshThemeViews() {
        // The two stored flags choose the layout. With season on only, both the picker and the
        // table are hidden and the custom switch is locked. With custom on only, the picker shows
        // and the season switch is locked. With both off, the table shows and both switches are
        // enabled. With both on, no branch matches and the previous state stays.
        boolean isSeasonTheme = PreferenceHelper.getBooleanPref("pref_key_show_season_theme", false, this);
        boolean isCustomThemeColor = PreferenceHelper.getBooleanPref("pref_key_custom_theme_color", false, this);

        seasonThemeDescription.setText(isSeasonTheme ? getString(R.string.pref_summary_season_theme_on) :
                getString(R.string.pref_summary_season_theme_off));
        customThemeColorDescription.setText(isCustomThemeColor ? getString(R.string.pref_summary_custom_theme_color_on) :
                getString(R.string.pref_summary_custom_theme_color_off));

        if (isSeasonTheme && !isCustomThemeColor) {
            colorPickerViewLayout.setVisibility(View.GONE);
            themeTable.setVisibility(View.GONE);

            seasonThemeSwitch.setEnabled(true);
            customThemeColorSwitch.setEnabled(false);
        } else if (!isSeasonTheme && isCustomThemeColor) {
            colorPickerViewLayout.setVisibility(View.VISIBLE);
            themeTable.setVisibility(View.GONE);

            seasonThemeSwitch.setEnabled(false);
            customThemeColorSwitch.setEnabled(true);
        } else if (!isSeasonTheme && !isCustomThemeColor) {
            colorPickerViewLayout.setVisibility(View.GONE);
            themeTable.setVisibility(View.VISIBLE);

            seasonThemeSwitch.setEnabled(true);
            customThemeColorSwitch.setEnabled(true);
        }

        // Runs after the branches, so on a non-light theme it hides the season row and the table
        // whatever the flags say.
        if (ThemeHelper.isLightTheme(this)) {
            seasonThemePreference.setVisibility(View.VISIBLE);
        } else {
            seasonThemePreference.setVisibility(View.GONE);
            themeTable.setVisibility(View.GONE);
        }

    }

    private void populateThemeColors() {
        // Fills the table with rows of five items. The check i % 5 == 4 closes a row after its
        // fifth item, so 12 colors give rows of 5, 5 and 2. The final addView appends the last
        // row, which is empty when the count is a multiple of five.
        int[] colors = getResources().getIntArray(R.array.pref_themes_color);
        TableRow tableRow = new TableRow(getBaseContext());
        for (int i = 0; i < colors.length; i++) {
            LayoutInflater layoutInflater = LayoutInflater.from(tableRow.getContext());
            LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.preference_theme_color_item,
                    tableRow, false);

            TextCircleView textCircleView = (TextCircleView) linearLayout.findViewById(R.id.preference_theme_color);
            textCircleView.setColor(colors[i]);

            tableRow.addView(linearLayout);
            if (i % 5 == 4) {
                themeTable.addView(tableRow);
                tableRow = new TableRow(getBaseContext());
            }

            // The final copy of the loop index lets the click listener capture it. Clicking stores
            // the index as the season theme value and previews the style at that index with a
            // fade.
            final int j = i;
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceHelper.setStringPref("pref_key_season_theme", String.valueOf(j), getBaseContext());
                    applyThemeColor(ThemeHelper.getSeasonThemeAt(j), true);
                }
            });
        }
        themeTable.addView(tableRow);
    }

    public final void applyThemeColor(int styleId, boolean fade) {
        if (fade) {
            showThemeChangeFade(this);
        }
        // Reads two colors from the style at fixed indexes of R.styleable.mobile3, with black and
        // gray as fallbacks. The array is recycled right after the reads.
        TypedArray typedArray = obtainStyledAttributes(styleId, R.styleable.mobile3);
        int colorPrimary = typedArray.getColor(54, Color.BLACK);
        int colorPrimaryDark = typedArray.getColor(55, Color.GRAY);
        typedArray.recycle();

        // Under the wallpaper theme the toolbar and status bar are left alone. Only the switch
        // thumbs are tinted.
        if (!ThemeHelper.isWallpaperThemeActive(this)) {
            toolbar.setBackgroundColor(colorPrimary);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(colorPrimaryDark);
            }
        }

        // A ColorStateList uses the first state set that matches. The "not checked" set maps to
        // R.color.crystal, and the "checked" set maps to the primary color.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_checked},  // checked
        };

        int[] colorsSwitch = new int[]{
                ContextCompat.getColor(this, R.color.crystal),
                colorPrimary
        };
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(android.support.v4.graphics.drawable.DrawableCompat.wrap(seasonThemeSwitch.getThumbDrawable()),
                new ColorStateList(states, colorsSwitch));
        android.support.v4.graphics.drawable.DrawableCompat.setTintList(android.support.v4.graphics.drawable.DrawableCompat.wrap(customThemeColorSwitch.getThumbDrawable()),
                new ColorStateList(states, colorsSwitch));
    }

    @Override
    public void finish() {
        // Recreates the main screen, when one exists, so the colors chosen here take effect there.
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            AppUtils.recreate(mainActivity);
        }
        super.finish();
    }

    @Override
    public final void navigateUp() {
        AppUtils.navigateToDrawerItem(this, R.id.settings_drawer_item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.season_theme_switch: {
                // Store the on/off setting for the season theme in Shared Preferences
                PreferenceHelper.setBooleanPref("pref_key_show_season_theme", seasonThemeSwitch.isChecked(), this);
                // Switching on previews the season theme. Switching off returns to the current
                // theme. refreshThemeViews then locks or unlocks the other switch.
                applyThemeColor(isChecked ? ThemeHelper.getSeasonTheme() : ThemeHelper.getCurrentTheme(this), true);
                refreshThemeViews();
                break;
            }
            case R.id.custom_theme_color_switch: {
                // Store the on/off setting for custom theme colors in Shared Preferences
                PreferenceHelper.setBooleanPref("pref_key_custom_theme_color", customThemeColorSwitch.isChecked(), this);
                // Switching on reads the flag just written and previews the custom color style.
                // Switching off previews the current theme.
                if (isChecked) {
                    if (PreferenceHelper.getBooleanPref("pref_key_custom_theme_color", false, this)) {
                        applyThemeColor(ThemeColor.getThemeStyleId(this), true);
                    }
                } else {
                    applyThemeColor(ThemeHelper.getCurrentTheme(this), true);
                }
                refreshThemeViews();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_theme_color_activity);
        ButterKnife.bind(this);
        // The switches are set before their listeners are attached, so restoring the stored state
        // neither rewrites preferences nor starts a preview.
        seasonThemeSwitch.setChecked(PreferenceHelper.getBooleanPref("pref_key_show_season_theme", false, this));
        seasonThemeSwitch.setOnCheckedChangeListener(this);
        customThemeColorSwitch.setChecked(PreferenceHelper.getBooleanPref("pref_key_custom_theme_color", false, this));
        customThemeColorSwitch.setOnCheckedChangeListener(this);
        // The stored value is six hex digits without '#'; the default is 1976D2.
        colorPickerView.setColor(Color.parseColor("#" +
                        PreferenceHelper.getStringPref("pref_key_custom_theme_color_value", "1976D2", this)),
                true);
        colorPickerView.addOnColorChangedListener(new com.flask.colorpicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Each channel is snapped down to a multiple of 15 by integer division. For
                // example, 1976D2 has channels 25, 118 and 210, which become 15, 105 and 210.
                // Color.rgb always sets alpha to ff, so toHexString gives "ff0f69d2", and
                // substring(2) stores "0f69d2".
                int selectedColor = colorPickerView.getSelectedColor();
                int[] rgb = {Color.red(selectedColor), Color.green(selectedColor), Color.blue(selectedColor)};

                PreferenceHelper.setStringPref("pref_key_custom_theme_color_value",
                        Integer.toHexString(Color.rgb(
                                Math.round(rgb[0] / 15) * 15,
                                Math.round(rgb[1] / 15) * 15,
                                Math.round(rgb[2] / 15) * 15)).
                                substring(2), ThemeColorActivity.this);

                // Apply the new custom theme color in real time
                if (ThemeHelper.isCustomThemeColorEnabled(ThemeColorActivity.this)) {
                    // Live updates skip the fade, so dragging the picker does not stack snapshot
                    // overlays.
                    applyThemeColor(ThemeColor.getThemeStyleId(ThemeColorActivity.this), false);
                }
            }
        });
        colorPickerView.addOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
            }
        });

        setSupportActionBar(toolbar);
        // The table is filled before refreshThemeViews sets its visibility.
        populateThemeColors();
        refreshThemeViews();
    }
}
