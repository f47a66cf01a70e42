/*
 * Pairs a cached value with the millisecond time it was stored, for age checks.
 */
package ObtaNia;

class ExpiringEntry {
  public long timestamp;
  public Object value;

  public boolean isExpired(int seconds) {
    // This is a strict comparison, so an entry aged exactly `seconds` is still valid.
    return (System.currentTimeMillis() - timestamp) > (seconds * 1000);
  }
}
