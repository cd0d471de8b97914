package unnamed

import com.google.gson.Gson

class AffirmationStore {
  private val gson = Gson()

  fun toJsonString(obj: Obj): String =
    gson.toJson(obj)

  fun toObject(jsonWrapStr: String): Obj =
    gson.fromJson(jsonWrapStr, Obj::class.java)

  data class Yesterday(var id: Long = 0)
  data class Today(var id: Long = 0)
  data class Tomorrow(var id: Long = 0)
  /**
   * Every field has a default, so a no-argument constructor exists and Gson keeps these defaults
   * for absent fields.
   */
  data class Obj(
    var dayShift: DayShift = DayShift.Today,
    var dayShiftExpires: String = "",
    var yesterday: Yesterday = Yesterday(),
    var today: Today = Today(),
    var tomorrow: Tomorrow = Tomorrow()
  )

}
