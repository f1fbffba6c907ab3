/*
 * Runs the co-authorship benchmark's main in two modes while capturing stdout. It also checks one
 * aggregation on a small data file against counts worked out by hand.
 */
package org.pelsarix.rdfagg.sparql.swdf.benchmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.FileInputStream;

import org.junit.Test;
import org.pelsarix.rdfagg.sparql.Stdout;

public class CoauthorshipAnalysisRunnerTest {

	@Test
	public void finalResultsAreIsomorphic() throws Exception {
		String out = Stdout.of(() -> CoauthorshipAnalysisRunner.main(new String[] { "run-and-test-final-result" }));
		// The printed output doubles as the failure message, so a failing run shows what main
		// reported.
		assertTrue(out, out.trim().endsWith("all good"));
	}

	@Test
	public void eachFileGivesIsomorphicResults() throws Exception {
		String out = Stdout.of(() -> CoauthorshipAnalysisRunner.main(new String[] { "run-and-compare-all" }));
		// Passes only if the comparison run prints no ERROR: marker anywhere.
		assertFalse(out, out.contains("ERROR:"));
	}

	/**
	 * In eswc-2010.nt, alice and bob (uni-a) wrote paper 1 together, and alice wrote paper 2 with carol (uni-b)
	 * and dave (uni-c): uni-a -> uni-a holds alice-alice, alice-bob, bob-alice, bob-bob on paper 1 and
	 * alice-alice on paper 2, so 5 pairs, between 2 distinct persons on each side.
	 */
	@Test
	public void aggregationCountsCoauthorsByHand() throws Exception {
		Model m = ModelFactory.createDefaultModel();
		// The path is relative to the working directory rather than the classpath, so the test
		// must run from the project root.
		try (FileInputStream in = new FileInputStream("resources/benchmark/swdf/eswc-2010.nt")) {
			m.read(in, "", "N-TRIPLE");
		}
		CoauthorshipAnalyzer analyzer = new CoauthorshipGraphAggAnalyzer();
		// init must come first, because it builds the operator and the template that runQuery
		// uses.
		analyzer.init();
		Model res = analyzer.runQuery(m, "eswc-2010.nt");
		QuerySolution s = QueryExecutionFactory.create("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
				+ "PREFIX swrc: <http://swrc.ontoware.org/ontology#> PREFIX : <http://example.org/> "
				+ "PREFIX org: <http://data.semanticweb.org/organization/> "
				+ "SELECT * WHERE { ?st rdf:predicate :co-author; :count ?cnt; "
				+ "rdf:subject [ swrc:affiliation org:uni-a; :count ?sub_cnt ]; "
				+ "rdf:object [ swrc:affiliation org:uni-a; :count ?obj_cnt ] }", res).execSelect().next();
		// The predicate COUNT keeps repeated persons and gives 5, while the subject and object
		// COUNT_DISTINCT collapse them to 2 each.
		assertEquals(5, s.getLiteral("cnt").getInt());
		assertEquals(2, s.getLiteral("sub_cnt").getInt());
		assertEquals(2, s.getLiteral("obj_cnt").getInt());
	}
}
