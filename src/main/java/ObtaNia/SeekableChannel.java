package ObtaNia;

/** A writer that can be set to write at a given position (setLimit); it declares no members. */
interface SeekableChannel
{
}
