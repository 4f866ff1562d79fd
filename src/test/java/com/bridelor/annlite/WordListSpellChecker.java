/*
 * Robolectric shadows that give tests a working spell checker. The TextServicesManager shadow
 * builds a SpellCheckerSession whose constructor is taken over by the nested Session shadow, which
 * keeps only the listener. getSentenceSuggestions splits each TextInfo into words, grades each
 * word through check and edits against WORDS, and posts the whole result to the main looper, so
 * the listener runs only once a test idles that looper.
 */
package com.bridelor.annlite;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSession.SpellCheckerSessionListener;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * The device's spell checker, which Robolectric lacks: a session checks each word against a small
 * word list, offers the listed words within two edits, and answers on the main looper.
 */
@Implements(TextServicesManager.class)
public class WordListSpellChecker {

    /**
     * Entries are lowercase because check lowercases each word first; an upper-case entry here
     * would never match.
     */
    static final List<String> WORDS = Arrays.asList("rice", "milk", "bread", "sugar", "apple", "tomato",
            "cake", "basmati", "toned", "mango", "cheese");

    /**
     * An unset spell_checker_enabled setting counts as 1, so a session is returned unless a test
     * has written 0.
     */
    @Implementation
    protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale,
                                                         SpellCheckerSessionListener listener, boolean referToSettings) {
        // With the spell checker turned off in the device's settings there is no session.
        if (Settings.Secure.getInt(RuntimeEnvironment.getApplication().getContentResolver(), "spell_checker_enabled", 1) == 0)
            return null;
        // The Session shadow's __constructor__ runs in place of the real constructor body, so the
        // null info, manager and executor are never used.
        return ReflectionHelpers.callConstructor(SpellCheckerSession.class,
                ClassParameter.from(SpellCheckerInfo.class, null),
                ClassParameter.from(TextServicesManager.class, null),
                ClassParameter.from(SpellCheckerSessionListener.class, listener),
                ClassParameter.from(Executor.class, null));
    }

    @Implements(SpellCheckerSession.class)
    public static class Session {
        private SpellCheckerSessionListener listener;

        @Implementation
        protected void __constructor__(SpellCheckerInfo info, TextServicesManager tsm,
                                       SpellCheckerSessionListener listener, Executor executor) {
            this.listener = listener;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void getSentenceSuggestions(TextInfo[] textInfos, int limit) {
            final SentenceSuggestionsInfo[] answer = new SentenceSuggestionsInfo[textInfos.length];
            for (int t = 0; t < textInfos.length; t++) {
                String text = textInfos[t].getText();
                // Blank text still gives one word: splitting "" yields [""], at offset 0 with
                // length 0, which check reports as a typo with no suggestions.
                String[] words = text.trim().split("\\s+");
                SuggestionsInfo[] infos = new SuggestionsInfo[words.length];
                int[] starts = new int[words.length], lengths = new int[words.length];
                int from = 0;
                for (int i = 0; i < words.length; i++) {
                    // Searching on from the previous word keeps repeated words apart and measures
                    // offsets in the untrimmed text: "  milk milk" gives starts 2 and 7.
                    starts[i] = text.indexOf(words[i], from);
                    lengths[i] = words[i].length();
                    from = starts[i] + lengths[i];
                    infos[i] = check(words[i].toLowerCase(Locale.ENGLISH), limit);
                }
                answer[t] = new SentenceSuggestionsInfo(infos, starts, lengths);
            }
            // The answer reaches the listener only when the main looper is idled, not during this
            // call.
            new Handler(Looper.getMainLooper()).post(() -> listener.onGetSentenceSuggestions(answer));
        }

        private static SuggestionsInfo check(String word, int limit) {
            if (WORDS.contains(word))
                return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, new String[0]);
            List<String> near = new ArrayList<>();
            // Near words are taken in WORDS order until limit is reached, not sorted by distance,
            // and a limit of zero gives none; "milc" is one edit from milk and at least three from
            // every other word, so it yields [milk].
            for (String w : WORDS)
                if (near.size() < limit && edits(word, w) <= 2) near.add(w);
            return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, near.toArray(new String[0]));
        }

        /** Levenshtein distance. */
        private static int edits(String a, String b) {
            // One row of the edit table: row[j] is the distance from the first i letters of a to
            // the first j of b, starting at j for an empty a.
            int[] row = new int[b.length() + 1];
            for (int j = 0; j <= b.length(); j++) row[j] = j;
            for (int i = 1; i <= a.length(); i++) {
                int diag = row[0];
                row[0] = i;
                for (int j = 1; j <= b.length(); j++) {
                    int up = row[j];
                    // diag holds the previous row's row[j-1]; the cell is the cheaper of insertion
                    // or deletion plus one and substitution, free on equal letters, so "milc"
                    // against "milk" ends at 1.
                    row[j] = Math.min(Math.min(up, row[j - 1]) + 1, diag + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                    diag = up;
                }
            }
            return row[b.length()];
        }
    }
}
