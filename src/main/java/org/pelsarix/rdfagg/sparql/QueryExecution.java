/*
 * Runs a hypergraph aggregation over an in-memory model and turns its rows into triples through a
 * construct template, streaming them to a writer or collecting them in a new model. Both methods
 * register the custom executor factory, execute the builder op on the model's graph, expand each
 * binding against the template, then close the query iterator.
 */
package org.pelsarix.rdfagg.sparql;

import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.algebra.Algebra;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.main.QC;
import com.hp.hpl.jena.sparql.modify.TemplateLib;
import com.hp.hpl.jena.sparql.syntax.Template;

import java.util.Iterator;

import org.apache.jena.riot.writer.WriterStreamRDFFlat;
import org.pelsarix.rdfagg.sparql.algebra.CustomOpExecutionFactory;
import org.pelsarix.rdfagg.sparql.algebra.HypergraphBuilderOp;

public class QueryExecution {

	public void streamOutput(WriterStreamRDFFlat writer, Model m, Template tmplt, HypergraphBuilderOp hop) {
		CustomOpExecutionFactory customExecutorFactory = new CustomOpExecutionFactory();
		// Registered on ARQ's global context, so the factory stays in effect for later executions
		// that use that context.
		QC.setFactory(ARQ.getContext(), customExecutorFactory);
		QueryIterator qIter = Algebra.exec(hop, m.getGraph());
		Iterator<Triple> triples = TemplateLib.calcTriples(tmplt.getTriples(), qIter);
		writer.start();
		while (triples.hasNext()) {
			Triple triple = triples.next();
			writer.triple(triple);
		}
		writer.finish();
		// Closed only after the loop because the triple iterator pulls bindings lazily from it.
		qIter.close();
	}

	
	
	public Model exec(Model m, Template tmplt, HypergraphBuilderOp hop) {
		CustomOpExecutionFactory customExecutorFactory = new CustomOpExecutionFactory();
		QC.setFactory(ARQ.getContext(), customExecutorFactory);
		QueryIterator qIter = Algebra.exec(hop, m.getGraph());
		Iterator<Triple> triples = TemplateLib.calcTriples(tmplt.getTriples(), qIter);

		Model result = ModelFactory.createDefaultModel();

		while (triples.hasNext()) {
			result.add(result.asStatement(triples.next()));
		}

		qIter.close();
		return result;

	}

}
