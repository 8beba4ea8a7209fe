/*
 * Runs RssService directly against feeds served by the test rule's local HTTP server, then reads
 * the entries and channels tables through the app's content resolver. fetch builds the extras a
 * feed screen sends, adds or looks up the channel row for the URL, and calls onHandleIntent on the
 * test thread. It then idles the main looper so posted work such as toasts runs before the
 * assertions. The tests cover parsing of RSS 2.0, Atom and RDF, feeds whose format marker comes
 * late, channel rows deduplicated by link, the refresh throttle, and which feed each screen
 * refreshes. They also cover removing stale rows and keeping stored rows on errors.
 */
package com.CalbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    /**
     * Every expected link in the assertions is built on this base, so the rule's server must
     * answer at this address.
     */
    private static final String BASE = "http://localhost:8642/";
    @Rule
    public final TestSupport.Feeds feeds = new TestSupport.Feeds();
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Adds a handler on the rule's server that answers each request to path with status 200 and
     * body as UTF-8. Content-Length is set to the byte count, not the character count.
     */
    private void serveText(String path, final String body) {
        feeds.server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /**
     * Doubles as a lookup: inserting a link that is already stored returns that row's id.
     * channelTitle relies on this, and its expected feed titles show that the insert leaves the
     * stored title as it is.
     */
    private long channel(String url) {
        ContentValues values = new ContentValues();
        values.put("title", url);
        values.put("link", url);
        return ContentUris.parseId(resolver.insert(RssFeedContract.ChannelContract.CHANNELS_URI,
                values));
    }

    private void fetch(String url, boolean removeItemsNotInFeed) {
        fetch(url, removeItemsNotInFeed, false);
    }

    /**
     * MEDIA_SUPPORT is always true here, so media links and thumbnails are read. photoFeed only
     * sets FLICKR_ACTIVITY.
     */
    private void fetch(String url, boolean removeItemsNotInFeed, boolean photoFeed) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RssService.class);
        intent.putExtra("FLICKR_ACTIVITY", photoFeed);
        intent.putExtra("URL", url);
        intent.putExtra("CHANNEL_ID", channel(url));
        intent.putExtra("MEDIA_SUPPORT", true);
        intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", removeItemsNotInFeed);
        // Calling onHandleIntent on the created service runs the whole fetch on the test thread,
        // so the rows are written by the time it returns.
        Robolectric.buildService(RssService.class, intent).create().get().onHandleIntent(intent);
        // Idling the main looper runs whatever the service posted there, such as toasts, before
        // the test asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private String channelTitle(String url) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(
                RssFeedContract.ChannelContract.CHANNELS_URI, channel(url)), null, null, null, null);
        cursor.moveToFirst();
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        cursor.close();
        return title;
    }

    @Test
    public void rss20RulesReadMediaContentThumbnailsAndEnclosures() {
        fetch(BASE + "rss.xml", false);
        // The four sample items, in the feed's order. Each media link comes from media content or
        // an enclosure.
        assertEquals(Arrays.asList(BASE + "photos/photo_1.png", BASE + "photos/photo_2.png",
                BASE + "photos/photo_3.png", BASE + "photos/large.png"),
                TestSupport.entries("media_link"));
        // A thumbnail where the feed gives one, else the media link.
        assertEquals(Arrays.asList(BASE + "photos/thumb_1.png", BASE + "photos/thumb_2.png",
                BASE + "photos/photo_3.png", BASE + "photos/large.png"),
                TestSupport.entries("thumb"));
        assertEquals("A field of golden wheat.", TestSupport.entries("summary").get(0));
        // Content keeps its HTML markup. The next line shows that the summary holds the same text
        // with the tags stripped.
        assertEquals("<p>A quiet <i>green</i> valley at dawn.</p>",
                TestSupport.entries("content").get(1));
        assertEquals("A quiet green valley at dawn.", TestSupport.entries("summary").get(1));
        // Dates are stored as the feed's own string, not reformatted.
        assertEquals("Tue, 01 Dec 2026 10:00:00 +0000", TestSupport.entries("pubdate").get(0));
        assertEquals(BASE + "items/blue-lake", TestSupport.entries("link").get(2));
        // The feed's channel title replaces the URL that channel() first stored as the title.
        assertEquals("Sample Landscapes", channelTitle(BASE + "rss.xml"));
    }

    @Test
    public void atomRulesReadAlternateLinksEnclosuresAndDates() {
        fetch(BASE + "atom.xml", false);
        assertEquals(Arrays.asList("Red Roofs", "Night Bridge", "Market Square"),
                TestSupport.entries("title"));
        // Each link is the entry's alternate link element taken from its href attribute.
        assertEquals(Arrays.asList(BASE + "items/red-roofs", BASE + "items/night-bridge",
                BASE + "items/market-square"), TestSupport.entries("link"));
        assertEquals(BASE + "photos/photo_4.png", TestSupport.entries("media_link").get(0));
        assertEquals(BASE + "photos/thumb_4.png", TestSupport.entries("thumb").get(0));
        // Atom dates are also kept verbatim, here in ISO-8601 form.
        assertEquals("2026-12-01T12:00:00Z", TestSupport.entries("pubdate").get(0));
        assertEquals("The bridge by night.", TestSupport.entries("summary").get(1));
        assertEquals("Sample Cities", channelTitle(BASE + "atom.xml"));
    }

    @Test
    public void rdfRulesReadItemsBesideTheChannel() {
        // In RDF the items sit beside the channel element under the root, not inside it, and they
        // must still be read.
        fetch(BASE + "rdf.xml", false);
        assertEquals(Arrays.asList("Red Fox", "Snowy Owl", "Young Deer"),
                TestSupport.entries("title"));
        assertEquals(BASE + "items/owl", TestSupport.entries("link").get(1));
        assertEquals("2026-11-30T22:10:00Z", TestSupport.entries("pubdate").get(1));
        assertEquals("A deer at the edge of the wood.", TestSupport.entries("description").get(2));
        assertEquals("Sample Animals", channelTitle(BASE + "rdf.xml"));
    }

    @Test
    public void feedWithoutAMarkerInItsFirstKilobyteIsReadAsRssAndAtom() {
        // The 1100-space comment pushes each root element past the first 1024 characters, so no
        // format marker appears in the first kilobyte. Both feeds must still be parsed, one as RSS
        // and one as Atom.
        char[] padding = new char[1100];
        Arrays.fill(padding, ' ');
        String head = "<?xml version=\"1.0\"?><!--" + new String(padding) + "-->";
        serveText("/late-rss.xml", head + "<rss><channel><item><title>Late RSS</title>"
                + "<link>" + BASE + "a</link></item></channel></rss>");
        serveText("/late-atom.xml", head + "<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry>"
                + "<title>Late Atom</title><link href=\"" + BASE + "b\"/></entry></feed>");
        fetch(BASE + "late-rss.xml", false);
        fetch(BASE + "late-atom.xml", false);
        // Both fetches add to the same table, so the titles appear in fetch order.
        assertEquals(Arrays.asList("Late RSS", "Late Atom"), TestSupport.entries("title"));
    }

    @Test
    public void channelInsertReturnsTheStoredRowForAKnownLink() {
        // A second insert for the same link returns the same id, while a different link gets a new
        // row.
        long first = channel(BASE + "rss.xml");
        assertEquals(first, channel(BASE + "rss.xml"));
        assertNotEquals(first, channel(BASE + "atom.xml"));
    }

    @Test
    public void refreshWaitsFiveMinutesUnlessForced() {
        // Opening the screen queues a fetch of its feed. runStartedService takes that start and
        // runs it, leaving no service start queued.
        Rss75737 activity = Robolectric.buildActivity(Rss75737.class).setup().get();
        TestSupport.runStartedService();
        assertNull(shadowOf(activity).getNextStartedService());

        // An unforced refresh right after a fetch starts nothing.
        activity.refreshFeed(false);
        assertNull(shadowOf(activity).getNextStartedService());

        // The refresh menu item forces a fetch. peek leaves the start queued so that
        // runStartedService can run it below.
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertNotNull(shadowOf(activity).peekNextStartedService());
        // The service's start broadcast disables the refresh item until it has processed the feed.
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        // Stands in for the broadcast the service sends when it starts. The URL extra must match
        // the screen's feed for its refresh item to be disabled.
        activity.sendBroadcast(new Intent("com.CalbeRen.intent.action.FEED_STARTING")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", BASE + "rss.xml"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(refresh.isEnabled());
        // Running the queued fetch to completion enables the item again.
        TestSupport.runStartedService();
        assertTrue(refresh.isEnabled());

        // A null selection backdates last_update on every channel row. That makes the stored fetch
        // old enough for an unforced refresh to start the service.
        ContentValues values = new ContentValues();
        values.put("last_update", "2026-01-01T00:00:00.000Z");
        resolver.update(RssFeedContract.ChannelContract.CHANNELS_URI, values, null, null);
        activity.refreshFeed(false);
        assertNotNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void eachFeedScreenRefreshesItsOwnFeed() {
        // Two screens each store their channel. A refresh from the first must target rss.xml and
        // its own channel id, not those of the screen opened last.
        Rss75737 first = Robolectric.buildActivity(Rss75737.class).setup().get();
        TestSupport.runStartedService();
        Robolectric.buildActivity(Rss98442.class).setup();
        TestSupport.runStartedService();
        shadowOf(first).clickMenuItem(R.id.refresh);
        Intent intent = shadowOf(first).getNextStartedService();
        assertEquals(BASE + "rss.xml", intent.getStringExtra("URL"));
        assertEquals(channel(BASE + "rss.xml"), intent.getLongExtra("CHANNEL_ID", -1));
    }

    /**
     * Adds an entry titled "Gone" to the url's channel. The served feed does not contain it, so it
     * counts as a stale row.
     */
    private void stale(String url) {
        ContentValues stale = new ContentValues();
        stale.put("channel_id", channel(url));
        stale.put("title", "Gone");
        stale.put("link", BASE + "items/gone");
        stale.put("last_update", "2026-01-01T00:00:00.000Z");
        resolver.insert(RssFeedContract.EntryContract.ENTRIES_URI, stale);
    }

    @Test
    public void removeItemsNotInFeedDeletesTheChannelsStaleRows() {
        stale(BASE + "rdf.xml");
        // Without REMOVE_ITEMS_NOT_IN_FEED the stale row survives a fetch.
        fetch(BASE + "rdf.xml", false);
        assertTrue(TestSupport.entries("title").contains("Gone"));
        // With the flag, only the feed's three items remain in the channel.
        fetch(BASE + "rdf.xml", true);
        assertEquals(Arrays.asList("Red Fox", "Snowy Owl", "Young Deer"),
                TestSupport.entries("title"));
    }

    @Test
    public void aFailedOrCutOffFetchKeepsTheChannelsRowsAndShowsTheError() throws Exception {
        // Gzips the sample RSS and serves only the first half, with a gzip Content-Encoding
        // header, so decompression ends mid-stream.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(Files.readAllBytes(Paths.get("stubs/feeds/rss.xml")));
        }
        final byte[] cut = Arrays.copyOf(zipped.toByteArray(), zipped.size() / 2);
        feeds.server.createContext("/cut.xml", exchange -> {
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            exchange.sendResponseHeaders(200, cut.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(cut);
            }
        });
        // Two failures, a host under the reserved .invalid name that never resolves and the cut
        // gzip body, are each tried as a text feed and as a photo feed. Each time the stale row
        // must survive even with removal on, and a toast must appear.
        for (String url : new String[] { "http://feeds.invalid/rss.xml", BASE + "cut.xml" }) {
            for (boolean photoFeed : new boolean[] { false, true }) {
                stale(url);
                // Clearing toasts first makes the non-null check prove that this fetch showed one.
                ShadowToast.reset();
                fetch(url, true, photoFeed);
                assertTrue(TestSupport.entries("title").contains("Gone"));
                assertNotNull(ShadowToast.getLatestToast());
            }
        }
    }

    @Test
    public void unknownHostAndBrokenXmlShowTheirToasts() {
        fetch("http://feeds.invalid/rss.xml", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_resolve_host),
                ShadowToast.getTextOfLatestToast());
        // The title element is never closed, so the XML is malformed and the parsing-error toast
        // is expected.
        serveText("/broken.xml", "<rss><channel><item><title>x</channel></rss>");
        fetch(BASE + "broken.xml", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_parsing_xml),
                ShadowToast.getTextOfLatestToast());
    }
}
