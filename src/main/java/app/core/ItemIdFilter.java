package app.core;
import kotlin.jvm.functions.Function1;

public final class ItemIdFilter implements Function1 {
    public final long itemId;

    public ItemIdFilter(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public final Object invoke(Object obj) {
        ClipItem clipitem = (ClipItem)obj;
        return Boolean.valueOf(clipitem.itemId == itemId);
    }
}
