/*
 * Installs a one-entry dictionary file with initDict and looks words up through
 * DictFacade.translateWord. Any of the three listener callbacks appends to answers. lookUp waits
 * for exactly one answer, so a missing reply or a doubled one both fail.
 */
package com.torbedor.iReader.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A selected word looked up through DictFacade after initDict(dir) answers TranslateOk with the
 * meanings of dir/dict (what the highlight window's dictionary panel renders); a word the
 * dictionary lacks answers TranslateError.
 */
@RunWith(RobolectricTestRunner.class)
public class DictFacadeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects every callback in arrival order; an error is stored as the string "error" so that
     * it can be compared directly.
     */
    private final List<Object> answers = new ArrayList<Object>();

    private final TranslateListener listener = new TranslateListener() {
        @Override
        public void TranslateError() {
            answers.add("error");
        }

        @Override
        public void TranslateOk(DictResult result) {
            answers.add(result);
        }

        @Override
        public void TranslateOk(View view) {
            answers.add(view);
        }
    };

    /**
     * Clears earlier answers, then polls up to 100 times, sleeping 20 ms and idling the main
     * looper until a callback arrives.
     */
    private Object lookUp(String word) throws InterruptedException {
        answers.clear();
        DictFacade.translateWord(word, listener);
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void wordIsTranslatedFromTheInstalledDictionary() throws Exception {
        File dir = tmp.newFolder("dict");
        // One pipe-separated dictionary line; the test later reads back the word, the first
        // phonetic, the part of speech and the two meanings split at the semicolon.
        Files.write(new File(dir, "dict").toPath(),
                "apple|'æpl|'æpəl|n.:苹果;苹果树\n".getBytes("UTF-8"));
        DictFacade.initDict(dir.getAbsolutePath(), true);

        // The leading and trailing spaces and the capital letter must not stop the entry for
        // "apple" from being found.
        Object answer = lookUp("  Apple ");
        assertTrue(String.valueOf(answer), answer instanceof DictResult);
        DictResult.PhoneticSymbol symbol = ((DictResult) answer).symbols[0];
        assertEquals("apple", symbol.symbol);
        assertEquals("'æpl", symbol.britishPhonetic);
        assertEquals("n.", symbol.parts[0].part);
        assertEquals("苹果", symbol.parts[0].means[0]);
        assertEquals("苹果树", symbol.parts[0].means[1]);

        // A word missing from the file must produce TranslateError.
        assertEquals("error", lookUp("pear"));
    }
}
