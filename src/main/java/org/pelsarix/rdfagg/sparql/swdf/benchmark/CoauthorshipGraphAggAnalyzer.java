/*
 * Builds the co-authorship aggregation once in init, then runs it on a model and times the run on
 * each call to runQuery. The query pairs two persons who made the same publication, along with
 * their affiliations, and binds ?prop to a single co-author IRI. The affiliation dimensions group
 * the pairs by subject and object affiliation. init must run before runQuery; otherwise runQuery
 * has no operator or template to use.
 */
package org.pelsarix.rdfagg.sparql.swdf.benchmark;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.sse.SSE;
import com.hp.hpl.jena.sparql.syntax.Template;

import org.pelsarix.rdfagg.sparql.QueryExecution;
import org.pelsarix.rdfagg.sparql.algebra.HypergraphBuilderOp;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AggregationFunc;
import org.pelsarix.rdfagg.sparql.junitbenchmarkers.Util;

public class CoauthorshipGraphAggAnalyzer extends CoauthorshipAnalyzer {

	private static final String AFFILIATION = "http://swrc.ontoware.org/ontology#affiliation";
	/**
	 * Nothing stops ?s1 and ?s2 binding the same person, so each author is also paired with
	 * themselves, and every pair appears in both directions.
	 */
	private static final String SSE_QUERY =
			"(prefix ((foaf: <http://xmlns.com/foaf/0.1/>) (swrc: <http://swrc.ontoware.org/ontology#>) " +
			"(rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>)) " +
			  "(extend ( (?prop (iri \"http://example.org/co-author\"))) " +
			  "(bgp " +
			    "(triple ?s1 rdf:type foaf:Person) " +
			    "(triple ?s1 foaf:made ?pub) " +
			    "(triple ?s1 swrc:affiliation ?aff1) " +
			    "(triple ?s2 rdf:type foaf:Person) " +
			    "(triple ?s2 foaf:made ?pub) " +
			    "(triple ?s2 swrc:affiliation ?aff2) )))";

	HypergraphBuilderOp hop;
	Template tmplt;
	QueryExecution executor = new QueryExecution();

	@Override
	void init() {
		Op op = SSE.parseOp(SSE_QUERY);
		HypergraphBuilderOp.DimensionDef[] subDims = new HypergraphBuilderOp.DimensionDef[] {
			new HypergraphBuilderOp.DimensionDef(AFFILIATION, "aff1", "aff1")
		};
		HypergraphBuilderOp.DimensionDef[] objDims = new HypergraphBuilderOp.DimensionDef[] {
			new HypergraphBuilderOp.DimensionDef(AFFILIATION, "aff2", "aff2")
		};
		HypergraphBuilderOp.GraphAggregateVariables aggVars = new HypergraphBuilderOp.GraphAggregateVariables("s1", "s2",
			"prop", "prop", subDims, objDims);
		// Aggregations are given in the order subject, object, predicate: distinct persons on each
		// side, and the plain number of matching pairs for the statement.
		hop = new HypergraphBuilderOp(op, aggVars, AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT);
		tmplt = Util.buildTemplate(subDims, objDims);
	}

	@Override
	Model runQuery(Model m, String filename) {
		// Only the exec call is timed, and the logged figure is wall-clock milliseconds.
		long start = System.currentTimeMillis();
		Model res = executor.exec(m, tmplt, hop);

		long end = System.currentTimeMillis();
		logger.info(filename+" took "+(end-start)+" ms");
		return res;
	}

}
