/*
 * Opens the Rss98442 screen through TestSupport.openFeed with 3, matching the three RDF entries
 * asserted here. Checks that the entries are stored in feed order and bound to the recycler, whose
 * second child shows "Snowy Owl".
 */
package com.CalbeRen;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {

    @Rule
    public final TestSupport.Feeds feeds = new TestSupport.Feeds();

    @Test
    public void feedScreenFetchesStoresAndShowsItems() throws Exception {
        Rss98442 activity = TestSupport.openFeed(Rss98442.class, 3);
        assertEquals(Arrays.asList("Red Fox", "Snowy Owl", "Young Deer"),
                TestSupport.entries("title"));
        RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        TextView title = (TextView) recycler.getChildAt(1).findViewById(R.id.title);
        assertEquals("Snowy Owl", title.getText().toString());
    }
}
