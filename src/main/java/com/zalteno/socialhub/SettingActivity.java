/*
 * Settings screen that loads stored preferences from AppSettings and AppLockSetting into its
 * widgets and writes most changes back the moment the user toggles them. onCreate inflates the
 * layout, binds views and attaches listeners before filling the widgets from stored values, so
 * listeners are already live while that happens. Three dialogs edit per-service choices keyed by
 * the ServiceInfo keys: a checklist of which services show, a checklist of auto choices whose
 * checked icons form a summary string, and a radio list that picks one initial service, saved as
 * "name:icon". The filter intensity is held in a field and saved only on leaving through back or
 * the home arrow, and the app lock turns on only through AppLockActivity's result.
 */
package com.zalteno.socialhub;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.zalteno.socialhub.Custom.RadioGroupManager;
import com.zalteno.socialhub.Custom.TextBox;
import com.zalteno.socialhub.b.AppLockSetting;
import com.zalteno.socialhub.b.AppSettings;
import com.zalteno.socialhub.b.ServiceInfo;

public class SettingActivity extends AppCompatActivity
{
    private final String className;
    /**
     * Request code passed to startActivityForResult for the lock-setting screen and matched again
     * in onActivityResult.
     */
    private final int appLockRequest;
    RadioGroup layoutGroup;
    TextBox backActiveBox;
    TextView initialTextView;
    TextBox initialIconBox;
    TextBox editActiveBox;
    TextView pagesText;
    Button pagesButton;
    CheckedTextView fullscreenCheck;
    CheckedTextView exitDialogCheck;
    CheckedTextView externalLinkCheck;
    CheckedTextView showFabCheck;
    CheckedTextView filterCheck;
    CheckedTextView appLockCheck;
    LinearLayout filterPanel;
    AppCompatSeekBar intensitySeekBar;
    TextView rateText;
    TextView aboutMeText;
    TextView versionText;
    Button logoutButton;
    TextBox editInitialBox;
    RadioButton layout1Radio;
    RadioButton layout2Radio;
    RadioButton layout3Radio;
    AlertDialog filterDialog;
    AlertDialog sourceDialog;
    AlertDialog sourceCheckDialog;
    /**
     * Maps service key to its row in the source checklist dialog; filled by buildSourceList on
     * first use.
     */
    SparseArray<CheckedTextView> sourceChecks;
    /**
     * Maps service key to its row in the auto-choice checklist dialog; filled by buildFilterList
     * on first use.
     */
    SparseArray<CheckedTextView> filterChecks;
    /**
     * Maps service key to its radio button in the initial-service dialog; bindRadioSelection
     * reverses this map to find which key a tapped button belongs to.
     */
    SparseArray<AppCompatRadioButton> radioButtons;
    RadioGroupManager radioSelector;
    /**
     * Concatenated icon strings of the checked auto-choice rows, rebuilt by collectFilterText each
     * time that dialog's OK is pressed.
     */
    String filterText;
    /**
     * Pending initial-service choice as "serviceName:iconString"; stays empty until a radio is
     * restored or tapped, and the dialog's OK button saves nothing while it is empty.
     */
    String initialSelection;
    /**
     * Current screen-filter intensity in the range used by the seek bar, 0.20 upward; it is only
     * written to settings in onBackPressed.
     */
    float filterIntensity;
    
    /**
     * Starts the three key maps empty so that the build methods fill them the first time a dialog
     * opens, and seeds the intensity from stored settings.
     */
    public SettingActivity() {
        this.className = this.getClass().getName();
        this.appLockRequest = 1001;
        this.sourceChecks = new SparseArray<CheckedTextView>();
        this.filterChecks = new SparseArray<CheckedTextView>();
        this.radioButtons = new SparseArray<AppCompatRadioButton>();
        this.filterText = "";
        this.initialSelection = "";
        this.filterIntensity = AppSettings.getInstance(this).getScreenFilterIntensity();
    }

