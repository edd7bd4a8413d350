package app.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** Text on the wire and in JSON replies is UTF-8. */
public final class Encodings {
    public static final Charset DEFAULT = StandardCharsets.UTF_8;
    public static final Charset UTF_8 = DEFAULT;
}
