/*
 * Picks Glide transitions for drawables by where the data came from, and is plugged into requests
 * through DrawableTransitionOptions in GlideImageLoader.
 */
package app.imageloading

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

internal class DrawableTransitionFactory : TransitionFactory<Drawable>  {

    /**
     * Only REMOTE data gets the cross-fade transition; every other source, including local files,
     * gets NoTransition.get().
     */
    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
        return if (dataSource == DataSource.REMOTE)
            // Builds a default cross-fade factory on each call and passes it the same source and
            // first-resource flag.
            DrawableCrossFadeFactory.Builder().build().build(dataSource, isFirstResource)
        else NoTransition.get()
    }
}
