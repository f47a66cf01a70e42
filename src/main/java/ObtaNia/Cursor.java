package ObtaNia;

/** Walks a sequence: advance() moves to the next element, current() returns it. */
interface Cursor
{
	boolean advance();

	Object current();
}
