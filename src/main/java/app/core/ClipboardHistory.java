package app.core;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

public final class ClipboardHistory {
    public final Function0<Long> clock;
    public final ArrayList items;
    public final int maxSize = 20;
    public long nextId;
    public final long maxAgeMillis = 0x36ee80L;

    public ClipboardHistory() {
		this.clock = WallClock.INSTANCE;
        items = new ArrayList();
        nextId = 1L;
    }

    // Restores pinned items from exported lines, skipping malformed lines, blank texts and texts already present.
    public final synchronized void importFromText(String s) {
        Iterator lineIterator = StringsKt.lineSequence(s).iterator();
        while (lineIterator.hasNext()) {
            List list = StringsKt.split((String) lineIterator.next(), new char[]{'\t'}, false, 0);
            if (list.size() != 2){
            	continue;
            }
            
            String timeText = (String)list.get(0);
			Long parsedTime = null;
			try {
				parsedTime = Long.valueOf(Long.parseLong(timeText));
			} catch(NumberFormatException ex) {
			}
            if (parsedTime == null){
            	continue;
            }
            
            long time = parsedTime.longValue();
            String decoded;
            try {
                decoded = new String(Base64.getDecoder().decode((String) list.get(1)), Charsets.UTF_8);
            } catch (IllegalArgumentException illegalargumentexception) {
            	continue;
            }
            if (StringsKt.isBlank(decoded)){
            	continue;
            }
            
            boolean present = false;
            if (items != null && items.isEmpty()){
            	items.add(new ClipItem(nextId++, decoded, time, true));
				continue;
            }
            
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                if (!((ClipItem) iterator.next()).text.equals(decoded))
                    continue;
                present = true;
                break;
            }

            if (!present) {
                items.add(new ClipItem(nextId++, decoded, time, true));
            }
        }
    }


    public final synchronized String exportPinned() {
		Function1 action;
        ArrayList<ClipItem> list = new ArrayList<ClipItem>();
        for (ClipItem item : (ArrayList<ClipItem>) items) {
            if (item.pinned) {
				list.add(item);
            }
        }

		action = new LineTransform(0);
		
		return CollectionsKt.joinToString(list, "", "", "", -1, "...", action);
    }

    public final synchronized void evictExpired() {
        long now = clock.invoke().longValue();
        CollectionsKt.removeAll(items, new ExpiredItemFilter(now, this));
    }
}
