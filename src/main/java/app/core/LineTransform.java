package app.core;

import java.util.Base64;

// Line helpers selected by kind: 0 serializes a clip item, 1 transforms a text line, any other kind filters lines.
public final class LineTransform implements l.l_2 {
    public final int kind;

    public LineTransform(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object c(Object obj) {
        switch (kind) {
        case 0:
            ClipItem clipitem = (ClipItem)obj;
            obj = Base64.getEncoder();
            byte bytes[] = clipitem.text.getBytes(q.a_2.a);
            obj = ((Base64.Encoder) (obj)).encodeToString(bytes);
            return (new StringBuilder(String.valueOf(clipitem.time))).append("\t").append(((String) (obj))).append("\n").toString();

        case 1:
            String s = (String)obj;
            return q.d_2.G(s).toString();

        default:
            String s1 = (String)obj;
            return Boolean.valueOf(s1.length() > 0 && !q.l_2.s(s1, "#"));
        }
    }
}
