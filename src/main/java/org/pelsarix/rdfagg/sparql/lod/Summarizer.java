/*
 * Builds an aggregated summary of a VoID description, in which pairs of datasets joined by a
 * linkset are matched through the values ?s1 and ?s2 of one dimension property, and returns the
 * result as a new RDF model. getLodSummary parses the Turtle input and fills the dimension into an
 * SSE algebra pattern. It then wraps the pattern in a HypergraphBuilderOp whose aggregation
 * functions depend on the mode, and runs it through QueryExecution with a VoID-shaped construct
 * template. main repeats the same steps with a fixed dimension and prints the result as Turtle.
 */
package org.pelsarix.rdfagg.sparql.lod;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.sse.SSE;
import com.hp.hpl.jena.sparql.syntax.Template;

import java.io.IOException;
import java.io.InputStream;

import org.pelsarix.rdfagg.sparql.QueryExecution;
import org.pelsarix.rdfagg.sparql.algebra.HypergraphBuilderOp;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AggregationFunc;
import org.pelsarix.rdfagg.sparql.junitbenchmarkers.Util;

public class Summarizer {
	/**
	 * Classpath resource that main reads twice, once through getResourceAsStream and once through
	 * Util.readTurtleModel.
	 */
	static String filename = "/lod/void.ttl";
	/**
	 * Same pattern as SSE_TEMPLATE with the dimension fixed to the Dublin Core subject property;
	 * the extend gives every match the same constant ?prop value.
	 */
	static String sse =
			"(prefix ((void: <http://rdfs.org/ns/void#>)) " +
			  "(extend ( (?prop (iri \"http://example.org/interlink\"))) " +
			  "(bgp " +
			    "(triple ?p1 <http://purl.org/dc/terms/subject> ?s1) " +
			    "(triple ?p2 <http://purl.org/dc/terms/subject> ?s2) " +
			    "(triple ?p1 void:triples ?count1) " +
	         "(triple ?p2 void:triples ?count2) " +
	         "(triple ?linkset void:subjectsTarget ?p1) " +
	         "(triple ?linkset void:objectsTarget ?p2) " +
	         "(triple ?linkset void:triples ?links) " +
		     "(triple ?linkset <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> void:Linkset) )))";
	
	/**
	 * The [[DIM]] marker appears twice and is replaced by getLodSummary; ?p1 and ?p2 are the
	 * subject and object datasets of one linkset, and ?count1, ?count2 and ?links are their
	 * void:triples values.
	 */
	static String SSE_TEMPLATE =  
			"(prefix ((void: <http://rdfs.org/ns/void#>)) "
			+ "(extend ( (?prop (iri \"http://example.org/interlink\"))) "
			+ "(bgp "
			+ "(triple ?p1 <[[DIM]]> ?s1) "
			+ "(triple ?p2 <[[DIM]]> ?s2) " 
			+ "(triple ?p1 void:triples ?count1) "
			+ "(triple ?p2 void:triples ?count2) "
			+ "(triple ?linkset void:subjectsTarget ?p1) "
			+ "(triple ?linkset void:objectsTarget ?p2) "
			+ "(triple ?linkset void:triples ?links) "
			+ "(triple ?linkset <http://www.w3.org/1999/02/22-rdf-syntax-ns#type> void:Linkset) )))";

	public static Model getLodSummary(InputStream in, String dimensionURI,
		String mode) throws IOException {
		QueryExecution executor = new QueryExecution();
		Model m = ModelFactory.createDefaultModel();
		m.read(in, "", "TTL");
		
		// dimensionURI is the replacement argument of replaceAll, so a dollar sign or backslash in
		// it is treated as a group reference or an escape rather than copied literally.
		String sse = SSE_TEMPLATE.replaceAll("\\[\\[DIM\\]\\]", dimensionURI);
		Op op = SSE.parseOp(sse);
		// Both sides use the same dimension property, read from ?s1 for the subject dataset and
		// from ?s2 for the object dataset.
		HypergraphBuilderOp.DimensionDef[] subDims = new HypergraphBuilderOp.DimensionDef[] {
			new HypergraphBuilderOp.DimensionDef(dimensionURI, "s1", "s1")
		};
		HypergraphBuilderOp.DimensionDef[] objDims = new HypergraphBuilderOp.DimensionDef[] {
			new HypergraphBuilderOp.DimensionDef(dimensionURI, "s2", "s2")
		};
		
		HypergraphBuilderOp hop;
		// Only the exact string "datasets" selects this branch; every other mode falls through to
		// the triples branch.
		if (mode.equals("datasets")) {
			// The two dataset sides use COUNT_DISTINCT and the link uses COUNT, with ?count1,
			// ?count2 and ?prop as the variables passed.
			HypergraphBuilderOp.GraphAggregateVariables aggVars = new HypergraphBuilderOp.GraphAggregateVariables("count1", "count2", 
				"prop", "prop", subDims, objDims);
			hop = new HypergraphBuilderOp(op, aggVars, AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT);
		}
		else { // Triples
			// Triples mode passes each dataset variable next to its count variable, and ?links for
			// the link, aggregated with SUM_DISTINCT on both sides and SUM on the link.
			HypergraphBuilderOp.GraphAggregateVariables aggVars = new HypergraphBuilderOp.GraphAggregateVariables("p1",
				"count1", "p2", "count2", "prop", "links", subDims, objDims);
			hop = new HypergraphBuilderOp(op, aggVars, AggregationFunc.SUM_DISTINCT, AggregationFunc.SUM_DISTINCT, AggregationFunc.SUM);
		}		
		
		// The template variables ?sub, ?obj and the three count variables do not occur in the
		// pattern, and Jena skips any template triple with an unbound variable, so output appears
		// only where the operator's results bind them.
		Template tmplt = Summarizer.getVoIDTemplate(dimensionURI, "s1", "s2");
		return executor.exec(m, tmplt, hop);
	}
	
