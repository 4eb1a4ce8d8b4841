/*
 * Pairs a page index with its original size, the input to every page container.
 */
package pdf.layout;

import com.shockwave.pdfium.util.Size;

public class OriginalPage {

    int pageIndex;
    Size pageSize;

    public OriginalPage(int pageIndex, Size pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

}
