/*
 * Stand-in for the Kingsoft iciba dictionary SDK (com.kingsoft.iciba.sdk), which is not served by
 * a public registry: the callback of a word lookup.
 */
package com.kingsoft.iciba.sdk.interfaces;

public interface IWordParaphraseResult {
    /**
     * type 0: result is the paraphrase JSON; type 1: result is the voice JSON.
     */
    void wordParaphraseAndVoiceResult(Object result, int type);
}
