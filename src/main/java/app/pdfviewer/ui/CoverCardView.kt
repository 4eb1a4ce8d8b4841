package app.pdfviewer.ui

import com.github.barteksc.pdfviewer.R
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.barteksc.pdfviewer.A_2
import com.google.android.material.button.MaterialButton
import kotlin.math.min

/**
 * Card with a cover image, a message and a buy button.
 *
 * @param context Context which will be used to inflate CoverCardView.
 * Shouldn't be [Context.getApplicationContext].
 * @param attrs Attributes.
 * @param viewListener Listener that can be used as callback for certain events
 * that occur in this view.
 */
class CoverCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    viewListener: CardViewListener
) : FrameLayout(context, attrs) {

    private var coverImage: ImageView
    private var messageView: TextView
    private var buyButton: MaterialButton
    private var contentLayout: LinearLayout

    /**
     * Callback which will be invoked when some of the actionable views
     * inside this layout gets clicked.
     */
    public interface CardViewListener {

        /**
         * Invoked on certain view click inside this layout.
         */
        public fun onViewClicked()

    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_cover_card, this, true)
        coverImage = findViewById(R.id.cover_card_image)
        messageView = findViewById(R.id.cover_card_message)
        buyButton = findViewById(R.id.cover_card_buy)
        // The cover and the button report the same callback, and the listener cannot tell which
        // was clicked.
        coverImage.setOnClickListener { viewListener.onViewClicked() }
        buyButton.setOnClickListener { viewListener.onViewClicked() }
        contentLayout = findViewById(R.id.cover_card_content)
    }

    /**
     * Sets position and scale (pivot will be set to 0 on both axes).
     *
     * @param x Horizontal position.
     * @param y Vertical position.
     * @param scale Scale on both axes.
     */
    fun setPositionAndScale(x: Float, y: Float, scale: Float) {
        this.x = x
        this.y = y
        scaleX = scale
        scaleY = scale
        // A zero pivot anchors scaling at the top-left, so x and y stay the drawn top-left corner.
        // getViewRect scales the width and height by scaleX and scaleY.
        pivotX = 0.0F
        pivotY = 0.0F
    }

    /**
     * Gets visible rect of the view.
     *
     * @return Rect which represents visible view bounds.
     */
    fun getViewRect() = RectF(x, y, x + width * scaleX, y + height * scaleY)

    /**
     * Sets background color of the buy now view.
     *
     * @param color Color to set.
     */
    fun setBuyViewBgColor(color: Int) {
        // This tints the existing background drawable instead of replacing it, so the button keeps
        // its shape.
        buyButton.background.setTint(color)
    }

    /**
     * Sets text color of the buy now view.
     *
     * @param color Color to set.
     */
    fun setBuyViewTextColor(color: Int) {
        buyButton.setTextColor(color)
    }

    /**
     * Sets text of the buy now view.
     *
     * @param text Text to set.
     */
    fun setBuyViewText(text: String) {
        buyButton.text = text
    }

    /**
     * Loads the cover image from the given url. The image is at most half as wide
     * as this view.
     *
     * @param url Url of the image to load.
     */
    fun setCover(url: String) {
        val layout = coverImage.layoutParams
        layout.apply {
            // This reads this view's declared layout width, not its measured width, so
            // layoutParams must already hold a pixel width. The result is capped by the R.dimen.cover_card_image_max_width
            // dimension. Example: a width of 800 px gives 400, or the dimension if that is
            // smaller.
            width = min(
                this@CoverCardView.layoutParams.width /2,
                resources.getDimensionPixelSize(R.dimen.cover_card_image_max_width)
            )
        }
        // Assigning layoutParams again requests a layout, so the changed width takes effect.
        coverImage.layoutParams = layout

        // The placeholder shows until the image loads.
        A_2.a.imageLoader.showImage(
            url,
            coverImage,
            placeholderId = R.color.cover_card_placeholder
        )
    }

    /**
     * Sets text of message view.
     *
     * @param text Text to set.
     */
    fun setMessageViewText(text: String) {
        messageView.text = text
    }
}
