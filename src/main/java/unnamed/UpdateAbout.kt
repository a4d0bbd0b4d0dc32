package unnamed

import com.lj.fjw.user.home.Angul

/**
 * Wrapper holding the about payload.
 */
data class UpdateAbout(
    var about: Angul
)
