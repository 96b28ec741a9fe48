package app.core;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

public final class ClipboardHistory {
    public final l.a_2 clock;
    public final ArrayList items;
    public final int maxSize = 20;
    public long nextId;
    public final long maxAgeMillis = 0x36ee80L;

    public ClipboardHistory() {
		SystemClock2 clock = SystemClock2.INSTANCE;
		this.clock = clock;
        items = new ArrayList();
        nextId = 1L;
    }

    // Restores pinned items from exported lines, skipping malformed lines, blank texts and texts already present.
    public final synchronized void importFromText(String s) {
        p.c_2 lines = q.d_2.A(s);
        Iterator lineIterator = lines.b.iterator();
        while (lineIterator.hasNext()) {
            List list = q.d_2.D((String) lines.c.c(lineIterator.next()), new char[]{});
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
                decoded = new String(Base64.getDecoder().decode((String) list.get(1)), q.a_2.a);
            } catch (IllegalArgumentException illegalargumentexception) {
            	continue;
            }
			String s1 = decoded;
			
            if (q.d_2.y(s1)){
            	continue;
            }
            
            boolean flag = false;
            if (items != null && items.isEmpty()){
            	items.add(new ClipItem(nextId++, s1, time, true));
				continue;
            }
            
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                if (!((ClipItem) iterator.next()).text.equals(s1))
                    continue;
                flag = true;
                break;
            }

            if (!flag) {
                items.add(new ClipItem(nextId++, s1, time, true));
            }
        }
    }


    public final synchronized String exportPinned() {
		l.l_2 action;
        ArrayList<ClipItem> list = new ArrayList<ClipItem>();
        for (ClipItem iter_item : (ArrayList<ClipItem>) items) {
            if (iter_item.pinned) {
				list.add(iter_item);
            }
        }

		action = new LineTransform(0);
		
		return e.g_2.w(list, "", null, null, action, 30);
    }

    public final synchronized void evictExpired() {
        long test = ((Number) clock.a()).longValue();
        e.m_2.s(items, new ExpiredItemFilter(test, this));
    }
}
