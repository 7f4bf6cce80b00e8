abstract class AbstractNode extends Node
{
    int value;
    
    abstract int resolve(final ResolveContext context);
    
    abstract void update();
    
    public AbstractNode() {}
}
