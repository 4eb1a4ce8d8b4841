package app.imageloading

import android.graphics.drawable.Drawable
import I2.a_2.a_3
import I2.c_2
import I2.d_2
import I2.e_2
import p2.a_2

internal class DrawableTransitionFactory : e_2<Drawable>  {

    /**
     * Only REMOTE data gets the a_3 transition; every other source, including local files, gets
     * c_2.b().
     */
    override fun a(dataSource: a_2, isFirstResource: Boolean): d_2<Drawable> {
        return if (dataSource == a_2.REMOTE)
            a_3().a().a(dataSource, isFirstResource)
        else c_2.b()
    }
}
