package com.CalbeRen;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Serves the sample feeds, runs the feed service as Android would, and waits on the main looper. */
final class TestSupport {

    private TestSupport() {
    }

    /** Serves the sample feeds on their port for the length of each test. */
    static final class Feeds extends ExternalResource {
        HttpServer server;

        @Override
        protected void before() throws Exception {
            // The path is relative, so tests must run from the project root, where stubs/feeds
            // lies.
            server = FeedServer.start(new File("stubs/feeds"), FeedServer.PORT);
        }

        @Override
        protected void after() {
            // A delay of zero frees the fixed port at once, so the next test's server can bind it
            // again.
            server.stop(0);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper is idled before each check so posted results are seen, and the condition
            // gets one last try after the deadline.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Runs the RssService intent the app started last, as the system would. */
    static Intent runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        // This takes the oldest started intent off Robolectric's queue, so repeated calls run the
        // starts in order.
        Intent intent = shadowOf(app).getNextStartedService();
        RssService service = Robolectric.buildService(RssService.class, intent).create().get();
        // The intent is handled on the test thread, so the fetch finishes before the looper is
        // idled.
        service.onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    /** The values of one column of the stored entries, in row order. */
    static List<String> entries(String column) {
        List<String> values = new ArrayList<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                RssFeedContract.EntryContract.ENTRIES_URI, null, null, null, "_id");
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(column)));
        }
        cursor.close();
        return values;
    }

    /** Opens a feed screen, runs the fetch it starts and lays out its grid once filled. */
    static <T extends RSSActivityBase> T openFeed(Class<T> screen, int items) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        runStartedService();
        final RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
        // The count must match exactly. A feed with any other number of entries fails after ten
        // seconds.
        waitFor(() -> recycler.getAdapter().getItemCount() == items);
        // Both sides are measured with an unspecified size of 0. The grid then gets a 1000x2000
        // frame, so its rows exist as views for the test to reach.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return activity;
    }
}
