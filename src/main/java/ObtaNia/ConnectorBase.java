/*
 * Declares a package-private subclass of BaseConnector that adds no members.
 */
package ObtaNia;

class ConnectorBase extends BaseConnector {
}
