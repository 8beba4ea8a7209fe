package com.CalbeRen;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.feed.parser.StreamParseException;
import com.feed.parser.StreamParser;
import com.feed.parser.rules.ElementRule;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Background service that fetches and parses the feed data
 */
public class RssService extends IntentService
{
	private long			channelId		= -1;
	private String			feedUrl			= "";
	private Handler			handler			= null;
	private FeedWriter      feedWriter		= null;
	private FeedParser		feedParser		= new FeedParser();

	/**
	 * Counts feeds in progress across all intents. FEED_PROCESSED is only broadcast when it drops
	 * back to 0.
	 */
	private static int		activeFeedCount	= 0;
    /**
     * Static so that onDestroy can reach a parse still in progress and clear its running flag.
     */
    private static StreamParser<FeedWriter> activeParser;

	final class ToastRunnable implements Runnable
	{
		String	message;

		public ToastRunnable(String message)
		{
			this.message = message;
		}

		@Override
		public final void run()
		{
			Toast.makeText(RssService.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	private void showToast(String message)
	{
		// onHandleIntent runs on the IntentService worker thread. Toasts are posted to the handler
		// created in onCreate, which runs on the main thread.
		if (handler != null)
		{
			handler.post(new ToastRunnable(message));
		}
	}

	public RssService()
	{
		super("RssService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		handler = new Handler();
	}

	@Override
	public void onDestroy()
	{
		if (activeParser != null)
		{
			activeParser.running = false;
			activeParser = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		final Bundle bundle = intent.getExtras();
		// Cleared for every intent. An intent with no extras does nothing else: no broadcast, no
		// counting, no fetch.
		feedUrl = "";
		if (bundle != null)
		{
			channelId = bundle.getLong("CHANNEL_ID");
			feedUrl = bundle.getString("URL");

			// check whether media support should be enabled
			final boolean mediaSupport = bundle.getBoolean("MEDIA_SUPPORT");

			final boolean photoSupport = bundle.getBoolean(
					"FLICKR_ACTIVITY", false);

			// alert the main activity that the feed is starting
			final Intent feedIntent = new Intent();
			feedIntent.setAction("com.CalbeRen.intent.action.FEED_STARTING");
			feedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			feedIntent.putExtra("URL", feedUrl);
			feedIntent.putExtra("STARTING", true);
			sendBroadcast(feedIntent);
			// Incremented after the FEED_STARTING broadcast. The matching decrement below always
			// runs, because every exception from the fetch is caught.
			activeFeedCount++;

			// get the timestamp to assign to the new items in this feed refresh
			final String lastRefreshTime = DateTextFormatter.getCurrentDate();
			final String channelIdStr = String.valueOf(channelId);
			final SharedPreferences lastUpdatePrefs = getSharedPreferences(
					"com.CalbeRen.RssRefreshDates", MODE_PRIVATE);
			SharedPreferences.Editor editor;
			if (lastUpdatePrefs != null)
			{
				editor = lastUpdatePrefs.edit();
				if (editor != null)
				{
					editor.putString(channelIdStr, lastRefreshTime);
					editor.commit();
				}
			}

			// Set once a parse runs to its end; a failed, cut-off or stopped fetch leaves it false.
			boolean complete = false;

			// FLICKR_ACTIVITY path: RSS 2.0 rules only, redirects off, and the writer always has
			// media support on.
			if (photoSupport) {

				// special handling for Flickr photos
				feedWriter = new FeedWriter(getContentResolver(),
						channelId, true, false);
				feedWriter.start();

				System.setProperty("httpclient.useragent",
						"com.CalbeRen");
				final HttpClient client = new DefaultHttpClient();
				final HttpParams params = client.getParams();
				HttpResponse res = null;
				final boolean redirecting = false;

				InputStream instream = null;
				try
				{
					final HttpGet get = new HttpGet(feedUrl);
					// A 10000 ms read timeout (10 s). The connection timeout is left at the client
					// default.
					params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
							10000);
					HttpClientParams.setRedirecting(params, redirecting);
					res = client.execute(get);
					instream = res.getEntity().getContent();
					final Header contentEncoding = res
							.getFirstHeader("Content-Encoding");
					// Only gzip is unwrapped; any other Content-Encoding is parsed as received.
					if (contentEncoding != null
							&& contentEncoding.getValue().equalsIgnoreCase(
									"gzip"))
					{
						instream = new GZIPInputStream(instream);
					}

					PushbackInputStream pis = null;
					try
					{
						pis = new PushbackInputStream(instream, 1024);

						// now parse the request
						final ArrayList rules = new ArrayList();
						feedParser.addRules(rules, new FeedParser.Rss20(true), true, false);
						final ElementRule[] ruleArray = (ElementRule[]) rules.toArray(new ElementRule[rules.size()]);
						activeParser = new StreamParser<FeedWriter>(ruleArray);
						// Parse and read errors show a toast, and the pushback stream is still closed
						// in finally.
						activeParser.parse(pis, feedWriter);
						// onDestroy clears activeParser when it stops a parse early.
						complete = activeParser != null;
					}
	                catch (StreamParseException e) {
	                    showToast(this.getString(R.string.error_parsing_xml));
	                }
					catch (Exception e)
					{
						// other read and parse errors are shown too
						showToast(e instanceof IOException ? e.getMessage() : getString(R.string.error_parsing_xml));
					}
					finally
					{
						if (pis != null)
						{
							pis.close();
						}
					}
					if (instream != null)
					{
						instream.close();
					}
				}
				catch (UnknownHostException e)
				{
					showToast(getString(R.string.unable_to_resolve_host));
				}
				catch (IOException e)
				{
					showToast(e.getMessage());
				}
				catch (IllegalArgumentException iae) {
	                showToast(iae.getMessage());
				}
				catch (IllegalStateException ise) {
				    showToast(this.getString(R.string.invalid_url_unable_to_process_data));
				} 
				
			} else {

			// feed is pinterest feed
			final boolean isPinterest = feedUrl != null
					&& !feedUrl.equals("") && feedUrl.contains("www.pinterest.com");

			feedWriter = new FeedWriter(getContentResolver(),
					channelId, mediaSupport, isPinterest);
			feedWriter.start();

			System.setProperty("httpclient.useragent",
					"Mozilla/5.0 (com.CalbeRen)");
			final HttpClient client = new DefaultHttpClient();
			final HttpParams params = client.getParams();
			HttpResponse res = null;
			final boolean redirecting = true;

			InputStream instream = null;
			try
			{
				final HttpGet get = new HttpGet(feedUrl);
				params.setParameter(CoreConnectionPNames.SO_TIMEOUT,
						10000);
				params.setParameter(CoreProtocolPNames.USER_AGENT,
						"Mozilla/5.0 (com.CalbeRen)");
				HttpClientParams.setRedirecting(params, redirecting);
				res = client.execute(get);
				instream = res.getEntity().getContent();
				final Header contentEncoding = res
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip"))
				{
					instream = new GZIPInputStream(instream);
				}

				PushbackInputStream pis = null;
				try
				{
					// wrap the stream so skips keep going until the requested count
					// or the end of the stream is reached, and allow pushing back
					// the bytes read ahead
					pis = new PushbackInputStream(new SkipGuardInputStream(
							instream), 1024);

					// now speed read the request
					final int bytesCount = 1024;
					// Must not exceed the 1024-byte pushback capacity, or unread below throws
					// IOException.
					byte[] bytes = new byte[bytesCount];
					// One read may return fewer than 1024 bytes, or -1 at the end of the stream.
					// Only the bytes actually read are pushed back.
					int bytesRead = pis.read(bytes);

					// quick hack to determine type of feed based on first 1KB of
					// data this string value isn't necessarily unique so could give
					// false positives
					final String buffer = new String(bytes);
					// The sniff scans the whole 1024-byte buffer, decoded with the platform
					// default charset. Markers are plain substring matches, so several flags can
					// be set at once.
					boolean isRDF = buffer.contains("<rdf:RDF");
					boolean isAtom = buffer.contains("<feed");
					boolean isRSS = buffer.contains("<rss");

					if (bytesRead > 0)
					{
						// push the first read bytes back so they can be reparsed
						pis.unread(bytes, 0, bytesRead);
					}

					// some feeds do not have a findable type, so parse them
					// as both RSS and Atom
					if (!isRDF && !isAtom && !isRSS)
					{
						// With no marker found, both RSS 2.0 and Atom rules are added.
						isRSS = true;
						isAtom = true;
					}

					// now parse the request
					final ArrayList rules = new ArrayList();
					if (isRDF)
					{
						// RDF content gets both the RSS 1.0 and RSS 0.90 rule sets.
						feedParser.addRules(rules, new FeedParser.Rss10(), mediaSupport, true);
						feedParser.addRules(rules, new FeedParser.Rss090(), mediaSupport, true);
					}
					if (isRSS)
					{
						feedParser.addRules(rules, new FeedParser.Rss20(mediaSupport), mediaSupport, true);
					}

					if (isAtom)
					{
						feedParser.addRules(rules, new FeedParser.Atom(), mediaSupport, true);
					}

					// go for it
					final ElementRule[] ruleArray = (ElementRule[]) rules.toArray(new ElementRule[rules.size()]);
					activeParser = new StreamParser<FeedWriter>(ruleArray);
				    activeParser.parse(pis, feedWriter);
				    // onDestroy clears activeParser when it stops a parse early.
				    complete = activeParser != null;
				}                
                catch (StreamParseException e) {
                    showToast(this.getString(R.string.error_parsing_xml));
                }
				catch (Exception e)
				{
					// other read and parse errors are shown too
					showToast(e instanceof IOException ? e.getMessage() : getString(R.string.error_parsing_xml));
				}
				finally
				{
					if (pis != null)
					{
						pis.close();
					}
				}
				if (instream != null)
				{
					instream.close();
				}
			}
			catch (UnknownHostException e)
			{
                showToast(getString(R.string.unable_to_resolve_host));
			}
			catch (IOException e)
			{
				showToast(e.getMessage());
			}
            catch (IllegalArgumentException iae) {
                showToast(iae.getMessage());
            }
            catch (IllegalStateException ise) {
                showToast(this.getString(R.string.invalid_url_unable_to_process_data));
            }
			}

			// finish writing the feed items
			feedWriter.finish();

			// indicate the feed processing has stopped
			activeFeedCount--;

			// After a complete fetch, rows of this channel with last_update below the timestamp taken
			// before the fetch are deleted. Rows updated at or after it are kept.
			final boolean removeOldItems = bundle.getBoolean(
					"REMOVE_ITEMS_NOT_IN_FEED", false);
			if (removeOldItems && complete)
			{
				// remove any items in this feed that have not been refreshed
				// this refresh, ie the items are no longer in the feed
				final String whereClause = "channel_id= ? AND last_update < ?";
				final String[] selectionArgs = new String[] {
						String.valueOf(channelId), lastRefreshTime };
				getContentResolver().delete(RssFeedContract.EntryContract.ENTRIES_URI,
						whereClause, selectionArgs);
			}

			// Other feeds still running hold the count above 0, so only the last one to finish
			// broadcasts.
			if (activeFeedCount == 0)
			{
				// inform the main activity the feed has been processed
				final Intent feedProcessedIntent = new Intent();
				feedProcessedIntent
						.setAction("com.CalbeRen.intent.action.FEED_PROCESSED");
				feedProcessedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				feedProcessedIntent.putExtra("URL", feedUrl);
				feedProcessedIntent.putExtra("STARTING", false);
				sendBroadcast(feedProcessedIntent);
			}

			if (activeParser != null) {
				// Cleared so that a later onDestroy does not touch a parser that has already
				// finished.
				activeParser = null;
			}
		}
	}
	
    /**
     * A single skip may return 0 before the end of the stream. This keeps going until n bytes are
     * skipped or the stream ends.
     */
    static final class SkipGuardInputStream extends FilterInputStream {
        public SkipGuardInputStream(InputStream in) {
            super(in);
        }

        @Override
        public final long skip(final long n) throws IOException {
            long skipped;
            long delta;
            for (skipped = 0L; skipped < n; skipped += delta) {
                delta = in.skip(n - skipped);
                // For example, with n=100: skip returns 60, then 0, and read() returns a byte, so
                // 61 are skipped. The loop then asks for the remaining 39.
                if (delta == 0L) {
                    // nothing was skipped, read a single byte to detect the end of the stream
                    if (read() < 0) {
                        // read() returned -1: the stream has ended, so this returns the count
                        // skipped so far, which is below n.
                        return skipped;
                    }
                    delta = 1L;
                }
            }
            return skipped;
        }
    }
}
