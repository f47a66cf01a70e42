package ObtaNia;

/** An element of its sequence, kept whole; see DerElement. */
class RdnItem extends DerElement
{
}
