/*
 * Sets up the start screen. It colours the action bar from the theme in the application's settings
 * and draws the title in black or white, whichever contrasts with that colour. On a first creation
 * only, it places an AccountFragment for the settings' module in the content area. refreshMenu
 * lets other code rebuild the options menu.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.AccountFragment;
import com.wellaren.model.Settings;
import com.wellaren.util.ColorUtils;

/** The start: shows the account screen of the module in the settings, under a coloured action bar. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Settings settings = ((ApplicationContext) getApplication()).settings;
        // Color.parseColor throws IllegalArgumentException on a string it can't parse, so a
        // malformed ActionBarBgColor stops the activity here.
        int barColor = Color.parseColor(settings.theme.ActionBarBgColor);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(barColor));
        SpannableString title = new SpannableString(getTitle());
        // Example: a bar of #FFEB3B gives brightness (299*255 + 587*235 + 114*59) / 1000 = 220,
        // which is not below 128, so the title is black.
        title.setSpan(new ForegroundColorSpan(ColorUtils.contrastColor(barColor)), 0, title.length(), 0);
        actionBar.setTitle(title);
        // After a recreation the fragment manager restores the existing fragment, so adding one
        // here would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", settings.moduleId);
            AccountFragment fragment = new AccountFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Rebuilds the options menu, so that it follows the session. */
    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }
}
