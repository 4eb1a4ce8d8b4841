package app.profile

import com.fenrivex.model.common.data.MAX_VALID_YEAR_OFFSET
import com.fenrivex.model.common.data.MIN_VALID_YEAR_OFFSET
import java.util.Calendar

/**
 * The birth years a profile may choose: from MIN_VALID_YEAR_OFFSET years back up to
 * MAX_VALID_YEAR_OFFSET years back from the current year.
 */
object YearsUtil {
    fun yearRange(currentYear: Int): IntRange =
        (currentYear - MIN_VALID_YEAR_OFFSET)..(currentYear - MAX_VALID_YEAR_OFFSET)
}

object CurrentYearProvider {
    fun currentYear(): Int = Calendar.getInstance().get(Calendar.YEAR)
}
