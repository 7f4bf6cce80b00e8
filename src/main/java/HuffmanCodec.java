/**
 * Encodes and decodes bytes with a prefix code built from a table of code lengths per byte value.
 * The constructor gives each value with a nonzero length a left-aligned code in codeValues and
 * threads the same codes into the int array tree. decompress walks that tree bit by bit, while
 * compress uses codeValues and codewords to pack codes top bit first into the output. Two static
 * helpers share the class: flushPixels hands a frame of pixels to ClientThread.consumer, and
 * formatChatMessage builds chat lines. Every method rethrows runtime exceptions through
 * ErrorWrapper.wrap with its arguments.
 */
final class HuffmanCodec {

 /**
  * Left-aligned code of each byte value, top bit first; values of length 0 keep 0.
  */
 private int[]  codeValues;
 static int[]   scratch;
 /**
  * Code length in bits for each byte value, held as the constructor's array itself; 0 means the
  * value has no code.
  */
 private byte[] codewords;
 static int nameCount = 0;
 static int chatCalls;
 static int compressCalls;
 /**
  * Flat code tree: at an internal node the 0-branch is node + 1 and tree[node] is the index of the
  * 1-branch; a leaf holds ~value, which is negative.
  */
 private int[]  tree;
 static int decompressCalls;
 static String[] stakePrompt = {
     "Enter number of items to stake and press enter"
 };
 static int flushCalls;

 /**
  * Hands a whole frame to ClientThread.consumer, ImageSize.width pixels per row and
  * SpanDrawer.height rows in Painter.colorModel; with no consumer set, nothing is sent.
  */
 static final void flushPixels(byte[] pixels, int token)
 {
     try
     {
         flushCalls++;
         if(ClientThread.consumer == null)
             return;
         ClientThread.consumer.setPixels(0, 0, ImageSize.width, SpanDrawer.height, Painter.colorModel, pixels, 0, ImageSize.width);
         if(token != 9519)
             stakePrompt = null;
         // The frame is closed with imageComplete only after setPixels has filled it.
         ClientThread.consumer.imageComplete(3);
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.B(").append(pixels == null ? "null" : "{...}").append(',').append(token).append(')').toString());
     }
 }

 // Walks the code tree bit by bit, writing count decoded bytes into buf at offset; returns the number of source bytes used
 final int decompress(byte token, int srcOffset, int offset, byte src[], byte buf[], int count)
 {
     // Each tree step has a second form picked by client.controlFlag; with the flag clear, a 0 bit
     // moves to node + 1, a 1 bit moves to tree[node], and the loop ends only through a break.
     boolean flag = client.controlFlag;
     try
     {
         decompressCalls++;
         if(token <= 3)
             flushPixels(null, 119);
         // count == 0 returns 0 without reading src.
         if(~count == -1)
             return 0;
         int node = 0;
         // count becomes the end index in buf.
         count += offset;
         int pos = srcOffset;
         do {
             // One source byte per pass, its eight bits tested from 0x80 down. src must hold
             // enough bits for count values, or indexing runs past its end.
             byte bits = src[pos];
             // A negative byte has its 0x80 bit set, so this is the first of the eight bit tests.
             if(~bits > -1)
                 node = flag ? tree[node] + 1 : tree[node];
             else
                 node++;
             int value;
             // A negative entry is a leaf: ~value gives back the data value, and the walk restarts
             // at root 0 for the next one.
             if((value = tree[node]) < 0) {
                 buf[offset++] = (byte) ~value;
                 // Stopping mid-byte leaves that byte's remaining bits unread; the tilde forms in
                 // the later tests, such as ~count >= ~offset, make the same offset >= count
                 // check.
                 if(count <= offset)
                     break;
                 node = 0;
             }
             if((0x40 & bits) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[offset++] = (byte) ~value;
                 if(~count >= ~offset)
                     break;
                 node = 0;
             }
             if(~(bits & 0x20) == -1)
                 node = flag ? tree[node + 1] : node + 1;
             else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[offset++] = (byte) ~value;
                 if(~offset <= ~count)
                     break;
                 node = 0;
             }
             if(~(0x10 & bits) == -1)
                 node = flag ? tree[node + 1] : node + 1;
             else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[offset++] = (byte) ~value;
                 if(~offset <= ~count)
                     break;
                 node = 0;
             }
             if((8 & bits) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[offset++] = (byte) ~value;
                 if(~count >= ~offset)
                     break;
                 node = 0;
             }
             if((4 & bits) != 0)
                 node = flag ? tree[node] + 1 : tree[node];
             else
                 node++;
             if((value = tree[node]) < 0) {
                 buf[offset++] = (byte) ~value;
                 if(~offset <= ~count)
                     break;
                 node = 0;
             }
             if((bits & 2) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[offset++] = (byte) ~value;
                 if(~offset <= ~count)
                     break;
                 node = 0;
             }
             if((1 & bits) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[offset++] = (byte) ~value;
                 if(~count >= ~offset)
                     break;
                 node = 0;
             }
             // A walk still inside a code carries node into the next byte, so codes can span byte
             // boundaries.
             pos++;
         } while(!flag);
         // The byte where the break came counts as used: srcOffset 10 and a break while pos is 12
         // give 3.
         return -srcOffset + pos - -1;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.C(").append(token).append(',').append(srcOffset).append(',').append(offset).append(',').append(src == null ? "null" : "{...}").append(',').append(buf == null ? "null" : "{...}").append(',').append(count).append(')').toString());
     }
 }

