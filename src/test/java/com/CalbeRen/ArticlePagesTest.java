/*
 * Robolectric tests for the article pager that a tap in a text feed opens. storedChannel opens a
 * feed screen and runs the fetch service it started, so the sample RSS channel is stored. It then
 * builds the intent that a tap on the channel's second entry would send. pageView polls until the
 * pager has loaded the entries and shows position 1, so the assertions see a bound page. The tests
 * check the page's text, the title, sharing, loading links inside the app with a refresh item, and
 * the order in which content text falls back.
 */
package com.CalbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticlePagesTest {

    @Rule
    public final TestSupport.Feeds feeds = new TestSupport.Feeds();

    /** The intent a feed screen's tap builds, for the sample RSS feed's channel, stored. */
    private Intent storedChannel(boolean openLinkInApp) {
        // The screen is built to supply the parent for the up intent. Building it also starts a
        // fetch, which the next line runs, storing the channel.
        Rss75737 feed = Robolectric.buildActivity(Rss75737.class).setup().get();
        Intent service = TestSupport.runStartedService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                RSSClassicContentActivity.class);
        // The channel id is read from the intent the screen's service was started with. The -1
        // default would only appear if that extra were absent.
        intent.putExtra("CHANNELID", service.getLongExtra("CHANNEL_ID", -1));
        // Position 1 is the second entry, "Green Valley", which pageView waits for and the tests
        // assert.
        intent.putExtra("POSITION", 1);
        intent.putExtra("FEED_LIST_ACTIVITY_TITLE", "Landscapes");
        intent.putExtra("OPEN_LINK_IN_APP", openLinkInApp);
        intent.putExtra("UP_INTENT", ActivityIntents.createUpIntent(feed, Rss75737.class));
        return intent;
    }

    private static View pageView(final RSSClassicContentActivity activity) throws Exception {
        // The pager loads its cursor asynchronously, and a page's view exists only after its
        // fragment is created. The wait needs all four sample entries, the current item at 1, and
        // that page's view.
        TestSupport.waitFor(() -> activity.pagerAdapter.getCount() == 4
                && activity.pager.getCurrentItem() == 1
                && activity.pagerAdapter.getItem(1).getView() != null);
        return activity.pagerAdapter.getItem(1).getView();
    }

    @Test
    public void pageShowsThatEntrysTitleAndTextAndSharesIt() throws Exception {
        RSSClassicContentActivity activity = Robolectric.buildActivity(
                RSSClassicContentActivity.class, storedChannel(false)).setup().get();
        View page = pageView(activity);
        assertEquals("Green Valley",
                ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A quiet green valley at dawn.",
                ((TextView) page.findViewById(R.id.text)).getText().toString().trim());
        assertEquals("Landscapes", activity.getTitle().toString());
        // When links are not opened in the app, the options menu carries no refresh item.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));

        // Share starts an intent whose text is "title: link" for the entry shown.
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("Green Valley: http://localhost:8642/items/green-valley",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void linksOpenInTheAppWithARefreshItem() throws Exception {
        RSSClassicContentActivity activity = Robolectric.buildActivity(
                RSSClassicContentActivity.class, storedChannel(true)).setup().get();
        WebView web = (WebView) pageView(activity).findViewById(R.id.web);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The entry's link is loaded into the page's WebView instead of being handed to another
        // app.
        assertEquals("http://localhost:8642/items/green-valley", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(R.id.refresh));
    }

    @Test
    public void contentTextFallsBackToDescriptionThenSummary() {
        // Each row tests one step of the fallback. Non-empty content wins. Empty content falls
        // through to the description. A null content and description fall through to the summary.
        // When nothing is usable the result is an empty string.
        MatrixCursor cursor = new MatrixCursor(new String[] { "content", "description", "summary" });
        cursor.addRow(new Object[] { "content", "description", "summary" });
        cursor.addRow(new Object[] { "", "description", "summary" });
        cursor.addRow(new Object[] { null, null, "summary" });
        cursor.addRow(new Object[] { null, "", null });
        String[] expected = { "content", "description", "summary", "" };
        for (String text : expected) {
            // A new cursor sits before its first row, so each check first moves to the next row.
            cursor.moveToNext();
            assertEquals(text, RSSContentActivity.getContentText(cursor));
        }
    }
}
