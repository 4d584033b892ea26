package unnamed;

/**
 * Text constants pass through here. Nothing is decoded: each string is returned unchanged.
 */
public class TextCodec {
    public static String decode(String text) {
        return text;
    }
}
