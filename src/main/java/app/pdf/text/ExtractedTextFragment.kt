/*
 * Pages through extracted page texts in a ViewPager2 and reports page changes and back presses to
 * callbacks. configure stores strings, start page, items and callbacks, then rebuilds the pager at
 * once. It therefore needs the view to exist, because binding is only non-null between
 * onCreateView and onDestroyView. onViewCreated also builds the pager from whatever state is
 * stored at that moment.
 */
package app.pdf.text

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.pdf.fragment.PdfStrings
import com.github.barteksc.pdfviewer.getFragmentString
import databinding.ViewPagerBinding

internal class ExtractedTextFragment : Fragment() {

    private var _binding: ViewPagerBinding? = null

    /**
     * Reads onPageChange at call time, so replacing the callback needs no re-registration.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            onPageChange?.invoke(position)
        }
    }
    private var adapter: ExtractedTextAdapter? = null

    var onPageChange: ((page: Int) -> Unit)? = null
    var onBackPressed: (() -> Unit)? = null

    var currentPage = 0
    var items: List<String?> = mutableListOf()
    var stringsConfig = PdfStrings()

    private val binding
        get() = _binding!!

    fun configure(
        stringsConfig: PdfStrings,
        currentPage: Int,
        items: List<String?>,
        onExtractedPageChange: ((page: Int) -> Unit)?,
        onBackPressed: (() -> Unit)?
    ) {
        this.stringsConfig = stringsConfig
        this.currentPage = currentPage
        this.items = items
        this.onPageChange = onExtractedPageChange
        this.onBackPressed = onBackPressed

        setupPager()
    }

    private fun setupPager() {
        adapter = ExtractedTextAdapter(
            items,
            getFragmentString(stringsConfig.print)
        )
        binding.viewPager.adapter = adapter

        // Unregistering first stops repeated setup from adding the callback twice and reporting
        // each change twice.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)
        binding.viewPager.registerOnPageChangeCallback(pageChangeCallback)

        // Passing false jumps straight to the page without a scroll animation.
        binding.viewPager.setCurrentItem(currentPage, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ViewPagerBinding.inflate(
            inflater,
            container,
            false
        )

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The callback belongs to the fragment, which outlives its view, so it is detached before
        // the binding is dropped.
        binding.viewPager.unregisterOnPageChangeCallback(pageChangeCallback)

        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val dispatcher = requireActivity().onBackPressedDispatcher
        // Passing this ties the callback to the fragment's lifecycle, so it is active only while
        // the fragment is started.
        dispatcher.addCallback(this) {
            onBackPressed?.invoke()
        }

        setupPager()
    }
}
