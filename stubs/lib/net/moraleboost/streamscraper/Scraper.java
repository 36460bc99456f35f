package net.moraleboost.streamscraper;

import java.net.URI;
import java.util.List;

/** Stand-in for streamscraper's Scraper (not served here): reads what a stream server tells of its streams. */
public interface Scraper {
    List<Stream> scrape(URI uri) throws ScrapeException;
}
