/*
 * Adds up numeric values one at a time with XSD numeric addition, starting from the first value
 * seen. Any non-number stops the sum by throwing an ExprEvalException.
 */
package org.pelsarix.rdfagg.sparql.algebra.accumulators;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprEvalException;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.expr.nodevalue.XSDFuncOp;
import com.hp.hpl.jena.sparql.function.FunctionEnv;

/**
 * Sums the values of the expression, duplicates included.
 */
public class AccSum extends AccumulatorExpr {
	/**
	 * Stays null until the first number arrives, so getAccValue returns null when nothing was
	 * summed.
	 */
	private NodeValue total = null;

	public AccSum(Expr expr) {
		super(expr);
	}

	@Override
	protected void accumulate(NodeValue nv, Binding binding, FunctionEnv functionEnv) {
		if ( !nv.isNumber() ){
			throw new ExprEvalException("Not a number: "+nv) ;
		}

		if (total == null) {
			total = nv;
		}
		else {
			// numAdd promotes types: 2 plus 2 gives the integer 4, and adding 3.5 to that gives
			// the decimal 7.5.
			total = XSDFuncOp.numAdd(nv, total);
		}
	}

	@Override
	protected void accumulateError(Binding binding, FunctionEnv functionEnv) {
	}

	@Override
	protected NodeValue getAccValue() {
		return total;
	}

}
