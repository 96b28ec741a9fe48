package app.core;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import app.keyboard.ServiceCallbacks;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class DictionaryLoader {
	public final Object dictionaries;
	public final Object personal;

	public DictionaryLoader(ServiceCallbacks dictionaries, WordList personal) {
		this.dictionaries = dictionaries;
		this.personal = personal;
	}

	public DictionaryLoader(LinkedHashMap wordsets, CountCache pairs) {
		dictionaries = wordsets;
		personal = pairs;
	}


	
    public SpellChecker loadDictionaries(Set languages) {
      try {
        ServiceCallbacks dictionaries = (ServiceCallbacks)this.dictionaries;
        ((WordList) personal).load();

        // The allow list is optional; failures while reading it are ignored.
        HashSet allowed = new HashSet();
        String entryValue = null;
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader((InputStream)dictionaries.invoke("dict/allow.txt"), Charsets.UTF_8));
			try {
				Iterator allowIterator = SequencesKt.filter(SequencesKt.map(TextUtilsKt.lineSequence(reader), new LineTransform(1)), new LineTransform(2)).iterator();

				while (allowIterator.hasNext()) {
					String word = (String)allowIterator.next();
					allowed.add(TextUtilsKt.normalizeLower(word));
				}
			} catch (Throwable e) {
				TextUtilsKt.closeQuietly(reader, e);
				throw e;
			}
			reader.close();
		} catch(Exception e) {
		}
			


        LinkedHashMap linkedhashmap = new LinkedHashMap();
        Iterator languageIterator = Language.ENTRIES.iterator();
        do
        {
            if(!languageIterator.hasNext())
                break;
            Language language = (Language)languageIterator.next();
            if(!languages.contains(language))
                continue;

            entryValue = language.code;
            InputStream wordsStream = (InputStream)dictionaries.invoke("dict/".concat(entryValue).concat("_words.tsv"));
            InputStream typosStream = (InputStream)dictionaries.invoke("dict/".concat(entryValue).concat("_typos.tsv"));
            InputStream validStream = (InputStream)dictionaries.invoke("dict/".concat(entryValue).concat("_valid.bin"));
            ArrayList words = new ArrayList(60000);
            ArrayList frequencies = new ArrayList(60000);
			
            BufferedReader wordsReader = new BufferedReader(new InputStreamReader(wordsStream, Charsets.UTF_8), 65536);
			
            try
            {
                for(Iterator lineIterator = TextUtilsKt.lineSequence(wordsReader).iterator(); lineIterator.hasNext();)
                {
                    String line = (String)lineIterator.next();
                    int tab = line.indexOf('\t');
                    if(tab > 0)
                    {
                        words.add(line.substring(0, tab));
                        String frequencyText = line.substring(tab + 1);
                        Integer parsedFrequency = StringsKt.toIntOrNull(frequencyText);
						int frequency;
						if(parsedFrequency != null) {
							frequency = parsedFrequency.intValue();
						}else{
							frequency = 1;
						}
							
                        frequencies.add(Integer.valueOf(frequency));
                    }
                }

            }
            catch (Throwable e)
            {
				TextUtilsKt.closeQuietly(wordsReader, e);
				throw e;
            }
            wordsReader.close();

            Ref.ObjectRef sortedWords = new Ref.ObjectRef();

            sortedWords.element = words.toArray(new String[0]);
            int[] arr = new int[frequencies.size()];
            
            int index = 0;
            Iterator iterator;
			iterator = frequencies.iterator();
            while(iterator.hasNext())
				arr[index++] = ((Number)iterator.next()).intValue();
			
            // Words and their frequencies are reordered only when the file is not already sorted.
            int wordFrequencies[] = arr;
            for(int i1 = 1; i1 < ((Object []) sortedWords.element).length; i1++){
                if(((String[]) sortedWords.element)[i1 - 1].compareTo(((String[]) sortedWords.element)[i1]) <= 0){
                    continue;
                }
			
                Object wordArray = sortedWords.element;
				
                List order = CollectionsKt.sortedWith(new IntRange(0, ((Object []) wordArray).length - 1), new RankingComparator(0, sortedWords));
                String sorted[] = new String[order.size()];
                
                int k1 = 0;
                Iterator orderIterator = order.iterator();
                
                while (orderIterator.hasNext())
                {
					int position = ((Number)orderIterator.next()).intValue();
					sorted[k1++] = ((String[]) sortedWords.element)[position];
                }

				sortedWords.element = sorted;
				
                int sortedFrequencies[] = new int[order.size()];
                k1 = 0;
                for(orderIterator = order.iterator(); orderIterator.hasNext();)
                {
                    int position = ((Number)orderIterator.next()).intValue();
                    sortedFrequencies[k1++] = wordFrequencies[position];
                }

                wordFrequencies = sortedFrequencies;
                break;
            }

            HashMap typos = new HashMap();
            BufferedReader typosReader = new BufferedReader(new InputStreamReader(typosStream, Charsets.UTF_8));
			
            try
            {
                for(Iterator lineIterator = TextUtilsKt.lineSequence(typosReader).iterator(); lineIterator.hasNext();)
                {
                    String line = (String)lineIterator.next();
                    List parts = StringsKt.split(line, new char[]{'\t'}, false, 0);
                    if(parts.size() != 2 || ((CharSequence) parts.get(0)).length() <= 0 || ((CharSequence) parts.get(1)).length() <= 0)
                        continue;
					
                    typos.put(parts.get(0), parts.get(1));
                }

            }
            catch (Throwable e)
            {
				TextUtilsKt.closeQuietly(typosReader, e);
				throw e;
            }
            typosReader.close();

            byte validBytes[];
            DataInputStream datainputstream = new DataInputStream(validStream instanceof BufferedInputStream ? (BufferedInputStream)validStream : new BufferedInputStream(validStream, 65536));
			
            try
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, datainputstream.available()));
                byte chunk[] = new byte[8192];

                for(int read = datainputstream.read(chunk); read >= 0; read = datainputstream.read(chunk))
                    buffer.write(chunk, 0, read);

                validBytes = buffer.toByteArray();
            }
            catch (Throwable e)
            {
				TextUtilsKt.closeQuietly(datainputstream, e);
				throw e;
            }
            datainputstream.close();
            int validEntries[] = new int[validBytes.length / 4];

            // Each entry is a big-endian 32-bit integer.
            for(int k2 = 0; k2 < validEntries.length; k2++)
            {
                int offset = k2 * 4;
                int high = (validBytes[offset] & 0xff) << 24 | (validBytes[offset + 1] & 0xff) << 16 | (validBytes[offset + 2] & 0xff) << 8;
                validEntries[k2] = validBytes[offset + 3] & 0xff | high;
            }

			WordSuggester wordSuggester = new WordSuggester(language, (String[])sortedWords.element, wordFrequencies, typos, validEntries);
            linkedhashmap.put(language, wordSuggester);
        } while(true);
		
		
        SpellChecker spellchecker = new SpellChecker(linkedhashmap, (WordList)personal, allowed);
        Set set = linkedhashmap.keySet();
        spellchecker.languages = set;
        return spellchecker;
      } catch (Throwable thrown) {
        throw sneakyThrow(thrown);
      }
    }

	public DictionaryLoader withNextWords(Set languages, CountCache countcache) {
        countcache.load();
        LinkedHashMap linkedhashmap = new LinkedHashMap();
        Iterator iterator = Language.ENTRIES.iterator();

        for (; iterator.hasNext(); ) {
            Language language = (Language) iterator.next();
            if (languages.contains(language)) {
                
                String code = language.code;
				try {
					Object table = TextUtilsKt.readWordTable(language, (InputStream) ((ServiceCallbacks) dictionaries).invoke("dict/" + code + "_next.bin"));
					linkedhashmap.put(language, table);
				} catch (Exception exception) {
				}
            }
        }
        return new DictionaryLoader(linkedhashmap, countcache);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