	/**
	 * Describes each result as two void:Dataset nodes, each carrying a triple count and a
	 * dimension value, plus a void:Linkset blank node that targets both and has its own triple
	 * count.
	 */
	private static Template getVoIDTemplate(String dimensionURI, String subVar, String objVar) {
		BasicPattern ptrn = new BasicPattern();
		Node n1 = Var.alloc("sub");
		Node n2 = Var.alloc("obj");
		Node rel = NodeFactory.createAnon();
		
		ptrn.add(new Triple(n1, NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
			, NodeFactory.createURI("http://rdfs.org/ns/void#Dataset")));
		ptrn.add(new Triple(n1, NodeFactory.createURI("http://rdfs.org/ns/void#triples")
			, Var.alloc("subD_count")));
		ptrn.add(new Triple(n1, NodeFactory.createURI(dimensionURI), Var.alloc(subVar)));
		
		ptrn.add(new Triple(n2, NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
			, NodeFactory.createURI("http://rdfs.org/ns/void#Dataset")));
		ptrn.add(new Triple(n2, NodeFactory.createURI("http://rdfs.org/ns/void#triples")
			, Var.alloc("objD_count")));
		ptrn.add(new Triple(n2, NodeFactory.createURI(dimensionURI), Var.alloc(objVar)));
		
		ptrn.add(new Triple(rel, NodeFactory.createURI("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
			, NodeFactory.createURI("http://rdfs.org/ns/void#Linkset")));
		ptrn.add(new Triple(rel, NodeFactory.createURI("http://rdfs.org/ns/void#target"), n1));
		ptrn.add(new Triple(rel, NodeFactory.createURI("http://rdfs.org/ns/void#target"), n2));
		ptrn.add(new Triple(rel, NodeFactory.createURI("http://rdfs.org/ns/void#triples")
			, Var.alloc("prop_count")));
		
		return new Template(ptrn);
	}
	
	/**
	 * Needs one argument, "dataset" or "triples"; any other value throws RuntimeException, and a
	 * missing argument fails at args[0], both only after the first summary has run.
	 */
	public static void main(String[] args) throws Exception {
		
		// Test IO
		InputStream fin = Summarizer.class.getResourceAsStream(filename);
		
		// Runs the reusable path once on the resource in datasets mode; the returned model is
		// discarded, and the stream is closed before the file is read again.
		getLodSummary(fin, "http://purl.org/dc/terms/subject", "datasets");
		
		fin.close();
		
		String mode = args[0];
		Model m = Util.readTurtleModel(filename);
		QueryExecution executor = new QueryExecution();
		Op op = SSE.parseOp(sse);
		
		HypergraphBuilderOp.DimensionDef[] subDims = new HypergraphBuilderOp.DimensionDef[] {
			new HypergraphBuilderOp.DimensionDef("http://purl.org/dc/terms/subject", "s1", "s1")
		};
		HypergraphBuilderOp.DimensionDef[] objDims = new HypergraphBuilderOp.DimensionDef[] {
			new HypergraphBuilderOp.DimensionDef("http://purl.org/dc/terms/subject", "s2", "s2")
		};
		
		// Unlike getLodSummary, this run builds its template with Util.buildTemplate from the
		// dimension definitions.
		Template tmplt = Util.buildTemplate(subDims, objDims);
		
		HypergraphBuilderOp hop;
		if (mode.equals("dataset")) {
			HypergraphBuilderOp.GraphAggregateVariables aggVars = new HypergraphBuilderOp.GraphAggregateVariables("count1", "count2", 
				"prop", "prop", subDims, objDims);
			hop = new HypergraphBuilderOp(op, aggVars, AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT_DISTINCT, AggregationFunc.COUNT);
		}
		else if (mode.equals("triples")) {
			HypergraphBuilderOp.GraphAggregateVariables aggVars = new HypergraphBuilderOp.GraphAggregateVariables("p1",
				"count1", "p2", "count2", "prop", "links", subDims, objDims);
			hop = new HypergraphBuilderOp(op, aggVars, AggregationFunc.SUM_DISTINCT, AggregationFunc.SUM_DISTINCT, AggregationFunc.SUM);
		} else {
			throw new RuntimeException("Unknown option: " + args[0]);
		}
		
		// Prints the aggregated model to standard output as Turtle.
		Model res = executor.exec(m, tmplt, hop);
		res.write(System.out, "TURTLE", "TURTLE");
	}
}
