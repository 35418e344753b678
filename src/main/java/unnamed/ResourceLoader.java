/*
 * Loads game assets into a Hashtable cache, handling one load-list entry per pump call.
 * requestLoad stores a list and moves state from 2 (idle) to 6, and pump then runs loadNext until
 * the list is used up and state returns to 2. Entries are either indexes into
 * GameAssets.ASSET_FILENAMES, read from separate files, or offsets into a pack held in packData
 * once readChunk has read all of it. Entries whose high word is -1 run a task from loaders
 * instead. The get methods return cached objects by the low word of an id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceLoader extends ResourceManagerBase {
    public static final String[] LANGUAGE_CODES = {"en", "fr", "it", "de", "es", "nl", "pt"};
    public static int textCount;
    /**
     * Index of the text whose '#' loadTexts replaces with the version text.
     */
    public static int textIndex;
    public static ByteText[] texts;
    public long[] loadOrder;
    /**
     * Next entry of loadOrder that loadNext handles; getProgress also reads it.
     */
    public int orderIndex;
    private Hashtable cache;
    private InputStream inputStream;
    private DataInputStream dataStream;
    /**
     * Set once readChunk has read the whole pack; it switches loadEntry from file mode to packed
     * mode.
     */
    private boolean streamEnded;
    private byte[] packData;
    private int readPos;
    /**
     * One key object is reused for every lookup and put, with its id set just before use.
     */
    private CacheKey lookupKey;
    /**
     * Failures still allowed for the current entry; a value of 3 means up to four attempts.
     */
    private int retriesLeft;
    /**
     * Id of the entry most recently loaded or found in the cache; -1 when there is none.
     */
    private long currentId;
    private int langIndex;
    private Task[] loaders;
    private static String packName = "M_3D";
    private static String basePath = "/res/";
    private static String packExt = ".spg";
    private static StringBuffer pathBuilder;
    private static String binExt = ".bin";

    /**
     * Later file paths use the new values, but the pathBuilder prefix only picks up the change
     * when setup runs afterwards.
     */
    public static void setBasePaths(String basePath, String packExt) {
        ResourceLoader.basePath = basePath;
        ResourceLoader.packExt = packExt;
    }

    public ResourceLoader() {
        currentId = -1;

        readPos = 0;

        langIndex = Settings.language;
    }

    public final int initialize() {
        // A pack size of 0 leaves packData null, so readChunk does nothing and loadEntry stays in
        // file mode.
        return setup(0, 768, packName);
    }

    private int setup(int packSize, int cacheSize, String packName) {
        ResourceLoader.packName = packName;
        if (packSize > 0) {
            packData = new byte[packSize];
        } else {
            packData = null;
        }

        // Slot 0 reads the pack and slot 1 loads the texts; the low word of a task entry selects
        // the slot, e.g. 0xFFFFFFFF00000001L runs loadTexts.
        loaders = new Task[4];
        setLoader(1, new TextLoadTask());
        setLoader(0, new PackReadTask());
        pathBuilder = new StringBuffer(128);
        pathBuilder.insert(0, basePath);
        cache = new Hashtable<CacheKey, Object>(cacheSize);
        lookupKey = new CacheKey(0);
        state = 2;
        retriesLeft = 3;
        return 0;
    }

    public final int release() {
        for (int i = 0; i < loaders.length; i++) {
            loaders[i] = null;
        }

        loaders = null;
        texts = null;
        cache = null;
        lookupKey = null;
        pathBuilder = null;
        packData = null;
        return 0;
    }

    public final int pump() {
        int result = 0;
        // Outside state 6 this does nothing and returns 0.
        if (state == 6) {
            result = loadNext();
        }

        return result;
    }

    public final Image getImage(long id) {
        // Only the low 32 bits of id form the key; the result is null when nothing is cached, and
        // the cast throws ClassCastException when the cached object has another type.
        lookupKey.id = (int) id;
        return (Image) cache.get(lookupKey);
    }

    public final FrameImage getFrame(long id) {
        lookupKey.id = (int) id;
        return (FrameImage) cache.get(lookupKey);
    }

    public final int requestLoad(long[] loadList) {
        // Together these checks reject every state but 2, so a new list can't start while another
        // is loading.
        if (state == 0) {
            return -1;
        }
        if (state != 2) {
            return -1;
        }

        ByteUtil.pause();
        loadOrder = loadList;
        orderIndex = 0;
        state = 6;
        return 0;
    }

    public final byte[] getBytes(long id) {
        lookupKey.id = (int) id;
        return (byte[]) cache.get(lookupKey);
    }

    private boolean isCached(long id) {
        lookupKey.id = (int) id;
        return cache.containsKey(lookupKey);
    }

    public final void readChunk() {
        if (packData == null) {
            return;
        }
        try {
            if (inputStream == null) {
                inputStream = getClass().getResourceAsStream(new StringBuffer().append(basePath).append(packName).append(packExt).toString());
            }
            // At most 1 MiB is read per call.
            int remaining = 1048576;
            if (packData.length - readPos < 1048576) {
                remaining = packData.length - readPos;
            }
            int bytesRead;
            if ((bytesRead = inputStream.read(packData, readPos, remaining)) != -1 && bytesRead != 0) {
                readPos += bytesRead;
                // Stepping orderIndex back cancels loadNext's later increment, so the same
                // load-list entry is handled again on the next pump until the pack is complete.
                orderIndex -= 1;
            } else {
                // End of stream, or a read of 0 bytes, marks the pack complete, and streamEnded
                // puts loadEntry into packed mode.
                readPos = packData.length;
                inputStream.close();
                streamEnded = true;
            }
        } catch (Exception e) {
        }
    }

    private int loadNext() {
        // A pop request before loading steps back one entry and drops it from the cache, unless
        // the entry now due is a task; currentId then points to the entry before it.
        if (GameDisplay.popRequested) {
            if (orderIndex > 0) {
                if ((int) (loadOrder[orderIndex] >> 32) != -1) {
                    orderIndex -= 1;
                    remove(loadOrder[orderIndex]);
                    if (orderIndex > 0) {
                        currentId = loadOrder[(orderIndex - 1)];
                    } else {
                        currentId = -1;
                    }
                }
            }
            GameDisplay.popRequested = false;
        }
        long id;
        // A zero id is skipped without loading.
        if ((id = loadOrder[orderIndex]) != 0L) {
            // a high word of -1 marks a loader task; the low word selects it
            if ((int) (id >> 32) == -1) {
                runLoader(currentId, (int) id);
                currentId = -1;
            } else if (!isCached(id)) {
                // Each new load starts with a garbage collection and a fresh retry count.
                System.gc();
                retriesLeft = 3;
                boolean ok = false;
                while (!ok) {
                    loadEntry(id);
                    lookupKey.id = (int) id;
                    // Success is judged by the cache rather than by loadEntry's return, because
                    // load errors are swallowed. When the retries run out, loadNext returns -1
                    // with orderIndex unchanged, so the next pump tries the same entry again.
                    if (cache.get(lookupKey) != null) {
                        ok = true;
                        currentId = id;
                    } else {
                        retriesLeft -= 1;
                        if (retriesLeft < 0) {
                            return -1;
                        }
                        ByteUtil.pause();
                    }
                }
            } else {
                currentId = id;
            }
        }

        // A pop request after loading drops the entry just handled; with the increment below,
        // orderIndex ends where it was, so that entry is loaded again on the next pump.
        if (GameDisplay.popRequested) {
            if (orderIndex >= 0) {
                if ((int) (loadOrder[orderIndex] >> 32) != -1) {
                    remove(loadOrder[orderIndex]);
                    ByteUtil.pause();
                    orderIndex -= 1;
                    if (orderIndex > 0) {
                        currentId = loadOrder[(orderIndex - 1)];
                    } else {
                        currentId = -1;
                    }
                }
            }
            GameDisplay.popRequested = false;
        }

        orderIndex += 1;
        if (orderIndex == loadOrder.length) {
            state = 2;
            ByteUtil.pause();
        }

        return 0;
    }

    private void runLoader(long id, int loaderIndex) {
        Task loader = loaders[loaderIndex];
        // A failing task is ignored, and its entry counts as handled.
        try {
            loader.run();
            return;
        } catch (Exception e) {
            return;
        }
    }

    private void dispatchStream(byte chunkType, DataInputStream stream, int chunkSize, long id) throws IOException {
        // Type 1 ignores the stream and reopens the image by file name; types 4, 15, 2, 3, 6 and 7
        // are kept as raw bytes, and type 11 becomes a FrameImage. Any other type caches nothing,
        // which makes loadNext retry.
        switch (chunkType) {
            case 1:
                loadImage(id);
                break;
            case 4:
            case 15:
                loadRaw(stream, chunkSize, id);
                break;
            case 11:
                loadFrameImage(stream, chunkSize, id);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                loadRaw(stream, chunkSize, id);
                break;
        }
    }

    private void dispatchPacked(byte chunkType, int offset, int chunkSize, long id) throws Exception {
        // Same mapping as dispatchStream, but for pack data, and type 15 is not handled here.
        switch (chunkType) {
            case 1:
                loadImageBytes(offset, chunkSize, id);
                break;
            case 4:
                loadRawPacked(offset, chunkSize, id);
                break;
            case 11:
                loadFrameImagePacked(offset, chunkSize, id);
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                loadRawPacked(offset, chunkSize, id);
                break;
        }
    }

    private byte loadEntry(long id) {
        byte chunkType = -1;
        try {
            if (streamEnded) {
                // In packed mode the high word of id is the entry's offset in packData; an entry
                // is a 4-byte size, a 4-byte id and one type byte, then its data.
                int pos = (int) (id >> 32);
                int chunkSize = ByteUtil.readInt(packData, pos);
                pos += 4;
                // The entry is cached under this stored id, while loadNext checks the low word of
                // the load-list id, so the two must match.
                int savedId = ByteUtil.readInt(packData, pos);
                pos += 4;
                chunkType = packData[pos];
                pos++;
                // high bit set: the entry holds a resource path instead of inline data
                if ((chunkType & 0xFFFFFF80) == -128) {
                    chunkType = (byte) (chunkType & 0x7F);
                    // Four size bytes come first, then chunkSize - 4 one-byte characters of path,
                    // which are appended after the basePath prefix already in pathBuilder.
                    int decompSize = ByteUtil.readInt(packData, pos);
                    pos += 4;
                    int prefixLen = basePath.length();
                    for (int i = 0; i < chunkSize - 4; i++) {
                        pathBuilder.append((char) packData[(pos++)]);
                    }
                    loadFromPath(chunkType, pathBuilder.toString(), decompSize, savedId);
                    // Removes the appended path, from prefixLen up to index 128 - prefixLen, with
                    // the end clamped to the buffer's length.
                    pathBuilder.delete(prefixLen, 128 - prefixLen);
                } else {
                    dispatchPacked(chunkType, pos, chunkSize, savedId);
                }
            } else {
                // In file mode the id indexes GameAssets.ASSET_FILENAMES and the file extension gives
                // the chunk type.
                String filename = GameAssets.ASSET_FILENAMES[(int) id];
                inputStream = getClass().getResourceAsStream(new StringBuffer().append(basePath).append(filename).toString());
                if (inputStream != null) {
                    dataStream = new DataInputStream(inputStream);
                    // The last three characters of the name choose the type; an extension not
                    // listed leaves -1.
                    String type = filename.substring(filename.length() - 3, filename.length());
                    if (type.equals("png")) {
                        chunkType = 1;
                    } else if (type.equals("wav")) {
                        chunkType = 15;
                    } else if (type.equals("imp")) {
                        chunkType = 11;
                    } else if (type.equals("mid")) {
                        chunkType = 6;
                    } else if (type.equals("amr")) {
                        chunkType = 7;
                    } else if (type.equals("bin")) {
                        chunkType = 4;
                    } else if (type.equals("dat")) {
                        chunkType = 4;
                    } else if (type.equals("pal")) {
                        chunkType = 2;
                    } else if (type.equals("img")) {
                        chunkType = 3;
                    }
                    int size = 0;
                    long fileId = id;
                    // The stream can't be rewound, so its length is counted by reading it through,
                    // and the file is opened again for the real read; PNGs skip this because
                    // loadImage opens them by name.
                    if (chunkType != 1) {
                        while (dataStream.read() != -1) {
                            size++;
                        }
                        inputStream.close();
                        inputStream = getClass().getResourceAsStream(new StringBuffer().append(basePath).append(filename).toString());
                        dataStream = new DataInputStream(inputStream);
                    }
                    dispatchStream(chunkType, dataStream, size, fileId);
                    inputStream.close();
                } else {
                    // A missing file returns -1, and loadNext, finding no cache entry, retries it.
                    ByteUtil.pause();
                    chunkType = -1;
                }
            }
        } catch (Exception e) {
            // Any failure just closes the stream; the caller notices it through the missing cache
            // entry.
            try {
                inputStream.close();
            } catch (Exception closeError) {
            }
        }
        return chunkType;
    }

    private void loadFromPath(byte chunkType, String path, int chunkSize, int id) throws IOException {
        inputStream = getClass().getResourceAsStream(path);
        if (inputStream == null) {
            ByteUtil.pause();
        }
        dataStream = new DataInputStream(inputStream);
        dispatchStream(chunkType, dataStream, chunkSize, id);
        inputStream.close();
    }

    private int loadFrameImage(DataInputStream stream, int chunkSize, long id) throws IOException {
        int size = chunkSize;
        byte[] buffer = new byte[chunkSize];
        stream.readFully(buffer, 0, size);
        // The short table comes from this file and the picture from the PNG with the same base
        // name, e.g. "a.imp" and "a.png".
        String filename = GameAssets.ASSET_FILENAMES[(int) id];
        String pngName = new StringBuffer().append(filename.substring(0, filename.length() - 3)).append("png").toString();
        Image img = Image.createImage(new StringBuffer().append(basePath).append(pngName).toString());
        // Bytes are read in pairs, so an odd last byte is ignored.
        short[] solidRects = new short[size / 2];
        for (int i = 0; i < size / 2; i++) {
            solidRects[i] = ByteUtil.readShortAlt(buffer, i * 2);
        }
        FrameImage frame;
        (frame = new FrameImage()).load(img, solidRects);
        lookupKey.id = (int) id;
        cache.put(lookupKey, frame);
        return 0;
    }

    private int loadFrameImagePacked(int offset, int chunkSize, long id) throws IOException {
        // Packed layout is a 4-byte table length in bytes, the table, then PNG bytes filling the
        // rest; e.g. chunkSize 1000 with a 40-byte table leaves a 956-byte image at offset + 44.
        int solidSize = ByteUtil.readInt(packData, offset);
        offset += 4;
        chunkSize -= 4;
        short[] solidRects = new short[solidSize / 2];
        for (int i = 0; i < solidSize / 2; i++) {
            solidRects[i] = ByteUtil.readShortAlt(packData, offset);
            offset += 2;
        }
        Image img = Image.createImage(packData, offset, chunkSize - solidSize);
        FrameImage frame;
        (frame = new FrameImage()).load(img, solidRects);
        lookupKey.id = (int) id;
        cache.put(lookupKey, frame);
        return 0;
    }

    private int loadRaw(DataInputStream stream, int chunkSize, long id) throws IOException {
        byte[] buffer = new byte[chunkSize];
        stream.readFully(buffer, 0, chunkSize);
        lookupKey.id = (int) id;
        cache.put(lookupKey, buffer);
        return 0;
    }

    private int loadRawPacked(int offset, int chunkSize, long id) throws IOException {
        byte[] buffer = new byte[chunkSize];
        System.arraycopy(packData, offset, buffer, 0, chunkSize);
        lookupKey.id = (int) id;
        cache.put(lookupKey, buffer);
        return 0;
    }

    private int loadImage(long id) throws IOException {
        Image img = Image.createImage(new StringBuffer().append(basePath).append(GameAssets.ASSET_FILENAMES[(int) id]).toString());
        lookupKey.id = (int) id;
        cache.put(lookupKey, img);
        return 0;
    }

    private int loadImageBytes(int offset, int chunkSize, long id) throws Exception {
        Image img = Image.createImage(packData, offset, chunkSize);
        lookupKey.id = (int) id;
        cache.put(lookupKey, img);
        return 0;
    }

    public final int releaseAll(long[] ids) {
        // Task entries (high word -1) have nothing cached, so they are skipped.
        for (int i = 0; i < ids.length; i++) {
            if ((int) (ids[i] >> 32) != -1) {
                remove(ids[i]);
            }
        }
        System.gc();
        return 0;
    }

    public final int remove(long id) {
        lookupKey.id = (int) id;
        // Returns -1 when nothing was cached under the low word of id.
        if (cache.remove(lookupKey) == null) {
            return -1;
        }
        return 0;
    }

    public final int getProgress() {
        if (state == 2) {
            return 100;
        }
        if (state == 6) {
            if (loadOrder.length > 0) {
                if (orderIndex > 0) {
                    // Integer percentage of entries done: with 11 entries and orderIndex 5, 100 *
                    // 10 / 5 = 200 and 10000 / 200 = 50.
                    return 10000 / (100 * (loadOrder.length - 1) / orderIndex);
                }
            }
        }
        return 0;
    }

    /**
     * Only the first two arguments are stored.
     */
    public static void setTextCounts(int count, int startIdx, int langArg, int unused) {
        textCount = count;
        textIndex = startIdx;
    }

    public final void loadTexts() {
        // texts is rebuilt on every call, replacing any earlier table.
        texts = new ByteText[textCount];
        int len = 0;
        int pos = 0;
        int txtLen = 0;
        // The text file is read into a fixed 10240-byte buffer.
        byte[] buffer = new byte[10240];
        // The text file is chosen by Settings.language as it is now, after the language menu;
        // each entry is a 2-byte length followed by bytes.
        langIndex = Settings.language;
        readFile(buffer, new StringBuffer().append("cUItext_").append(LANGUAGE_CODES[langIndex]).append(binExt).toString());
        try {
            for (int i = 0; i < textCount; i++) {
                // A parse error ends the loop and leaves the remaining texts null.
                len = ByteUtil.readShort(buffer, pos);
                pos += 2;
                texts[i] = new ByteText(buffer, pos, len);
                pos += len;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] placeholder = new byte[]{'#'};
        // The first '#' in text textIndex is replaced by GameDisplay.versionText.
        texts[textIndex].replace(GameDisplay.versionText.getBytes(), placeholder);
        ByteUtil.pause();
    }

    private int readFile(byte[] buffer, String filename) {
        // Returns 0 on success, -3 when a read fails, and -4 when opening or closing fails; the
        // file is read until the buffer is full or the stream ends.
        int result = 0;
        try {
            InputStream stream = getClass().getResourceAsStream(new StringBuffer().append(basePath).append(filename).toString());
            int bytesRead = 0;
            int n;
            DataInputStream dataStream = new DataInputStream(stream);
            try {
                while ((n = dataStream.read(buffer, bytesRead, buffer.length - bytesRead)) > 0) {
                    bytesRead += n;
                }
                result = 0;
            } catch (Exception e) {
                result = -3;
            }
            dataStream.close();
        } catch (Exception e) {
            result = -4;
        }
        return result;
    }

    private void setLoader(int slot, Task loader) {
        loaders[slot] = loader;
    }
}
