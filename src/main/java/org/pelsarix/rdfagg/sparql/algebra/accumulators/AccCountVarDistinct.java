/*
 * Collects each evaluated value in a set and reports the set's size as an integer. Repeats
 * therefore count once, as judged by NodeValue's equals and hashCode, and an evaluation error adds
 * nothing.
 */
package org.pelsarix.rdfagg.sparql.algebra.accumulators;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.function.FunctionEnv;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the distinct values of the expression.
 */
public class AccCountVarDistinct extends AccumulatorExpr {
	private final Set<NodeValue> values = new HashSet<NodeValue>();

	public AccCountVarDistinct(Expr expr) {
		super(expr);
	}

	@Override
	protected void accumulate(NodeValue nv, Binding binding, FunctionEnv functionEnv) {
		// The values 2, 2 and 3.5 leave two entries in the set, which gives 2.
		values.add(nv);
	}

	@Override
	protected void accumulateError(Binding binding, FunctionEnv functionEnv) {
	}

	@Override
	protected NodeValue getAccValue() {
		return NodeValue.makeInteger(values.size());
	}

}
