/*
 * Joins Evaluator and FunctionDescriptor into one type and adds no members of its own.
 */
package ObtaNia;

public interface Formatter extends Evaluator, FunctionDescriptor
{
}
