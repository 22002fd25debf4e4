package com.quavovia.Roshan;

import java.util.Vector;

/**
 * Splits mark-up into its tags and the text runs between them, one element each. A tag keeps its
 * attributes as written, with the tag name in lower case, white space collapsed and an empty
 * element's closing "/" dropped ("<BR />" gives "<br>"). Line breaks in text become spaces, and
 * runs of nothing but white space are dropped.
 */
public final class HtmlSplitter {
    private HtmlSplitter() {
    }

    public static Vector split(String markup) {
        Vector pieces = new Vector();
        int i = 0;
        int length = markup.length();
        while (i < length) {
            int open = markup.indexOf('<', i);
            int close = open < 0 ? -1 : markup.indexOf('>', open);
            int end = close < 0 ? length : open;
            String text = markup.substring(i, end).replace('\r', ' ').replace('\n', ' ').replace('\t', ' ');
            if (text.trim().length() > 0) {
                pieces.addElement(text);
            }
            if (close < 0) {
                break;
            }
            pieces.addElement(tag(markup.substring(open + 1, close)));
            i = close + 1;
        }
        return pieces;
    }

    private static String tag(String inner) {
        StringBuffer tag = new StringBuffer("<");
        boolean quoted = false;
        boolean space = false;
        boolean inName = true;
        inner = inner.trim();
        if (inner.endsWith("/")) {
            inner = inner.substring(0, inner.length() - 1).trim();
        }
        for (int k = 0; k < inner.length(); k++) {
            char c = inner.charAt(k);
            if (c == '"') {
                quoted = !quoted;
            }
            if (!quoted && (c == ' ' || c == '\t' || c == '\r' || c == '\n')) {
                space = true;
                inName = false;
                continue;
            }
            if (space) {
                tag.append(' ');
                space = false;
            }
            tag.append(inName ? Character.toLowerCase(c) : c);
        }
        return tag.append('>').toString();
    }
}
