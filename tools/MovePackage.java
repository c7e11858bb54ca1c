/*
 * Rewrites an apk in place so that its compiled resources use another package byte and have two
 * type ids swapped. main reads every zip entry into memory, hands resources.arsc to table and each
 * binary XML file to xml, then writes all entries back over the same file, uncompressed. The
 * static pkg, typeA and typeB are set once in main before any rewrite and are read by every
 * helper. The shared step is id, which renumbers one 32-bit resource id; table also inserts a
 * 272-byte chunk after the package.
 */
import java.io.*;
import java.nio.*;
import java.util.*;
import java.util.zip.*;

/**
 * Build step: moves a resource apk made by aapt (package 0x7f) to another package byte, as the
 * ids in the project's R classes expect, and swaps two type ids: aapt must give attr type 1, while
 * the R classes give it to another type. Usage: java tools/MovePackage.java APK 0x70 1 3
 */
public class MovePackage {
    /**
     * Read by every helper, so main must set them before table or xml runs.
     */
    static int pkg, typeA, typeB;

    public static void main(String[] args) throws Exception {
        File apk = new File(args[0]);
        pkg = Integer.decode(args[1]);
        typeA = Integer.decode(args[2]);
        typeB = Integer.decode(args[3]);
        // A LinkedHashMap keeps the entries in their zip order when they are written back.
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipFile zip = new ZipFile(apk)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                try (InputStream in = zip.getInputStream(entry)) {
                    entries.put(entry.getName(), in.readAllBytes());
                }
            }
        }
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] data = e.getValue();
            if (e.getKey().equals("resources.arsc")) {
                e.setValue(table(data));
            } else if (data.length >= 8 && u16(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN), 0) == 0x0003) {
                xml(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN));
            }
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                // For STORED entries ZipOutputStream needs size and CRC set before putNextEntry,
                // so both are computed from the rewritten bytes.
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(e.getValue().length);
                CRC32 crc = new CRC32();
                crc.update(e.getValue());
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(e.getValue());
                out.closeEntry();
            }
        }
    }

    static int u16(ByteBuffer b, int at) {
        return b.getShort(at) & 0xffff;
    }

    static int type(int type) {
        // With typeA 1 and typeB 3: 1 becomes 3, 3 becomes 1, and 2 stays 2.
        return type == typeA ? typeB : type == typeB ? typeA : type;
    }

    static void id(ByteBuffer b, int at) {
        int v = b.getInt(at);
        // Only package 0x7f ids change. Example with pkg 0x70, types 1 and 3: 0x7f010005 becomes
        // 0x70030005, keeping entry 0x0005.
        if ((v >>> 24) == 0x7f) {
            b.putInt(at, (pkg << 24) | (type((v >>> 16) & 0xff) << 16) | (v & 0xffff));
        }
    }

    static void value(ByteBuffer b, int at) {
        // Byte 3 of a value holds its data type; only types 1, 2, 7 and 8 have their data word, at
        // offset 4, treated as an id.
        int type = b.get(at + 3) & 0xff;
        if (type == 1 || type == 2 || type == 7 || type == 8) {
            id(b, at + 4);
        }
    }

    static byte[] table(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int pos = u16(b, 2);
        int packageStart = -1, packageEnd = -1;
        byte[] name = null;
        while (pos < data.length) {
            int size = b.getInt(pos + 4);
            if (u16(b, pos) == 0x0200) {
                packageStart = pos;
                packageEnd = pos + size;
                // Sets the package id at offset 8; the 256-byte name at offset 12 is kept for the
                // library chunk.
                b.putInt(pos + 8, pkg);
                name = Arrays.copyOfRange(data, pos + 12, pos + 12 + 256);
                // Offset 268 locates the type string pool; its offset array follows the pool
                // header, and swapping slots typeA-1 and typeB-1 swaps the type names along with
                // the ids.
                int typeStrings = pos + b.getInt(pos + 268);
                int offsets = typeStrings + u16(b, typeStrings + 2);
                int a = b.getInt(offsets + 4 * (typeA - 1));
                b.putInt(offsets + 4 * (typeA - 1), b.getInt(offsets + 4 * (typeB - 1)));
                b.putInt(offsets + 4 * (typeB - 1), a);
                int child = pos + u16(b, pos + 2);
                while (child < packageEnd) {
                    int chunkType = u16(b, child);
                    if (chunkType == 0x0201 || chunkType == 0x0202) {
                        // Byte 8 of these chunks is their type id.
                        b.put(child + 8, (byte) type(b.get(child + 8) & 0xff));
                    }
                    if (chunkType == 0x0201) {
                        type(b, child);
                    }
                    child += b.getInt(child + 4);
                }
            }
            pos += size;
        }
        ByteBuffer lib = ByteBuffer.allocate(272).order(ByteOrder.LITTLE_ENDIAN);
        // 272 bytes: 12-byte header, entry count 1, package id pkg, then the 256-byte name.
        lib.putShort((short) 0x0203).putShort((short) 12).putInt(272).putInt(1).putInt(pkg).put(name);
        byte[] out = new byte[data.length + 272];
        System.arraycopy(data, 0, out, 0, packageEnd);
        System.arraycopy(lib.array(), 0, out, packageEnd, 272);
        System.arraycopy(data, packageEnd, out, packageEnd + 272, data.length - packageEnd);
        ByteBuffer o = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        // Both the package chunk's size and the whole table's size at offset 4 grow by the 272
        // inserted bytes.
        o.putInt(packageStart + 4, o.getInt(packageStart + 4) + 272);
        o.putInt(4, o.getInt(4) + 272);
        return out;
    }

    static void type(ByteBuffer b, int chunk) {
        // An offset of -1 marks an absent entry and is skipped.
        int count = b.getInt(chunk + 12);
        int entriesStart = b.getInt(chunk + 16);
        int offsets = chunk + u16(b, chunk + 2);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(offsets + 4 * i);
            if (offset == -1) {
                continue;
            }
            int entry = chunk + entriesStart + offset;
            int size = u16(b, entry);
            // Flag bit 1 marks a map entry: parent id at +8, map count at +12, then 12-byte maps
            // (name id, value) after the entry header; otherwise one value follows the header.
            if ((u16(b, entry + 2) & 1) != 0) {
                id(b, entry + 8);
                int maps = b.getInt(entry + 12);
                for (int m = 0; m < maps; m++) {
                    int map = entry + size + 12 * m;
                    id(b, map);
                    value(b, map + 4);
                }
            } else {
                value(b, entry + size);
            }
        }
    }

    static void xml(ByteBuffer b) {
        int pos = u16(b, 2);
        int end = b.getInt(4);
        while (pos < end) {
            int type = u16(b, pos);
            int size = b.getInt(pos + 4);
            if (type == 0x0180) {
                // Every 4-byte word after the 8-byte header is treated as an id.
                for (int at = pos + 8; at < pos + size; at += 4) {
                    id(b, at);
                }
            } else if (type == 0x0102) {
                // The element's extension gives attribute start, size and count at offsets 8, 10
                // and 12; each attribute's typed value lies 12 bytes into it.
                int ext = pos + u16(b, pos + 2);
                int start = u16(b, ext + 8), attrSize = u16(b, ext + 10), count = u16(b, ext + 12);
                for (int i = 0; i < count; i++) {
                    value(b, ext + start + attrSize * i + 12);
                }
            }
            pos += size;
        }
    }
}
