/*
 * Unit checks of helpers that need no server. HtmlSplitter lower-cases tag names, collapses spaces
 * between attributes and turns a self-closed BR into <br>. ImageRequest keeps one field per key,
 * with typed getters. MainCanvas loads language and resource tables. RecordMatcher compares the
 * first int of a stored record with one of two bounds.
 */
package com.quavovia.Roshan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

import unnamed.ImageRequest;
import unnamed.RecordMatcher;
import unnamed.RequestParam;

/** The rules the jobs rest on: mark-up splitting, tagged records, tables and record lookup. */
public class RulesTest {
    @Test
    public void markupSplitsIntoTagsAndTextRuns() {
        Vector pieces = HtmlSplitter.split("Hi <A HREF=\"http://x/Y.html\"  class=\"b\">there</A>\n <BR/> end");
        // Six pieces result, because the newline and space between </A> and <BR/> form no piece of
        // their own.
        assertEquals(6, pieces.size());
        assertEquals("Hi ", pieces.elementAt(0));
        // Only the tag name is lowered; the attribute name HREF and the values keep their case,
        // and the double space between attributes becomes one.
        assertEquals("<a HREF=\"http://x/Y.html\" class=\"b\">", pieces.elementAt(1));
        assertEquals("there", pieces.elementAt(2));
        assertEquals("</a>", pieces.elementAt(3));
        assertEquals("<br>", pieces.elementAt(4));
        assertEquals(" end", pieces.elementAt(5));
        // A quoted value keeps its spaces; an unclosed tag stays text.
        assertEquals("<img alt=\"a  b\">", HtmlSplitter.split("<img alt=\"a  b\">").elementAt(0));
        // With no closing >, the < is plain text and the whole input stays one piece.
        assertEquals("a < b", HtmlSplitter.split("a < b").elementAt(0));
    }

    @Test
    public void recordsKeepOneFieldPerKey() {
        ImageRequest record = new ImageRequest((short) 31);
        record.add(new RequestParam((short) 4, "bob"));
        record.add(new RequestParam((short) 69, 1));
        record.add(new RequestParam((short) 4, "cid"));
        // The second field under key 4 replaces "bob", so two fields remain and key 4 reads "cid".
        assertEquals(2, record.size());
        assertEquals("cid", record.getString((short) 4));
        assertEquals(1, record.getInt((short) 69));
        // Getters do not convert between kinds: the int under 69 reads as null through getString.
        // A missing key gives null as an Integer but 0 as an int.
        assertNull(record.getString((short) 69));
        assertNull(record.getInteger((short) 90));
        assertEquals(0, record.getInt((short) 90));
    }

    @Test
    public void tablesReadTextNumbersColoursAndImages() {
        ImageRequest english = MainCanvas.loadLanguage("en");
        assertEquals("%s is online", english.getString((short) 157));
        // An unknown language code gives null rather than an empty table.
        assertNull(MainCanvas.loadLanguage("xx"));
        ImageRequest languages = MainCanvas.loadLanguage("l");
        assertEquals("en", languages.getString((short) 1));
        // The pack mixes kinds: an int colour under 65, a number under 128, and raw bytes under
        // 129, checked by their first two.
        ImageRequest pack = MainCanvas.loadResourcePack(false);
        assertEquals(0x102040, pack.getInt((short) 65));
        assertEquals(40, pack.getInt((short) 128));
        byte[] icons = pack.getBytes((short) 129);
        assertEquals((byte) 0x89, icons[0]);
        assertEquals('P', icons[1]);
    }

    /**
     * Writes one big-endian int as four bytes, the shape of the start of a stored record that
     * matches reads.
     */
    private static byte[] record(int first) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(first);
        return bytes.toByteArray();
    }

    @Test
    public void storedRecordsAreFoundByContactOrGroup() throws Exception {
        RecordMatcher matcher = new RecordMatcher();
        // With startIndex 7 and endIndex 2, matchStart picks the bound: true matches a record
        // starting with 7, false one starting with 2. A one-byte record is too short for an int
        // and never matches.
        RecordMatcher.startIndex = 7;
        RecordMatcher.endIndex = 2;
        RecordMatcher.matchStart = true;
        assertTrue(matcher.matches(record(7)));
        assertFalse(matcher.matches(record(2)));
        RecordMatcher.matchStart = false;
        assertTrue(matcher.matches(record(2)));
        assertFalse(matcher.matches(new byte[1]));
    }
}
