package ObtaNia;

/** An element of its sequence, kept whole; see DerElement. */
class ExtendedCertificateOrCertificate extends DerElement
{
}
