/*
 * Builds the suggestion bar for the text before the cursor and keeps a learned count of which word
 * follows which. suggest takes one of two paths: when splitTrailingApostrophe finds no word in
 * progress, it ranks next-word predictions from a bundled table blended with learned counts;
 * otherwise it asks the spell checker for an autocorrection and fills a capped list through
 * addCandidate from personal words, corrections and prefix completions. handleCharacter is the
 * typing path: it consumes a pending auto-space, or applies an autocorrection in one batch edit
 * and records an Undo, commits the boundary character, and then calls learnBigram, which re-reads
 * the text and increments the pair count. The settings fields are read by both paths, and each
 * cache is loaded and read while holding that cache's own lock.
 */
package app.core;

import android.view.inputmethod.InputConnection;

import app.keyboard.ServiceCallbacks;
import app.keyboard.TextEditor;
import app.keyboard.setup.DictionaryStore;
import com.selmevik.typo.keyboard.ime.TypoInputMethodService;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Computes the suggestion bar: next-word predictions when no word is being
 * typed, completions and corrections for the word before the cursor, and
 * learns word pairs from what the user types.
 */
public final class SuggestionEngine
{
    /**
     * The spell checker is reached through this object's service; suggest and handleCharacter
     * treat a null checker as no suggestions and no correction.
     */
    public final ServiceCallbacks callbacks;
    /**
     * User word list searched for prefix completions in suggest; it is locked and loaded before
     * its words are read.
     */
    public final WordList personalDictionary;
    // The learned bigram model; learning is skipped when it is null.
    public final CountCache countCache;
    /**
     * Supplies the dictionary loader for next-word prediction; a null loader yields empty
     * predictions.
     */
    public final ServiceCallbacks dictionaryCallbacks;
    /**
     * Per-field policy: its suggestions flag gates suggest, corrections gates autocorrection and
     * prediction, and learning together with suggestions gates learnBigram.
     */
    public FieldPolicy suggestionSettings = FieldPolicy.ORDINARY;
    // Whether autocorrection may run.
    public boolean suggestionsEnabled = true;
    // The user setting for next-word prediction; the field policy still
    // applies on top of it.
    public boolean predictionEnabled = true;
    /**
     * Set by handleCharacter after an autocorrection and cleared at the start of every
     * handleCharacter call, so it only describes a correction made by the latest character.
     */
    public Undo autoCorrectUndo;
    // A speculative space was committed after a completed word; the next
    // character typed replaces that space.
    public boolean autoSpacePending;
    // The (previous word, word) pair learned from the last word typed.
    public Pair<String, String> lastBigram;
    /**
     * Tried after the detected language when choosing a prediction table, and placed first among
     * the spell-checker languages for corrections and completions.
     */
    public Language currentLanguage = Language.ENGLISH;
    // Words the user asked not to correct; read from the background thread
    // that computes suggestions.
    public final Set ignoredWords =
        Collections.synchronizedSet(new HashSet<>());

    /**
     * Stores the collaborators as given; a null countCache turns learnBigram into a no-op.
     */
    public SuggestionEngine(
        final ServiceCallbacks callbacks,
        final WordList personal,
        final CountCache countCache,
        final ServiceCallbacks dictionaryCallbacks)
    {
        this.callbacks = callbacks;
        this.personalDictionary = personal;
        this.countCache = countCache;
        this.dictionaryCallbacks = dictionaryCallbacks;
    }

    /**
     * Splits the word being typed off the text before the cursor, dropping
     * leading apostrophes. Returns (word, text before the word), or null when
     * there is no word, the word ends with an apostrophe, or the word alone
     * fills a long text.
     */
    public static Pair splitTrailingApostrophe(final CharSequence text)
    {
        // currentWord yields the word ending at the cursor; an empty result means the cursor
        // follows a non-word character, and no split is returned.
        final String word = TextUtilsKt.lastWord(text);
        if (word.length() == 0)
        {
            return null;
        }
        // A word whose last character is a straight or curly apostrophe gets no split, e.g.
        // "dogs'" returns null.
        final char last = word.charAt(word.length() - 1);
        if (last != '\'' && last != '\u2019')
        {
            final int length = word.length();
            // Counts the apostrophes at the start of the word, so leadingQuotes becomes that run,
            // e.g. "'tis" gives "'".
            int i = 0;
            String leadingQuotes;
            while (true)
            {
                if (i >= length)
                {
                    leadingQuotes = word;
                    break;
                }
                final char charAt = word.charAt(i);
                if (charAt != '\'' && charAt != '\u2019')
                {
                    leadingQuotes = word.substring(0, i);
                    break;
                }
                i++;
            }
            // stripped is the word without its leading apostrophes, e.g. "'tis" becomes "tis".
            final String stripped = word.substring(leadingQuotes.length());
            if (stripped.length() == 0)
            {
                return null;
            }
            final CharSequence before =
                text.subSequence(0, text.length() - stripped.length());
            // An empty before means the word starts the text; when that text is 64 characters or
            // longer, no split is returned.
            if (before.length() == 0 && text.length() >= 64)
            {
                return null;
            }
            // The pair is (word without leading apostrophes, preceding text), which suggest and
            // handleCharacter use as word and spell-check context.
            return new Pair(stripped, before);
        }
        return null;
    }

