/*
 * Sums a numeric second expression once per distinct value of a first expression, so repeated keys
 * across bindings are ignored; for example keys a, a, b with amounts 10, 10 and 5 give 15. Any
 * evaluation error or non-numeric amount makes the final value null.
 */
package org.pelsarix.rdfagg.sparql.algebra.accumulators;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprEvalException;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.expr.aggregate.Accumulator;
import com.hp.hpl.jena.sparql.expr.nodevalue.XSDFuncOp;
import com.hp.hpl.jena.sparql.function.FunctionEnv;

import java.util.HashSet;
import java.util.Set;

public class AccSumDistinct implements Accumulator {
	private final Set<NodeValue> values = new HashSet<NodeValue>();
	private long errorCount = 0;
	private long count = 0;
	private final Expr expr1;
	private final Expr expr2;

	public AccSumDistinct(Expr expr1, Expr expr2) {
		this.expr1 = expr1;
		this.expr2 = expr2;
	}


	private NodeValue total = null;
	@Override
	final public void accumulate(Binding binding, FunctionEnv functionEnv) {
		try {
			NodeValue nv1 = expr1.eval(binding, functionEnv);

			// The key is recorded before the amount is evaluated, so a later binding with the same
			// key is skipped even if this binding's amount failed.
			if (values.contains(nv1)) {
				return;
			}
			else {
				values.add(nv1);
			}

			NodeValue nv2 = expr2.eval(binding, functionEnv);
			if ( !nv2.isNumber() ){
				throw new ExprEvalException("Not a number: "+nv2) ;
			}

			if (total == null) {
				total = nv2;
			}
			else {
				total = XSDFuncOp.numAdd(nv2, total);
			}


			count += 1;
		} catch (ExprEvalException ex) {
			errorCount += 1;
		}	
	}

	@Override
	public NodeValue getValue() {
		// Also null when no binding was accumulated, since total starts as null.
		return (errorCount == 0) 
				? total 
						: null;
	}


}
