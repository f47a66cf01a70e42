/*
 * Two-method interface: isReady reports readiness, and fetch returns an Object.
 */
package ObtaNia;

interface ValueSource {
  boolean isReady();
  Object fetch();
}