    /**
     * Adds [candidate] to [list] unless it was already seen or the list is
     * full, matching the case of the [typed] word.
     */
    public static final void addCandidate(
        final ArrayList list,
        final int limit,
        final HashSet seen,
        final SuggestionEngine engine,
        final String typed,
        String candidate)
    {
        // The list may grow to limit + 2 entries, which is 5 for the limit of 3 that suggest
        // passes; suggest trims the list further later. seen holds lowercased forms, so a
        // candidate differing only in case from an earlier one is rejected, and the first one is
        // kept. Once the list is full, seen is no longer updated.
        if (list.size() < limit + 2 && seen.add(TextUtilsKt.normalizeLower(candidate)))
        {
            // Typing two or more capitals uppercases the whole candidate, e.g. typed "TH" turns
            // "the" into "THE"; a single leading capital only raises the first letter, so typed
            // "T" gives "The".
            if (typed.length() >= 2 && TextUtilsKt.isAllCapsWord(typed))
            {
                candidate = candidate.toUpperCase(Locale.ROOT);
            }
            else if (typed.length() > 0
                && Character.isUpperCase(typed.charAt(0))
                && candidate.length() > 0)
            {
                final char first = Character.toUpperCase(candidate.charAt(0));
                final String remainder = candidate.substring(1);
                candidate = first + remainder;
            }
            list.add(candidate);
        }
    }

