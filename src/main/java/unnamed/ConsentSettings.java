package unnamed;

/**
 * The consent options a client is built with; DEFAULT asks for nothing extra.
 */
public final class ConsentSettings {
    public static final ConsentSettings DEFAULT = new ConsentSettings();
}
