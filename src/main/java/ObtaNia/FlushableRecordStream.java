package ObtaNia;

/**
 * Adds nothing to its base class.
 */
class FlushableRecordStream extends DerElement
{
}
