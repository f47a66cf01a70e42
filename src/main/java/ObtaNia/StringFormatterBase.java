/*
 * Declares a public subclass of FormatterSupport that adds no members.
 */
package ObtaNia;

public class StringFormatterBase extends FormatterSupport {
}
