package org.pelsarix.rdfagg.sparql.algebra.accumulators;

import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprEvalException;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.expr.aggregate.Accumulator;
import com.hp.hpl.jena.sparql.function.FunctionEnv;

/**
 * Accumulator that evaluates an expression per binding and hands the result to a subclass.
 */
public abstract class AccumulatorExpr implements Accumulator
{
	private long count = 0;
	protected long errorCount = 0;
	private final Expr expr ;

	/** Creates a new AccumulatorExpr for the specified expression */
	protected AccumulatorExpr(Expr expr) {
		this.expr = expr ;
	}

	/**
	 * The count only grows after the subclass accepts the value. An ExprEvalException thrown by
	 * the subclass is treated like a failed evaluation.
	 */
	@Override
	final public void accumulate(Binding binding, FunctionEnv functionEnv) 
	{
		try {
			NodeValue nv = expr.eval(binding, functionEnv) ;
			accumulate(nv, binding, functionEnv) ;
			count += 1 ;
		}
		catch (ExprEvalException ex) {
			errorCount += 1 ;
			accumulateError(binding, functionEnv) ;
		}
	}

	@Override
	public NodeValue getValue() 
	{
		// One error anywhere in the group makes the whole aggregate null, whatever the subclass
		// has accumulated.
		return (errorCount == 0) 
				? getAccValue()
						: null ;
	}

	protected long getErrorCount() {
		return errorCount ;
	}

	/** Return the result of accumulation */
	abstract protected NodeValue getAccValue() ;

	/** Called by the superclass to give the nodevalue computed by expr */
	abstract protected void accumulate(NodeValue nv, Binding binding, FunctionEnv functionEnv) ;

	/** Called by the superclass to indicate an error in expression evaluation */
	abstract protected void accumulateError(Binding binding, FunctionEnv functionEnv) ;

}
