package app.pdf.fragment

import com.github.barteksc.pdfviewer.J_2
import java.io.Serializable

/**
 * One PdfTerm per label, each seeded with a default resource id from J_2. The class is
 * Serializable, so every field type must be serializable too, as PdfTerm is.
 */
class PdfStrings : Serializable {
    val pageNumber: PdfTerm = PdfTerm(J_2.n)
    val pageCount: PdfTerm = PdfTerm(J_2.p)
    val zoomIn: PdfTerm = PdfTerm(J_2.q)
    val zoomOut: PdfTerm = PdfTerm(J_2.r)
    val firstPage: PdfTerm = PdfTerm(J_2.o)
    val pageFit: PdfTerm = PdfTerm(J_2.B)
    val nextPage: PdfTerm = PdfTerm(J_2.C)
    val previousPage: PdfTerm = PdfTerm(J_2.A)
    val goToPage: PdfTerm = PdfTerm(J_2.F)
    val searchPrevious: PdfTerm = PdfTerm(J_2.D)
    val searchNext: PdfTerm = PdfTerm(J_2.E)
    val search: PdfTerm = PdfTerm(J_2.y)
    val share: PdfTerm = PdfTerm(J_2.u)
    val nightMode: PdfTerm = PdfTerm(J_2.v)
    val errorMessage: PdfTerm = PdfTerm(J_2.s)
    val loading: PdfTerm = PdfTerm(J_2.t)
    val bookmarks: PdfTerm = PdfTerm(J_2.z)
    val outline: PdfTerm = PdfTerm(J_2.w)
    val lastPage: PdfTerm = PdfTerm(J_2.x)
    val print: PdfTerm = PdfTerm(J_2.g)
    val thumbnails: PdfTerm = PdfTerm(J_2.h)
    val scrollDirection: PdfTerm = PdfTerm(J_2.G)
    /**
     * Not a duplicate of pageFit, because it wraps a different default id.
     */
    val pageFit2: PdfTerm = PdfTerm(J_2.I)
    val pageSpacing: PdfTerm = PdfTerm(J_2.H)
    val rotate: PdfTerm = PdfTerm(J_2.J)
    val settings: PdfTerm = PdfTerm(J_2.i)
    val retry: PdfTerm = PdfTerm(J_2.b)
    val cancel: PdfTerm = PdfTerm(J_2.c)
    val done: PdfTerm = PdfTerm(J_2.e)
    val openFile: PdfTerm = PdfTerm(J_2.a)
    val saveFile: PdfTerm = PdfTerm(J_2.f)
    val deleteFile: PdfTerm = PdfTerm(J_2.d)
    val renameFile: PdfTerm = PdfTerm(J_2.m)
    val copyText: PdfTerm = PdfTerm(J_2.j)
    val selectAll: PdfTerm = PdfTerm(J_2.l)
    val emptyPage: PdfTerm = PdfTerm(J_2.k)
}
