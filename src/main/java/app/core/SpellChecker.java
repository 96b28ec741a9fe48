/*
 * Decides whether a typed word should be autocorrected, using per-language dictionaries plus a
 * personal word list and an allow list. checkWord runs a fixed chain of early exits (shape,
 * length, context, known words), then a verified typo map, inflection and Swedish diacritic
 * checks, and finally fuzzy edit search through suggestForLanguage for each remaining language.
 * Every outcome is a SpellDecision with a reason string, and a replacement only when the correct
 * flag is true. The languages field is volatile and can be swapped while checks run, but it only
 * narrows which loaded dictionaries count.
 */
package app.core;

import kotlin.Pair;
import kotlin.text.StringsKt;
import java.util.Arrays;
import kotlin.collections.CollectionsKt;
import app.keyboard.setup.DictionaryStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Autocorrect-only Swedish/English spell checker.
 */
public final class SpellChecker {
    /**
     * Swedish endings tried when deciding whether an unknown word is an inflection of a known
     * root.
     */
    public static final List<String> swedishSuffixes = CollectionsKt.listOf("s", "r", "n", "t", "e", "a", "er", "ar", "or", "en", "et", "na", "ns", "ts", "rs", "as", "es", "ens", "ets", "ers", "ars", "ade", "ad", "at", "de", "te", "da", "dd", "dda", "des", "tes", "erna", "arna", "orna", "ernas", "arnas");
/**
 * getFrequency binary-searches the word array, so each dictionary's words must stay sorted; it
 * returns 0 for an unloaded language or a missing word.
 */
public static final List<String> englishSuffixes = CollectionsKt.listOf("s", "es"); public static final String[] keyboardRows = new String[]{"qwertyuiopå", "asdfghjklöä", "zxcvbnm"}; public final LinkedHashMap<Language, WordSuggester> dictionaries; public final WordList userDictionary; public final Set<String> allowList; public final SpellRules settings; public volatile Set<Language> languages; public WordSuggester getDictionary(Language l){return dictionaries.get(l);} public int getFrequency(String w,Language l){WordSuggester d=getDictionary(l); if(d==null)return 0; int i=Arrays.binarySearch(d.words,w); return i<0?0:d.frequencies[i];} public boolean isKnownWord(String word){String n=TextUtilsKt.normalizeLower(word); if(allowList.contains(n)||userDictionary.contains(n))return true; for(WordSuggester d:dictionaries.values()) if(d.isKnown(n))return true; return false;}

    /**
     * Languages starts as the key view of the dictionaries map, so by default every loaded
     * language is active.
     */
    public SpellChecker(LinkedHashMap<Language, WordSuggester> dictionaries, WordList userDictionary, HashSet<String> allowList) {
        this.dictionaries = dictionaries;
        this.userDictionary = userDictionary;
        this.allowList = allowList;
        this.settings = new SpellRules();
        this.languages = this.dictionaries.keySet();
    }

    /**
     * A Swedish compound part must have at least three letters and reach the minimum score as a
     * Swedish word.
     */
    public static boolean isValidCompoundPart(SpellChecker checker, String part) { return part.length()>=3 && checker.getFrequency(part, Language.SWEDISH)>=checker.settings.minScore;}

