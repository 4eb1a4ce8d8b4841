/*
 * Glide transition factory that cross-fades only images fetched from the network. Images from
 * local or cached sources appear immediately without animation.
 */
package app.core

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory

/**
 * Transition factory that cross-fades the content only when the
 * transition's data source is remote.
 */
internal class RemoteFadeTransitionFactory : TransitionFactory<Drawable> {
    override fun build(dataSource: DataSource, isFirstResource: Boolean): Transition<Drawable> {
        // For example, a load from the disk cache reports a non-remote source and gets
        // NoTransition; only the REMOTE source builds a fresh cross-fade factory on each call.
        return if (dataSource != DataSource.REMOTE) {
            NoTransition.get()
        } else {
            DrawableCrossFadeFactory.Builder()
                .build()
                .build(dataSource, isFirstResource)
        }
    }
}
