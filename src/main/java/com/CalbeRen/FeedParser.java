package com.CalbeRen;

import com.feed.parser.rules.ElementRule;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * The element rules of each feed format (RSS 2.0, RSS 1.0, RSS 0.90 and Atom): which elements
 * open an item and which fill the entry's fields in the FeedWriter.
 */
public class FeedParser {

    /**
     * Element names in a namespace are written "{namespace}name", the form the rules match.
     */
    static final String CONTENT = "{http://purl.org/rss/1.0/modules/content/}";
    static final String DC = "{http://purl.org/dc/elements/1.1/}";
    static final String MEDIA = "{http://search.yahoo.com/mrss/}";
    static final String ATOM = "{http://www.w3.org/2005/Atom}";

    /** One format: the names of its channel, channel title and item elements. */
    public abstract static class Format {
        final String channel;
        final String title;
        final String item;

        Format(String channel, String title, String item) {
            this.channel = channel;
            this.title = title;
            this.item = item;
        }

        /**
         * Adds the rules for the fields of one item. Media rules are added only where mediaSupport
         * is set.
         */
        abstract void addItemRules(List<ElementRule<FeedWriter>> rules, boolean mediaSupport);

        /** The element's text goes to the column. */
        final ElementRule<FeedWriter> text(final String column, String name) {
            // Tied to the format's item element as well as the element name.
            return new ElementRule<FeedWriter>(item, name) {
                @Override
                public void end(FeedWriter writer, String text) {
                    // setField keeps a field's first non-empty value, so when two elements fill
                    // one column, the one earlier in the item wins. For example, pubDate and
                    // dc:date both fill pubdate.
                    writer.setField(column, text);
                }
            };
        }
    }

    /** Whether the element's type attribute is absent or an image type. */
    static boolean isImage(XmlPullParser parser) {
        String type = parser.getAttributeValue(null, "type");
        // A missing type counts as an image: "image/jpeg" passes, "video/mp4" does not.
        return type == null || type.startsWith("image/");
    }

    /** An attribute of the element, where its type attribute is absent or an image type. */
    static ElementRule<FeedWriter> image(final String column, final String attribute, String name) {
        return new ElementRule<FeedWriter>(name) {
            @Override
            public void start(FeedWriter writer, XmlPullParser parser) {
                if (isImage(parser)) {
                    // Read when the element starts, since the value is in an attribute, not in
                    // text.
                    writer.setField(column, parser.getAttributeValue(null, attribute));
                }
            }
        };
    }

    public static class Rss20 extends Format {
        private final boolean enclosures;

        /** With enclosures, an item's image enclosure is its media link. */
        public Rss20(boolean enclosures) {
            super("channel", "title", "item");
            this.enclosures = enclosures;
        }

        @Override
        void addItemRules(List<ElementRule<FeedWriter>> rules, boolean mediaSupport) {
            rules.add(text("title", "title"));
            rules.add(text("link", "link"));
            rules.add(text("description", "description"));
            rules.add(text("content", CONTENT + "encoded"));
            rules.add(text("pubdate", "pubDate"));
            rules.add(text("pubdate", DC + "date"));
            // Enclosures are read only when both the format and the caller allow media.
            if (enclosures && mediaSupport) {
                rules.add(image("media_link", "url", "enclosure"));
            }
        }
    }

    /** RSS 1.0 and 0.90 are RDF documents whose items stand beside the channel. */
    public static class Rss10 extends Format {
        Rss10(String ns) {
            super(ns + "channel", ns + "title", ns + "item");
        }

        public Rss10() {
            this("{http://purl.org/rss/1.0/}");
        }

        @Override
        void addItemRules(List<ElementRule<FeedWriter>> rules, boolean mediaSupport) {
            // The namespace is taken from the item name, closing brace included: "{ns}item" gives
            // "{ns}". This lets Rss090 reuse these rules with its own namespace.
            String ns = item.substring(0, item.indexOf('}') + 1);
            rules.add(text("title", ns + "title"));
            rules.add(text("link", ns + "link"));
            rules.add(text("description", ns + "description"));
            rules.add(text("content", CONTENT + "encoded"));
            // These formats have no pubDate; the date comes only from dc:date.
            rules.add(text("pubdate", DC + "date"));
        }
    }

    public static class Rss090 extends Rss10 {
        public Rss090() {
            // Same rules as RSS 1.0 under its own namespace.
            super("{http://my.netscape.com/rdf/simple/0.9/}");
        }
    }

    public static class Atom extends Format {
        public Atom() {
            super(ATOM + "feed", ATOM + "title", ATOM + "entry");
        }

        @Override
        void addItemRules(List<ElementRule<FeedWriter>> rules, final boolean mediaSupport) {
            rules.add(text("title", ATOM + "title"));
            rules.add(text("summary", ATOM + "summary"));
            rules.add(text("content", ATOM + "content"));
            rules.add(text("pubdate", ATOM + "published"));
            // Whichever of published or updated comes first in the entry fills pubdate.
            rules.add(text("pubdate", ATOM + "updated"));
            // A link with no rel, or rel "alternate", is the entry's link. An image enclosure
            // becomes media_link only with mediaSupport. Other rels are ignored, and the first
            // matching link wins.
            rules.add(new ElementRule<FeedWriter>(item, ATOM + "link") {
                @Override
                public void start(FeedWriter writer, XmlPullParser parser) {
                    String rel = parser.getAttributeValue(null, "rel");
                    String href = parser.getAttributeValue(null, "href");
                    if (rel == null || rel.equals("alternate")) {
                        writer.setField("link", href);
                    } else if (rel.equals("enclosure") && mediaSupport && isImage(parser)) {
                        writer.setField("media_link", href);
                    }
                }
            });
        }
    }

    /**
     * Adds the format's rules. With mediaSupport the Media RSS content and thumbnail of an item
     * are read; with channelInfo the channel's own title is stored.
     */
    public void addRules(List rules, Format format, boolean mediaSupport, boolean channelInfo) {
        // The raw list is filled as a list of FeedWriter rules.
        List<ElementRule<FeedWriter>> list = rules;
        if (channelInfo) {
            // Tied to the channel element, so item titles never become the channel title.
            list.add(new ElementRule<FeedWriter>(format.channel, format.title) {
                @Override
                public void end(FeedWriter writer, String text) {
                    writer.setChannelTitle(text);
                }
            });
        }
        format.addItemRules(list, mediaSupport);
        if (mediaSupport) {
            // Added after the format's own rules. An enclosure and media:content both fill
            // media_link, and the one earlier in the item wins.
            list.add(image("media_link", "url", MEDIA + "content"));
            list.add(image("thumb", "url", MEDIA + "thumbnail"));
        }
        // start opens a new item and end stores it. Field values met outside an item are dropped,
        // since setField ignores them while no item is open.
        list.add(new ElementRule<FeedWriter>(format.item) {
            @Override
            public void start(FeedWriter writer, XmlPullParser parser) {
                writer.startItem();
            }

            @Override
            public void end(FeedWriter writer, String text) {
                writer.endItem();
            }
        });
    }
}
