/*
 * Text and file helpers: splitting the text before a position into the previous word and its left
 * context, reading the binary next-word table, and reading, appending and iterating files.
 * splitSentence trims trailing space chars and closing punctuation. It then either reports a
 * sentence start or hands the remaining text to tokenizeWord, which rejects link-like, numeric and
 * overlong tokens. Every file method opens its own stream and closes it through closeQuietly. On
 * failure, closeQuietly attaches any close error to the original error before that error is
 * rethrown.
 *
 * Helpers for typing normalize and case-match words, read the last word and sentence starts in
 * the text left of the cursor, and guess whether a word is English or Swedish. detectLanguage
 * builds on normalizeLower and the two stopword sets, matchCase builds on isAllCapsWord, and
 * lastWord builds on isWordChar; these are stateless and read only their arguments and the
 * constant sets.
 */
package app.core;

import android.os.Build;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;
import kotlin.sequences.Sequence;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// noinspection All
public abstract class TextUtilsKt {
    /**
     * Orders null before any non-null value. The same reference, including two nulls, compares
     * equal without calling compareTo.
     */
    public static int compareNullable(Comparable v1, Comparable v2) {
        if (v1 == v2) return 0;
        if (v1 == null) return -1;
        if (v2 == null) return 1;
        return v1.compareTo(v2);
    }

