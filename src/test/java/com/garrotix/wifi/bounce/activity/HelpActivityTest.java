/*
 * Walks HelpActivity through its language and page controls in a single test. It starts on page 0
 * with the Chinese help text. The English button swaps the text, sets the app's languageIndex to 1
 * and changes the strings StringUtils hands out, and the Chinese button restores the text and
 * index 0. The arrows move the ViewPager and hide themselves at the ends: only the right arrow
 * shows on page 0 and only the left on page 1. The return button finishes the activity.
 */
package com.garrotix.wifi.bounce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garrotix.wifi.bounce.app.WifiApp;
import com.garrotix.wifi.bounce.jutils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void languageSwitchesPageTwoAndArrowsPage() {
        WifiApp app = (WifiApp) RuntimeEnvironment.getApplication();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                new Intent(app, HelpActivity.class)).setup().get();
        ViewPager pager = help.findViewById(R.id.viewPagersInfo);
        View left = help.findViewById(R.id.btnLeftInfo);
        View right = help.findViewById(R.id.btnRightInfo);
        TextView text = help.findViewById(R.id.tvHelpPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(help.findViewById(R.id.btnEnglishPager).isShown());
        assertEquals(help.getString(R.string.help_text_cn), text.getText().toString());

        // Captured before switching so the comparison shows StringUtils returns different text
        // once the language changes.
        String chineseToast = StringUtils.getInstance(help).strNoConnect;
        help.findViewById(R.id.btnEnglishPager).performClick();
        assertEquals(help.getString(R.string.help_text_en), text.getText().toString());
        assertEquals(1, app.languageIndex);
        assertNotEquals(chineseToast, StringUtils.getInstance(help).strNoConnect);
        help.findViewById(R.id.btnChinesePager).performClick();
        assertEquals(help.getString(R.string.help_text_cn), text.getText().toString());
        assertEquals(0, app.languageIndex);

        // On page 0 the left arrow is GONE, since there is nothing before the first page.
        assertEquals(View.GONE, left.getVisibility());
        right.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        help.findViewById(R.id.btnReturnInfo).performClick();
        assertTrue(help.isFinishing());
    }
}
