package com.torbedor.iReader.Plug.Tts;

/**
 * Which text a TTS plugin asks for: the sentences before a position (pre), after it (next), or
 * from it on (next_here). The engine takes the ordinal.
 */
public enum LoadDirction {
    pre, next, next_here
}
