package unnamed

object AppVersions {

    /**
     * The current version of the application.
     */
    fun current(): AppVersion {
        // Each part must stay within 0 to 255, or construction throws.
        return AppVersion(1, 4, 21)
    }
}
