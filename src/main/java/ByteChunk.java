/**
 * Holds a byte array with its id, length and capacity, plus a ready flag.
 */
final class ByteChunk extends BaseNode {

 boolean ready;

 int length;
 byte[] data;
 int capacity;
 int id;

 ByteChunk(int id, byte[] data, int length, int capacity)
 {
     this.id = id;
     this.data = data;
     this.length = length;
     this.capacity = capacity;
 }
}
