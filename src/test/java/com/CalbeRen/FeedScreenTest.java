package com.CalbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FeedScreenTest {

    private HttpServer server;

    @Before
    public void serve() throws Exception {
        server = TestSupport.serveFeeds();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void feedScreenFetchesStoresAndShowsItems() throws Exception {
        Rss75737 activity = Robolectric.buildActivity(Rss75737.class).setup().get();
        TestSupport.runStartedService();
        assertEquals(Arrays.asList("Golden Field", "Green Valley", "Blue Lake", "Purple Dusk"),
                TestSupport.entries("title"));

        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        TestSupport.waitFor(() -> recycler.getAdapter().getItemCount() == 4);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        TextView title = (TextView) recycler.getChildAt(0).findViewById(R.id.title);
        assertEquals("Golden Field", title.getText().toString());
    }
}
