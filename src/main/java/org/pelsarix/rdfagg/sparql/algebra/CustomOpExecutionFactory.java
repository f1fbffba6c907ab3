/*
 * Supplies ARQ with a CustomOpExecutor for each execution context, so hypergraph builder ops are
 * dispatched to it.
 */
package org.pelsarix.rdfagg.sparql.algebra;

import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.main.OpExecutor;
import com.hp.hpl.jena.sparql.engine.main.OpExecutorFactory;

public class CustomOpExecutionFactory implements OpExecutorFactory {

	@Override
	public OpExecutor create(ExecutionContext ctxt) {
		return new CustomOpExecutor(ctxt);
	}

}
