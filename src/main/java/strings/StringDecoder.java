/*
 * Stand-in for the app's string decoder. The first commit hides its strings as byte arrays and holds
 * no decoder; none is written here. An empty array gives an opaque token that is the same each time
 * one call site runs and differs between call sites (caller's class, method and bytecode index,
 * hashed to 8 hex digits), so the keys and names the code keeps apart stay apart. A non-empty array
 * gives its own bytes as hexadecimal digits, undecoded.
 */
package strings;

public final class StringDecoder {
    private static final StackWalker WALKER = StackWalker.getInstance();

    private StringDecoder() {
    }

    public static String ds(byte[] data) {
        return token(data);
    }

    public static String decode(byte[] data) {
        return token(data);
    }

    public static String decodeString(byte[] data) {
        return token(data);
    }

    private static String token(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data.length > 0) {
            for (byte b : data) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        }
        String site = WALKER.walk(frames -> frames
                .filter(f -> !f.getClassName().equals(StringDecoder.class.getName()))
                .findFirst()
                .map(f -> f.getClassName() + "#" + f.getMethodName() + "@" + f.getByteCodeIndex())
                .orElse(""));
        return String.format("%08x", site.hashCode());
    }
}
