/*
 * Checks that building the aggregated graph in memory and streaming it as flat triples yield the
 * same graph. The data has three knows edges. ann to bob lands in the group paris to paris. ann to
 * cid and bob to cid both land in paris to rome. So two groups come out.
 */
package org.pelsarix.rdfagg.sparql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.sse.SSE;
import com.hp.hpl.jena.sparql.syntax.Template;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.apache.jena.riot.writer.WriterStreamRDFFlat;
import org.junit.Test;
import org.pelsarix.rdfagg.sparql.algebra.HypergraphBuilderOp;
import org.pelsarix.rdfagg.sparql.algebra.HypergraphBuilderOp.DimensionDef;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AggregationFunc;
import org.pelsarix.rdfagg.sparql.junitbenchmarkers.Util;

public class QueryExecutionTest {

	@Test
	public void execAndStreamOutputGiveTheSameTriples() throws Exception {
		Model m = ModelFactory.createDefaultModel();
		m.read(new StringReader("@prefix : <http://example.org/> . "
				+ ":ann :knows :bob , :cid . :bob :knows :cid . "
				+ ":ann :city :paris . :bob :city :paris . :cid :city :rome ."), "", "TTL");
		DimensionDef[] subDims = { new DimensionDef("http://example.org/city", "c1", "c1") };
		DimensionDef[] objDims = { new DimensionDef("http://example.org/city", "c2", "c2") };
		HypergraphBuilderOp hop = new HypergraphBuilderOp(
				SSE.parseOp("(extend ((?prop <http://example.org/knows>)) (bgp (?a <http://example.org/knows> ?b) "
						+ "(?a <http://example.org/city> ?c1) (?b <http://example.org/city> ?c2)))"),
				new HypergraphBuilderOp.GraphAggregateVariables("a", "b", "prop", "prop", subDims, objDims),
				AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT);
		Template tmplt = Util.buildTemplate(subDims, objDims);
		QueryExecution executor = new QueryExecution();

		Model result = executor.exec(m, tmplt, hop);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writes into the byte buffer, and the flat writer's output is then read back as Turtle.
		executor.streamOutput(new WriterStreamRDFFlat(out), m, tmplt, hop);
		Model streamed = ModelFactory.createDefaultModel();
		streamed.read(new ByteArrayInputStream(out.toByteArray()), "", "TTL");

		// two aggregated triples, paris -> paris and paris -> rome, of nine template triples each
		assertEquals(18, result.size());
		// Isomorphism is needed rather than equality, because each run creates its own blank nodes
		// for the statement, subject and object.
		assertTrue(result.isIsomorphicWith(streamed));
	}
}
