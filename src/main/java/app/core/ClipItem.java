package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class ClipItem {
    public final boolean pinned;
    public final String text;
    public final long time;
    public final long itemId;

    public ClipItem(long itemId, String text, long time, boolean pinned) {
        this.itemId = itemId;
        this.text = text;
        this.time = time;
        this.pinned = pinned;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ClipItem))
            return false;
        ClipItem clipitem = (ClipItem) obj;
        if (itemId == clipitem.itemId && Intrinsics.areEqual(text, clipitem.text) && time == clipitem.time && pinned == clipitem.pinned)
            return true;
        return false;
    }

    @Override
    public final int hashCode() {
        return (Boolean.hashCode(pinned) + (Long
                .hashCode(time) + (text
                .hashCode() + Long.hashCode(itemId) * 31)
                * 31)
                * 31);
    }

    @Override
    public final String toString() {
        return (new StringBuilder("Item(id=")).append(itemId).append(", text=").append(text).append(", time=").append(time).append(", pinned=").append(pinned).append(")")
                .toString();
    }
}
