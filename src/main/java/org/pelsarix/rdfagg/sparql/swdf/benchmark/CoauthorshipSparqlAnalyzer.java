/*
 * Builds co-authorship statistics between affiliations with one SPARQL CONSTRUCT query over each
 * file's model. For every pair of affiliations whose persons made the same publication, it emits a
 * reified :co-author statement. That statement carries the number of matching rows and, for each
 * side, the count of distinct persons with that affiliation.
 */
package org.pelsarix.rdfagg.sparql.swdf.benchmark;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.rdf.model.Model;

public class CoauthorshipSparqlAnalyzer extends CoauthorshipAnalyzer {
	
	/**
	 * The query is parsed once by init and stays null until then, so init must run before
	 * runQuery.
	 */
	Query query ;
	/**
	 * No filter excludes ?s1 = ?s2, so a person is paired with themselves and COUNT(*) includes
	 * those rows. The two subqueries are joined on ?aff1 and ?aff2 to attach the per-affiliation
	 * distinct person counts.
	 */
	private static final String SPARQL_QUERY =
			"PREFIX foaf:<http://xmlns.com/foaf/0.1/> " +
					"PREFIX swrc:<http://swrc.ontoware.org/ontology#> " +
					"PREFIX :<http://example.org/> " +
					"PREFIX rdf:<http://www.w3.org/1999/02/22-rdf-syntax-ns#> " +

					"CONSTRUCT{ " +
					"[rdf:subject [:count ?sub_cnt; swrc:affiliation ?aff1]; rdf:object [:count ?obj_cnt; swrc:affiliation ?aff2]; :count ?cnt; " +
					"rdf:predicate :co-author; rdf:type rdf:Statement] } " +

					"WHERE{ " +
					"SELECT  ?aff1 ?sub_cnt ?aff2 ?obj_cnt (COUNT(*) AS ?cnt) " +
					"WHERE{ " +
					"?s1 a foaf:Person ; foaf:made ?pub; swrc:affiliation ?aff1 . " +
					"?s2 a foaf:Person ; foaf:made ?pub; swrc:affiliation ?aff2 . " +
					"{ SELECT ?aff1 (COUNT(DISTINCT ?s1) AS ?sub_cnt) " +
					"WHERE{ " +
					"?s1 a foaf:Person ; foaf:made ?pub; swrc:affiliation ?aff1 . " +
					"?s2 a foaf:Person ; foaf:made ?pub; swrc:affiliation ?aff2 . " +
					"} GROUP BY ?aff1 } " +
					"{ SELECT ?aff2 (COUNT(DISTINCT ?s2) AS ?obj_cnt) " +
					"WHERE{ " +
					"?s1 a foaf:Person ; foaf:made ?pub; swrc:affiliation ?aff1 . " +
					"?s2 a foaf:Person ; foaf:made ?pub; swrc:affiliation ?aff2 . " +
					"} GROUP BY ?aff2 } "+
					"} GROUP BY ?aff1 ?aff2 ?sub_cnt ?obj_cnt "+
					"}"; 
	
	

	@Override
	void init() {
		 query =QueryFactory.create(SPARQL_QUERY);


	}

	@Override
	Model runQuery(Model m, String filename) {
		QueryExecution qExec =QueryExecutionFactory.create(query, m);
		// The timing covers only execConstruct, not building the QueryExecution.
		long start = System.currentTimeMillis();
		Model res = qExec.execConstruct();

		long end = System.currentTimeMillis();
		logger.info(filename+" took "+(end-start)+" ms");
		return res;
	}

}
