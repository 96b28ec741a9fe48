package app.core;

public final class ItemIdFilter implements l.l_2 {
    public final long itemId;

    public ItemIdFilter(long key) {
        itemId = key;
    }

    @Override
    public final Object c(Object obj) {
        ClipItem clipitem = (ClipItem)obj;
        return Boolean.valueOf(clipitem.itemId == itemId);
    }
}
