/*
 * Day offsets from today: -1 for yesterday, 0 for today, +1 for tomorrow.
 */
package unnamed

enum class DayShift(val shift: Int) {
  Yesterday(-1),
  Today(0),
  Tomorrow(1)
}
