package com.torbedor.iReader.reader_cartoon;

public final class R {
    /**
     * 资源引用
     *
     */
    public static final class id
    {
        public static final int read = 0x70080156;

        private id()
        {
        }
    }

    /**
     * Fixed layout resource constants; the private constructor prevents instances.
     */
    public static final class layout {

        public static final int browser_cartoon = 0x700A000D;

        private layout() {

        }

    }

    private R() {
    }
}
