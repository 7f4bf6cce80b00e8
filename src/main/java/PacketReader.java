/**
 * Adds bit-level reading to ByteBuffer, plus static helpers that format amounts and names and look
 * up hashed table entries. Bit access follows a fixed order. resetBitOffset turns writeIndex into
 * a bit position, and readBits takes fields of any width from data, top bit first. toByteOffset
 * then rounds the bit position back up into writeIndex. Runtime exceptions are rethrown through
 * ErrorWrapper.wrap with the call's arguments.
 */
final class PacketReader extends ByteBuffer {
 static String[] tempNames;
 /**
  * Set from writeIndex by resetBitOffset, advanced by readBits and turned back into writeIndex by
  * toByteOffset.
  */
 private int bitPosition;
 static String[] stringCache = new String[100];
 static int unsignedCalls;
 static int[] intCache = new int[100];
 static int readBitsCalls;
 static int sanitizeCalls;
 static int formatCalls;
 static int resetCalls;
 static int colourScale = 176;
 static int findEntryOffsetCalls;
 static int bitPositionCalls;
 static int toByteCalls;

 // Inserts thousands separators and adds a coloured K / million prefix for large amounts
 static final String formatWealth(int amount, byte guard)
 {
     boolean flag = client.controlFlag;
     try
     {
         formatCalls++;
         String s = String.valueOf(amount);
         if(guard <= 38)
             sanitizeName(-80, -27, null);
         // Commas go in from the right every three digits: 1234567 becomes 1,234,567.
         int start = s.length() - 3;
         for(int k = start; 0 < k || flag && k == start; k -= 3)
             s = (new StringBuilder()).append(s.substring(0, k)).append(",").append(s.substring(k)).toString();
         // ~len >= -9 means a length of at most 8 and ~len >= -5 at most 4, so with
         // client.controlFlag clear, amounts under 1,000 come back plain, those up to 999,999 get
         // K and longer ones get million.
         if(~s.length() >= -9)
         {
             if(~s.length() >= -5)
                 return s;
             // Cuts the last comma group: 12,345 gives "@cya@12K @whi@(12,345)".
             s = (new StringBuilder()).append("@cya@").append(s.substring(0, s.length() - 4)).append("K @whi@(").append(s).append(")").toString();
             if(!flag)
                 return s;
         }
         // Cuts two groups: 1,234,567 gives "@gre@1 million @whi@(1,234,567)".
         return (new StringBuilder()).append("@gre@").append(s.substring(0, -8 + s.length())).append(" million @whi@(").append(s).append(")").toString();
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.D(").append(amount).append(',').append(guard).append(')').toString());
     }
 }

 final void resetBitOffset(boolean flag)
 {
     try
     {
         resetCalls++;
         if(flag)
             sanitizeName(-45, -15, null);
         // Switches to bit addressing at the current byte, so writeIndex 5 gives bitPosition 40.
         bitPosition = 8 * writeIndex;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.H(").append(flag).append(')').toString());
     }
 }

 PacketReader(int i)
 {
     super(i);
 }

 // Looks up the hashed name in a table of 10-byte entries and returns the offset of its data
 static final int findEntryOffset(String name, int guard, byte table[])
 {
     boolean flag = client.controlFlag;
     try
     {
         findEntryOffsetCalls++;
         // Layout: a count read through BufferUtil.readShort, then count 10-byte entries from
         // offset 2, then each entry's data in entry order.
         int count = BufferUtil.readShort(255, 0, table);
         name = name.toUpperCase();
         int hash = 0;
         // Upper-casing makes the match case-insensitive; the hash wraps on overflow, and "AB"
         // gives (65 - 32) * 61 + 66 - 32 = 2047.
         for(int pos = 0; pos < name.length() || flag && pos == 0; pos++)
             hash = hash * 61 + name.charAt(pos) - 32;

         // Data starts after the entries at 2 + 10 * count, so a match returns an offset past the
         // header, while the final return gives 0 for no match.
         int offset = 2 - -(10 * count);
         for(int entry = 0; entry < count || flag && entry == 0; entry++)
         {
             // Entry bytes 0 to 3 are the hash, big-endian, and bytes 7 to 9 the data size as a
             // 3-byte big-endian number; bytes 4 to 6 are not read.
             int entryHash = 16777216 * (0xff & table[10 * entry + 2]) + 65536 * (0xff & table[10 * entry + 3]) + 256 * (0xff & table[10 * entry + 4]) + (0xff & table[10 * entry + 5]);
             int entrySize = (65536 * (0xff & table[entry * 10 + 9]) - -((0xff & table[entry * 10 + 10]) * 256)) - -(0xff & table[10 * entry - -11]);
             if(~entryHash == ~hash)
                 return offset;
             // Sizes accumulate, so a match at the third entry returns the header end plus the
             // first two sizes.
             offset += entrySize;
         }

         int probe = 42 % ((-29 - guard) / 58);
         return 0;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.C(").append(name == null ? "null" : "{...}").append(',').append(guard).append(',').append(table == null ? "null" : "{...}").append(')').toString());
     }
 }

 final int getBitPosition(int guard)
 {
     try
     {
         if(guard != -25055)
             return -63;
         bitPositionCalls++;
         return bitPosition;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.B(").append(guard).append(')').toString());
     }
 }

 final void toByteOffset(boolean flag)
 {
     try
     {
         if(!flag)
             tempNames = null;
         toByteCalls++;
         // Rounds up to a whole byte: bitPosition 41 gives writeIndex 6, and 40 gives 5.
         writeIndex = (7 + bitPosition) / 8;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.G(").append(flag).append(')').toString());
     }
 }

 // Copies message[repeat..maxLength) keeping letters and digits, replacing other characters with '_' and padding with spaces
 static final String sanitizeName(int maxLength, int repeat, String message)
 {
     boolean flag = client.controlFlag;
     try
     {
         sanitizeCalls++;
         String s = "";
         // The result has maxLength - repeat characters, or none when maxLength <= repeat:
         // sanitizeName(6, 0, "ab-C") gives "ab_C  ", with upper case kept as it is.
         for(int k = repeat; k < maxLength || flag && k == repeat; k++)
         {
             if(k >= message.length())
             {
                 s = (new StringBuilder()).append(s).append(" ").toString();
                 if(!flag)
                     continue;
             }
             char c = message.charAt(k);
             // ~c < -123 means c > 'z', so this branch takes everything but a to z, which falls
             // through to the append below; the tests inside likewise check c >= 'A' and c >= '0'.
             if(c < 'a' || ~c < -123)
             {
                 if(~c <= -66 && c <= 'Z')
                 {
                     s = (new StringBuilder()).append(s).append(c).toString();
                     if(!flag)
                         continue;
                 }
                 if(~c <= -49 && c <= '9')
                 {
                     s = (new StringBuilder()).append(s).append(c).toString();
                     if(!flag)
                         continue;
                 }
                 s = (new StringBuilder()).append(s).append('_').toString();
                 if(!flag)
                     continue;
             }
             s = (new StringBuilder()).append(s).append(c).toString();
         }

         return s;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.A(").append(maxLength).append(',').append(repeat).append(',').append(message == null ? "null" : "{...}").append(')').toString());
     }
 }

 static final int unsignedByte(byte value, byte guard)
 {
     try
     {
         unsignedCalls++;
         int k = 43 % ((guard - -46) / 35);
         // Byte -1 gives 255; results run from 0 to 255.
         return value & 0xff;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.F(").append(value).append(',').append(guard).append(')').toString());
     }
 }

 final int readBits(int byteBits, int count)
 {
     boolean flag = client.controlFlag;
     try
     {
         readBitsCalls++;
         int byteIndex = bitPosition >> 3;
         // With byteBits = 8, bitsLeft is the number of bits left in the current byte.
         int bitsLeft = byteBits - (bitPosition & 7);
         // Bits are read MSB first, and the position advances before reading. With bitPosition 5
         // and count 6, the low 3 bits of byte 0 form the top of the result and the top 3 bits of
         // byte 1 the rest.
         bitPosition += count;
         int value = 0;
         // The loop runs only when the field crosses out of the current byte; each pass takes the
         // bits left in it and places them above the count bits still to come.
         if(~bitsLeft > ~count || flag)
         {
             do
             {
                 value += (data[byteIndex++] & SpanDrawer.bitMasks[bitsLeft]) << -bitsLeft + count;
                 count -= bitsLeft;
                 bitsLeft = 8;
             } while(~bitsLeft > ~count);
         }
         // When the rest of the field fills the byte's remaining bits exactly, no shift is needed.
         if(~count == ~bitsLeft)
         {
             value += SpanDrawer.bitMasks[bitsLeft] & data[byteIndex];
             if(!flag)
                 return value;
         }
         // Otherwise the field sits above bitsLeft - count later bits, which the shift drops.
         value += data[byteIndex] >> -count + bitsLeft & SpanDrawer.bitMasks[count];
         return value;
     }
     catch(RuntimeException runtimeexception)
     {
         throw ErrorWrapper.wrap(runtimeexception, (new StringBuilder()).append("ab.E(").append(byteBits).append(',').append(count).append(')').toString());
     }
 }
}
