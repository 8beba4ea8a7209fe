package com.feed.parser;

/** The stream is not well-formed XML. */
public class StreamParseException extends Exception {

    public StreamParseException(Throwable cause) {
        // The message is taken from the cause, so it reads the same as the XML parser's error.
        super(cause.getMessage(), cause);
    }
}
