package app.notifications

import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import com.fenrivex.R

/**
 * Builds the expanded view of a publication notification: its title over its cover image.
 */
class RemoteViewsBuilder(private val context: Context) {

    private var title: String = ""
    private var image: Bitmap? = null

    fun setTitle(title: String) = apply { this.title = title }

    fun setImage(image: Bitmap) = apply { this.image = image }

    fun build(): RemoteViews =
        RemoteViews(context.packageName, R.layout.notification_publication).apply {
            setTextViewText(R.id.notification_title, title)
            image?.let { setImageViewBitmap(R.id.notification_image, it) }
        }
}
