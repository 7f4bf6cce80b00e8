final class HuffmanCodec {

 /**
  * Per data value, the codeword left-aligned in 32 bits. codewords holds the bit lengths.
  */
 private int[]  codeValues;
 static int[]   scratch;
 private byte[] codewords;
 static int pixelCalls = 0;
 static int chatCalls;
 static int compressCalls;
 /**
  * Decoding tree: a 0 bit moves to node + 1 and a 1 bit to tree[node]. A leaf holds ~value, which
  * is always negative.
  */
 private int[]  tree;
 static int decompressCalls;
 static String[] stakePrompt = {
     "Enter number of items to stake and press enter"
 };
 static int flushCalls;

 static final void flushPixels(byte[] pixels, int token)
 {
     try
     {
         flushCalls++;
         // With no consumer the frame is dropped without error.
         if(ClientThread.consumer == null)
             return;
         // Rows are packed with scan size ImageSize.width, so pixels must hold at least width *
         // height bytes.
         ClientThread.consumer.setPixels(0, 0, ImageSize.width, SpanDrawer.height, Painter.colorModel, pixels, 0, ImageSize.width);
         if(token != 9519)
             stakePrompt = null;
         // 3 is ImageConsumer.STATICIMAGEDONE.
         ClientThread.consumer.imageComplete(3);
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.B(").append(pixels == null ? "null" : "{...}").append(',').append(token).append(')').toString());
     }
 }

 // Walks the code tree bit by bit, writing k decoded bytes into buf at j; returns the number of source bytes used
 final int decompress(byte token, int i, int j, byte src[], byte buf[], int k)
 {
     boolean flag = client.controlFlag;
     try
     {
         decompressCalls++;
         if(token <= 3)
             flushPixels(null, 119);
         // k == 0 returns 0 without reading src.
         if(~k == -1)
             return 0;
         int node = 0;
         // k becomes the end index in buf.
         k += j;
         int pos = i;
         do {
             // One source byte per pass, its eight bits tested from 0x80 down. src must hold
             // enough bits for k values, or indexing runs past its end.
             byte bits = src[pos];
             if(~bits > -1)
                 node = flag ? tree[node] + 1 : tree[node];
             else
                 node++;
             int value;
             // A negative entry is a leaf: ~value recovers the byte and decoding restarts at the
             // root.
             if((value = tree[node]) < 0) {
                 buf[j++] = (byte) ~value;
                 if(k <= j)
                     break;
                 node = 0;
             }
             if((0x40 & bits) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[j++] = (byte) ~value;
                 if(~k >= ~j)
                     break;
                 node = 0;
             }
             if(~(bits & 0x20) == -1)
                 node = flag ? tree[node + 1] : node + 1;
             else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[j++] = (byte) ~value;
                 if(~j <= ~k)
                     break;
                 node = 0;
             }
             if(~(0x10 & bits) == -1)
                 node = flag ? tree[node + 1] : node + 1;
             else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[j++] = (byte) ~value;
                 if(~j <= ~k)
                     break;
                 node = 0;
             }
             if((8 & bits) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[j++] = (byte) ~value;
                 if(~k >= ~j)
                     break;
                 node = 0;
             }
             if((4 & bits) != 0)
                 node = flag ? tree[node] + 1 : tree[node];
             else
                 node++;
             if((value = tree[node]) < 0) {
                 buf[j++] = (byte) ~value;
                 if(~j <= ~k)
                     break;
                 node = 0;
             }
             if((bits & 2) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[j++] = (byte) ~value;
                 if(~j <= ~k)
                     break;
                 node = 0;
             }
             if((1 & bits) == 0) {
                 node = flag ? tree[node + 1] : node + 1;
             } else
                 node = tree[node];
             if(~(value = tree[node]) > -1) {
                 buf[j++] = (byte) ~value;
                 if(~k >= ~j)
                     break;
                 node = 0;
             }
             pos++;
         } while(!flag);
         // Counts the last source byte even when only part of its bits were used.
         return -i + pos - -1;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.C(").append(token).append(',').append(i).append(',').append(j).append(',').append(src == null ? "null" : "{...}").append(',').append(buf == null ? "null" : "{...}").append(',').append(k).append(')').toString());
     }
 }

 static final String formatChatMessage(int i, int j, String from, String text)
 {
     try
     {
         chatCalls++;
         if(j != -1)
             formatChatMessage(-67, 78, null, null);
         // Types 0, 7, 3 and 4 give "from: text", and unknown types give "". Apart from type 6, a
         // null or empty sender leaves just the text.
         switch(i)
         {
         default:
             return "";

         case 0: // '\0'
         case 7: // '\007'
             break;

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
             return (new StringBuilder()).append(from).append(" wishes to trade with you.").toString();
         }
         if(from != null && from.length() != 0)
             return (new StringBuilder()).append(from).append(": ").append(text).toString();
         return text;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.A(").append(i).append(',').append(j).append(',').append(from == null ? "null" : "{...}").append(',').append(text == null ? "null" : "{...}").append(')').toString());
     }
 }

 //Compresses the specified data and returns the number of bytes written.
 //i the offset to start reading from in src
 //j the amount of data to read from src
 //src the source to compress
 //k the byte offset to start writing at in buf
 //buf the buffer to write the compressed data into
 final int compress(byte token, int i, int j, byte src[], int k, byte buf[])
 {
     boolean flag = client.controlFlag;
     try
     {
         compressCalls++;
         int last = 0;
         // j becomes the end index in src.
         j += i;
         // Only the low 5 bits of a shift count are used, so this is k << 3. The shifts by large
         // constants below are >> 3, except the carry one, which is >> 31.
         int bitPos = k << 350435267;
         if(token != 99)
             compress((byte) -87, -47, 111, null, -30, null);
         for(int start = i; i < j || token != 99 && flag && i == start; i++)
         {
             int value = 0xff & src[i];
             int code = codeValues[value];
             byte bits = codewords[value];
             // A length of 0 marks a value this codec cannot encode.
             if(~bits == -1)
                 throw new RuntimeException((new StringBuilder()).append("No codeword for data value ").append(value).toString());
             int pos = bitPos >> -1547346045;
             int shift = 7 & bitPos;
             // (-shift) >> 31 is all ones when shift > 0, so carry keeps the bits already in a
             // partly filled byte. At a byte boundary it is 0.
             int carry = last & -shift >> -1040222625;
             // end is the last byte this codeword touches: shift 6 with a 5-bit code gives pos +
             // 1.
             int end = pos + (-1 + (shift + bits) >> 543615843);
             bitPos += bits;
             shift += 24;
             // The codeword is left-aligned, so >>> (shift + 24) places its top bits right after
             // the bits already used in this byte.
             buf[pos] = (byte) (last = ErrorReporter.bitOr(carry, code >>> shift));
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
                             // At most five bytes are written, since a 32-bit code at shift 7
                             // spills into a fifth. shift is negative here, so << -shift moves the
                             // tail up.
                             buf[pos] = (byte) (last = code << -shift);
                         }
                     }
                 }
             }
         }

         // Bytes written, with a partial last byte rounded up: bitPos 19 from k 0 gives 3.
         return -k + (7 + bitPos >> 77097891);
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.D(").append(token).append(',').append(i).append(',').append(j).append(',').append(src == null ? "null" : "{...}").append(',').append(k).append(',').append(buf == null ? "null" : "{...}").append(')').toString());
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
         // _cw[n] is the next free codeword of length n, left-aligned, for lengths 1 to 32.
         int _cw[] = new int[33];
         tree = new int[8];
         int _tp = 0;
         for(int i = 0; ~c.length < ~i; i++) {
             byte _w = c[i];
             if(_w != 0) {
                 // Lowest bit of a left-aligned _w-bit code, so _w 3 gives 1 << 29.
                 int _cp = 1 << 32 + -_w;
                 // Each value takes the next free codeword of its length, in order of value.
                 int _cv = _cw[_w];
                 codeValues[i] = _cv;
                 int _cn;
                 // If that bit is clear, the next code sets it. Shorter lengths still pointing at
                 // this code are moved past it, keeping the codes prefix-free.
                 if(~(_cv & _cp) == -1) {
                     _cn = _cv | _cp;
                     for(int j = _w - 1; j >= 1; j--) {
                         int _cc = _cw[j];
                         if(_cv != _cc)
                             break;
                         int _cc2 = 1 << 32 + -j;
                         if(~(_cc & _cc2) != -1) {
                             _cw[j] = _cw[j - 1];
                             break;
                         }
                         _cw[j] =
                                 ErrorReporter.bitOr(_cc, _cc2);
                     }
                 } else
                     _cn = _cw[_w - 1];

                 _cw[_w] = _cn;
                 // Longer lengths that shared the used code move to the same successor.
                 for(int k = _w + 1; k <= 32; k++)
                     if(~_cv == ~_cw[k])
                         _cw[k] = _cn;
                 int _np = 0;
                 // Inserts the code into the tree MSB first, allocating node _tp for a 1-branch
                 // that has none yet.
                 for(int l = 0; ~l > ~_w; l++) {
                     int _cb = Integer.MIN_VALUE >>> l;
                     if(~(_cv & _cb) == -1) {
                         _np++;
                     } else {
                         if(tree[_np] == 0)
                             tree[_np] = _tp;
                         _np = tree[_np];
                     }
                     _cb >>>= 1;
                     // Doubles the tree whenever the next node index falls outside it.
                     if(_np >= tree.length) {
                         int _nt[] = new int[2 * tree.length];
                         for(int i1 = 0; ~tree.length < ~i1; i1++)
                             _nt[i1] = tree[i1];

                         tree = _nt;
                     }
                 }

                 // _tp stays one past the highest node used.
                 if(~_np <= ~_tp)
                     _tp = 1 + _np;
                 // The leaf stores ~i, negative since i >= 0, which decompress tells apart from
                 // child links.
                 tree[_np] = ~i;
             }
         }

     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ba.<init>(").append(c == null ? "null" : "{...}").append(')').toString());
     }
 }
}
