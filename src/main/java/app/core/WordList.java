/*
 * Holds a set of normalized words backed by a file with one word per line. The file is read lazily
 * on the first add or contains, and add appends each newly accepted word to it.
 */
package app.core;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public final class WordList {
	public final File file;
	public final HashSet<String> words = new HashSet<>();
	public volatile boolean loaded = false;
	public WordList(File f) {
		this.file = f;
	}

	public final synchronized void add(String w) {
		load();
		w = TextUtilsKt.normalizeLower(StringsKt.trim(w).toString());
		// Words that end up empty, longer than 40 characters or containing a non-word character
		// are ignored.
		if (w.length() <= 0 || w.length() > 40) return;
		for (int i = 0, len = w.length(); i < len; i++) {
			char c = w.charAt(i);
			if (!TextUtilsKt.isWordChar(c)) return;
		}
		// Appended only when new to the set; a failed write is ignored and the word stays in
		// memory.
		if (words.add(w)) {
			try {
				TextUtilsKt.appendText(file, w + "\n", Charsets.UTF_8);
			} catch (Exception e) {
			}
		}
	}

	public final synchronized boolean contains(String w) {
		load();
		w = TextUtilsKt.normalizeLower(w);
		return words.contains(w);
	}

	public final synchronized void load() {
		if (loaded) return;
		loaded = true;
		try {
			if (file.exists()) {
				ArrayList<String> lines = new ArrayList<>();
				TextUtilsKt.forEachLine(file, Charsets.UTF_8, line -> lines.add((String) line));
				for (String line : lines) {
					String t = StringsKt.trim(line).toString();
					// Reading applies the same 1–40 length limit as add, but no character check.
					if (t.length() <= 0 || t.length() > 40) continue;
					String s = TextUtilsKt.normalizeLower(t);
					words.add(s);
				}
			}
		} catch (Exception e) {
		}
	}
}
