package ObtaNia;

/**
 * An operation run in an ActionContext (a procedure such as FunctionCall, GetFieldInfo,
 * ExecuteABAP). Operations name their description and entry methods differently, so the type
 * requires none.
 */
public interface Action
{
}
