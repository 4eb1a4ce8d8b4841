// Stand-in for pdfium-android's com.shockwave.pdfium.PdfDocument (the native pdfium core can't run
// here). It is the app's own document holder c_2 with the parsed document that PdfiumCore's
// stand-in opens through Apache PDFBox, and the named forms of its nested Meta, Bookmark and Link.
package com.shockwave.pdfium;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PdfDocument extends c_2 {

    /** The parsed document; null once closed. */
    org.apache.pdfbox.pdmodel.PDDocument document;
    /** Characters of each page with text opened, by page index. */
    final Map<Integer, List<PdfiumCore.PageChar>> pageChars = new ConcurrentHashMap<>();

    PdfDocument() {
    }

    public boolean hasPage(int index) {
        return c.containsKey(index);
    }

    public static class Meta extends c_2.c_3 {
        public String getTitle() { return a; }
        public String getAuthor() { return b; }
        public String getSubject() { return c; }
        public String getKeywords() { return d; }
        public String getCreator() { return e; }
        public String getProducer() { return f; }
        public String getCreationDate() { return g; }
        public String getModDate() { return h; }
    }

    public static class Bookmark extends c_2.a_2 {
        private final List<Bookmark> children = new ArrayList<>();

        public List<Bookmark> getChildren() { return children; }
        public boolean hasChildren() { return !children.isEmpty(); }
        public String getTitle() { return b; }
        public long getPageIdx() { return c; }
    }

    public static class Link extends c_2.b_2 {
        public Link(RectF bounds, Integer destPageIdx, String uri) {
            super(bounds, destPageIdx, uri);
        }

        public RectF getBounds() { return a(); }
        public Integer getDestPageIdx() { return b(); }
        public String getUri() { return c(); }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof Link)) return false;
            Link other = (Link) obj;
            return java.util.Objects.equals(a(), other.a()) && java.util.Objects.equals(b(), other.b())
                    && java.util.Objects.equals(c(), other.c());
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(a(), b(), c());
        }
    }
}
