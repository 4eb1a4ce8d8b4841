// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.UserBookmarksFragment): PDFTron's SDK is not
// served. Lists the bookmarks of its PDFViewCtrl's document (PDFDoc.getBookmarks); a picked one
// turns to its page and goes to the listener. Read only: nothing here adds or removes bookmarks.
package com.pdftron.pdf.controls;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pdftron.pdf.Bookmark;
import com.pdftron.pdf.PDFViewCtrl;

import java.util.ArrayList;
import java.util.List;

public class UserBookmarksFragment extends Fragment {

    public interface UserBookmarkDialogListener {
        void onUserBookmarkClicked(int pageNum);
    }

    private PDFViewCtrl pdfViewCtrl;
    private UserBookmarkDialogListener listener;

    public void setPdfViewCtrl(PDFViewCtrl pdfViewCtrl) {
        this.pdfViewCtrl = pdfViewCtrl;
    }

    public void setUserBookmarkListener(UserBookmarkDialogListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final List<Bookmark> bookmarks = pdfViewCtrl != null && pdfViewCtrl.getDoc() != null
                ? pdfViewCtrl.getDoc().getBookmarks() : new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) titles.add(bookmark.getTitle() + " (" + bookmark.getPageNumber() + ")");
        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            int page = bookmarks.get(position).getPageNumber();
            if (page > 0) pdfViewCtrl.setCurrentPage(page);
            if (listener != null) listener.onUserBookmarkClicked(page);
        });
        return list;
    }
}
