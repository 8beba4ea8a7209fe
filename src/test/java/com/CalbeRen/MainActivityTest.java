/*
 * Checks that the main screen's list holds 13 screen titles, "Photo Gallery" first, "Landscapes"
 * second and "Architecture" last. Also checks that tapping position 2 starts Rss75738.
 */
package com.CalbeRen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheScreensAndOpensTheOneTapped() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is the first child of android.R.id.content, so the screen sets it directly as
        // its content view.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Photo Gallery", list.getAdapter().getItem(0));
        assertEquals("Landscapes", list.getAdapter().getItem(1));
        assertEquals("Architecture", list.getAdapter().getItem(12));

        list.performItemClick(null, 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Rss75738.class.getName(), started.getComponent().getClassName());
    }
}
