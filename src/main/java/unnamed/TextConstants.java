package unnamed;

public final class TextConstants
{    
    public static final String labelFirst = TextCodec.decode("");
    public static final String labelSecond = TextCodec.decode("");
    public static final String labelThird = TextCodec.decode("");
}
