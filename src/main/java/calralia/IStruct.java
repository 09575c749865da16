package calralia;

/**
 * Marker for small value types (Point, Size, Insets, PathSegment...).
 */
public interface IStruct {
}
