/*
 * Keeps two parallel stacks while pulling events: the names of the open elements, outermost first,
 * and one text buffer per open element. A start tag pushes onto both and calls start on every rule
 * whose path matches the new stack. Text is appended to every open buffer, so an element's text
 * includes that of its descendants. An end tag pops its buffer and calls end on matching rules
 * while the element is still on the stack, and only then pops its name.
 */
package com.feed.parser;

import android.util.Xml;

import com.feed.parser.rules.ElementRule;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an XML stream once, element by element, and hands each element to the rules that match
 * its path. Setting running to false stops a parse at the next element.
 */
public class StreamParser<T> {

    /**
     * volatile so a value written from another thread is seen by the parse loop.
     */
    public volatile boolean running = true;
    private final ElementRule<T>[] rules;

    public StreamParser(ElementRule<T>[] rules) {
        this.rules = rules;
    }

    public void parse(InputStream in, T target) throws IOException, StreamParseException {
        List<String> open = new ArrayList<>();
        List<StringBuilder> texts = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getNamespace returns the element's URI, or an empty string when
            // it has none.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            // running is checked before each event; stopping returns normally and leaves the
            // target partly filled.
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT && running;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String ns = parser.getNamespace();
                    // An item outside any namespace is stored as "item", and a title in namespace
                    // N as "{N}title", the form the rules' paths use.
                    open.add(ns.isEmpty() ? parser.getName() : "{" + ns + "}" + parser.getName());
                    texts.add(new StringBuilder());
                    for (ElementRule<T> rule : rules) {
                        if (rule.matches(open)) {
                            rule.start(target, parser);
                        }
                    }
                } else if (event == XmlPullParser.TEXT && !texts.isEmpty()) {
                    // Text goes to every open element, so an outer element's text collects all of
                    // its inner text.
                    for (StringBuilder text : texts) {
                        text.append(parser.getText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // The popped text is trimmed before it is passed to end.
                    String text = texts.remove(texts.size() - 1).toString().trim();
                    for (ElementRule<T> rule : rules) {
                        if (rule.matches(open)) {
                            rule.end(target, text);
                        }
                    }
                    // The name is popped only after end has run, so rules match with the closing
                    // element still on top.
                    open.remove(open.size() - 1);
                }
            }
        } catch (XmlPullParserException e) {
            // XML errors are wrapped in StreamParseException; IOException from the stream passes
            // through unchanged.
            throw new StreamParseException(e);
        }
    }
}