    /**
     * Clears the initial flag on every key in ServiceInfo.iconResIds, so that after
     * bindRadioSelection sets one key, only that key is flagged.
     */
    private void disableAllSources() {
        for (final int key : ServiceInfo.iconResIds.keySet()) {
            AppSettings.getInstance(this).setInitial(key, false);
        }
    }

    /**
     * Checks the radio of each key flagged as initial and rebuilds initialSelection from it; if
     * several keys were flagged, the last one iterated sets the text.
     */
    private void restoreInitialSelection() {
        for (final int key : ServiceInfo.iconResIds.keySet()) {
            if (AppSettings.getInstance(this).isInitial(key)) {
                this.radioButtons.get(key).setChecked(true);
                this.initialSelection = ServiceInfo.serviceNames.get(key) + ":" + this.getString(ServiceInfo.iconResIds.get(key));
            }
        }
    }
    
    private void setupActionBar() {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
    
    /**
     * Shows or hides the filter preview and its seek bar and recolors the bars to match: black
     * while the filter is on, the default blue when it is off. alpha sets the panel's opacity, so
     * 0.5 makes it half-transparent.
     */
    private void applyFilterTheme(final boolean enabled, final float alpha) {
        int barColor;
        if (enabled) {
            this.filterPanel.setAlpha(alpha);
            this.filterPanel.setVisibility(View.VISIBLE);
            this.intensitySeekBar.setVisibility(View.VISIBLE);
            barColor = Color.BLACK;
        }
        else {
            this.filterPanel.setVisibility(View.GONE);
            this.intensitySeekBar.setVisibility(View.GONE);
            barColor = Color.parseColor("#008aff");
        }
        this.applyBarColor(barColor);
    }
    
    /**
     * Paints both the action bar and the status bar, so the two always share one color.
     */
    private void applyBarColor(final int color) {
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
        this.setStatusBarColor(color);
    }
    
    /**
     * Wires every control on the screen. The check boxes are CheckedTextViews, which do not toggle
     * themselves on click, so each handler flips the state itself and then saves the new value.
     */
    private void bindListeners() {
        this.aboutMeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SettingActivity.this.startActivity(new Intent(SettingActivity.this, AboutMeActivity.class));
            }
        });
        this.externalLinkCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final boolean checked = !SettingActivity.this.externalLinkCheck.isChecked();
                SettingActivity.this.externalLinkCheck.setChecked(checked);
                AppSettings.getInstance(SettingActivity.this).setExternalLinkOn(checked);
            }
        });
        this.exitDialogCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final boolean checked = !SettingActivity.this.exitDialogCheck.isChecked();
                SettingActivity.this.exitDialogCheck.setChecked(checked);
                AppSettings.getInstance(SettingActivity.this).setExitDialogOn(checked);
            }
        });
        this.fullscreenCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final boolean checked = !SettingActivity.this.fullscreenCheck.isChecked();
                SettingActivity.this.fullscreenCheck.setChecked(checked);
                AppSettings.getInstance(SettingActivity.this).setFullscreen(checked);
            }
        });
        this.showFabCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final boolean checked = !SettingActivity.this.showFabCheck.isChecked();
                SettingActivity.this.showFabCheck.setChecked(checked);
                AppSettings.getInstance(SettingActivity.this).setShowFab(checked);
            }
        });
        this.rateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // Asks an installed store app to open this app's listing; if no activity handles
                // that scheme, the catch opens the same listing as a web page instead.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zalteno.socialhub"));
                try {
                    SettingActivity.this.startActivity(intent);
                }
                catch (ActivityNotFoundException ex) {
                    SettingActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalteno.socialhub")));
                }
            }
        });
        this.editActiveBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SettingActivity.this.showFilterDialog();
            }
        });
        this.editInitialBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SettingActivity.this.showInitialDialog();
            }
        });
        this.pagesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SettingActivity.this.showSourceDialog();
            }
        });
        // Stores the chosen layout as 0, 1 or 2 for the first, second and third radio; onCreate
        // maps those numbers back to the same radios.
        this.layoutGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                if (checkedId == R.id.radio_layout_1) {
                    AppSettings.getInstance(SettingActivity.this).setFacebookLayout(0);
                }
                else if (checkedId == R.id.radio_layout_2) {
                    AppSettings.getInstance(SettingActivity.this).setFacebookLayout(1);
                }
                else if (checkedId == R.id.radio_layout_3) {
                    AppSettings.getInstance(SettingActivity.this).setFacebookLayout(2);
                }
            }
        });
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                SettingActivity.this.clearCookies();
            }
        });
        // Saves the new filter state and refreshes the preview at once, using the stored intensity
        // rather than the unsaved value in filterIntensity.
        this.filterCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                final boolean checked = !SettingActivity.this.filterCheck.isChecked();
                SettingActivity.this.filterCheck.setChecked(checked);
                AppSettings.getInstance(SettingActivity.this).setScreenFilter(checked);
                SettingActivity.this.applyFilterTheme(checked, AppSettings.getInstance(SettingActivity.this).getScreenFilterIntensity());
            }
        });
        // When the box is off, launching AppLockActivity in SET_LOCK mode is the only way to turn
        // it on, and onActivityResult does the checking and saving. When the box is on, one tap
        // disables the lock at once.
        this.appLockCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (!SettingActivity.this.appLockCheck.isChecked()) {
                    SettingActivity.this.startActivityForResult(new Intent(SettingActivity.this, AppLockActivity.class).putExtra("type", AppLockActivity.LockMode.SET_LOCK), appLockRequest);
                }
                else {
                    SettingActivity.this.appLockCheck.setChecked(false);
                    AppLockSetting.APP_LOCK_ENABLED.setValue(SettingActivity.this, false);
                }
            }
        });
        this.intensitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Maps seek bar progress to intensity as (progress + 20) / 100, so progress 0 gives
            // 0.20 and progress 30 gives 0.50; the preview is forced visible while dragging,
            // whatever the saved filter state.
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                SettingActivity.this.filterIntensity = (float)(progress + 20) / 100.0f;
                SettingActivity.this.applyFilterTheme(true, SettingActivity.this.filterIntensity);
            }
            
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
            
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        });
    }
    
    /**
     * Deletes every WebView cookie. On API 21 and later the delete runs asynchronously with a
     * no-op callback and flush writes the store to disk; older releases need a CookieSyncManager
     * instance before the old synchronous call.
     */
    private void clearCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                public void onReceiveValue(final Boolean value) {
                }
            });
            cookieManager.flush();
        }
        else {
            CookieSyncManager.createInstance(this);
            cookieManager.removeAllCookie();
        }
    }
    
    private void bindViews() {
        this.backActiveBox = (TextBox)this.findViewById(R.id.tb_back_active);
        this.initialTextView = (TextView)this.findViewById(R.id.tv_initial_active);
        this.initialIconBox = (TextBox)this.findViewById(R.id.tb_initial_active_icon);
        this.editActiveBox = (TextBox)this.findViewById(R.id.tb_edit_active_wrapper);
        this.editInitialBox = (TextBox)this.findViewById(R.id.tb_edit_initial);
        this.pagesText = (TextView)this.findViewById(R.id.tv_pages);
        this.pagesButton = (Button)this.findViewById(R.id.btn_pages);
        this.fullscreenCheck = (CheckedTextView)this.findViewById(R.id.cb_fullscreen);
        this.exitDialogCheck = (CheckedTextView)this.findViewById(R.id.cb_exit_dialog);
        this.externalLinkCheck = (CheckedTextView)this.findViewById(R.id.cb_external_link);
        this.showFabCheck = (CheckedTextView)this.findViewById(R.id.cb_show_fab);
        this.filterCheck = (CheckedTextView)this.findViewById(R.id.cb_filter);
        this.appLockCheck = (CheckedTextView)this.findViewById(R.id.cb_app_lock);
        this.rateText = (TextView)this.findViewById(R.id.tv_rate);
        this.layoutGroup = (RadioGroup)this.findViewById(R.id.radio_fb_layout);
        this.layout1Radio = (RadioButton)this.findViewById(R.id.radio_layout_1);
        this.layout2Radio = (RadioButton)this.findViewById(R.id.radio_layout_2);
        this.layout3Radio = (RadioButton)this.findViewById(R.id.radio_layout_3);
        this.aboutMeText = (TextView)this.findViewById(R.id.tv_about_me);
        this.versionText = (TextView)this.findViewById(R.id.tv_app_version);
        this.logoutButton = (Button)this.findViewById(R.id.btn_logout);
        this.filterPanel = (LinearLayout)this.findViewById(R.id.ll_filter);
        this.intensitySeekBar = (AppCompatSeekBar)this.findViewById(R.id.sb_filter_intensity);
    }
    
    /**
     * Inflates a fresh checklist view on every call, but fills filterChecks only while the map is
     * empty, so from the second call on the map still points at the rows of the first inflated
     * view.
     */
    private View buildFilterList() {
        final View inflate = LayoutInflater.from(this).inflate(R.layout.view_wrapper_checkbox_selection_list, null);
        // All fourteen service rows are registered under keys 1 to 14, matching the keys iterated
        // from ServiceInfo.iconResIds.
        if (this.filterChecks == null || this.filterChecks.size() == 0) {
            this.filterChecks.put(1, (CheckedTextView)inflate.findViewById(R.id.cb_fb));
            this.filterChecks.put(2, (CheckedTextView)inflate.findViewById(R.id.cb_twitter));
            this.filterChecks.put(3, (CheckedTextView)inflate.findViewById(R.id.cb_link));
            this.filterChecks.put(4, (CheckedTextView)inflate.findViewById(R.id.cb_messenger));
            this.filterChecks.put(5, (CheckedTextView)inflate.findViewById(R.id.cb_gplus));
            this.filterChecks.put(8, (CheckedTextView)inflate.findViewById(R.id.cb_tumblr));
            this.filterChecks.put(11, (CheckedTextView)inflate.findViewById(R.id.cb_tweetdeck));
            this.filterChecks.put(12, (CheckedTextView)inflate.findViewById(R.id.cb_flickr));
            this.filterChecks.put(6, (CheckedTextView)inflate.findViewById(R.id.cb_quora));
            this.filterChecks.put(10, (CheckedTextView)inflate.findViewById(R.id.cb_reddit));
            this.filterChecks.put(13, (CheckedTextView)inflate.findViewById(R.id.cb_9gag));
            this.filterChecks.put(7, (CheckedTextView)inflate.findViewById(R.id.cb_instagram));
            this.filterChecks.put(9, (CheckedTextView)inflate.findViewById(R.id.cb_pinterest));
            this.filterChecks.put(14, (CheckedTextView)inflate.findViewById(R.id.cb_telegram));
        }
        return inflate;
    }
    
    /**
     * Works like buildFilterList on a separate map: a new view is inflated on every call, yet
     * sourceChecks keeps the rows from the first inflation.
     */
    private View buildSourceList() {
        final View inflate = LayoutInflater.from(this).inflate(R.layout.view_wrapper_checkbox_selection_list, null);
        if (this.sourceChecks == null || this.sourceChecks.size() == 0) {
            this.sourceChecks.put(1, (CheckedTextView)inflate.findViewById(R.id.cb_fb));
            this.sourceChecks.put(2, (CheckedTextView)inflate.findViewById(R.id.cb_twitter));
            this.sourceChecks.put(3, (CheckedTextView)inflate.findViewById(R.id.cb_link));
            this.sourceChecks.put(4, (CheckedTextView)inflate.findViewById(R.id.cb_messenger));
            this.sourceChecks.put(5, (CheckedTextView)inflate.findViewById(R.id.cb_gplus));
            this.sourceChecks.put(8, (CheckedTextView)inflate.findViewById(R.id.cb_tumblr));
            this.sourceChecks.put(11, (CheckedTextView)inflate.findViewById(R.id.cb_tweetdeck));
            this.sourceChecks.put(12, (CheckedTextView)inflate.findViewById(R.id.cb_flickr));
            this.sourceChecks.put(6, (CheckedTextView)inflate.findViewById(R.id.cb_quora));
            this.sourceChecks.put(10, (CheckedTextView)inflate.findViewById(R.id.cb_reddit));
            this.sourceChecks.put(13, (CheckedTextView)inflate.findViewById(R.id.cb_9gag));
            this.sourceChecks.put(7, (CheckedTextView)inflate.findViewById(R.id.cb_instagram));
            this.sourceChecks.put(9, (CheckedTextView)inflate.findViewById(R.id.cb_pinterest));
            this.sourceChecks.put(14, (CheckedTextView)inflate.findViewById(R.id.cb_telegram));
        }
        return inflate;
    }
    
    /**
     * Refreshes each row from isShow and rebinds the click handlers before showing. The dialog is
     * created once, with the view from the first call, and reused afterwards; its OK button only
     * closes it because every row saves itself on click.
     */
    private void showSourceDialog() {
        final View sourceList = this.buildSourceList();
        this.syncSourceChecks();
        this.bindSourceClicks();
        if (this.sourceCheckDialog == null) {
            this.sourceCheckDialog = new AlertDialog.Builder(this).setView(sourceList).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                }
            }).create();
        }
        this.sourceCheckDialog.show();
    }
    
    /**
     * Copies each service's stored show flag into its check row so the dialog opens with the
     * current settings.
     */
    private void syncSourceChecks() {
        for (final int key : ServiceInfo.iconResIds.keySet()) {
            this.sourceChecks.get(key).setChecked(AppSettings.getInstance(this).isShow(key));
        }
    }
    
    /**
     * Each row flips itself and saves its key's show flag on every tap, so changes persist even if
     * the dialog is dismissed without pressing OK.
     */
    private void bindSourceClicks() {
        for (final int key : ServiceInfo.iconResIds.keySet()) {
            this.sourceChecks.get(key).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    final AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView)view;
                    checkedTextView.setChecked(!checkedTextView.isChecked());
                    AppSettings.getInstance(SettingActivity.this).setShow(key, checkedTextView.isChecked());
                }
            });
        }
    }
    
    /**
     * Rows save their auto flag as they are tapped; pressing OK additionally rebuilds the summary
     * string, shows it in backActiveBox and stores it with setBackApps. The dialog is built once
     * and then reused.
     */
    private void showFilterDialog() {
        final View filterList = this.buildFilterList();
        this.bindFilterClicks();
        if (this.filterDialog == null) {
            this.filterDialog = new AlertDialog.Builder(this).setView(filterList).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    SettingActivity.this.backActiveBox.setText(SettingActivity.this.collectFilterText());
                    AppSettings.getInstance(SettingActivity.this).setBackApps(SettingActivity.this.filterText);
                }
            }).create();
        }
        this.filterDialog.show();
    }
    
    /**
     * Resets each row to its stored auto flag before attaching a handler that flips the row and
     * saves the new flag for that key.
     */
    private void bindFilterClicks() {
        for (final int key : ServiceInfo.iconResIds.keySet()) {
            this.filterChecks.get(key).setChecked(AppSettings.getInstance(this).isAuto(key));
            this.filterChecks.get(key).setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    final AppCompatCheckedTextView checkedTextView = (AppCompatCheckedTextView)view;
                    checkedTextView.setChecked(!checkedTextView.isChecked());
                    AppSettings.getInstance(SettingActivity.this).setAuto(key, checkedTextView.isChecked());
                }
            });
        }
    }
    
    /**
     * Rebuilds filterText by appending the icon string of every checked row in key iteration
     * order; with no rows checked the result is empty.
     */
    private String collectFilterText() {
        this.filterText = "";
        for (final int key : ServiceInfo.iconResIds.keySet()) {
            if (this.filterChecks.get(key).isChecked()) {
                this.filterText = this.filterText + this.getString(ServiceInfo.iconResIds.get(key));
            }
        }
        return this.filterText;
    }
    
    /**
     * Inflates the radio list and fills radioButtons only on the first call, the same pattern as
     * the two checklist builders.
     */
    private View buildRadioList() {
        final View inflate = LayoutInflater.from(this).inflate(R.layout.view_wrapper_radio_selection_list, null);
        if (this.radioButtons == null || this.radioButtons.size() == 0) {
            this.radioButtons.put(1, (AppCompatRadioButton)inflate.findViewById(R.id.radio_fb));
            this.radioButtons.put(2, (AppCompatRadioButton)inflate.findViewById(R.id.radio_twitter));
            this.radioButtons.put(3, (AppCompatRadioButton)inflate.findViewById(R.id.radio_link));
            this.radioButtons.put(4, (AppCompatRadioButton)inflate.findViewById(R.id.radio_messenger));
            this.radioButtons.put(5, (AppCompatRadioButton)inflate.findViewById(R.id.radio_gplus));
            this.radioButtons.put(8, (AppCompatRadioButton)inflate.findViewById(R.id.radio_tumblr));
            this.radioButtons.put(11, (AppCompatRadioButton)inflate.findViewById(R.id.radio_tweetdeck));
            this.radioButtons.put(12, (AppCompatRadioButton)inflate.findViewById(R.id.radio_flickr));
            this.radioButtons.put(6, (AppCompatRadioButton)inflate.findViewById(R.id.radio_quora));
            this.radioButtons.put(10, (AppCompatRadioButton)inflate.findViewById(R.id.radio_reddit));
            this.radioButtons.put(13, (AppCompatRadioButton)inflate.findViewById(R.id.radio_9gag));
            this.radioButtons.put(7, (AppCompatRadioButton)inflate.findViewById(R.id.radio_instagram));
            this.radioButtons.put(9, (AppCompatRadioButton)inflate.findViewById(R.id.radio_pinterest));
            this.radioButtons.put(14, (AppCompatRadioButton)inflate.findViewById(R.id.radio_telegram));
        }
        return inflate;
    }
    
    /**
     * A new RadioGroupManager is made over the same buttons on each open, and then the stored
     * choice is restored before the selection listener is bound. The dialog itself is created
     * once; its OK button writes the initial service only when initialSelection has a value.
     */
    private void showInitialDialog() {
        final View radioList = this.buildRadioList();
        this.radioSelector = new RadioGroupManager(this.radioButtons);
        this.restoreInitialSelection();
        this.bindRadioSelection();
        if (this.sourceDialog == null) {
            this.sourceDialog = new AlertDialog.Builder(this).setView(radioList).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialogInterface, final int which) {
                    if (!TextUtils.isEmpty(SettingActivity.this.initialSelection)) {
                        // Splits the pending "name:icon" choice into the label text and the icon
                        // text.
                        SettingActivity.this.initialTextView.setText(SettingActivity.this.initialSelection.split(":")[0]);
                        SettingActivity.this.initialIconBox.setText(SettingActivity.this.initialSelection.split(":")[1]);
                        AppSettings.getInstance(SettingActivity.this).setInitialApps(SettingActivity.this.initialSelection);
                    }
                }
            }).create();
        }
        this.sourceDialog.show();
    }
    
    /**
     * On a radio tap, clears every initial flag, finds the tapped button's key by reverse lookup
     * in radioButtons, flags that key and rebuilds the pending "name:icon" string.
     */
    private void bindRadioSelection() {
        this.radioSelector.setListener(new RadioGroupManager.OnButtonSelectedListener() {
            @Override
            public void onButtonSelected(final int resourceId, final AppCompatRadioButton button) {
                SettingActivity.this.disableAllSources();
                final int key = SettingActivity.this.radioButtons.keyAt(SettingActivity.this.radioButtons.indexOfValue(button));
                AppSettings.getInstance(SettingActivity.this).setInitial(key, true);
                SettingActivity.this.initialSelection = ServiceInfo.serviceNames.get(key) + ":" + SettingActivity.this.getString(ServiceInfo.iconResIds.get(key));
            }
        });
    }
    
    /**
     * API 21 and later color the status bar directly. On API 19 and 20 both bars are made
     * translucent and the color argument is ignored, and older releases are left unchanged.
     */
    public void setStatusBarColor(final int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(color);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
    
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only the lock request with result code 1001 turns the lock on. Any other result leaves the
        // box unchecked, so backing out of AppLockActivity keeps the lock off.
        if (requestCode == appLockRequest && resultCode == 1001) {
            this.appLockCheck.setChecked(true);
            AppLockSetting.APP_LOCK_ENABLED.setValue(this, true);
        }
    }
    
    /**
     * Leaving the screen is the only place the seek bar's intensity is written to settings; both
     * the hardware back button and the home arrow lead here.
     */
    public void onBackPressed() {
        super.onBackPressed();
        AppSettings.getInstance(this).setScreenFilterIntensity(this.filterIntensity);
    }
    
    /**
     * Listeners are bound before the widgets are filled, so filling them can fire group or seek
     * bar listeners as well.
     */
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_setting);
        this.applyBarColor(Color.parseColor("#008aff"));
        this.setupActionBar();
        this.bindViews();
        this.bindListeners();
        // Shows the stored auto-choice summary string built earlier by collectFilterText.
        this.backActiveBox.setText(AppSettings.getInstance(this).getBackApps());
        // The stored initial choice is expected in the "name:icon" form that the initial-service
        // dialog saves.
        if (AppSettings.getInstance(this).getInitialApps() != null) {
            this.initialTextView.setText(AppSettings.getInstance(this).getInitialApps().split(":")[0]);
            this.initialIconBox.setText(AppSettings.getInstance(this).getInitialApps().split(":")[1]);
        }
        this.externalLinkCheck.setChecked(AppSettings.getInstance(this).isExternalLinkOn());
        this.exitDialogCheck.setChecked(AppSettings.getInstance(this).isExitDialogOn());
        this.fullscreenCheck.setChecked(AppSettings.getInstance(this).isFullscreen());
        this.showFabCheck.setChecked(AppSettings.getInstance(this).isShowFab());
        this.filterCheck.setChecked(AppSettings.getInstance(this).isScreenFilter());
        this.appLockCheck.setChecked(AppLockSetting.APP_LOCK_ENABLED.getBoolean(this));
        // Checking a radio here also fires the layout group's listener, which saves the same
        // layout number again.
        if (AppSettings.getInstance(this).getFacebookLayout() == 0) {
            this.layout1Radio.setChecked(true);
        }
        else if (AppSettings.getInstance(this).getFacebookLayout() == 1) {
            this.layout2Radio.setChecked(true);
        }
        else if (AppSettings.getInstance(this).getFacebookLayout() == 2) {
            this.layout3Radio.setChecked(true);
        }
        // Converts the stored intensity back to progress as intensity * 100 - 20, the inverse of
        // the seek bar mapping; for example 0.50 gives 30.
        this.intensitySeekBar.setProgress((int)(AppSettings.getInstance(this).getScreenFilterIntensity() * 100.0f) - 20);
        // Must run after setProgress: if the progress changes, the seek bar listener forces the
        // preview on, and this line restores the stored on or off state.
        this.applyFilterTheme(AppSettings.getInstance(this).isScreenFilter(), AppSettings.getInstance(this).getScreenFilterIntensity());
    }
    
    /**
     * The action bar's up arrow goes through onBackPressed, so it saves the intensity exactly as
     * the back button does.
     */
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    
    /**
     * Sets the version label every time the screen becomes visible.
     */
    protected void onStart() {
        super.onStart();
        this.versionText.setText("v 3.3.1");
    }
}
