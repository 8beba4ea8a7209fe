package com.feed.parser.rules;

import org.xmlpull.v1.XmlPullParser;

import java.util.List;

/**
 * Acts on the parse target at the start and the end of each element whose path ends with this
 * rule's path. Names are written "{namespace}local", or just "local" outside any namespace.
 */
public abstract class ElementRule<T> {

    private final String[] path;

    /**
     * The path runs outermost first.
     */
    protected ElementRule(String... path) {
        this.path = path;
    }

    /** Whether the open elements, outermost first, end with this rule's path. */
    public final boolean matches(List<String> openElements) {
        // This is a suffix match. The path {"item", "title"} matches the open list [rss, channel,
        // item, title] at offset 2. An empty path matches every element.
        int offset = openElements.size() - path.length;
        if (offset < 0) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!path[i].equals(openElements.get(offset + i))) {
                return false;
            }
        }
        return true;
    }

    /** The element starts; its attributes can be read from the parser. */
    public void start(T target, XmlPullParser parser) {
    }

    /** The element ends; text is all the text inside it. */
    public void end(T target, String text) {
    }
}
