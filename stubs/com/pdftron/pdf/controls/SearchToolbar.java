// Stand-in for PDFTron's SDK (com.pdftron.pdf.controls.SearchToolbar): PDFTron's SDK is not served.
// A toolbar with a search field (id searchView), a progress spinner and the search options menu
// (list all, match case, whole word, search the web); it reports to its listener.
package com.pdftron.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.fenrivex.news.R;

public class SearchToolbar extends Toolbar {

    public interface SearchToolbarListener {
        void onClearSearchQuery();

        void onExitSearch();

        void onSearchOptionsItemSelected(MenuItem item, String query);

        void onSearchQueryChange(String query);

        void onSearchQuerySubmit(String query);
    }

    private final SearchView searchView;
    private final ProgressBar progressBar;
    private SearchToolbarListener listener;

    public SearchToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchView = new SearchView(context);
        searchView.setId(R.id.searchView);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(GONE);
        addView(searchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        setNavigationOnClickListener(v -> {
            if (listener != null) listener.onExitSearch();
        });
        Menu menu = getMenu();
        menu.add(Menu.NONE, R.id.action_list_all, Menu.NONE, android.R.string.search_go)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, R.id.action_match_case, Menu.NONE, "Aa").setCheckable(true);
        menu.add(Menu.NONE, R.id.action_whole_word, Menu.NONE, "\"ab\"").setCheckable(true);
        menu.add(Menu.NONE, R.id.action_search_web, Menu.NONE, "www");
        setOnMenuItemClickListener(item -> {
            if (listener == null) return false;
            listener.onSearchOptionsItemSelected(item, searchView.getQuery().toString().trim());
            return true;
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (listener != null) listener.onSearchQuerySubmit(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (listener != null) listener.onSearchQueryChange(newText);
                return true;
            }
        });
        searchView.setOnCloseListener(() -> {
            if (listener != null) listener.onClearSearchQuery();
            return false;
        });
    }

    public void setSearchToolbarListener(SearchToolbarListener listener) {
        this.listener = listener;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setSearchProgressBarVisible(boolean visible) {
        progressBar.setVisibility(visible ? VISIBLE : GONE);
    }
}