    public SpellDecision checkWord(String raw, CharSequence contextBefore) {
        int i;
        // Blank input is never corrected.
        if (StringsKt.isBlank(raw)) return new SpellDecision(false, raw, raw, "empty", null);
        // Any character that is not a word character rejects the whole token.
        for (i = 0; i < raw.length(); i++) { if (!TextUtilsKt.isWordChar(raw.charAt(i))) return new SpellDecision(false, raw, raw, "not_a_word", null); }
        // A token needs at least one letter, so "2024" stays as it is.
        boolean hasLetter = false; for (i = 0; i < raw.length(); i++) { if (Character.isLetter(raw.charAt(i))) { hasLetter = true; break; } }
        if (!hasLetter) return new SpellDecision(false, raw, raw, "not_a_word", null);
        // A word joined to the text before it by anything but opening quotes, brackets and dashes is treated as a URL, email or code and left alone.
        if (raw.length() > 40) return new SpellDecision(false, raw, raw, "too_long", null); if (TextUtilsKt.isAfterOpenQuote(contextBefore)) return new SpellDecision(false, raw, raw, "url_email_or_code", null);
        // Only active languages that also have a loaded dictionary count, in the order of the
        // languages set.
        if (raw.length() < settings.minWordLength) return new SpellDecision(false, raw, raw, "too_short", null); List<Language> enabled = new ArrayList<Language>(); for (Language language : languages) { if (getDictionary(language) != null) { enabled.add(language);} }
        if (enabled.isEmpty()) return new SpellDecision(false, raw, raw, "language_off", null); String word = TextUtilsKt.normalizeLower(raw);
        // Apart from all-caps words, any uppercase letter after the first marks mixed
        // capitalization, so "eXample" is left untouched.
        if (userDictionary.contains(word)) return new SpellDecision(false, raw, raw, "personal_word", null); if (allowList.contains(word)) return new SpellDecision(false, raw, raw, "allow_list", null); boolean allCaps = TextUtilsKt.isAllCapsWord(raw); if (!allCaps) { String tail = raw.substring(Math.min(1, raw.length())); for (int j = 0; j < tail.length(); j++) if (Character.isUpperCase(tail.charAt(j))) return new SpellDecision(false, raw, raw, "mixed_capitalization", null); }

        // Dictionary words always win over broad typo maps.
        // Do not insert exceptions here for Swedish/English words, spellings, or examples.
        // If a word is in a loaded dictionary, do not call it a typo or autocorrect it.
        for(WordSuggester d:dictionaries.values()){if(Arrays.binarySearch(d.words,word)>=0)return new SpellDecision(false,raw,raw,"valid_dictionary_word",null);}

        // Exact verified typo map only for misspellings that are not dictionary words.
        Language languageHint=TextUtilsKt.detectLanguage(word,contextBefore,new DictionaryHelper(3,this)); List<Language> verifiedLanguages=languageHint==null?CollectionsKt.listOf(Language.ENGLISH,Language.SWEDISH):TextUtilsKt.singletonOf(languageHint); List<Language> verifiedFiltered=new ArrayList<Language>(); for(Language s:verifiedLanguages) if(enabled.contains(s)) verifiedFiltered.add(s); if(verifiedFiltered.isEmpty())verifiedFiltered=enabled; List<Pair> verifiedMatches=new ArrayList<Pair>(); for(Language s:verifiedFiltered){ WordSuggester d=getDictionary(s); String correct=d==null?null:(String)d.rareWords.get(word); if(correct!=null) verifiedMatches.add(new Pair<>(s,correct)); }
        // When a language hint was found but gave no typo-map hit, the other enabled languages are
        // tried as a fallback.
        if(verifiedMatches.isEmpty()&&languageHint!=null){ List<Language> others=new ArrayList<Language>(); for(Language s:enabled) if(s!=languageHint) others.add(s); for(Language s:others){ WordSuggester d=getDictionary(s); String correct=d==null?null:(String)d.rareWords.get(word); if(correct!=null) verifiedMatches.add(new Pair<>(s,correct)); }}
        // The typo map corrects only when every matching language agrees on one spelling;
        // conflicting entries fall through to the later checks.
        if(!verifiedMatches.isEmpty()){ java.util.Set<String> uniq=new java.util.LinkedHashSet<String>(); for(Pair p:verifiedMatches) uniq.add((String)p.getSecond()); if(uniq.size()==1) return new SpellDecision(true,raw,TextUtilsKt.matchCase(raw,(String)verifiedMatches.get(0).getSecond()),"verified_typo_map",(Language)verifiedMatches.get(0).getFirst());}

        // Acronyms are only skipped after the typo map, so an all-caps entry in the map is still
        // corrected.
        if (allCaps) return new SpellDecision(false, raw, raw, "acronym", null); for (int j = 0; j < word.length(); j++) { char ch = word.charAt(j); if (ch == '\'' || ch == '’') return new SpellDecision(false, raw, raw, "apostrophe_word", null);} for (WordSuggester d : dictionaries.values()) if (d.isKnown(word)) return new SpellDecision(false, raw, raw, "valid_word", null);
        // A word counts as an inflected form if removing a suffix leaves a frequent root. The root
        // must keep five letters for one-letter Swedish suffixes and four otherwise, and its last
        // letter must differ from the suffix's first unless the suffix is "dd" or "dda". For
        // example, "hundar" minus "ar" leaves "hund", four letters ending in 'd' and not 'a', so
        // it passes if "hund" scores high enough.
        for(Language s:verifiedFiltered){ for(String u:(s==Language.SWEDISH?swedishSuffixes:englishSuffixes)){ if(word.endsWith(u)){String root=word.substring(0,word.length()-u.length());if(root.length()>=((u.length()==1&&s==Language.SWEDISH)?5:4)&&(StringsKt.last(root)!=u.charAt(0)||u.equals("dd")||u.equals("dda"))&&!(s==Language.ENGLISH&&root.endsWith("ly"))&&getFrequency(root,s)>=settings.minScore)return new SpellDecision(false,raw,raw,"inflected_form",null);}}}
        // Diacritic repair only applies when Swedish is among the checked languages.
        if (verifiedFiltered.contains(Language.SWEDISH) && word.length() >= 3) {
            boolean ascii = true; for (i = 0; i <word.length(); i++) { char ch = word.charAt(i); if (ch == 'å' || ch == 'ä' || ch == 'ö') { ascii = false; break;} }
            // Only words with no å, ä or ö qualify, and a capitalized word qualifies only at a
            // sentence start.
            if (ascii && (!Character.isUpperCase(raw.charAt(0)) || TextUtilsKt.isSentenceStart(contextBefore))) { WordSuggester d = getDictionary(Language.SWEDISH); String repair = null;
                if (d != null) {
                    Iterable<Candidate> generated=d.singleEditCandidates(word); List<Candidate> lexicalMatches=new ArrayList<Candidate>();
                    for(Candidate c:generated){ String w=c.word;
                        // The scan stops at the candidate's first diacritic, so each candidate is
                        // tested once and candidates without å, ä or ö are skipped.
                        for(i=0;i<w.length();i++){ char ch=w.charAt(i); if(ch!='å'&&ch!='ä'&&ch!='ö')continue;
                            // Mapping å and ä to a and ö to o must reproduce the typed word, so
                            // "bat" matches "båt".
                            boolean matchesDiacritic=w.replace('å','a').replace('ä','a').replace('ö','o').equals(word);
                            // Otherwise accept a candidate that only adds one å, ä or ö to the typed word.
                            for(int j=0;!matchesDiacritic&&j<w.length();j++){ if(StringsKt.contains("åäö",w.charAt(j),false)&&(w.substring(0,j)+w.substring(j+1)).equals(word))matchesDiacritic=true; }
                            if(matchesDiacritic)lexicalMatches.add(c);
                            break;}
                    }
                    List<Candidate> diacriticMatches=CollectionsKt.sortedWith(lexicalMatches,new CandidateOrder(6));
                    // The top match must reach the minimum score, and any runner-up needs less
                    // than a quarter of its frequency. With a top of 1000, a runner-up of 200
                    // gives 800 and passes, while 300 gives 1200 and blocks the repair; the long
                    // cast keeps the product from overflowing.
                    if(!diacriticMatches.isEmpty()&&diacriticMatches.get(0).frequency>=settings.minScore&&(diacriticMatches.size()<=1||(long)diacriticMatches.get(1).frequency*4<diacriticMatches.get(0).frequency))repair=diacriticMatches.get(0).word;
                } if(repair!=null)return new SpellDecision(true,raw,TextUtilsKt.matchCase(raw,repair),"swedish_diacritic",Language.SWEDISH);}
        }
        // Only a through z and the apostrophe count as Latin here, so words with digits or
        // non-ASCII letters are kept out of English fuzzy search.
        boolean latinOnly=true; for(i=0;i<word.length();i++){char c=word.charAt(i); if(!(( 'a'<=c&&c<'{')||c=='\''))latinOnly=false;} List<Language> fuzzyEnabled=verifiedFiltered; if(!latinOnly){fuzzyEnabled=new ArrayList<Language>(); for(Language lang:verifiedFiltered) if(lang!=Language.ENGLISH) fuzzyEnabled.add(lang);} if(fuzzyEnabled.isEmpty())return new SpellDecision(false,raw,raw,"fuzzy_disabled",null);
        // A capital letter outside a sentence start is taken as a proper noun.
        if (Character.isUpperCase(raw.charAt(0)) && !TextUtilsKt.isSentenceStart(contextBefore)) return new SpellDecision(false, raw, raw, "proper_noun", null); if (word.length() < settings.fuzzyMinLength) return new SpellDecision(false, raw, raw, "low_confidence", null);
        // With several languages, every language is asked for a suggestion and the results are
        // reconciled.
        SpellDecision decision; if (fuzzyEnabled.size() == 1) { decision = suggestForLanguage(raw, word, fuzzyEnabled.get(0));} else {
            List<SpellDecision> decisions = new ArrayList<SpellDecision>(); for (Language s : fuzzyEnabled) { decisions.add(suggestForLanguage(raw, word, s)); }
            // A single correcting language wins only when each other language failed with
            // no_safe_candidate or swedish_compound. Any other objection makes the result
            // ambiguous_language.
            List<SpellDecision> corrected = new ArrayList<SpellDecision>(); for (SpellDecision d : decisions) { if (d.correct)corrected.add(d);} if (corrected.size() == 1) { decision = null; block8: { if (!decisions.isEmpty()) { for (SpellDecision d : decisions) { if (!d.correct && !TextUtilsKt.setOf("no_safe_candidate", "swedish_compound").contains(d.reason)) { decision = new SpellDecision(false, raw, raw, "ambiguous_language", null); break block8;} } } decision=(SpellDecision)corrected.get(0);}
            } else if (corrected.size() > 1) { List<String> replacements = new ArrayList<String>(); for (SpellDecision d : corrected) { replacements.add(d.replacement); } decision = CollectionsKt.distinct(replacements).size() == 1 ? corrected.get(0) : new SpellDecision(false, raw, raw, "ambiguous_language", null);} else { decision =decisions.get(0);}
        } return decision;
    }

