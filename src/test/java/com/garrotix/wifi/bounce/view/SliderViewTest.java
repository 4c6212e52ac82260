/*
 * Checks SliderView under Robolectric: one test clicks the first and third children past both ends
 * of the range and checks what its SliderChange listener reports, and the other checks that no
 * direction attribute gives a vertical layout.
 */
package com.garrotix.wifi.bounce.view;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;

import com.garrotix.wifi.bounce.activity.R;
import com.garrotix.wifi.bounce.jutils.ComUtils;
import com.garrotix.wifi.bounce.module.inter.SliderChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderViewTest {

    @Test
    public void indexStaysWithinRangeAndCentreIsFlagged() {
        SliderView slider = new SliderView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sliderDirection, "landscape").build());
        final List<String> reports = new ArrayList<String>();
        slider.setType(new SliderChange() {
            @Override
            public void OnSliderChange(int index, byte value, boolean centre) {
                reports.add(index + ":" + value + ":" + centre);
            }
        }, 1);
        // With M = MAX_FINETUNE_VALUE, max is 2M+1, and each loop clicks 2M+2 times, which is more
        // than the whole range.
        int max = ComUtils.MAX_FINETUNE_VALUE * 2 + 1;
        for (int i = 0; i <= max; i++)
            slider.getChildAt(0).performClick();
        // Only M+1 clicks report, ending at value 0, so the value fell by one per click from M+1
        // and the extra clicks at 0 report nothing.
        assertEquals(ComUtils.MAX_FINETUNE_VALUE + 1, reports.size());
        assertEquals("1:0:false", reports.get(reports.size() - 1));
        reports.clear();
        for (int i = 0; i <= max; i++)
            slider.getChildAt(2).performClick();
        assertEquals(max, reports.size());
        // Starting from 0, report M carries M+1 and is flagged centre, while the top value, max,
        // is not.
        assertEquals("1:" + (ComUtils.MAX_FINETUNE_VALUE + 1) + ":true", reports.get(ComUtils.MAX_FINETUNE_VALUE));
        assertEquals("1:" + max + ":false", reports.get(max - 1));
    }

    @Test
    public void noDirectionBuildsTheVerticalSlider() {
        SliderView slider = new SliderView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        assertEquals(LinearLayout.VERTICAL, slider.getOrientation());
    }
}