    // Closes the closeable; a failure while closing after an earlier error is attached to that error as suppressed
    public static final void closeQuietly(Closeable closeable, Throwable cause) throws IOException,
            IllegalAccessException, InvocationTargetException {
        // With no earlier error, a failure in close propagates to the caller.
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            // The close error is swallowed here, and the callers rethrow cause themselves.
            // Attaching an error to itself is skipped because Throwable.addSuppressed rejects
            // self-suppression.
            if (cause != closeError) {
                Integer version = ReflectSdkVersion.sdkVersion;
                // When the SDK level is known and below KitKat, the call goes through the Method held
                // in ReflectThrowable.addSuppressed, and is dropped if that is null; otherwise
                // addSuppressed is called directly.
                if (version != null && version.intValue() < Build.VERSION_CODES.KITKAT) {
                    Method addSuppressed = ReflectThrowable.addSuppressed;
                    if (addSuppressed != null) {
                        addSuppressed.invoke(cause, closeError);
                    }
                } else {
                    cause.addSuppressed(closeError);
                }
            }
        }
    }

    /**
     * Encodes text into stream without building one byte array for large inputs. Text under 16384
     * chars uses a single getBytes call. Longer text goes through an encoder in blocks of up to
     * 8192 chars, and that encoder replaces malformed or unmappable input. The stream is neither
     * flushed nor closed here.
     */
    public static final void writeChunked(FileOutputStream stream, String text, Charset charset) throws IOException {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(charset, "charset");
        if (text.length() < 16384) {
            byte[] bytes = text.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
            stream.write(bytes);
        } else {
            CharsetEncoder encoder = charset.newEncoder();
            CodingErrorAction act = CodingErrorAction.REPLACE;
            encoder = encoder.onMalformedInput(act).onUnmappableCharacter(act);
            CharBuffer inBuffer = CharBuffer.allocate(8192);
            Intrinsics.checkNotNull(encoder);
            float maxBytes = encoder.maxBytesPerChar();
            int bytesPerChar = (int) (float) Math.ceil(maxBytes);
            // Sized for a full input block at the encoder's maximum bytes per char, so each encode
            // call can write out its whole input.
            ByteBuffer outBuffer = ByteBuffer.allocate(8192 * bytesPerChar);
            Intrinsics.checkNotNullExpressionValue(outBuffer, "allocate(...)");
            // chars left over at the start of inBuffer from the previous round
            int carriedChars = 0;

            int endIndex;
            for (int startIndex = 0; startIndex < text.length(); startIndex = endIndex) {
                // A carried char takes one slot, so that round copies one char fewer from text,
                // for example 8191 instead of 8192.
                int chunkLength = Math.min(8192 - carriedChars, text.length() - startIndex);
                endIndex = startIndex + chunkLength;
                char[] chars = inBuffer.array();
                Intrinsics.checkNotNullExpressionValue(chars, "array(...)");
                text.getChars(startIndex, endIndex, chars, carriedChars);
                ((Buffer) inBuffer).limit(chunkLength + carriedChars);
                boolean endOfInput = endIndex == text.length();
                // With the output buffer sized this way, the encoder is expected to stop on
                // underflow; any other result throws.
                if (!encoder.encode(inBuffer, outBuffer, endOfInput).isUnderflow()) {
                    String msg = "Check failed.";
                    throw new IllegalStateException(msg);
                }

                stream.write(outBuffer.array(), 0, outBuffer.position());
                // A char left unconsumed, such as a high surrogate at the end of a block whose low
                // surrogate is in the next block, is moved to index 0 and encoded with the next
                // block.
                if (((Buffer) inBuffer).position() != ((Buffer) inBuffer).limit()) {
                    inBuffer.put(0, inBuffer.get());
                    carriedChars = 1;
                } else {
                    carriedChars = 0;
                }

                ((Buffer) inBuffer).clear();
                ((Buffer) outBuffer).clear();
            }
        }

    }

    /**
     * Equal chars match at once. Otherwise, and only when ignoreCase is set, both go through upper
     * case and then lower case. This also pairs letters whose case mappings are not symmetric:
     * dotless 'ı' and 'i' both end as 'i'.
     */
    public static final boolean charEqualsIgnoreCase(char a, char b, boolean ignoreCase) {
        return a == b ? true : (!ignoreCase ? false :
                Character.toLowerCase(Character.toUpperCase(a)) == Character.toLowerCase(Character.toUpperCase(b)));
    }

    /**
     * The reader is left open; the caller owns it and must close it, as forEachLine does.
     */
    public static final Sequence lineSequence(BufferedReader reader) {
        return TextStreamsKt.lineSequence(reader);
    }

    /**
     * Passes each line to callback.c in file order. On any error the reader is closed with that
     * error attached and the error is rethrown. On success the reader is closed with a null cause,
     * so a close failure surfaces.
     */
    public static void forEachLine(File file, Charset charset, Function1 callback) throws IOException,
            IllegalAccessException, InvocationTargetException {
        Intrinsics.checkNotNullParameter(charset, "charset");
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            Iterator lines = lineSequence(reader).iterator();

            while (lines.hasNext()) {
                Object line = lines.next();
                callback.invoke(line);
            }
        } catch (Throwable error) {
            closeQuietly(reader, error);
            throw error;
        }
        closeQuietly((Closeable) reader, (Throwable) null);
    }

    /**
     * Opens file in append mode, so existing contents are kept and a missing file is created. It
     * then writes text through writeChunked and closes the stream the same way forEachLine closes
     * its reader.
     */
    public static void appendText(File file, String text, Charset charset) throws IOException,
            IllegalAccessException, InvocationTargetException {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(charset, "charset");
        FileOutputStream stream = new FileOutputStream(file, true);
        try {
            writeChunked(stream, text, charset);
        } catch (Throwable error) {
            closeQuietly(stream, error);
            throw error;
        }
        closeQuietly((Closeable) stream, (Throwable) null);
    }

    /**
     * Maps a primitive Class to its wrapper class and returns any other Class unchanged. For
     * example, int.class has the name "int" and resolves to Integer.class.
     */
    public static final Class javaObjectType(KClass kClass) {
        Intrinsics.checkNotNullParameter(kClass, "<this>");
        Class type = ((ClassBasedDeclarationContainer) kClass).getJClass();
        String name;
        if (!type.isPrimitive()) {
            return type;
        } else {
            name = type.getName();
            byte index = -1;
            // The name's hashCode picks a case, and the equals check inside it guards against
            // another string with the same hash. index then selects the wrapper.
            switch (name.hashCode()) {
                case 104431:
                    if (name.equals("int")) {
                        index = 2;
                    }
                    break;
                case 3039496:
                    if (name.equals("byte")) {
                        index = 4;
                    }
                    break;
                case 3052374:
                    if (name.equals("char")) {
                        index = 6;
                    }
                    break;
                case 3327612:
                    if (name.equals("long")) {
                        index = 3;
                    }
                    break;
                case 3625364:
                    if (name.equals("void")) {
                        index = 8;
                    }
                    break;
                case 64711720:
                    if (name.equals("boolean")) {
                        index = 5;
                    }
                    break;
                case 97526364:
                    if (name.equals("float")) {
                        index = 1;
                    }
                    break;
                case 109413500:
                    if (name.equals("short")) {
                        index = 7;
                    }
                    break;
                case -1325958191:
                    if (name.equals("double")) {
                        index = 0;
                    }
            }

            Class boxed;
            switch (index) {
                case 0:
                    boxed = Double.class;
                    break;
                case 1:
                    boxed = Float.class;
                    break;
                case 2:
                    boxed = Integer.class;
                    break;
                case 3:
                    boxed = Long.class;
                    break;
                case 4:
                    boxed = Byte.class;
                    break;
                case 5:
                    boxed = Boolean.class;
                    break;
                case 6:
                    boxed = Character.class;
                    break;
                case 7:
                    boxed = Short.class;
                    break;
                case 8:
                    boxed = Void.class;
                    break;
                default:
                    // A primitive name that matches no case falls back to the type itself.
                    boxed = type;
            }

            return boxed;
        }
    }

    /**
     * Reads the whole file into memory, decoding it with charset, in 8192-char blocks until read
     * returns -1. The reader is closed on both paths, as in forEachLine.
     */
    public static String readText(File file, Charset charset) throws IOException,
            IllegalAccessException, InvocationTargetException {
        Intrinsics.checkNotNullParameter(charset, "charset");
        InputStreamReader reader = new InputStreamReader(new FileInputStream(file), charset);
        String text;
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[8192];
            for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                writer.write(buffer, 0, read);
            }

            text = writer.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        } catch (Throwable error) {
            closeQuietly(reader, error);
            throw error;
        }
        closeQuietly(reader, (Throwable) null);
        return text;
    }

    /**
     * Zero elements give e.r.a, and one element gives an immutable Collections.singleton. Two or
     * more go into a LinkedHashSet that keeps first-occurrence order and drops duplicates, so
     * setOf("a", "b", "a") has two elements. The results differ in mutability, so callers should
     * not add to them.
     */
    public static Set setOf(Object... elements) {
        Set result;
        switch (elements.length) {
            case 0:
                result = SetsKt.emptySet();
                break;
            case 1:
                result = Collections.singleton(elements[0]);
                Intrinsics.checkNotNullExpressionValue(result, "singleton(...)");
                break;
            default:
                result = new LinkedHashSet(MapsKt.mapCapacity(elements.length));

                for (int index = 0; index < elements.length; index++) {
                    result.add(elements[index]);
                }
        }

        return result;
    }

    public static boolean isSpaceChar(char c) {
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Returns (normalized word, text before it) for the last word of text, or null when there is
     * none or the token is rejected. The left part is cut using the length of lastWord,
     * while the filters run on a separate token found by scanning back to the last space char.
     */
    public static Pair tokenizeWord(CharSequence text) {
        String last = lastWord(text);

        int len = last.length();
        if (len == 0) {
            return null;
        }

        CharSequence prefix = text.subSequence(0, text.length() - len);
        if (isAfterOpenQuote(prefix)) {
            return null;
        }

        // Scans back to just after the last space char. With no space, start ends at 0 and the
        // whole text is the token.
        int start = text.length() - 1;
        while (start >= 0 && !isSpaceChar(text.charAt(start))) {
            start--;
        }
        start++;

        String word = text.subSequence(start, text.length()).toString();
        Intrinsics.checkNotNullParameter(word, "token");

        String toLower = word.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(toLower, "toLowerCase(...)");

        // tokens that look like links, addresses or paths are not words
        if (StringsKt.startsWith(toLower, "http", false)
                || StringsKt.startsWith(toLower, "www.", false)
                || StringsKt.contains(toLower, '@', false)
                || StringsKt.indexOf(toLower, "://", 0, false) >= 0
                || StringsKt.contains(toLower, '/', false)
                || StringsKt.contains(toLower, '\\', false)) {
            return null;
        }

        // Any digit rejects the token, for example "3pm".
        for (int index = 0; index < toLower.length(); index++) {
            if (Character.isDigit(toLower.charAt(index))) {
                return null;
            }
        }

        if (StringsKt.contains(toLower, '_', false) || StringsKt.contains(toLower, '#', false)) {
            return null;
        }

        // The apostrophe handling and the 30-char limit apply to last, not to the raw token. A
        // result that is empty or longer than 30 chars returns null.
        String normalized = StringsKt.replace(StringsKt.trim(last, new char[] {'\'', '\u2019'}), '\u2019', '\'', false);
        if (normalized.length() == 0 || normalized.length() > 30) {
            return null;
        }
        String result = normalizeLower(normalized);
        return new Pair<>(result, prefix);
    }

    /**
     * Splits before into the preceding word and the text left of it, or reports a sentence start
     * using the marker word "<s>". Returns null when before is non-empty and its last char is not a space char.
     */
    public static WordContext splitSentence(CharSequence before) {
        Intrinsics.checkNotNullParameter(before, "before");
        if (before.length() > 0 && !isSpaceChar(StringsKt.last(before))) {
            return null;
        }

        String sentenceEnders = ".!?\n:;…";

        int end;
        // Trims trailing space chars, leaving end as the length without them.
        for (end = before.length(); end > 0 && isSpaceChar(before.charAt(end - 1)); --end) {
        }

        // Empty or all-space input is a sentence start with empty left text; for example "   "
        // gives ("<s>", true, "").
        if (end == 0) {
            CharSequence left = "";
            String word = "<s>";
            return new WordContext(word, true, left);
        }

        CharSequence tail = before.subSequence(0, end);
        if (StringsKt.contains(sentenceEnders, StringsKt.last(tail), false)) {
            // A sentence ender before the spaces yields "<s>". Only ';' leaves sentenceStart
            // false, and the kept left text includes the ender.
            return new WordContext("<s>", StringsKt.last(tail) != ';', tail);
        }

        int start;
        // Steps back over closing punctuation such as commas, quotes and brackets; if nothing else
        // remains, the result is null.
        for (start = tail.length(); start > 0 &&
                StringsKt.contains(",\"')]”’»", tail.charAt(start - 1), false);
             --start) {
        }

        if (start == 0) {
            return null;
        }

        CharSequence head = tail.subSequence(0, start);
        if (StringsKt.contains(sentenceEnders, StringsKt.last(head), false)) {
            return new WordContext("<s>", true, head);
        }

        // Otherwise the last word of head becomes the context word, with its own left text and
        // sentenceStart false. A null from tokenizeWord passes straight through.
        Pair token = tokenizeWord(head);
        if (token == null) {
            return null;
        }
        String word = (String) token.getFirst();
        CharSequence tokenStart = (CharSequence) token.getSecond();
        return new WordContext(word, false, tokenStart);
    }

    /**
     * Collections.singletonList is immutable and fixed at one element.
     */
    public static List singletonOf(Object element) {
        List singleton = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(singleton, "singletonList(...)");

        return singleton;
    }

    /**
     * Reads a big-endian binary table. It holds, in order: header "TYNW", version byte 1, and a
     * two-byte language code that must equal language.code. Then come the word count, each word as
     * a length byte plus bytes, a rare-word list, two frequent-word lists and one count byte per
     * word. Last, each non-empty list is a header byte followed by count pairs of word id and
     * weight byte. Any mismatch or out-of-range id throws IOException, and the input stream is
     * closed on both paths.
     */
    public static WordTable readWordTable(Language language, InputStream input) throws IOException,
            IllegalAccessException, InvocationTargetException {
        Intrinsics.checkNotNullParameter(input, "input");
        String HEADER = "TYNW";
        int VERSION = 1;
        int MAX_WORDS = 65536;
        int MAX_LENGTH = 255;

        DataInputStream stream = new DataInputStream(new BufferedInputStream(input, 65536));
        WordTable table;
        try {
            byte[] header = new byte[4];
            stream.readFully(header);

            String headerString = new String(header, Charsets.US_ASCII);
            if (!headerString.equals(HEADER) || stream.readUnsignedByte() != VERSION) {
                throw new IOException("not a next-word table");
            }

            byte[] firstBytes = new byte[2];
            stream.readFully(firstBytes);
            String languageCode = new String(firstBytes, Charsets.US_ASCII);
            if (!languageCode.equals(language.code)) {
                throw new IOException("wrong language");
            }

            int wordCount = stream.readInt();
            // Counts from 1 to 65535 are accepted, so every word id fits in an unsigned short and
            // in a char.
            if (1 > wordCount || wordCount >= MAX_WORDS) {
                throw new IOException("bad vocabulary size");
            }

            // A length byte is at most 255, so one buffer of that size serves every word.
            byte[] wordBuffer = new byte[MAX_LENGTH];
            String[] words = new String[wordCount];
            for (int i = 0; i < wordCount; i++) {
                int length = stream.readUnsignedByte();
                stream.readFully(wordBuffer, 0, length);
                words[i] = new String(wordBuffer, 0, length, Charsets.UTF_8);
            }

            HashMap rareWords = new HashMap();
            int rareCount = stream.readUnsignedShort();
            for (int i = 0; i < rareCount; i++) {
                int index = stream.readUnsignedShort();
                int length = stream.readUnsignedByte();
                stream.readFully(wordBuffer, 0, length);
                // Rare entries that point past the vocabulary are still read, which keeps the
                // stream aligned, but they are dropped.
                if (index < wordCount) {
                    rareWords.put(index, new String(wordBuffer, 0, length, Charsets.UTF_8));
                }
            }

            byte[] counts = new byte[wordCount];
            int[] firstFrequents = new int[stream.readUnsignedByte()];
            for (int i = 0; i < firstFrequents.length; i++) {
                firstFrequents[i] = stream.readUnsignedShort();
            }

            int[] secondFrequents = new int[stream.readUnsignedByte()];
            for (int i = 0; i < secondFrequents.length; i++) {
                secondFrequents[i] = stream.readUnsignedShort();
            }

            stream.readFully(counts);
            int[] offsets = new int[wordCount + 1];
            int start = 0;
            for (int i = 0; i < wordCount; i++) {
                offsets[i] = start;
                // Counts are unsigned bytes, so a stored -56 means 200. Offsets are running sums:
                // counts 2, 0, 3 give offsets 0, 2, 2, 5, and word i's entries run from offsets[i]
                // up to offsets[i+1].
                start += counts[i] & 0xFF;
            }

            offsets[wordCount] = start;
            char[] ids = new char[start];
            byte[] weights = new byte[start];

            // each non-empty list starts with one header byte, which replaces the list's count
            for (int i = 0; i < wordCount; i++) {
                int listCount = counts[i] & 0xFF;
                if (listCount == 0) continue;

                // Empty lists keep 0 in counts, so their header entry is 0.
                counts[i] = stream.readByte();
                int offset = offsets[i];
                int end = offset + listCount;
                while (offset < end) {
                    int index = stream.readUnsignedShort();
                    if (index >= wordCount) {
                        throw new IOException("corrupt id");
                    }
                    ids[offset] = (char) index;
                    weights[offset] = stream.readByte();
                    offset++;
                }
            }

            // Both frequent lists are joined only to check their ids in one pass; the table keeps
            // them separate.
            int[] allFrequents = Arrays.copyOf(firstFrequents, firstFrequents.length + secondFrequents.length);
            System.arraycopy(secondFrequents, 0, allFrequents, firstFrequents.length, secondFrequents.length);

            Intrinsics.checkNotNull(allFrequents);
            for (int index : allFrequents) {
                if (index >= wordCount) {
                    throw new IOException("corrupt list");
                }
            }

            table = new WordTable(
                    words,
                    rareWords,
                    firstFrequents,
                    secondFrequents,
                    offsets,
                    counts,
                    ids,
                    weights
            );
        } catch (Throwable throwable) {
            closeQuietly(stream, throwable);
            throw throwable;
        }
        // Closing the DataInputStream also closes input.
        stream.close();
        return table;
    }

    /**
     * [word] NFC-normalized and lowercased. A word made only of ASCII characters outside 'A'..'Z'
     * is returned unchanged.
     */
    public static String normalizeLower(String word) {
        Intrinsics.checkNotNullParameter(word, "word");
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            // Fast path: an ASCII character outside the uppercase range needs neither normalizing nor
            // lowercasing; '[' is the character just after 'Z'. The first other character, whether
            // uppercase ASCII or non-ASCII, sends the whole word through NFC and lowercasing. Example:
            // "hello" returns the same instance, while "Hello" and "café" are rebuilt.
            if (c < 128 && ('A' > c || c >= '[')) {
                continue;
            }
            return Normalizer.normalize(word, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
        }
        return word;
    }

    /**
     * True when the text after the last whitespace in [left] holds anything besides opening quotes,
     * brackets and dashes.
     */
    public static boolean isAfterOpenQuote(CharSequence left) {
        Intrinsics.checkNotNullParameter(left, "left");
        // Scans from the right. An empty string or one ending in whitespace gives false, and so does a
        // run made only of opening marks back to the start. Example: "say (x" gives true at 'x', while
        // "say (" skips '(' and stops at the space with false.
        for (int i = left.length() - 1; i >= 0; i--) {
            if (isSpaceChar(left.charAt(i))) return false;
            if (StringsKt.contains("\"'“‘«([-", left.charAt(i), false)) continue;
            return true;
        }
        return false;
    }

    /**
     * Raw sets of lowercase words; tokens are lowercased with Locale.ROOT before lookup.
     */
    public static final Set SWEDISH_STOPWORDS = setOf(new String[] {
        "jag", "och", "inte", "att", "det", "som", "med", "för", "har", "är",
        "vi", "du", "ska", "kan", "så", "en", "ett", "på", "den", "men",
        "om", "till", "eller", "nu", "vad", "hur", "från", "också", "när", "där",
        "här", "mig", "dig", "oss", "var", "sin", "hon", "han", "kommer", "typ"});

    public static final Set ENGLISH_STOPWORDS = setOf(new String[] {
        "the", "and", "that", "with", "you", "are", "this", "have", "for", "will",
        "should", "is", "it", "to", "of", "we", "on", "or", "was", "be",
        "not", "they", "what", "can", "your", "my", "but", "if"});

    /**
     * Language of [word] given the text before it.
     *
     * A word containing å, ä or ö is Swedish. Otherwise each language the [scorer] accepts the word
     * in gets two points, and each stopword among the last eight letter tokens of [context] one
     * point ("I" counts for English). A tie gives null.
     */
    public static Language detectLanguage(String word, CharSequence context, Function2 scorer) {
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(context, "context");
        // Normalizing first means the å/ä/ö check and the scorer see lowercase composed text, so an
        // uppercase or decomposed "Ö" still counts as Swedish.
        String w = normalizeLower(word);
        for (int i = 0; i < w.length(); ++i) {
            char c = w.charAt(i);
            if (c == 'å' || c == 'ä' || c == 'ö') return Language.SWEDISH;
        }
        // The scorer gets the language and the normalized word, and its result is unboxed from
        // Boolean. A null result throws on unboxing.
        boolean inEn = (Boolean) scorer.invoke(Language.ENGLISH, w);
        boolean inSv = (Boolean) scorer.invoke(Language.SWEDISH, w);
        Pattern pattern = Pattern.compile("[^\\p{L}]+");
        StringsKt.requireNonNegativeLimit(0);
        Matcher matcher = pattern.matcher(context);
        Iterable tokens;
        if (!matcher.find()) {
            tokens = singletonOf(context.toString());
        } else {
            ArrayList<String> parts = new ArrayList<String>(10);
            int start = 0;
            do {
                parts.add(context.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            parts.add(context.subSequence(start, context.length()).toString());
            tokens = parts;
        }
        ArrayList<String> nonBlank = new ArrayList<String>();
        for (Object token : tokens) {
            if (((String) token).length() > 0) {
                nonBlank.add((String) token);
            }
        }
        int size = nonBlank.size();
        List ctx;
        // Keeps at most the last eight tokens. With 11 tokens the loop copies indices 3 to 10.
        if (8 >= size) {
            ctx = CollectionsKt.toList(nonBlank);
        } else {
            ArrayList<String> tail = new ArrayList<String>(8);
            for (int index = size - 8; index < size; ++index) {
                tail.add(nonBlank.get(index));
            }
            ctx = tail;
        }
        // Being accepted by the scorer is worth two points and each context stopword one. Example: a
        // word neither language accepts, with context "we should go", gives en 2 (we, should) and sv
        // 0, so ENGLISH.
        int sv = (inSv ? 2 : 0) + 0;
        int en = (inEn ? 2 : 0) + 0;
        for (String token : (List<String>) ctx) {
            // This case-sensitive check runs before lowercasing because "i" is in neither set; only a
            // capital "I" scores for English.
            if (Intrinsics.areEqual(token, "I")) {
                en += 1;
            }
            String low = token.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(low, "toLowerCase(...)");
            if (SWEDISH_STOPWORDS.contains(low)) {
                sv += 1;
            }
            if (ENGLISH_STOPWORDS.contains(low)) {
                en += 1;
            }
        }
        // Equal scores, including 0 against 0, return null.
        if (sv > en) {
            return Language.SWEDISH;
        }
        return en > sv ? Language.ENGLISH : null;
    }

    /** True when [w] has at least two letters and none of its letters is lowercase. */
    public static boolean isAllCapsWord(String w) {
        Intrinsics.checkNotNullParameter(w, "w");
        int letters = 0;
        // Letters are counted first, so "A", "1" and "A1" give false. Digits and punctuation are
        // skipped in both passes, so "USA2" gives true.
        for (int i = 0; i < w.length(); ++i) {
            if (Character.isLetter(w.charAt(i))) letters += 1;
        }
        if (letters < 2) return false;
        for (int i = 0; i < w.length(); ++i) {
            char c = w.charAt(i);
            if (Character.isLetter(c) && !Character.isUpperCase(c)) return false;
        }
        return true;
    }

    /** Letter, straight or typographic apostrophe, or combining mark. */
    public static boolean isWordChar(char c) {
        // Apostrophes count as word characters, so a contraction such as "don't" stays one word.
        return 
            Character.isLetter(c) || 
            c == '\'' || 
            c == '’' || 
            Character.getType(c) == Character.COMBINING_SPACING_MARK || 
            Character.getType(c) == Character.NON_SPACING_MARK
        ;
    }

    /** The word that [left] ends with; empty when it ends with a non-word character. */
    public static String lastWord(CharSequence left) {
        // Walks back from the end while isWordChar holds. Example: "say don't" gives "don't", and "hi
        // " gives "".
        int start = left.length();
        while (start > 0 && isWordChar(left.charAt(start - 1))) --start;
        return left.subSequence(start, left.length()).toString();
    }

    /**
     * [replacement] in the case of [original]: all caps when [original] is all caps, capitalized
     * when [original] starts with a capital, otherwise unchanged.
     */
    public static String matchCase(String original, String replacement) {
        Intrinsics.checkNotNullParameter(original, "original");
        Intrinsics.checkNotNullParameter(replacement, "replacement");
        // Returning early on empty input keeps charAt(0) below from being reached on an empty string.
        if (original.length() == 0 || replacement.length() == 0) return replacement;
        // All caps is checked before the capital test. Example: with replacement "space", original
        // "NASA" gives "SPACE", "Nasa" gives "Space" and "nasa" gives "space".
        if (isAllCapsWord(original)) return replacement.toUpperCase(Locale.ROOT);
        if (Character.isUpperCase(original.charAt(0))) {
            // Only the first character is uppercased; the rest of the replacement keeps its own case.
            char first = Character.toUpperCase(replacement.charAt(0));
            String rest = replacement.substring(1);
            Intrinsics.checkNotNullExpressionValue(rest, "substring(...)");
            return first + rest;
        }
        return replacement;
    }

    /**
     * True when [left] is at the start of a sentence: empty, or after sentence end, line change,
     * colon or ellipsis, separated only by spaces, quotes and opening brackets.
     */
    public static boolean isSentenceStart(CharSequence left) {
        Intrinsics.checkNotNullParameter(left, "left");
        int i = left.length() - 1;
        while (i >= 0 && StringsKt.contains(" \"'“‘(«", left.charAt(i), false)) --i;
        return i < 0 || StringsKt.contains(".!?\n:…", left.charAt(i), false);
    }
}
