/*
 * Helpers shared by benchmarks and tests. One loads a Turtle resource from the classpath into a
 * fresh in-memory model. The other builds the template that turns each aggregated row into a
 * reified statement. The template's variable names (prop, prop_count, subD_count, objD_count and
 * each dimension's outVarname) must match the variables that the aggregation binds.
 */
package org.pelsarix.rdfagg.sparql.junitbenchmarkers;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.sparql.core.BasicPattern;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.syntax.Template;

import java.io.IOException;
import java.io.InputStream;

import org.pelsarix.rdfagg.sparql.algebra.HypergraphBuilderOp;

public class Util {
	private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	private static final Node COUNT = NodeFactory.createURI("http://example.org/count");

	/** Reads the Turtle file at the given classpath resource path */
	public static Model readTurtleModel(String resource) throws IOException {
		Model m = ModelFactory.createDefaultModel();
		// Resolved as Class.getResourceAsStream does: a path starting with a slash is taken from
		// the classpath root, otherwise it is relative to this class's package.
		InputStream in = Util.class.getResourceAsStream(resource);
		m.read(in, "", "TTL");
		in.close();
		return m;
	}

	/**
	 * Template of one reified statement per aggregated triple: its subject and
	 * object are blank nodes holding their count and dimension values.
	 */
	public static Template buildTemplate(HypergraphBuilderOp.DimensionDef[] subDims,
			HypergraphBuilderOp.DimensionDef[] objDims) {
		// With one dimension on each side, the pattern holds 5 statement triples plus a count
		// triple and a dimension triple for each side, 9 in all.
		BasicPattern ptrn = new BasicPattern();
		Node stmt = NodeFactory.createAnon();
		Node sub = NodeFactory.createAnon();
		Node obj = NodeFactory.createAnon();

		ptrn.add(new Triple(stmt, NodeFactory.createURI(RDF + "type"), NodeFactory.createURI(RDF + "Statement")));
		ptrn.add(new Triple(stmt, NodeFactory.createURI(RDF + "predicate"), Var.alloc("prop")));
		ptrn.add(new Triple(stmt, COUNT, Var.alloc("prop_count")));
		ptrn.add(new Triple(stmt, NodeFactory.createURI(RDF + "subject"), sub));
		ptrn.add(new Triple(stmt, NodeFactory.createURI(RDF + "object"), obj));

		ptrn.add(new Triple(sub, COUNT, Var.alloc("subD_count")));
		for (HypergraphBuilderOp.DimensionDef dim : subDims) {
			ptrn.add(new Triple(sub, NodeFactory.createURI(dim.uri), Var.alloc(dim.outVarname)));
		}
		ptrn.add(new Triple(obj, COUNT, Var.alloc("objD_count")));
		for (HypergraphBuilderOp.DimensionDef dim : objDims) {
			ptrn.add(new Triple(obj, NodeFactory.createURI(dim.uri), Var.alloc(dim.outVarname)));
		}

		return new Template(ptrn);
	}
}
