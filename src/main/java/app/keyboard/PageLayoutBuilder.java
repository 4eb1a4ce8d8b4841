package app.keyboard;

import com.shockwave.pdfium.util.Size;

import java.util.ArrayList;
import java.util.List;

import pdf.layout.DoublePageContainer;
import pdf.layout.OriginalPage;
import pdf.layout.PageContainer;
import pdf.layout.SinglePageContainer;
import pdf.layout.ViewDoublePageContainer;
import pdf.layout.ViewSinglePageContainer;

/**
 * Lays the displayed pages out one container after another along the scroll axis. A view wider
 * than high, scrolled horizontally, shows two pages a container (the first page alone as the
 * cover); otherwise one page a container. The blank page appended after the last (addBlankPage)
 * has no size of its own and gets a view container.
 */
public class PageLayoutBuilder {

    private final Size viewSize;
    private final List<Size> pageSizes;
    private final boolean isVertical;
    private final int pageCount;
    private final boolean addBlankPage;
    private final ViewSettings settings;

    public PageLayoutBuilder(Size viewSize, List<Size> pageSizes, Size maxPageSizeByWidth,
                             Size maxPageSizeByHeight, PageFitPolicy pageFitPolicy,
                             boolean autoSpacing, boolean isVertical, int spacingPx,
                             boolean fitEachPage, int pageCount, float spacingDp,
                             boolean addBlankPage) {
        this.viewSize = viewSize;
        this.pageSizes = pageSizes;
        this.isVertical = isVertical;
        this.pageCount = pageCount;
        this.addBlankPage = addBlankPage;
        int documentPages = addBlankPage ? pageCount - 1 : pageCount;
        // An even number of document pages after the lone cover leaves the last page alone too.
        boolean lastPageCover = documentPages > 1 && documentPages % 2 == 0;
        this.settings = new ViewSettings(viewSize, isVertical, autoSpacing || fitEachPage, spacingDp,
                spacingPx, pageCount, maxPageSizeByWidth, maxPageSizeByHeight,
                pageFitPolicy == null ? PageFitPolicy.WIDTH : pageFitPolicy, true, lastPageCover);
    }

    /** Two pages a container: only in a landscape view scrolled horizontally. */
    public boolean isDoublePage() {
        return !isVertical && viewSize.getWidth() > viewSize.getHeight();
    }

    public List<PageContainer> build() {
        List<PageContainer> layouts = new ArrayList<>();
        int documentPages = addBlankPage ? pageCount - 1 : pageCount;
        float offset = 0;
        if (isDoublePage()) {
            int index = 0;
            while (index < pageCount) {
                PageContainer container;
                if (index >= documentPages) {
                    container = new ViewDoublePageContainer(offset, settings, null,
                            new OriginalPage(index, null));
                    index++;
                } else if (index == 0) {
                    // the first page is a cover: alone, in the second slot, centred
                    container = new DoublePageContainer(offset, settings, null, page(index));
                    index++;
                } else if (index == documentPages - 1) {
                    // the last page left over stands alone, in the first slot
                    container = new DoublePageContainer(offset, settings, page(index), null);
                    index++;
                } else {
                    OriginalPage second = index + 1 < documentPages ? page(index + 1) : null;
                    container = new DoublePageContainer(offset, settings, page(index), second);
                    index += second != null ? 2 : 1;
                }
                layouts.add(container);
                offset += container.getTotalSpan();
            }
        } else {
            for (int index = 0; index < pageCount; index++) {
                PageContainer container = index >= documentPages
                        ? new ViewSinglePageContainer(offset, settings, new OriginalPage(index, null))
                        : new SinglePageContainer(offset, settings, page(index));
                layouts.add(container);
                offset += container.getTotalSpan();
            }
        }
        return layouts;
    }

    private OriginalPage page(int index) {
        return new OriginalPage(index, pageSizes.get(index));
    }
}
