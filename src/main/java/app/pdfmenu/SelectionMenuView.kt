/*
 * A card-shaped pop-up menu with copy, share, select-all and web-search buttons, inflated from a
 * layout at construction. Callers set the button texts through setLabels and attach click handlers
 * through one setter per button, and each setter replaces that button's current listener.
 */
package app.pdfmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import com.github.barteksc.pdfviewer.R
import com.google.android.material.button.MaterialButton

class SelectionMenuView(
    context: Context
) : CardView(context) {

    /**
     * These are assigned in init, which the constructor runs, so the setters can use them right
     * after construction.
     */
    private lateinit var copyView: MaterialButton
    private lateinit var shareView: MaterialButton
    private lateinit var selectAllView: MaterialButton
    private lateinit var webSearchView: MaterialButton

    init {
        init(context)
    }

    private fun init(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) {
        // Attaching to this card makes the layout's views children of the card, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_selection_menu, this, true)
        radius = resources.getDimension(R.dimen.selection_menu_radius)

        copyView = findViewById(R.id.copy_view)
        shareView = findViewById(R.id.share_view)
        selectAllView = findViewById(R.id.select_all_view)
        webSearchView = findViewById(R.id.web_search_view)

        // No default action; the setters below install the real listeners.
        shareView.setOnClickListener { }
        selectAllView.setOnClickListener { }
        webSearchView.setOnClickListener { }
    }

    /**
     * Labels are passed in by the caller rather than read from resources, in the order copy,
     * share, select all, web search.
     */
    fun setLabels(copy: String, share: String, selAll: String, webSearch: String) {
        copyView.text = copy
        shareView.text = share
        selectAllView.text = selAll
        webSearchView.text = webSearch
    }

    fun setOnShareClickListener(l: View.OnClickListener?) {
        shareView.setOnClickListener(l)
    }

    fun setOnSelectAllClickListener(l: View.OnClickListener?) {
        selectAllView.setOnClickListener(l)
    }

    fun setOnWebSearchClickListener(l: View.OnClickListener?) {
        webSearchView.setOnClickListener(l)
    }

    fun setOnCopyClickListener(l: View.OnClickListener?) {
        copyView.setOnClickListener(l)
    }
}
