/*
 * Counts how many values reach accumulate, ignoring the value itself. accumulateError leaves the
 * count unchanged, so a failed evaluation adds nothing.
 */
package org.pelsarix.rdfagg.sparql.algebra.accumulators;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.function.FunctionEnv;

/**
 * Counts the bindings on which the expression evaluates.
 */
public class AccCountVar extends AccumulatorExpr {
	private long count = 0;

	public AccCountVar(Expr expr) {
		super(expr);
	}

	@Override
	protected void accumulate(NodeValue nv, Binding binding, FunctionEnv functionEnv) {
		// For the values 2, 2 and 3.5 this reaches 3, because duplicates are counted each time.
		count += 1;
	}

	@Override
	protected void accumulateError(Binding binding, FunctionEnv functionEnv) {
	}

	@Override
	protected NodeValue getAccValue() {
		return NodeValue.makeInteger(count);
	}

}