 /**
  * Builds a chat line from the message type, sender and text; types 0, 3, 4 and 7 all give "from:
  * text", or the bare text when from is null or empty, and unlisted types give an empty string.
  */
 static final String formatChatMessage(int type, int guard, String from, String text)
 {
     try
     {
         chatCalls++;
         if(guard != -1)
             formatChatMessage(-67, 78, null, null);
         switch(type)
         {
         default:
             return "";

         case 0: // '\0'
         case 7: // '\007'
             break;

         // With from "x" and text "hi" this gives "x tells you: hi"; type 2 gives "You tell x:
         // hi".
         case 1: // '\001'
             if(from != null && from.length() != 0)
                 return (new StringBuilder()).append(from).append(" tells you: ").append(text).toString();
             return text;

         case 2: // '\002'
             if(from != null && ~from.length() != -1)
                 return (new StringBuilder()).append("You tell ").append(from).append(": ").append(text).toString();
             return text;

         case 3: // '\003'
             if(from != null && from.length() != 0)
                 return (new StringBuilder()).append(from).append(": ").append(text).toString();
             return text;

         case 4: // '\004'
             if(from != null && ~from.length() != -1)
                 return (new StringBuilder()).append(from).append(": ").append(text).toString();
             return text;

         case 5: // '\005'
             return text;

         case 6: // '\006'
             // No empty check here: StringBuilder appends a null from as "null".
             return (new StringBuilder()).append(from).append(" wishes to trade with you.").toString();
         }
         if(from != null && from.length() != 0)
             return (new StringBuilder()).append(from).append(": ").append(text).toString();
         return text;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.A(").append(type).append(',').append(guard).append(',').append(from == null ? "null" : "{...}").append(',').append(text == null ? "null" : "{...}").append(')').toString());
     }
 }

 //Compresses the specified data and returns the number of bytes written.
 //offset the offset to start reading from in src
 //length the amount of data to read from src
 //src the source to compress
 //bufOffset the byte offset to start writing at in buf
 //buf the buffer to write the compressed data into
 final int compress(byte token, int offset, int length, byte src[], int bufOffset, byte buf[])
 {
     boolean flag = client.controlFlag;
     try
     {
         compressCalls++;
         int last = 0;
         // length becomes the end index in src.
         length += offset;
         // Output cursor in bits: bufOffset 2 starts at bit 16.
         int bitPos = bufOffset << 3;
         if(token != 99)
             compress((byte) -87, -47, 111, null, -30, null);
         // offset serves as the read cursor and length as the end index, so the catch reports
         // those changed values rather than the caller's.
         for(int start = offset; offset < length || token != 99 && flag && offset == start; offset++)
         {
             // Masking turns the signed byte into an index from 0 to 255: byte -1 reads
             // codeValues[255].
             int value = 0xff & src[offset];
             int code = codeValues[value];
             byte bits = codewords[value];
             if(~bits == -1)
                 throw new RuntimeException((new StringBuilder()).append("No codeword for data value ").append(value).toString());
             int pos = bitPos >> 3;
             int shift = 7 & bitPos;
             // When the code starts mid-byte (shift 1 to 7, so -shift >> 31 is -1), carry is the
             // byte written last, whose bits it keeps; at a byte boundary carry is 0. That byte
             // comes from last, not from buf.
             int carry = last & -shift >> 31;
             // Index of the last byte the code touches: shift 3 and a 7-bit code span bits 3 to 9,
             // so end is pos + 1.
             int end = pos + (-1 + (shift + bits) >> 3);
             bitPos += bits;
             // Shifting the left-aligned code right by 24 + shift drops its top 8 - shift bits
             // into the free low end of the first byte.
             shift += 24;
             buf[pos] = (byte) (last = ErrorReporter.bitOr(carry, code >>> shift));
             // Each further byte takes the next 8 code bits; a 32-bit code starting at bit 7
             // reaches end = pos + 4, the five bytes this ladder can write.
             if(~end < ~pos) {
                 shift -= 8;
                 pos++;
                 buf[pos] = (byte) (last = code >>> shift);
                 if(end > pos) {
                     pos++;
                     shift -= 8;
                     buf[pos] = (byte) (last = code >>> shift);
                     if(~pos > ~end) {
                         shift -= 8;
                         pos++;
                         buf[pos] = (byte) (last = code >>> shift);
                         if(~pos > ~end) {
                             pos++;
                             shift -= 8;
                             // By the fifth byte shift has become the starting shift minus 8,
                             // which is negative, so the last code bits are moved left into the
                             // top of the byte instead.
                             buf[pos] = (byte) (last = code << -shift);
                         }
                     }
                 }
             }
         }

         // Bytes written, with a partial last byte rounded up: bitPos 19 from bufOffset 0 gives 3.
         return -bufOffset + (7 + bitPos >> 3);
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.D(").append(token).append(',').append(offset).append(',').append(length).append(',').append(src == null ? "null" : "{...}").append(',').append(bufOffset).append(',').append(buf == null ? "null" : "{...}").append(')').toString());
     }
 }

 //Constructs a instance from the specified array of codewords.
 //Parameters: c The huffman codewords.
 //The array is indexed by the data value. The value is the number of bits for the codeword.
 //0 means the data isn't present this codec.
 HuffmanCodec(byte c[])
 {
     try
     {
         codeValues = new int[c.length];
         codewords = c;
         // nextCode[n] is the next free codeword of length n, left-aligned, for lengths 1 to 32.
         int nextCode[] = new int[33];
         // Starts with 8 slots and doubles whenever the walk below reaches past the end, keeping
         // the old entries.
         tree = new int[8];
         int nextNode = 0;
         // Codes are assigned in order of data value, each taking the next free code of its
         // length: lengths {1, 2, 2} give value 0 code 0, value 1 code 10 and value 2 code 11.
         for(int i = 0; ~c.length < ~i; i++) {
             byte bits = c[i];
             if(bits != 0) {
                 // Lowest bit of a left-aligned bits-bit code, so bits 3 gives 1 << 29.
                 int lowBit = 1 << 32 + -bits;
                 int code = nextCode[bits];
                 codeValues[i] = code;
                 int successor;
                 // A code ending in 0 has a same-length successor ending in 1, as 10 is followed
                 // by 11; a code ending in 1 takes the next free code of one length shorter
                 // instead.
                 if(~(code & lowBit) == -1) {
                     successor = code | lowBit;
                     // Shorter lengths whose next free code equals this code would be its
                     // prefixes, so each is moved to its own successor; one that already ends in 1
                     // takes the entry one length shorter and stops the walk. In the example,
                     // after 10 is given, nextCode[1] equals it and is replaced by nextCode[0].
                     for(int j = bits - 1; j >= 1; j--) {
                         int shorterCode = nextCode[j];
                         if(code != shorterCode)
                             break;
                         int shorterBit = 1 << 32 + -j;
                         if(~(shorterCode & shorterBit) != -1) {
                             nextCode[j] = nextCode[j - 1];
                             break;
                         }
                         nextCode[j] =
                                 ErrorReporter.bitOr(shorterCode, shorterBit);
                     }
                 } else
                     successor = nextCode[bits - 1];

                 nextCode[bits] = successor;
                 // Longer lengths that were waiting on this code move to the successor, so they do
                 // not start with it.
                 for(int k = bits + 1; k <= 32; k++)
                     if(~code == ~nextCode[k])
                         nextCode[k] = successor;
                 int node = 0;
                 // Inserts the code into the tree MSB first, allocating node nextNode for a
                 // 1-branch that has none yet.
                 for(int l = 0; ~l > ~bits; l++) {
                     int bit = Integer.MIN_VALUE >>> l;
                     if(~(code & bit) == -1) {
                         node++;
                     } else {
                         // 0 marks a missing 1-branch; the first code given is all zeros, which
                         // moves nextNode past 0 before any 1-branch is created.
                         if(tree[node] == 0)
                             tree[node] = nextNode;
                         node = tree[node];
                     }
                     bit >>>= 1;
                     if(node >= tree.length) {
                         int grown[] = new int[2 * tree.length];
                         for(int n = 0; ~tree.length < ~n; n++)
                             grown[n] = tree[n];

                         tree = grown;
                     }
                 }

                 // nextNode stays one past the highest node used.
                 if(~node <= ~nextNode)
                     nextNode = 1 + node;
                 // The final node becomes a leaf; ~i is negative for every i from 0 up, which is
                 // what decompress tests for.
                 tree[node] = ~i;
             }
         }

     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.<init>(").append(c == null ? "null" : "{...}").append(')').toString());
     }
 }
}
