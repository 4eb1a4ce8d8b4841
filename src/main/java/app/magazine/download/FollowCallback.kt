/*
 * Owns follow request subscriptions and receives errors and follow or unfollow completion.
 */
package app.magazine.download

import io.reactivex.disposables.CompositeDisposable
import com.fenrivex.model.common.data.Error

interface FollowCallback {

    val lifecycle: CompositeDisposable

    fun onError2(error: Error)

    fun onFollowed()

    fun onUnfollowed()
}