    /**
     * Splits a Swedish word into a head and a tail of at least three letters each. A known split
     * means it is a valid compound, not a typo.
     */
    public SpellDecision suggestForLanguage(String raw, String word, Language l) { WordSuggester d = getDictionary(l); if (d == null) { return new SpellDecision(false, raw, raw, "language_off", null);} if (l == Language.SWEDISH) { for(int i=3;i<=word.length()-3;i++){String head=word.substring(0,i),tail=word.substring(i);if(!isValidCompoundPart(this,tail))continue; // a head that is only known with its linking s removed also counts
                // Single-edit candidates are scored as frequency times typo distance, after
                // dropping those where isSuffixMatch holds, and then ordered.
                if(!isValidCompoundPart(this,head)&&!(head.length()>4&&head.charAt(head.length()-1)=='s'&&isValidCompoundPart(this,head.substring(0,head.length()-1))))continue; return new SpellDecision(false,raw,raw,"swedish_compound",null);}} Iterable<Candidate> rawCandidates = d.singleEditCandidates(word); List<Candidate> ranked=new ArrayList<Candidate>();for(Candidate c:rawCandidates)if(!DictionaryStore.isShortExtensionOf(word,c.word))ranked.add(c);List<Pair> candidates=new ArrayList<Pair>();for(Candidate c:ranked)candidates.add(new Pair<>(c.word,(long)((double)c.frequency*DictionaryStore.typoDistance(word,c.word))));candidates=CollectionsKt.sortedWith(candidates,new CandidateOrder(5));
        // The best score must beat the next one times confidence. Confidence is the dominance
        // setting, scaled by shortWordMultiplier for words of five letters or fewer unless the
        // best candidate is a clear winner. With a confidence of 2.0, a best of 900 and a next of
        // 500 gives 1000, which is not below 900, so the result is ambiguous.
        if(!candidates.isEmpty()){Pair best=candidates.get(0);long nextFrequency=candidates.size()>1?((Number)candidates.get(1).getSecond()).longValue():0L; if(settings.keepFirstLetter&&!DictionaryStore.startsAlike(word,(String)best.getFirst()))return new SpellDecision(false,raw,raw,"first_letter_changed",null); boolean clearWinner=DictionaryStore.typoDistance(word,(String)best.getFirst())>=4.0&&(candidates.size()<2||DictionaryStore.typoDistance(word,(String)candidates.get(1).getFirst())<2.0); double confidence=settings.dominance;if(word.length()<=5&&!clearWinner){confidence*=settings.shortWordMultiplier;} long bestFrequency=((Number)best.getSecond()).longValue(); if(nextFrequency>0L&&nextFrequency*confidence>=bestFrequency)return new SpellDecision(false,raw,raw,"ambiguous_candidates",null); if(bestFrequency<settings.minScore)return new SpellDecision(false,raw,raw,"low_confidence",null); return new SpellDecision(true,raw,TextUtilsKt.matchCase(raw,(String)best.getFirst()),"single_edit_dominant",l);}
        // Two-edit search runs only when no single-edit candidate exists and the word is long
        // enough. The first result needs more than twice dominance times the second's frequency,
        // and at least four times the minimum score.
        if(word.length()>=settings.twoEditMinLength){Iterable<Candidate> similar=d.generateEdits(word);List<Candidate> twoEdit=new ArrayList<Candidate>();for(Candidate c:similar)if(!DictionaryStore.isShortExtensionOf(word,c.word)&&(!settings.keepFirstLetter||DictionaryStore.startsAlike(word,c.word)))twoEdit.add(c);if(!twoEdit.isEmpty()){Candidate first=twoEdit.get(0);long second=twoEdit.size()>1?twoEdit.get(1).frequency:0L;if(!((double)second*settings.dominance*2<first.frequency)||first.frequency<settings.minScore*4)return new SpellDecision(false,raw,raw,"ambiguous_candidates",null);return new SpellDecision(true,raw,TextUtilsKt.matchCase(raw,first.word),"two_edit_dominant",l);}} return new SpellDecision(false, raw, raw, "no_safe_candidate", null); }
}
