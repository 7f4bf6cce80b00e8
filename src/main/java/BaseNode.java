/**
 * Abstract LinkNode subclass that adds one integer count field.
 */
abstract class BaseNode extends LinkNode {
	int count;
	public BaseNode(){}
}
