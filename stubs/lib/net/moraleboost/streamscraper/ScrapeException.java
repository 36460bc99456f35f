package net.moraleboost.streamscraper;

/** Stand-in for streamscraper's ScrapeException (not served here): a status that could not be read. */
public class ScrapeException extends Exception {
    public ScrapeException(String message, Throwable cause) {
        super(message, cause);
    }
}
