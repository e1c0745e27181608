package shared

import android.content.Context
import com.evrevia.olelo.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** The home screen's title: a greeting with the user's first name, or the app's name without one. */
class HomeScreenTitleProvider @Inject constructor(@ApplicationContext private val context: Context) {
    fun getTitle(userName: String?): String =
        userName?.trim()?.substringBefore(' ')?.takeIf { it.isNotEmpty() }
            ?.let { context.getString(R.string.home_greeting, it) }
            ?: context.getString(R.string.app_name)
}
