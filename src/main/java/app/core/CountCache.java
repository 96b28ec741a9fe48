/*
 * Keeps counts for pairs of words (first word, then second word, then count), plus optional labels
 * keyed by the second word, and persists them to a file as tab-separated lines. load reads the
 * file at most once, save rewrites it only when dirty is set, and trim removes pairs in
 * CandidateOrder until size is 90% of capacity, then drops labels no longer used. isWord is a
 * standalone filter for tokens.
 */
package app.core;

import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.text.Charsets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CountCache {
	public final HashMap<String, HashMap<String, Integer>> counts;
	public final HashMap<String, String> labels;
	public final File file;
	public final int capacity;
	public int size;
	public volatile boolean loaded = false;
	public boolean dirty = false;
	/**
	 * Accepts the literal "<s>"; otherwise the token must be 1–30 characters of letters or
	 * apostrophes and already equal its normalizeLower form.
	 */
	public static boolean isWord(String w) {
		if ("<s>".equals(w)) return true;
		if (w.length() <= 0 || w.length() > 30) return false;
		for (int i = 0, len = w.length(); i < len; i++) {
			char c = w.charAt(i);
			if (!Character.isLetter(c) && c != '\'') return false;
		}
		return w.equals(TextUtilsKt.normalizeLower(w));
	}

	public CountCache(File f) {
		file = f;
		// Fixed at 3000, so trim targets 2700 entries.
		capacity = 3000;
		counts = new HashMap<>();
		labels = new HashMap<>();
	}

	public final synchronized void save() {
		File f = file;
		if (f == null || !dirty) return;
		// Cleared before writing, so a write that fails is not retried until dirty is set again.
		dirty = false;
		try {
			// Write to a temporary file, then move it over the original.
			File tmp = new File(f.getParentFile(), f.getName() + ".tmp");
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), Charsets.UTF_8), 8192);
			try {
				for (Map.Entry<String, HashMap<String, Integer>> e1 : counts.entrySet()) {
					String w1 = e1.getKey();
					for (Map.Entry<String, Integer> e2 : e1.getValue().entrySet()) {
						String w2 = e2.getKey();
						int c = e2.getValue();
						// Each line is w1, w2 and the count separated by tabs, plus a fourth field
						// when w2 has a label.
						bw.write(w1);
						bw.write("\t");
						bw.write(w2);
						bw.write("\t");
						bw.write(String.valueOf(c));
						String lj = labels.get(w2);
						if (lj != null) {
							bw.write("\t");
							bw.write(lj);
						}
						bw.write("\n");
					}
				}
			} catch (Throwable t) {
				// Closes the writer with the failure attached and rethrows it to the outer catch,
				// which ignores it and leaves tmp in place.
				TextUtilsKt.closeQuietly(bw, t);
				throw t;
			}
			TextUtilsKt.closeQuietly(bw, null);
			// If the rename fails, the original is deleted and the rename tried once more.
			if (!tmp.renameTo(f)) {
				f.delete();
				tmp.renameTo(f);
			}
		} catch (Exception e) {
		}
	}

	public final synchronized void load() {
		if (loaded) return;
		// Set before reading, so a failed or partial read is never repeated.
		loaded = true;
		try {
			File f = file;
			if (f != null && f.exists()) {
				TextUtilsKt.forEachLine(f, Charsets.UTF_8, new DictionaryHelper(1, this));
			}
		} catch (Exception e) {
		}
		// Whatever the line handler changed during loading does not count as unsaved.
		dirty = false;
	}

	public final void trim() {
		List<Triple> all = new ArrayList<>();
		for (Map.Entry<String, HashMap<String, Integer>> e : counts.entrySet()) {
			String w1 = e.getKey();
			Map<String, Integer> m = e.getValue();
			List<Triple> l = new ArrayList<>(m.size());
			for (Map.Entry<String, Integer> e2 : m.entrySet()) {
				String w2 = e2.getKey();
				int c = e2.getValue();
				l.add(new Triple<>(w1, w2, Integer.valueOf(c)));
			}
			all.addAll(l);
		}
		List<Triple> sorted = CollectionsKt.sortedWith(all, new CandidateOrder(4));
		// Remove entries in CandidateOrder order until the size is 90% of capacity.
		int targetSize = capacity * 9 / 10;
		// For example, size 3200 gives 3200 − 2700 = 500 pairs to remove from the front of the
		// sorted list.
		int toRemove = size - targetSize;
		List<Triple> removeList = CollectionsKt.take(sorted, toRemove);
		for (Triple rem : removeList) {
			String w1 = (String) rem.getFirst();
			String w2 = (String) rem.getSecond();
			HashMap<String, Integer> m = counts.get(w1);
			if (m == null) continue;
			if (m.remove(w2) != null) size -= 1;
			// Drops a first word once it has no second words left.
			if (m.isEmpty()) counts.remove(w1);
		}
		Set<String> tokens = new HashSet<>();
		Collection<HashMap<String, Integer>> maps = counts.values();
		for (Map<String, Integer> m : maps) {
			java.util.Set<String> keys = m.keySet();
			tokens.addAll(keys);
		}
		// Labels are keyed by second word, so any label whose word no longer appears in an inner
		// map is removed.
		labels.keySet().retainAll(tokens);
	}
}
