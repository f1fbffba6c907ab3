/*
 * Checks the LOD summarizer in two ways. First, main is run and its Turtle output on stdout is
 * parsed back and queried. Second, getLodSummary is called directly on a VoID stream. Each check
 * reads the aggregated pair crossdomain to geographic and compares its numbers with the
 * hand-worked figures, in either a counting mode or a triple-summing mode. A further case feeds a
 * dataset size that is not a number.
 */
package org.pelsarix.rdfagg.sparql.lod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.junit.Test;
import org.pelsarix.rdfagg.sparql.Stdout;

/**
 * Figures worked out by hand from /lod/void.ttl, for the pair crossdomain -> geographic:
 * two linksets (dbpedia-geonames 50, dbpedia-lgd 20), whose objects are geonames (400) and lgd (300).
 */
public class SummarizerTest {
	private static final String PREFIXES = "PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#> "
			+ "PREFIX void: <http://rdfs.org/ns/void#> PREFIX dcterms: <http://purl.org/dc/terms/> "
			+ "PREFIX topic: <http://example.org/topic/> PREFIX ex: <http://example.org/> ";

	private static QuerySolution select(Model m, String where) {
		// Takes only the first solution, so each pattern is expected to match a single row.
		return QueryExecutionFactory.create(PREFIXES + "SELECT * WHERE { " + where + " }", m).execSelect().next();
	}

	/** Returns the counts of the statement crossdomain -> geographic and of its object, as printed by main */
	private static String mainCounts(String mode) throws Exception {
		Model m = ModelFactory.createDefaultModel();
		// Whatever main prints must be parseable Turtle, or this read fails.
		m.read(new StringReader(Stdout.of(() -> Summarizer.main(new String[] { mode }))), "", "TTL");
		QuerySolution s = select(m, "?st a rdf:Statement; ex:count ?cnt; "
				+ "rdf:subject [ dcterms:subject topic:crossdomain ]; rdf:object [ dcterms:subject topic:geographic; ex:count ?obj_cnt ]");
		return s.getLiteral("cnt").getInt() + " " + s.getLiteral("obj_cnt").getInt();
	}

	@Test
	public void mainCountsDatasetsAndSumsTriples() throws Exception {
		// The dataset mode counts two linksets and two distinct object datasets. The triples mode
		// sums 50 + 20 = 70 and 400 + 300 = 700.
		assertEquals("2 2", mainCounts("dataset"));
		assertEquals("70 700", mainCounts("triples"));
	}

	@Test
	public void mainRefusesAnUnknownMode() throws Exception {
		try {
			Summarizer.main(new String[] { "links" });
			fail("no exception for an unknown mode");
		} catch (RuntimeException e) {
			assertEquals("Unknown option: links", e.getMessage());
		}
	}

	/** Returns the void:triples of the geographic dataset and of the linkset crossdomain -> geographic */
	private static String summaryCounts(InputStream in, String mode) throws Exception {
		Model m = Summarizer.getLodSummary(in, "http://purl.org/dc/terms/subject", mode);
		// The linkset is found through void:target values pointing at both the crossdomain and the
		// geographic dataset nodes of the summary.
		QuerySolution s = select(m, "?geo a void:Dataset; dcterms:subject topic:geographic; void:triples ?geo_triples . "
				+ "?cd dcterms:subject topic:crossdomain . "
				+ "?ls a void:Linkset; void:target ?cd, ?geo; void:triples ?ls_triples");
		return s.getLiteral("geo_triples").getInt() + " " + s.getLiteral("ls_triples").getInt();
	}

	@Test
	public void lodSummaryCountsDatasetsOrSumsTriples() throws Exception {
		// Here datasets gives 2 geographic datasets and 2 linksets, while triples gives 700 for
		// geographic and 70 for the linkset.
		assertEquals("2 2", summaryCounts(Summarizer.class.getResourceAsStream("/lod/void.ttl"), "datasets"));
		assertEquals("700 70", summaryCounts(Summarizer.class.getResourceAsStream("/lod/void.ttl"), "triples"));
	}

	@Test
	public void lodSummaryKeepsTheOtherSumsWhenADatasetSizeIsNotANumber() throws Exception {
		// The dbpedia size is the string unknown, yet the geographic total of 400 and the
		// linkset's 50 still come out.
		String voidTtl = "@prefix void: <http://rdfs.org/ns/void#> . @prefix dcterms: <http://purl.org/dc/terms/> . "
				+ "@prefix topic: <http://example.org/topic/> . @prefix : <http://example.org/void/> . "
				+ ":dbpedia dcterms:subject topic:crossdomain ; void:triples \"unknown\" . "
				+ ":geonames dcterms:subject topic:geographic ; void:triples 400 . "
				+ ":dbpedia-geonames a void:Linkset ; void:subjectsTarget :dbpedia ; void:objectsTarget :geonames ; void:triples 50 .";
		assertEquals("400 50", summaryCounts(new ByteArrayInputStream(voidTtl.getBytes("UTF-8")), "triples"));
	}
}
