package app.core;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.functions.Function1;
import java.util.Base64;

// Line helpers selected by kind: 0 serializes a clip item, 1 transforms a text line, any other kind filters lines.
public final class LineTransform implements Function1 {
    public final int kind;

    public LineTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
        case 0:
            ClipItem clipitem = (ClipItem)obj;
            byte bytes[] = clipitem.text.getBytes(Charsets.UTF_8);
            String encoded = Base64.getEncoder().encodeToString(bytes);
            return new StringBuilder(String.valueOf(clipitem.time)).append("\t").append(encoded).append("\n").toString();

        case 1:
            String s = (String)obj;
            return StringsKt.trim(s).toString();

        default:
            String line = (String)obj;
            return Boolean.valueOf(line.length() > 0 && !StringsKt.startsWith(line, "#", false));
        }
    }
}
