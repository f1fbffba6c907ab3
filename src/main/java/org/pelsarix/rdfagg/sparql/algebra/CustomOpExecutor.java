/*
 * Extends ARQ's operator executor so a HypergraphBuilderOp is run by executing its source op first
 * and wrapping the resulting bindings in a HypergraphQueryIterator; any other extension op takes
 * the default path.
 */
package org.pelsarix.rdfagg.sparql.algebra;

import com.hp.hpl.jena.sparql.algebra.op.OpExt;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.OpExecutor;

public class CustomOpExecutor extends OpExecutor {

	protected CustomOpExecutor(ExecutionContext execCxt) {
		super(execCxt);

	}

	@Override
	protected QueryIterator execute(OpExt op, QueryIterator input) {
		if (op instanceof HypergraphBuilderOp) {
			HypergraphBuilderOp hop = (HypergraphBuilderOp) op;
			QueryIterator qIter = exec(hop.getSourceOp(), input);
			return new HypergraphQueryIterator(hop, qIter);
		}
		return super.execute(op, input);
	}

}
