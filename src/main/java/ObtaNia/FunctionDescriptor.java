package ObtaNia;

/**
 * Marks a function or formatter that describes itself with an info document. The implementations
 * name their info method differently, so the interface declares none.
 */
public interface FunctionDescriptor
{
}
