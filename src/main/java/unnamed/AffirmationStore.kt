/*
 * Converts AffirmationsData to and from JSON with Gson. The record holds a DayShift, an expiry
 * string and ids for yesterday, today and tomorrow, and each id defaults to 0.
 */
package unnamed

import com.google.gson.Gson

class AffirmationStore {
  private val gson = Gson()

  fun toJsonString(obj: AffirmationsData): String =
    gson.toJson(obj)

  fun toObject(jsonWrapStr: String): AffirmationsData =
    gson.fromJson(jsonWrapStr, AffirmationsData::class.java)

  data class Yesterday(var id: Long = 0)
  data class Today(var id: Long = 0)
  data class Tomorrow(var id: Long = 0)
  data class AffirmationsData(
    var dayShift: DayShift = DayShift.Today,
    var dayShiftExpires: String = "",
    var yesterday: Yesterday = Yesterday(),
    var today: Today = Today(),
    var tomorrow: Tomorrow = Tomorrow()
  )

}
