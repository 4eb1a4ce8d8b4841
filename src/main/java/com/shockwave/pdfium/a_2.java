package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

/**
 * Plain holder with package-private fields and no methods.
 */
public class a_2 {

    /**
     * file descriptor of the currently opened pdf file.
     */
    ParcelFileDescriptor b;
    /**
     * pointer of native pdf document previously opened.
     */
    long a;
}
