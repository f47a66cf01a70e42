/*
 * Declares a concrete subclass of DsaKeyData that adds no members.
 */
package ObtaNia;

class DsaKeyFactoryAdapter extends DsaKeyData {
}
