/*
 * A major.minor.patch version packed into one int, so equality, hashing and ordering all compare
 * that int.
 */
package unnamed

/**
 * Application version as major.minor.patch.
 *
 * Each part is 0 to 255; the parts are packed into a single int for comparison.
 */
class AppVersion(
    val major: Int, val minor: Int, val patch: Int) : Comparable<AppVersion> {
    private val packed = packVersion(major, minor, patch)
    private fun packVersion(first: Int, second: Int, third: Int): Int {
        require(!(first < 0 || 255 < first || second < 0 || 255 < second || third < 0 || 255 < third)) { "Version components are out of range: $first.$second.$third" }
        // Example: 1.4.21 packs to 65536 + 1024 + 21 = 66581, and each part keeps its own byte
        // because none exceeds 255.
        return (first shl 16) + (second shl 8) + third
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val that = other as? AppVersion ?: return false
        return packed == that.packed
    }

    
    override fun hashCode(): Int {
        return packed
    }

    override fun compareTo(other: AppVersion): Int {
        // Packed values lie between 0 and 16777215, so the subtraction cannot overflow and its
        // sign gives the order.
        return packed - other.packed
    }

    
    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    companion object {
        
        val CURRENT = AppVersions.current()
    }
}
