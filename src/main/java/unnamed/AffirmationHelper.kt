/*
 * Persists, resets and cleans up affirmation state, and does whole-day date arithmetic. The state
 * is one JSON string under the preference key prefAffirmationData. Loading parses it through
 * AffirmationStore and returns a default object if parsing throws, while clearing overwrites it
 * with an empty string. Methods taking a nullable Context return early when it is null.
 */
package unnamed

import android.content.Context
import java.util.Calendar
import java.util.Date

class AffirmationHelper {

  companion object {
    private val TAG = AffirmationHelper::class.java.simpleName

    fun clearAffirmationData(owner: Context?) {
      owner ?: return

      AppUtils.savePrefString(owner, "prefAffirmationData", "")
    }

    fun deleteTempImages(owner: Context?) {
      owner ?: return

      val wallpaperFile = AppUtils.getFile(owner, "affirmWallpaper.jpg")
      if (wallpaperFile.exists()) {
        wallpaperFile.delete()
      }
      val shareFile = AppUtils.getFile(owner, "affirmShare.jpg")
      if (shareFile.exists()) {
        shareFile.delete()
      }
    }

    /**
     * Adding to Calendar.DATE carries across month and year ends, and a negative days value moves
     * backwards.
     */
    fun addDays(input: Date, days: Int): Date {
      val cal = Calendar.getInstance()
      cal.time = input
      cal.add(Calendar.DATE, days)
      return cal.time
    }

    fun loadAffirmationData(ctx: Context): AffirmationStore.AffirmationsData {
      val defaultValue = AffirmationStore.AffirmationsData(
        dayShift = DayShift.Today,
        dayShiftExpires = "",
        yesterday = AffirmationStore.Yesterday(),
        today = AffirmationStore.Today(),
        tomorrow = AffirmationStore.Tomorrow()
      )
      // An absent preference falls back to a serialized default AffirmationsData.
      val jsonStr = AppUtils.getPreference(ctx, "prefAffirmationData",
        AffirmationStore().toJsonString(AffirmationStore.AffirmationsData()))

      val store = AffirmationStore()
      return try {
        store.toObject(jsonStr)
      } catch (e: Exception) {
        defaultValue
      }
    }

    /**
     * Integer division truncates toward zero, so dates 36 hours apart give 1, and a toDate before
     * fromDate gives a negative count.
     */
    fun daysBetween(fromDate: Date, toDate: Date): Int {
      return ((toDate.time - fromDate.time) / (1000 * 60 * 60 * 24)).toInt()
    }
  }
}
