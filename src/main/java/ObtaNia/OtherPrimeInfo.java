package ObtaNia;

/** An element of its sequence, kept whole; see DerElement. */
class OtherPrimeInfo extends DerElement
{
}
