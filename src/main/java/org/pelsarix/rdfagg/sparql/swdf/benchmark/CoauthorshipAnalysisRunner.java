/*
 * Runs one of two coauthorship analyzers, or both, over every file in the benchmark directory,
 * chosen by the first command-line argument. The analyzers can write their results to N-Triples
 * files that are compared as a whole, or yield one result model per input file, paired and
 * compared in turn. Models are compared by isomorphism, so result graphs whose blank nodes carry
 * different labels still match.
 */
package org.pelsarix.rdfagg.sparql.swdf.benchmark;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.FileInputStream;
import java.util.Iterator;

public class CoauthorshipAnalysisRunner {
	private static final String RDF_DIR = "resources/benchmark/swdf";
	private static final String SPARQL_RESULT_FILE = "sparql-results.nt";
	private static final String AGG_RESULT_FILE = "graph-agg-results.nt";

	public static void main(String[] args) throws Exception {
		// With no arguments, args[0] throws ArrayIndexOutOfBoundsException before any option is
		// checked.
		String option=args[0];
		switch(option){
		case("SPARQL"):
			CoauthorshipAnalyzer sparqlAnalyzer = new CoauthorshipSparqlAnalyzer();
			sparqlAnalyzer.run(RDF_DIR, SPARQL_RESULT_FILE);
			break;
		case("AGG"):
			CoauthorshipAnalyzer aggAnalyzer = new CoauthorshipGraphAggAnalyzer();
			aggAnalyzer.run(RDF_DIR, AGG_RESULT_FILE);
			break;
		case("run-and-test-final-result"):
			sparqlAnalyzer = new CoauthorshipSparqlAnalyzer();
			sparqlAnalyzer.run(RDF_DIR, SPARQL_RESULT_FILE);
			aggAnalyzer = new CoauthorshipGraphAggAnalyzer();
			aggAnalyzer.run(RDF_DIR, AGG_RESULT_FILE);
			testIsomorphic(SPARQL_RESULT_FILE, AGG_RESULT_FILE);
			break;
		case("run-and-compare-all"):
			CoauthorshipAnalyzer analyzer1 = new CoauthorshipSparqlAnalyzer();
			CoauthorshipAnalyzer analyzer2 = new CoauthorshipGraphAggAnalyzer();
			Iterator<Model> sparqlResIter=analyzer1.runOnEachFile(RDF_DIR);
			Iterator<Model> aggResIter=analyzer2.runOnEachFile(RDF_DIR);
			// The loop ends when the SPARQL iterator is exhausted. Each pass takes the next model
			// from both iterators, so the two sequences are paired in order.
			while(sparqlResIter.hasNext()){
				Model m2 = aggResIter.next();
				Model m1 = sparqlResIter.next();
				if(!(m1.isIsomorphicWith(m2)))
					System.out.println("ERROR: ");
			}
			break;
		default:
			System.out.println("Unknown option: "+option);
		}
		
	}
	static void testIsomorphic(String file1, String file2) throws Exception{
		Model m1 = ModelFactory.createDefaultModel();
		// Both files are parsed as N-Triples into fresh default models, and each stream is closed
		// by try-with-resources.
		try (FileInputStream fin1 = new FileInputStream(file1)) {
			m1.read(fin1, "", "N-TRIPLE");
		}
		
		Model m2 = ModelFactory.createDefaultModel();
		try (FileInputStream fin2 = new FileInputStream(file2)) {
			m2.read(fin2, "", "N-TRIPLE");
		}
		
		// Isomorphism is used instead of plain equality because the CONSTRUCT results consist of
		// blank nodes, and their labels differ between runs.
		if(m1.isIsomorphicWith(m2))
			System.out.println("all good");
		else
			throw new RuntimeException("Inequivalent models");
	}

}