    /**
     * Compute suggestions for the text before the cursor: next-word
     * predictions when no word is being typed, otherwise the autocorrection
     * and completions for the word.
     */
    public static Suggestions suggest(final SuggestionEngine engine, final CharSequence text)
    {
        final Suggestions result;
        // When the field policy forbids suggestions, neither branch runs.
        if (!engine.suggestionSettings.suggest)
        {
            result = Suggestions.EMPTY;
        }
        else
        {
            // A null split means no word is in progress, so the next-word prediction branch runs;
            // otherwise the completion branch further down runs.
            final Pair apostrophe = splitTrailingApostrophe(text);
            if (apostrophe == null)
            {
                final FieldPolicy fieldPolicy = engine.suggestionSettings;
                // Prediction needs the policy's suggestions and corrections flags and the user
                // prediction setting all on.
                if (!fieldPolicy.suggest
                    || !engine.predictionEnabled
                    || !fieldPolicy.correct)
                {
                    result = Suggestions.EMPTY;
                }
                else
                {
                    final DictionaryLoader dictionary =
                        engine.dictionaryCallbacks.service.dictionary;
                    if (dictionary == null)
                    {
                        result = Suggestions.EMPTY;
                    }
                    else
                    {
                        final Language active = engine.currentLanguage;
                        List results;
                        // splitSentence yields the previous word (or the marker "<s>", which
                        // selects sentence starters below), the text to its left and a
                        // sentenceStart flag; a null context gives no predictions.
                        final WordContext ctx = TextUtilsKt.splitSentence(text);
                        if (ctx == null)
                        {
                            results = Collections.emptyList();
                        }
                        else
                        {
                            final LinkedHashMap tables = (LinkedHashMap) dictionary.dictionaries;
                            Language chosen;
                            if (!tables.isEmpty())
                            {
                                // Language detection gets an empty word instead of the marker
                                // "<s>".
                                final String detectorWord =
                                    "<s>".equals(ctx.word) ? "" : ctx.word;
                                // Prefer the language detected from the context,
                                // then the active one, then any loaded one.
                                final Language detected = TextUtilsKt.detectLanguage(
                                    detectorWord,
                                    ctx.left + " " + detectorWord,
                                    new DictionaryHelper(0, dictionary));
                                chosen = null;
                                // A detected or active language counts only when a table is loaded
                                // for it; failing both, the first key of the LinkedHashMap, the
                                // first table inserted, is used.
                                for (final Language candidate : Arrays.asList(detected, active))
                                {
                                    if (candidate != null && tables.containsKey(candidate))
                                    {
                                        chosen = candidate;
                                        break;
                                    }
                                }
                                if (chosen == null)
                                {
                                    chosen = (Language) CollectionsKt.first(tables.keySet());
                                }
                            }
                            else
                            {
                                chosen = null;
                            }
                            if (chosen == null)
                            {
                                results = Collections.emptyList();
                            }
                            else
                            {
                                final WordTable table =
                                    (WordTable) ((LinkedHashMap) dictionary.dictionaries).get(chosen);
                                // Maps candidate words to scores; the blocks below fill it from
                                // one bundled source, and the learned counts are blended in
                                // afterwards.
                                final HashMap<String, Double> rawScores = new HashMap<>();
                                // The labelled block lets the bundled-follower case break out
                                // before the common-word fallback runs.
                                scoring:
                                {
                                    if ("<s>".equals(ctx.word))
                                    {
                                        if (table != null)
                                        {
                                            // Sentence starters, scored by rank
                                            int rank = 0;
                                            for (final int id : table.firstFrequents)
                                            {
                                                rank++;
                                                // Rank starts at 1, so the first starter scores 0.3,
                                                // the second 0.15 and the third 0.1.
                                                rawScores.put(table.words[id], 0.3 / rank);
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if (table != null)
                                        {
                                            // Linear search of the word array, giving -1 when the
                                            // previous word is not in the table.
                                            final int wordId =
                                                Arrays.asList(table.words).indexOf(ctx.word);
                                            // The followers of word i occupy positions from
                                            // followerOffsets[i] up to but excluding
                                            // followerOffsets[i + 1]; equal offsets mean it has
                                            // none and the fallback runs.
                                            if (wordId >= 0
                                                && table.offsets[wordId + 1]
                                                    > table.offsets[wordId])
                                            {
                                                // Bundled followers, weighted against the
                                                // strongest follower of the word
                                                final int start = table.offsets[wordId];
                                                final int end = table.offsets[wordId + 1];
                                                // Bases and weights are stored as signed bytes;
                                                // masking with 0xff reads them as 0 to 255, so a
                                                // stored -1 becomes 255.
                                                final int base = table.listHeaders[wordId] & 0xff;
                                                for (int position = start; position < end; position++)
                                                {
                                                    final String follower =
                                                        table.words[table.ids[position]];
                                                    // Every 8 steps below the base halves the weight: a
                                                    // weight byte equal to the base gives 1.0, base − 8
                                                    // gives 0.5 and base − 16 gives 0.25; anything above
                                                    // the base is capped at 1.0.
                                                    double weight = Math.pow(2.0,
                                                        ((table.weights[position] & 0xff) - base) / 8.0);
                                                    if (weight > 1.0)
                                                    {
                                                        weight = 1.0;
                                                    }
                                                    rawScores.put(follower, weight);
                                                }
                                                // Leaves the scoring block, so the common-word
                                                // fallback is skipped.
                                                break scoring;
                                            }
                                        }
                                        if (table != null)
                                        {
                                            // No bundled followers: fall back to common words
                                            int rank = 0;
                                            for (final int id : table.secondFrequents)
                                            {
                                                rank++;
                                                // The first common word scores 0.02 and the second
                                                // 0.01, well under the starter and follower scores.
                                                rawScores.put(table.words[id], 0.02 / rank);
                                            }
                                        }
                                    }
                                }

                                // Blend the bundled scores with the learned counts; the
                                // more that was learned, the more the counts weigh.
                                final CountCache bigramCounts = (CountCache) dictionary.personal;
                                final String bigramPrev = ctx.word;
                                final List counted;
                                // The cache is loaded and read under its own lock, and its entries
                                // are copied into pairs so the blending below runs without holding
                                // it.
                                synchronized (bigramCounts)
                                {
                                    bigramCounts.load();
                                    final Map followers = (Map) bigramCounts.counts.get(bigramPrev);
                                    if (followers != null)
                                    {
                                        final ArrayList collected = new ArrayList<>(followers.size());
                                        for (final Object entryObj : followers.entrySet())
                                        {
                                            final Map.Entry entry = (Map.Entry) entryObj;
                                            collected.add(new Pair(entry.getKey(), entry.getValue()));
                                        }
                                        counted = collected;
                                    }
                                    else
                                    {
                                        counted = Collections.emptyList();
                                    }
                                }
                                // total sums the learned counts after the previous word; with no
                                // entry or a zero total, the bundled scores are left unchanged.
                                int total = 0;
                                for (final Object pairObj : counted)
                                {
                                    total += ((Number) ((Pair) pairObj).getSecond()).intValue();
                                }
                                final double totalCount = total;
                                if (totalCount > 0.0)
                                {
                                    // weight = total / (total + 2), so 2 learned counts give 0.5
                                    // and 8 give 0.8; bundled scores are scaled by 1 − weight.
                                    final double weight = totalCount / (totalCount + 2.0);
                                    final List<String> keysCopy = new ArrayList<>(rawScores.keySet());
                                    for (final String span : keysCopy)
                                    {
                                        final double backoffValue = rawScores.get(span);
                                        rawScores.put(span, (1 - weight) * backoffValue);
                                    }
                                    for (final Object pairObj : counted)
                                    {
                                        final Pair pair = (Pair) pairObj;
                                        final String followerWord = (String) pair.getFirst();
                                        final int count = ((Number) pair.getSecond()).intValue();
                                        final Double already = rawScores.get(followerWord);
                                        // Each learned follower adds weight × its share of the
                                        // total: with counts {is: 3, was: 1}, total 4 gives weight
                                        // 4/6 ≈ 0.667, so "is" adds 3 × 0.667 / 4 = 0.5 to its
                                        // scaled bundled score and "was" adds about 0.167.
                                        rawScores.put(
                                            followerWord,
                                            count * weight / totalCount
                                                + (already != null ? already.doubleValue() : 0.0));
                                    }
                                }

                                final Comparator comparator =
                                    new RankingComparator(1, new CandidateOrder(3));
                                // The entries are sorted with this comparator and only the first
                                // three are shown.
                                final Iterable ranked = CollectionsKt.take(
                                    CollectionsKt.sortedWith(rawScores.entrySet(), comparator), 3);
                                final ArrayList<String> results1 = new ArrayList<>();
                                for (final Object entryObj : ranked)
                                {
                                    final Map.Entry entry = (Map.Entry) entryObj;
                                    String display = (String) entry.getKey();
                                    // The user's own capitalization wins, then the
                                    // table's display form, else the word itself.
                                    final CountCache userForms = (CountCache) dictionary.personal;
                                    final String label;
                                    synchronized (userForms)
                                    {
                                        userForms.load();
                                        // Read under the cache's lock, like the counts above;
                                        // learnBigram fills the same field of its count cache with
                                        // capitalized forms the user typed.
                                        label = (String) userForms.labels.get(display);
                                    }
                                    if (label == null)
                                    {
                                        final String tableLabel;
                                        // With a table, a word missing from it or without a
                                        // display form is shown as is; with no table, display
                                        // keeps its current value.
                                        if (table != null)
                                        {
                                            final int wordId = Arrays.asList(table.words).indexOf(display);
                                            if (wordId >= 0)
                                            {
                                                final String form = (String) table.rareWords.get(wordId);
                                                tableLabel = form == null ? display : form;
                                            }
                                            else
                                            {
                                                tableLabel = display;
                                            }
                                        }
                                        else
                                        {
                                            tableLabel = null;
                                        }
                                        if (tableLabel != null)
                                        {
                                            display = tableLabel;
                                        }
                                    }
                                    else
                                    {
                                        display = label;
                                    }
                                    // At a sentence start only the first letter is raised, e.g.
                                    // "the" becomes "The", and the rest keeps the chosen form.
                                    if (ctx.sentenceStart && display.length() > 0)
                                    {
                                        final char first = Character.toUpperCase(display.charAt(0));
                                        final String remainder = display.substring(1);
                                        display = first + remainder;
                                    }
                                    results1.add(display);
                                }
                                results = results1;
                            }
                        }
                        // Predictions carry an empty typed word and no autocorrection; the last
                        // argument is true only on this path and false for completions.
                        result = results.isEmpty() ? Suggestions.EMPTY
                            : new Suggestions("", null, results, true);
                    }
                }
            }
            else
            {
                // trailingWord has its leading apostrophes removed; late, the text before it, is
                // the spell checker's context.
                final String trailingWord = (String) apostrophe.getFirst();
                final CharSequence late = (CharSequence) apostrophe.getSecond();
                final SpellChecker predictor = engine.callbacks.service.predictor;
                if (predictor == null)
                {
                    result = Suggestions.EMPTY;
                }
                else if (TextUtilsKt.isAfterOpenQuote(late))
                {
                    result = Suggestions.EMPTY;
                }
                else
                {
                    final SpellDecision predicted;
                    // An autocorrection is asked for only when the policy and the user setting
                    // allow it and the lowercased word is not ignored; completions are offered
                    // either way.
                    if (engine.suggestionSettings.correct
                        && engine.suggestionsEnabled
                        && !engine.ignoredWords.contains(TextUtilsKt.normalizeLower(trailingWord)))
                    {
                        predicted = predictor.checkWord(trailingWord, late);
                    }
                    else
                    {
                        predicted = null;
                    }
                    final String autoCorrect;
                    // A decision without corrected set offers no autocorrection.
                    if (predicted != null && predicted.correct)
                    {
                        autoCorrect = predicted.replacement;
                    }
                    else
                    {
                        autoCorrect = null;
                    }
                    final String typed = TextUtilsKt.normalizeLower(trailingWord);
                    final HashSet seen = new HashSet<>();
                    // The typed word and the autocorrection are put into seen first, so neither is
                    // offered again as a candidate; typing "teh" corrected to "the" keeps both out
                    // of the list.
                    seen.add(typed);
                    if (autoCorrect != null)
                    {
                        seen.add(TextUtilsKt.normalizeLower(autoCorrect));
                    }
                    final ArrayList list = new ArrayList<>();

                    // The user's own words first
                    final WordList userWords = engine.personalDictionary;
                    final ArrayList personalCompletions = new ArrayList<>();
                    // The word list is loaded and scanned under its own lock with the lowercased
                    // prefix; the matches are copied into personalCompletions so addCandidate runs
                    // after the lock is released.
                    synchronized (userWords)
                    {
                        userWords.load();
                        final String prefix = TextUtilsKt.normalizeLower(typed);
                        final Iterator iterator = SequencesKt.sorted(
                            SequencesKt.filter(CollectionsKt.asSequence(userWords.words),
                                (kotlin.jvm.functions.Function1) new DictionaryHelper(2, prefix))).iterator();
                        while (iterator.hasNext())
                        {
                            personalCompletions.add(iterator.next());
                        }
                    }
                    // Personal words are added first, so they take the earliest slots of the list.
                    for (final Object word : personalCompletions)
                    {
                        addCandidate(list, 3, seen, engine, trailingWord, (String) word);
                    }

                    // The active language first, then every other language of
                    // the spell checker.
                    final ArrayList<Language> others = new ArrayList<>();
                    // dictionaries lists the active language first, then the checker's other
                    // languages in their order; the active language is kept even if the checker
                    // lacks it, and the completion loop then skips it.
                    for (final Object language : predictor.languages)
                    {
                        if ((Language) language != engine.currentLanguage)
                        {
                            others.add((Language) language);
                        }
                    }
                    final List<Language> dictionaries = CollectionsKt.plus(
                        Collections.singletonList(engine.currentLanguage), others);

                    // Corrections for a word no dictionary knows
                    if (!predictor.isKnownWord(trailingWord) && autoCorrect == null)
                    {
                        for (final Language language : dictionaries)
                        {
                            final WordSuggester languageDictionary =
                                predictor.getDictionary(language);
                            Iterable fixes = Collections.emptyList();
                            if (languageDictionary != null)
                            {
                                final String lower = TextUtilsKt.normalizeLower(trailingWord);
                                // Words shorter than 2 or longer than 40 characters after
                                // lowercasing get no corrections from this language.
                                if (lower.length() >= 2 && lower.length() <= 40)
                                {
                                    final ArrayList close = new ArrayList<>();
                                    for (final Object matchObj : languageDictionary.singleEditCandidates(lower))
                                    {
                                        final Candidate match = (Candidate) matchObj;
                                        // Matches that the typed word only extends by a short
                                        // ending are dropped.
                                        if (!DictionaryStore.isShortExtensionOf(lower, match.word))
                                        {
                                            close.add(match);
                                        }
                                    }
                                    // Close matches are ordered by this comparator, built from the
                                    // typed word.
                                    final Comparator closeness = new RankingComparator(2, lower);
                                    ArrayList<String> corrections = new ArrayList<>();
                                    for (final Object matchObj : CollectionsKt.sortedWith(close, closeness))
                                    {
                                        corrections.add(((Candidate) matchObj).word);
                                    }
                                    // Distant matches are a fallback only for words of six or more
                                    // characters with no close match, and they keep the order in
                                    // which the dictionary returns them.
                                    if (corrections.isEmpty() && lower.length() >= 6)
                                    {
                                        corrections = new ArrayList<>();
                                        for (final Object matchObj : languageDictionary.generateEdits(lower))
                                        {
                                            corrections.add(((Candidate) matchObj).word);
                                        }
                                    }
                                    final ArrayList<String> cased = new ArrayList<>();
                                    // At most two corrections per language, each reshaped by
                                    // applyTypedForm after the typed word before addCandidate
                                    // adjusts its case.
                                    for (final String correction : CollectionsKt.take(corrections, 2))
                                    {
                                        cased.add(TextUtilsKt.matchCase(trailingWord, correction));
                                    }
                                    fixes = cased;
                                }
                            }
                            for (final Object word : fixes)
                            {
                                addCandidate(list, 3, seen, engine, trailingWord, (String) word);
                            }
                        }
                    }

                    // Prefix completions: up to four from the active language,
                    // two from each other language, most frequent first.
                    int dictionaryIndex = 0;
                    for (final Language language : dictionaries)
                    {
                        // The first entry, the active language, may give four completions and
                        // every other language two; three languages offer up to 4 + 2 + 2, before
                        // addCandidate's cap of five.
                        final int max = dictionaryIndex == 0 ? 4 : 2;
                        Iterable completions = Collections.emptyList();
                        if (predictor.languages.contains(language))
                        {
                            final WordSuggester languageDictionary =
                                predictor.getDictionary(language);
                            if (languageDictionary != null)
                            {
                                // typed is lowercased; an empty typed word yields no completions.
                                if (typed.length() != 0)
                                {
                                    // The pair is read as a half-open range [start, end) of
                                    // dictionary positions scanned for completions.
                                    final Pair range = languageDictionary.prefixRange(typed);
                                    int position = ((Number) range.getFirst()).intValue();
                                    final int end = ((Number) range.getSecond()).intValue();
                                    final ArrayList best = new ArrayList<>(max + 1);
                                    for (; position < end; position++)
                                    {
                                        final String[] words = languageDictionary.words;
                                        // Entries of exactly the typed word's length are skipped,
                                        // so an entry equal to the typed word is never offered.
                                        if (words[position].length() != typed.length())
                                        {
                                            final int frequency = languageDictionary.frequencies[position];
                                            // best keeps at most max entries, and the skip test
                                            // treats its last entry as the weakest kept. Once
                                            // full, a frequency not above that entry is skipped;
                                            // otherwise the word is added, the list re-sorted with
                                            // CandidateOrder(0) and the last entry dropped. With
                                            // max 2 holding 90 and 50, a word of 50 is skipped and
                                            // a word of 70 displaces 50.
                                            if (best.size() == max
                                                && ((Candidate) best.get(best.size() - 1)).frequency >= frequency)
                                            {
                                                continue;
                                            }
                                            best.add(new Candidate(words[position], frequency, 0));
                                            if (best.size() > 1)
                                            {
                                                Collections.sort(best, (Comparator) new CandidateOrder(0));
                                            }
                                            if (best.size() > max)
                                            {
                                                best.remove(best.size() - 1);
                                            }
                                        }
                                    }
                                    completions = best;
                                }
                                final ArrayList<String> found = new ArrayList<>();
                                for (final Object scoreObj : completions)
                                {
                                    found.add(((Candidate) scoreObj).word);
                                }
                                completions = found;
                            }
                        }
                        for (final Object word : completions)
                        {
                            addCandidate(list, 3, seen, engine, trailingWord, (String) word);
                        }
                        dictionaryIndex++;
                    }

                    // With an autocorrection the list is cut to one candidate, without one to
                    // three.
                    final int maxVisible = autoCorrect != null ? 1 : 3;
                    result = new Suggestions(
                        trailingWord, autoCorrect, CollectionsKt.take(list, maxVisible), false);
                }
            }
        }
        return result;
    }

    /**
     * Learns the word just ended by the boundary character before the cursor
     * together with the word before it, and remembers the pair for next-word
     * suggestions.
     */
    public final void learnBigram(final TextEditor editor)
    {
        // lastBigram is cleared first, so every early return leaves it null.
        Triple learned = null;
        this.lastBigram = null;
        final CountCache counts = this.countCache;
        if (counts == null)
        {
            return;
        }
        final FieldPolicy policy = this.suggestionSettings;
        if (policy.learn && policy.suggest)
        {
            // Reads 65 characters: the boundary just committed plus up to 64 characters before it,
            // the same window handleCharacter read before committing.
            final CharSequence text = editor.textBeforeCursor(65);
            if (text.length() < 1)
            {
                return;
            }
            // Drop the boundary character that ended the word
            final CharSequence beforeBoundary = text.subSequence(0, text.length() - 1);
            // typedForm is the word as the user typed it, with straight apostrophes made curly.
            final String typedForm =
                TextUtilsKt.lastWord(beforeBoundary).replace('\'', '\u2019');
            // splitLastWord gives (word, text before it); a null split means nothing is learned.
            final Pair split = TextUtilsKt.tokenizeWord(beforeBoundary);
            found:
            {
                if (split != null)
                {
                    final String word = (String) split.getFirst();
                    final CharSequence rest = (CharSequence) split.getSecond();
                    // Trim trailing boundaries and opening quotes before the word
                    CharSequence context = "";
                    // Scans backwards past boundaries and opening quotes and brackets; if only
                    // those remain, context stays empty and prev becomes "<s>", e.g. for "(word"
                    // the rest is "(".
                    for (int i = rest.length() - 1; i >= 0; i--)
                    {
                        final char charAt = rest.charAt(i);
                        if (!TextUtilsKt.isSpaceChar(charAt)
                            && "\"'(\u201c\u2018\u00ab[".indexOf(charAt) < 0)
                        {
                            context = rest.subSequence(0, i + 1);
                            break;
                        }
                    }
                    final String prev;
                    if (context.length() == 0)
                    {
                        prev = "<s>";
                    }
                    else
                    {
                        // The context is passed with a trailing space, and the word splitSentence
                        // reports becomes prev; a null context or word skips learning.
                        final WordContext wordContext = TextUtilsKt.splitSentence(context + " ");
                        if (wordContext == null)
                        {
                            break found;
                        }
                        prev = wordContext.word;
                        if (prev == null)
                        {
                            break found;
                        }
                    }
                    learned = new Triple(prev, word, typedForm);
                }
            }
            if (learned == null)
            {
                return;
            }
            final String prev = (String) learned.getFirst();
            final String word = (String) learned.getSecond();
            final String typed = (String) learned.getThird();
            // Words on the ignore list are never learned, and lastBigram stays null.
            if (this.ignoredWords.contains(TextUtilsKt.normalizeLower(word)))
            {
                return;
            }
            synchronized (counts)
            {
                counts.load();
                // Both words must pass isLearnable, and "<s>" is accepted only as prev.
                if (CountCache.isWord(prev) && CountCache.isWord(word) && !word.equals("<s>"))
                {
                    final HashMap byPrev = counts.counts;
                    Object followers = byPrev.get(prev);
                    if (followers == null)
                    {
                        followers = new HashMap<>();
                        byPrev.put(prev, followers);
                    }
                    final HashMap map = (HashMap) followers;
                    final Integer count = (Integer) map.get(word);
                    // Counts stop growing at 1,000,000; entryCount rises only when the (prev,
                    // word) pair is new.
                    map.put(word, Math.min(1000000, (count != null ? count.intValue() : 0) + 1));
                    if (count == null)
                    {
                        counts.size++;
                    }
                    // Remember a capitalized form the user typed mid-sentence
                    if (!prev.equals("<s>") && typed.length() > 0
                        && Character.isUpperCase(typed.charAt(0))
                        && TextUtilsKt.normalizeLower(typed).equals(word)
                        && !TextUtilsKt.isAllCapsWord(typed))
                    {
                        counts.labels.put(word, typed);
                    }
                    // Marks the cache as changed; once entryCount exceeds maxEntries, prune is
                    // called.
                    counts.dirty = true;
                    if (counts.size > counts.capacity)
                    {
                        counts.trim();
                    }
                }
            }
            // Recorded even when isLearnable rejected the pair; only the earlier returns leave
            // lastBigram null.
            this.lastBigram = new Pair(prev, word);
        }
    }

    /**
     * A boundary [character] was typed. Replaces a pending auto-space,
     * autocorrects the word before the cursor when the spell checker asks for
     * it, commits the character and learns the finished word.
     */
    public final void handleCharacter(final char character, final TextEditor ed)
    {
        // Any earlier undo is dropped at once, so it lasts only until the next character.
        this.autoCorrectUndo = null;
        final boolean spacePending = this.autoSpacePending;
        this.autoSpacePending = false;
        final CharSequence text = ed.textBeforeCursor(64);
        // A pending auto-space followed by a non-space character: the space is deleted and the
        // character committed with a new space after it, e.g. "word " + '.' becomes "word. ". No
        // correction or learning happens on this path.
        if (spacePending && character != ' ' && text.toString().endsWith(" "))
        {
            final InputConnection connection = ed.service.getCurrentInputConnection();
            if (connection != null)
            {
                // The delete and commit are grouped in one batch edit; endBatchEdit runs in
                // finally even if either step throws.
                connection.beginBatchEdit();
            }
            try
            {
                ed.deleteBefore(1);
                ed.commitText(character + " ");
            }
            finally
            {
                if (connection != null)
                {
                    connection.endBatchEdit();
                }
            }
            return;
        }
        // Learn only when a word ends here and nothing is selected
        final boolean endsWord;
        // endsWord needs a word character right before the cursor and no non-empty selection; a
        // negative selectionStart counts as no selection.
        if (text.length() > 0 && TextUtilsKt.isWordChar(text.charAt(text.length() - 1)))
        {
            final TypoInputMethodService service = ed.service;
            final int selectionStart = service.cursorStart;
            endsWord = !(selectionStart >= 0 && selectionStart != service.cursorEnd);
        }
        else
        {
            endsWord = false;
        }
        final TypoInputMethodService service = ed.service;
        final int selectionStart = service.cursorStart;
        SpellDecision decision;
        // Autocorrection likewise needs no selection, plus the policy's corrections flag and the
        // user setting.
        if (!(selectionStart >= 0 && selectionStart != service.cursorEnd)
            && this.suggestionSettings.correct && this.suggestionsEnabled)
        {
            // The split uses the text read before the character is committed, so word and context
            // do not include it.
            final Pair split = splitTrailingApostrophe(text);
            if (split != null)
            {
                final String word = (String) split.getFirst();
                final CharSequence before = (CharSequence) split.getSecond();
                final String normalized = TextUtilsKt.normalizeLower(word);
                if (!this.ignoredWords.contains(normalized))
                {
                    final SpellChecker checker = this.callbacks.service.predictor;
                    if (checker != null)
                    {
                        decision = checker.checkWord(word, before);
                    }
                    else
                    {
                        decision = null;
                    }
                }
                else
                {
                    decision = null;
                }
            }
            else
            {
                decision = null;
            }
        }
        else
        {
            decision = null;
        }
        if (decision != null && decision.correct)
        {
            // Deletes original.length() characters, the word as the checker reported it, and
            // commits the replacement followed by the boundary, e.g. "teh" + ' ' becomes "the ".
            final String original = decision.original;
            final InputConnection connection = ed.service.getCurrentInputConnection();
            if (connection != null)
            {
                connection.beginBatchEdit();
            }
            try
            {
                ed.deleteBefore(original.length());
                ed.commitText(decision.replacement + character);
            }
            finally
            {
                if (connection != null)
                {
                    connection.endBatchEdit();
                }
            }
            final String boundary = String.valueOf(character);
            final String replacement = decision.replacement;
            // The Undo holds the original, the replacement and the boundary of the correction just
            // made.
            this.autoCorrectUndo = new Undo(original, replacement, boundary);
            if (endsWord)
            {
                // Learning runs after the commit, so learnBigram sees the corrected word followed
                // by the boundary.
                learnBigram(ed);
            }
            return;
        }
        // Without a correction the character is committed alone; when no word ended here,
        // lastBigram is cleared instead of learning.
        ed.commitText(String.valueOf(character));
        if (endsWord)
        {
            learnBigram(ed);
        }
        else
        {
            this.lastBigram = null;
        }
    }
}
