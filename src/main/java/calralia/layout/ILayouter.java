package calralia.layout;

/** 
 * Layouter
 */
public interface ILayouter {
    /**
     * Apply current layout
     */
    abstract public void doLayout();
}
