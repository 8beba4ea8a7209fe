package com.CalbeRen;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;

/**
 * Base of every screen: applies the detail style to detail screens, sets the content view and
 * shows Up in the action bar when the parent screen is reachable.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Decides whether a screen offers Up. The app's themes are AppCompat ("material") themes, which
     * define colorPrimary; Up is offered only to screens themed from the named family.
     */
    public static class ThemeChecker {
        public boolean isParentReachable(Activity activity, String family) {
            TypedValue value = new TypedValue();
            // Needs both the "material" family and a colorPrimary that resolves in the activity's
            // theme.
            return "material".equals(family)
                    && activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        }
    }

    protected abstract void setContentView();

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /** Called when ads that were held back may load; the screens reload their banners here. */
    public void onDelayedAdLoad() {
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The overrides must be in the theme before super.onCreate, so the window and action bar
        // are built with them. Passing true lets them replace values the theme already sets.
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // Subclasses build their views here, after super.onCreate and before the action bar is set
        // up.
        setContentView();
        if (getHandleCustomWindowColor()) {
            getWindow().setStatusBarColor(ThemeUtils.getThemeColor(this, R.attr.colorPrimaryDark));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A hidden action bar still gets its Up setting.
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes this screen, which returns to the screen below it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
