package app.core;
import kotlin.jvm.functions.Function1;

// True for unpinned items that are at least the history's maximum age old at the given time.
public final class ExpiredItemFilter implements Function1 {
    public final long now;
    public final ClipboardHistory history;

    public ExpiredItemFilter(long now, ClipboardHistory history) {
        this.now = now;
        this.history = history;
    }

    @Override
    public final Object invoke(Object obj) {
        ClipItem clipitem = (ClipItem)obj;
        return Boolean.valueOf(!clipitem.pinned && now - clipitem.time >= history.maxAgeMillis);
    }
}
