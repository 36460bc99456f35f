package net.moraleboost.streamscraper.scraper;

import net.moraleboost.streamscraper.ScrapeException;
import net.moraleboost.streamscraper.Scraper;
import net.moraleboost.streamscraper.Stream;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for streamscraper's ShoutCastScraper (not served here): reads a ShoutCast v1 server's /7.html. */
public class ShoutCastScraper implements Scraper {
    /**
     * CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE; the
     * title is all after the sixth comma.
     */
    private static final Pattern STATUS =
            Pattern.compile("<body>(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(.*)</body>", Pattern.CASE_INSENSITIVE);

    @Override
    public List<Stream> scrape(URI uri) throws ScrapeException {
        String page;
        try {
            URLConnection connection = uri.resolve("/7.html").toURL().openConnection();
            // ShoutCast servers answer the status page only to a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try (InputStream in = connection.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException | IllegalArgumentException e) {
            throw new ScrapeException("Cannot read the status of " + uri, e);
        }
        Matcher status = STATUS.matcher(page);
        if (!status.find()) {
            throw new ScrapeException("Not a ShoutCast status: " + page, null);
        }
        return Collections.singletonList(new Stream(Integer.parseInt(status.group(1)),
                Integer.parseInt(status.group(2)), Integer.parseInt(status.group(3)),
                Integer.parseInt(status.group(4)), Integer.parseInt(status.group(5)),
                Integer.parseInt(status.group(6)), status.group(7)));
    }
}
