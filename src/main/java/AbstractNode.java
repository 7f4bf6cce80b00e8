/**
 * Abstract linked node with a level; subclasses implement resolve against a SortedNodeList and
 * update.
 */
abstract class AbstractNode extends LinkNode
{
    int level;
    
    abstract int resolve(final SortedNodeList context);
    
    abstract void update();
    
    public AbstractNode() {}
}
