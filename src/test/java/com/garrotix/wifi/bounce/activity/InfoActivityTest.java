/*
 * Checks that InfoActivity's arrows are wired and clicking them keeps it open, while return
 * finishes it.
 */
package com.garrotix.wifi.bounce.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void arrowsStayAndReturnCloses() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class)).setup().get();
        assertTrue(info.findViewById(R.id.btnLeftInfo).hasOnClickListeners());
        info.findViewById(R.id.btnRightInfo).performClick();
        info.findViewById(R.id.btnLeftInfo).performClick();
        assertFalse(info.isFinishing());
        info.findViewById(R.id.btnReturnInfo).performClick();
        assertTrue(info.isFinishing());
    }
}
