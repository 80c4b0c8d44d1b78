/*
 * Checks that XMLHandler.parseXMLData turns an XML string into nested HashMaps. Attributes become
 * keys in their element's map, repeated sibling elements become a List, and entities in text are
 * decoded. Null input and badly nested input both yield null.
 */
package com.drarevan.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class XMLHandlerTest {

    @Test
    public void xmlBecomesNestedMapsWithAttributesListsAndText() {
        HashMap<String, Object> xml = new XMLHandler().parseXMLData("<rss version=\"2.0\">\n <channel>\n  <title>Shoes &amp; bags</title>\n"
                + "  <item><title>First</title></item>\n  <item><title>Second</title></item>\n </channel>\n</rss>");

        HashMap<String, Object> rss = (HashMap<String, Object>) xml.get("rss");
        assertEquals("2.0", rss.get("version"));
        HashMap<String, Object> channel = (HashMap<String, Object>) rss.get("channel");
        assertEquals("Shoes & bags", XMLHandler.stringForKey(channel, "title"));
        // The two item siblings under one parent are gathered into a list in document order, so
        // index 1 holds the second.
        List<Object> items = (List<Object>) channel.get("item");
        assertEquals(2, items.size());
        assertEquals("Second", XMLHandler.stringForKey((HashMap<String, Object>) items.get(1), "title"));
        // getObjectFromHashMap finds a key below the top level and returns the very map instance
        // stored in the tree, not a copy.
        assertSame(channel, XMLHandler.getObjectFromHashMap(xml, "channel"));
    }

    @Test
    public void aOneCharacterTextIsKept() {
        // A text node only one character long must still come back as the element's value.
        HashMap<String, Object> xml = new XMLHandler().parseXMLData("<brand><name>Acme</name><rank>5</rank></brand>");

        assertEquals("5", XMLHandler.stringForKey((HashMap<String, Object>) xml.get("brand"), "rank"));
    }

    @Test
    public void missingOrMalformedXmlGivesNull() {
        assertNull(new XMLHandler().parseXMLData(null));
        assertNull(new XMLHandler().parseXMLData("<rss><channel></rss>"));
    }
}
