package errors

import com.fenrivex.model.common.data.ConnectivityError
import com.fenrivex.model.common.data.Error
import com.fenrivex.model.common.data.ThrowableError
import com.fenrivex.model.common.network.util.ErrorException
import java.io.IOException

/**
 * Turns a failure into the app's [Error]: the error an [ErrorException] carries, a
 * [ConnectivityError] for an I/O failure, otherwise a [ThrowableError].
 */
object ErrorMapper {

    fun map(throwable: Throwable): Error = when (throwable) {
        is ErrorException -> throwable.error
        is IOException -> ConnectivityError(throwable)
        else -> ThrowableError(throwable)
    }
}
