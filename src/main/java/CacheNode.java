/**
 * A linked node holding key, value, index, size and volatile state.
 */
public class CacheNode {

    public volatile int state = 0;

    public volatile Object value;


    int index;
    Object key;
    public int size;
    CacheNode next;

}
