/*
 * Checks a downloaded content list against its own checksum and opens the cache files; it also
 * normalises characters and shows frames produced elsewhere. verifyContentCrc first records the
 * canvas and base URL in shared static fields. It then downloads the list, rejects it with
 * IOException when buffer.checkCrc fails, and builds CacheFile2 and CacheFile objects if
 * StorageLink still holds a store. paint swaps in each image that has finished loading through
 * ImageFeed. Runtime exceptions in the static methods are rethrown through ErrorWrapper.wrap with
 * the call's arguments, objects shown only as null or {...}.
 */
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

/*===================================================================
    ContentChecker -- CRC-based content verification & cache init
===================================================================*/

final class ContentChecker extends Canvas {

 static int[]  crcTable;
 /**
  * Call counters like this one are bumped first thing inside the try, so calls that go on to throw
  * are counted too.
  */
 static int stripAccentCalls;
 static int verifyCalls;
 /**
  * verifyContentCrc sets this to "Checking for new content"; stripAccent with a guard of -45 or
  * more sets it to null.
  */
 static String statusMessage = "";
 static int crcCount;
 static String[] cachedNames;
 // The image ImageFeed sends the next frame to, and the image that holds the last whole frame.
 private Image frame;
 private Image shown;

 // Draws the last frame HuffmanCodec.flushPixels sent through ImageFeed. A whole frame ends the
 // feed's production; that image keeps it, and a new one takes the next frame.
 public final synchronized void paint(Graphics graphics)
 {
     // On the first call frame is null, so this only starts production, and nothing is drawn until
     // a later call finds a finished frame; synchronized keeps two paint calls from swapping frame
     // and shown at once.
     if(frame == null || (checkImage(frame, this) & ALLBITS) != 0)
     {
         shown = frame;
         frame = createImage(new ImageFeed());
         prepareImage(frame, this);
     }
     if(shown != null)
         graphics.drawImage(shown, 0, 0, this);
 }

 // Maps accented letters to plain lower-case ones; spaces, hyphens and underscores become '_'
 static final char stripAccent(char character, byte guard)
 {
     try
     {
         stripAccentCalls++;
         if(guard >= -45)
             statusMessage = null;
         char ch = character;
         // ~ch == -n holds exactly when ch == n - 1, because ~x is -x - 1, and the tests mix that
         // form with plain comparisons; this first test sends four separator characters to the '_'
         // in the else branch.
         if(~ch != -33 && ch != '\240' && ~ch != -96 && ch != '-')
         {
             // '[', '#' and one more character come back as they are, not lower-cased.
             if(ch == '[' || ~ch == -94 || ch == '#')
                 return character;
             if(ch == '\340' || ch == '\341' || ~ch == -227 || ch == '\344' || ch == '\343' || ~ch == -193 || ~ch == -194 || ch == '\302' || ~ch == -197 || ~ch == -196)
                 return 'a';
             if(ch == '\350' || ch == '\351' || ch == '\352' || ~ch == -236 || ~ch == -201 || ch == '\311' || ~ch == -203 || ~ch == -204)
                 return 'e';
             if(~ch == -238 || ~ch == -239 || ch == '\357' || ~ch == -206 || ch == '\316' || ch == '\317')
                 return 'i';
             if(~ch == -243 || ch == '\363' || ch == '\364' || ~ch == -247 || ch == '\365' || ch == '\322' || ch == '\323' || ch == '\324' || ch == '\326' || ~ch == -214)
                 return 'o';
             if(ch == '\371' || ch == '\372' || ~ch == -252 || ~ch == -253 || ~ch == -218 || ~ch == -219 || ~ch == -220 || ~ch == -221)
                 return 'u';
             if(ch == '\347' || ~ch == -200)
                 return 'c';
             if(~ch == -256 || ch == '\u0178')
                 return 'y';
             if(ch == '\361' || ch == '\321')
                 return 'n';
             // This character maps to 'b', or to '_' when client.controlFlag is set; anything
             // still unmatched is only lower-cased, so 'A' returns 'a'.
             if(ch == '\337')
                 return client.controlFlag ? '_' : 'b';
             else
                 return Character.toLowerCase(character);
         } else
         {
             return '_';
         }
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("a.B(").append(character).append(',').append(guard).append(')').toString());
     }
 }

 /*===============================================================
     verifyContentCrc -- Downloads the CRC list from the server,
     reads the CRC table, verifies the file's own checksum and
     opens the cache files.
 ===============================================================*/

 static final void verifyContentCrc(URL base, ContentChecker canvas, int i) throws IOException
 {
     try
     {
         // Both statics are set before anything can fail, so they stay set even when the download
         // throws.
         ClientState.canvas = canvas;
         ContentConfig.baseUrl = base;
         verifyCalls++;
         // The list is named contentcrcs plus Clock.currentTime(13363) in hex, resolved against
         // baseUrl.
         URL url = new URL(ContentConfig.baseUrl, (new StringBuilder()).append("contentcrcs").append(Long.toHexString(Clock.currentTime(13363))).toString());
         statusMessage = "Checking for new content";
         int probe = 3 / ((i - 24) / 57);
         byte crcData[] = BufferUtil.downloadFile(true, 100, url);
         ByteBuffer buffer = new ByteBuffer(crcData);
         // The first 12 bytes go to ResourceQueue.tempBuffer before the checksum is tested.
         for(int j = 0; j < 12; j++)
             ResourceQueue.tempBuffer[j] = buffer.readByte(-5);

         // One more byte is read and its value not kept, moving the position before the checksum
         // test.
         buffer.readByte(-5);
         // IOException is not a RuntimeException, so a bad checksum leaves the method unwrapped
         // and no cache file is opened.
         if(!buffer.checkCrc((byte)-126))
             throw new IOException("Invalid CRC in CRC check file");
         try
         {
             if(StorageLink.instance.store == null)
                 return;
             Model3D.cacheDataFile = new CacheFile2(StorageLink.instance.store, 5200, 0);
             ResourceCache.resourceFile = new CacheFile2(StorageLink.instance.dataStore, 6000, 0);
             ImageFeed.cache = new CacheFile(0, Model3D.cacheDataFile, ResourceCache.resourceFile, 1000000);
             // The store references are dropped only after all three objects are built, so while
             // nothing sets store again, a later call returns at the check above.
             StorageLink.instance.dataStore = null;
             StorageLink.instance.store = null;
         }
         catch(IOException ioexception)
         {
             // If any of the three constructors throws, both CacheFile2 fields go back to null,
             // StorageLink keeps its stores and ImageFeed.cache is not assigned here.
             ResourceCache.resourceFile = null;
             Model3D.cacheDataFile = null;
         }
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("a.A(").append(base == null ? "null" : "{...}").append(',').append(canvas == null ? "null" : "{...}").append(',').append(i).append(')').toString());
     }
 }
}
