package ObtaNia;

/** The DES key schedule and block functions; see CipherRounds. */
class KeySchedule extends CipherRounds
{
}
