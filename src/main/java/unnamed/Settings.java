package unnamed;

/**
 * Settings chosen before any text is loaded.
 */
public final class Settings {
    /**
     * Index into ResourceLoader.LANGUAGE_CODES, set by the language menu.
     */
    public static int language;
}
