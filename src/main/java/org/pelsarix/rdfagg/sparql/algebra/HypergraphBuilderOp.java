/*
 * Describes a custom algebra operator that wraps a source op and carries the settings for folding
 * its rows into a hypergraph: which variables form subject and object dimensions and which
 * aggregation applies to subjects, objects and predicates. It does not evaluate itself;
 * CustomOpExecutor runs the source and hands both to HypergraphQueryIterator, which asks this op
 * for a fresh accumulator per group and passes the shared environment to each accumulate call.
 */
package org.pelsarix.rdfagg.sparql.algebra;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.op.OpExt;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.aggregate.Accumulator;
import com.hp.hpl.jena.sparql.function.FunctionEnv;
import com.hp.hpl.jena.sparql.serializer.SerializationContext;
import com.hp.hpl.jena.sparql.util.NodeIsomorphismMap;

import org.apache.jena.atlas.io.IndentedWriter;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AccCountVar;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AccCountVarDistinct;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AccSum;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AccSumDistinct;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AggregationFunc;

public class HypergraphBuilderOp extends OpExt {

	private Op source;
	private final GraphAggregateVariables vars;
	private final AggregationFunc subAggFunc;
	private final AggregationFunc objAggFunc;
	private final AggregationFunc predAggFunc;
	/**
	 * ExecutionContext over ARQ's global context with null for its other three arguments, serving
	 * as the function environment the iterator passes to every accumulate call.
	 */
	FunctionEnv environment;

	public HypergraphBuilderOp(Op op, GraphAggregateVariables vars, AggregationFunc sAggFunc, AggregationFunc oAggFunc,
			AggregationFunc pAggFunc) {
		super("build_hypergraph");
		this.source = op;
		this.vars = vars;
		this.subAggFunc = sAggFunc;
		this.objAggFunc = oAggFunc;
		this.predAggFunc = pAggFunc;
		this.environment = new ExecutionContext(ARQ.getContext(), null, null, null);
	}

	public GraphAggregateVariables getVars() {
		return vars;
	}

	/**
	 * Maps COUNT, COUNT_DISTINCT and SUM to a single-expression accumulator over expr; every other
	 * value, SUM_DISTINCT included, throws, and a null aggFunc fails with NullPointerException
	 * from the enum switch.
	 */
	private Accumulator getAccumulator(AggregationFunc aggFunc, Expr expr) {
		switch (aggFunc) {
		case COUNT:
			return new AccCountVar(expr);
		case COUNT_DISTINCT:
			return new AccCountVarDistinct(expr);
		case SUM:
			return new AccSum(expr);

		default:
			throw new RuntimeException("Unsupported aggregation " + aggFunc);
		}
	}

	public Accumulator getObjAcumulator(Expr expr) {
		return getAccumulator(objAggFunc, expr);
	}

	/**
	 * Only SUM_DISTINCT is accepted here; the iterator passes the object variable first and the
	 * aggregation variable second, and calls this overload only when those two names differ.
	 */
	public Accumulator getObjAcumulator(Expr expr1, Expr expr2) {
		if (objAggFunc.equals(AggregationFunc.SUM_DISTINCT)) {
			return new AccSumDistinct(expr1, expr2);
		} else {
			throw new RuntimeException(
					"Only SUM_DISTINCT can accept two different expressions, one is used to group and one is summed");
		}
	}

	public Accumulator getSubAcumulator(Expr expr) {
		return getAccumulator(subAggFunc, expr);
	}

	public Accumulator getSubAcumulator(Expr expr1, Expr expr2) {
		if (subAggFunc.equals(AggregationFunc.SUM_DISTINCT)) {
			return new AccSumDistinct(expr1, expr2);
		} else {
			throw new RuntimeException(
					"Only SUM_DISTINCT can accept two different expressions, one is used to group and one is summed");
		}
	}

	/**
	 * Predicates have no two-expression form, so SUM_DISTINCT for them throws via getAccumulator.
	 */
	public Accumulator getPredAcumulator(Expr expr) {
		return getAccumulator(predAggFunc, expr);
	}

	@Override
	public Op effectiveOp() {
		return this.source;
	}

	public Op getSourceOp() {
		return this.source;
	}

	@Override
	public QueryIterator eval(QueryIterator input, ExecutionContext ctxt) {
		throw new UnsupportedOperationException("HypergraphBuilderOp is not meant to be evaluated using this method");
	}

	@Override
	public void outputArgs(IndentedWriter out, SerializationContext sc) {

	}

	@Override
	public boolean equalTo(Op other, NodeIsomorphismMap isoMap) {
		return false;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public void output(IndentedWriter out) {
		out.print('(');
		out.print(getName());
		out.newline();
		out.incIndent();
		source.output(out);
		out.decIndent();
		out.print(')');
	}

	/**
	 * uri - dimension type 
	 * invar - input column, outvar - output column
	 */
	public static class DimensionDef {
		public final String uri;
		/**
		 * Read from every source binding; its value becomes this dimension's element of the group
		 * key, or null when unbound.
		 */
		public final String inVarname;
		public final String outVarname;

		public DimensionDef(String uri, String invar, String outvar) {
			this.uri = uri;
			this.inVarname = invar;
			this.outVarname = outvar;
		}

	}

	/**
	 * If you use single pass & not distinct, then subAggVar == subVar,
	 * objAggVar == objVar
	 */
	public static class GraphAggregateVariables {
		/**
		 * Array order fixes the element order of the subject group key and of the produced
		 * dimension bindings.
		 */
		final DimensionDef[] subDims;
		final DimensionDef[] objDims;
		/**
		 * When equal to subVar the iterator builds a one-expression accumulator over it; otherwise
		 * it uses the two-expression form with subVar as the first argument.
		 */
		final String subAggVar;
		final String objAggVar;
		final String predAggVar;
		final String predVar;
		final String subVar;
		final String objVar;

		public GraphAggregateVariables(String sVar, String sAggVar, String oVar, String oAggVar, String pVar,
				String pAggVar, DimensionDef[] subDimsVars, DimensionDef[] objDimsVars) {
			this.predVar = pVar;
			this.subDims = subDimsVars;
			this.objDims = objDimsVars;
			this.subAggVar = sAggVar;
			this.objAggVar = oAggVar;
			this.predAggVar = pAggVar;
			this.subVar = sVar;
			this.objVar = oVar;
		}

		/**
		 * Uses each aggregation variable as its own base variable, so subAggVar equals subVar and
		 * objAggVar equals objVar and the single-expression accumulators are chosen.
		 */
		public GraphAggregateVariables(String sAggVar, String oAggVar, String pVar, String pAggVar,
				DimensionDef[] subDimsVars, DimensionDef[] objDimsVars) {
			this(sAggVar, sAggVar, oAggVar, oAggVar, pVar, pAggVar, subDimsVars, objDimsVars);
		}

		public DimensionDef[] getSubDims() {
			return subDims;
		}

		public DimensionDef[] getObjDims() {
			return objDims;
		}
	}
}
