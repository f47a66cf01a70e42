/*
 * Single-method callback that receives a Node and may throw ActionException.
 */
package ObtaNia;

interface Visitor
{
	public void visit(Node n)
		throws ActionException;
}
