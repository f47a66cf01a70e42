/*
 * Declares a package-private subclass of CompositeEncoder that adds nothing of its own.
 */
package ObtaNia;

class PlaceholderNode extends CompositeEncoder {}
