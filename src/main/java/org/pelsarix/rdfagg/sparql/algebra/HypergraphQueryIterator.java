/*
 * Folds every row of the source iterator into hypergraph groups when constructed, then replays one
 * row per distinct (subject key, object key, predicate) triple. A subject key is the list of the
 * row's values for the subject dimension variables, an object key likewise; each key and each
 * triple gets its own accumulator, created on first sight and fed every matching row. Output rows
 * carry the dimension values, hash-named subject and object nodes, the predicate and the three
 * aggregate values.
 */
package org.pelsarix.rdfagg.sparql.algebra;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingHashMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIteratorBase;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprVar;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.expr.aggregate.Accumulator;
import com.hp.hpl.jena.sparql.serializer.SerializationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.jena.atlas.io.IndentedWriter;

public class HypergraphQueryIterator extends QueryIteratorBase {

	/**
	 * One accumulator per distinct list of subject dimension values, looked up again when rows are
	 * produced.
	 */
	HashMap<List<Node>, Accumulator> subjectsMap = new HashMap<List<Node>, Accumulator>();
	HashMap<List<Node>, Accumulator> objectsMap = new HashMap<List<Node>, Accumulator>();
	HashMap<HypergraphTriple, Accumulator> predicatesMap = new HashMap<HypergraphTriple, Accumulator>();

	private Iterator<HypergraphTriple> iter;

	private HypergraphBuilderOp.GraphAggregateVariables vars;

	public HypergraphQueryIterator(HypergraphBuilderOp hop, QueryIterator input) {
		vars = hop.getVars();
		Expr subAggVarExpr = new ExprVar(vars.subAggVar);
		Expr subVarExpr = new ExprVar(vars.subVar);
		Expr objAggVarExpr = new ExprVar(vars.objAggVar);
		Expr objVarExpr = new ExprVar(vars.objVar);
		Expr propAggVarExpr = new ExprVar(vars.predAggVar);

		Var predVar = Var.alloc(vars.predVar);
		// The whole input is drained here, before the first hasNext call, so grouping finishes at
		// construction time. For example rows with keys ([a],[x],p), ([a],[x],p), ([a],[y],p) feed
		// the [a] subject accumulator three times, [x] twice and [y] once, and leave two triple
		// keys, so two rows come out.
		while (input.hasNext()) {
			Binding binding = input.nextBinding();

			Node prop = binding.get(predVar);

			List<Node> subDs = new ArrayList<>();
			for (HypergraphBuilderOp.DimensionDef sd : hop.getVars().subDims) {
				subDs.add(binding.get(Var.alloc(sd.inVarname)));
			}
			List<Node> objDs = new ArrayList<>();
			for (HypergraphBuilderOp.DimensionDef od : hop.getVars().objDims) {
				objDs.add(binding.get(Var.alloc(od.inVarname)));
			}

			if (!subjectsMap.containsKey(subDs)) {
				// Equal names select the one-expression accumulator; differing names select the
				// two-expression overload, which throws unless the aggregation is SUM_DISTINCT.
				if (vars.subAggVar.equals(vars.subVar)) {
					subjectsMap.put(subDs, hop.getSubAcumulator(subAggVarExpr));
				} else {
					subjectsMap.put(subDs, hop.getSubAcumulator(subVarExpr, subAggVarExpr));
				}
			}
			subjectsMap.get(subDs).accumulate(binding, hop.environment);

			if (!objectsMap.containsKey(objDs)) {
				if (vars.objAggVar.equals(vars.objVar)) {
					objectsMap.put(objDs, hop.getObjAcumulator(objAggVarExpr));
				} else {
					objectsMap.put(objDs, hop.getObjAcumulator(objVarExpr, objAggVarExpr));
				}
			}
			objectsMap.get(objDs).accumulate(binding, hop.environment);

			HypergraphTriple triple = new HypergraphTriple(subDs, objDs, prop);
			if (!predicatesMap.containsKey(triple)) {
				predicatesMap.put(triple, hop.getPredAcumulator(propAggVarExpr));
			}
			predicatesMap.get(triple).accumulate(binding, hop.environment);

		}
		// Output order follows HashMap key order, which is unspecified.
		this.iter = predicatesMap.keySet().iterator();
	}

	@Override
	public void output(IndentedWriter out, SerializationContext sc) {

	}

	@Override
	protected void closeIterator() {

	}

	@Override
	protected boolean hasNextBinding() {
		return this.iter.hasNext();
	}

	@Override
	protected Binding moveToNextBinding() {
		HypergraphTriple triple = this.iter.next();

		BindingHashMap binding = new BindingHashMap();

		// The aggregated subject/object node is a URI built from the hash of its dimension values
		StringBuilder subBuffer = new StringBuilder();
		// Concatenates the Node toString forms in dimension order; for instance text ab hashes to
		// 3105 (97 × 31 + 98), giving the URI 3105, and a negative hash keeps its minus sign.
		for (int i = 0; i < vars.subDims.length; i++) {
			Node val = triple.nodes1.get(i);
			subBuffer.append(val.toString());
			binding.add(Var.alloc(vars.subDims[i].outVarname), val);
		}
		// subD_count, objD_count and prop_count are fixed output variable names, as are sub and
		// obj.
		bindCount(binding, "subD_count", subjectsMap.get(triple.nodes1));
		binding.add(Var.alloc("sub"), NodeFactory.createURI(String.valueOf(subBuffer.toString().hashCode())));

		StringBuilder objBuffer = new StringBuilder();
		for (int i = 0; i < vars.objDims.length; i++) {
			Node val = triple.nodes2.get(i);
			objBuffer.append(val.toString());
			binding.add(Var.alloc(vars.objDims[i].outVarname), val);
		}
		bindCount(binding, "objD_count", objectsMap.get(triple.nodes2));
		binding.add(Var.alloc("obj"), NodeFactory.createURI(String.valueOf(objBuffer.toString().hashCode())));

		binding.add(Var.alloc(vars.predVar), triple.property);
		bindCount(binding, "prop_count", predicatesMap.get(triple));

		return binding;
	}

	/** Binds the accumulator's value; a count whose accumulator met an error has no value and stays unbound */
	private static void bindCount(BindingHashMap binding, String varname, Accumulator acc) {
		NodeValue count = acc.getValue();
		if (count != null) {
			binding.add(Var.alloc(varname), count.asNode());
		}
	}

	@Override
	protected void requestCancel() {

	}

}
