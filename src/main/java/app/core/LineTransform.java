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
            obj = Base64.getEncoder();
            byte bytes[] = clipitem.text.getBytes(Charsets.UTF_8);
            obj = ((Base64.Encoder) (obj)).encodeToString(bytes);
            return (new StringBuilder(String.valueOf(clipitem.time))).append("\t").append(((String) (obj))).append("\n").toString();

        case 1:
            String s = (String)obj;
            return StringsKt.trim(s).toString();

        default:
            String s1 = (String)obj;
            return Boolean.valueOf(s1.length() > 0 && !StringsKt.startsWith(s1, "#", false));
        }
    }
}
