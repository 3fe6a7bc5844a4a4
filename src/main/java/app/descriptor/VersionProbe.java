package app.descriptor;

/** Reads the version of an optional runtime library. */
public final class VersionProbe
{
    /** @return the runtime library version string, or {@code null} when the library class is absent. */
    public static String getVersion() {
        try {
            // Catching NoClassDefFoundError lets callers run without the optional library, with
            // null marking its absence.
            return runtime.RuntimeVersion.current.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
