/*
 * Holds the state of one open PDF: its file descriptor, a native document handle, three
 * Integer-to-Long maps and a public flag, none of which this class fills itself. Static helpers
 * open a document through PdfiumCore.newDocument(), starting either from a descriptor or from a
 * File opened read-only. Nested classes carry document metadata, a bookmark tree and page links.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class c_2 {

    /**
     * file descriptor of the currently opened pdf file.
     */
    ParcelFileDescriptor b;

    /**
     * pointer of native pdf document previously opened.
     */
    long a;

    /**
     * Like d and e below, this is a final reference to an androidx ArrayMap. Its contents stay
     * mutable and the map is not synchronized.
     */
    final Map<Integer, Long> c = new androidx.collection.ArrayMap<Integer, Long>();

    final Map<Integer, Long> d = new androidx.collection.ArrayMap<Integer, Long>();

    final Map<Integer, Long> e = new androidx.collection.ArrayMap<Integer, Long>();

    public boolean f = false;

    /**
     * creates a pdf document instance.
     */
    c_2() { }
    public static PdfDocument a(PdfiumCore core, ParcelFileDescriptor fd, String password) {
        return core.newDocument(fd, password);
    }

    public static PdfDocument b(PdfiumCore core, File file, String password) {
        // Opens the file read-only through c() and passes the descriptor and password on. A
        // missing file surfaces as a FileNotFoundException even though no throws clause declares
        // it.
        return core.newDocument(c(file), password);
    }

    public static ParcelFileDescriptor c(File file) {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException thrown) {
            // rethrow() never returns normally. The throw keyword here only satisfies the
            // compiler, and the original FileNotFoundException propagates unchanged.
            throw rethrow(thrown);
        }
    }

    /**
     * rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so nothing is checked and the checked exception
        // escapes without being declared.
        throw (T) thrown;
    }

    /**
     * represents a single document metadata.
     */
    public static class c_3 {
        String a, b;
        String c, d, e, f, g, h;

        /**
         * The getters do not follow field letters: a() returns b, b() returns g and h() returns a,
         * so check each pairing before renaming anything.
         */
        public String a() {
            return b;
        }

        public String b() {
            return g;
        }

        public String c() {
            return e;
        }

        public String d() {
            return d;
        }

        public String e() {
            return h;
        }

        public String f() {
            return f;
        }

        public String g() {
            return c;
        }

        public String h() {
            return a;
        }
    }

    /**
     * represents a single bookmark item.
     */
    public static class a_2 {
        String b;
        long c;
        long d;
        private List<a_2> a = new ArrayList<>();

        /**
         * Returns the live child list rather than a copy, so callers can change this bookmark's
         * children.
         */
        public List<a_2> a() {
            return a;
        }

        public long b() {
            return c;
        }

        public String c() {
            return b;
        }

        /**
         * True when at least one child bookmark is held.
         */
        public boolean d() {
            return !a.isEmpty();
        }
    }

    /**
     * represents a page link.
     */
    public static class b_2 {

        private RectF a;
        private Integer b;
        private String c;

        public b_2(RectF bounds, Integer targetPageIdx, String uri) {
            this.a = bounds;
            this.b = targetPageIdx;
            this.c = uri;
        }

        public RectF a() {
            return a;
        }

        public Integer b() {
            return b;
        }

        public String c() {
            return c;
        }

        /**
         * True only for a non-null, non-negative page index; for example, a null index or -1 gives
         * false.
         */
        public boolean d() {
            return b != null && b >= 0;
        }

        /**
         * True only when the uri is non-null and non-empty; an empty uri counts as absent.
         */
        public boolean e() {
            return c != null && !c.isEmpty();
        }
    }
}
