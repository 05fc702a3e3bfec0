package paths;

/**
 * File name parts.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /** @return the text after the last dot, or "" when the name has no extension */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** @return the part after the last '/', or the whole path when it has none */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** @return the part before the last '/', or "" when the path has none */
    public static String getParent(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** @return the name without its extension */
    public static String getBaseName(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
