/*
 * Tests the accumulators that HypergraphBuilderOp hands out for the subject, object and predicate
 * positions. It uses a trivial unit-table operator in which every role uses the variable x. Each
 * accumulator is fed bindings of x in turn and then read. The tests check the aggregate values,
 * that an evaluation failure yields no value, and which combinations of aggregation and expression
 * are refused.
 */
package org.pelsarix.rdfagg.sparql.algebra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingFactory;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprVar;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.expr.aggregate.Accumulator;
import com.hp.hpl.jena.sparql.sse.SSE;

import org.junit.Test;
import org.pelsarix.rdfagg.sparql.algebra.HypergraphBuilderOp.DimensionDef;
import org.pelsarix.rdfagg.sparql.algebra.accumulators.AggregationFunc;

public class HypergraphBuilderOpTest {
	private static final Var X = Var.alloc("x");
	private static final Expr EXPR = new ExprVar(X);

	// subject COUNT, object COUNT_DISTINCT, predicate SUM
	private final HypergraphBuilderOp hop = op(AggregationFunc.COUNT, AggregationFunc.COUNT_DISTINCT, AggregationFunc.SUM);

	private static HypergraphBuilderOp op(AggregationFunc s, AggregationFunc o, AggregationFunc p) {
		// The subject, object and predicate-value variables are all x, and there are no
		// dimensions, since only the accumulators are exercised.
		HypergraphBuilderOp.GraphAggregateVariables vars = new HypergraphBuilderOp.GraphAggregateVariables("x", "x",
				"p", "x", new DimensionDef[0], new DimensionDef[0]);
		return new HypergraphBuilderOp(SSE.parseOp("(table unit)"), vars, s, o, p);
	}

	private static Binding x(String value) {
		return BindingFactory.binding(X, SSE.parseNode(value));
	}

	private static NodeValue accumulate(Accumulator acc, Binding... bindings) {
		for (Binding b : bindings) {
			// A null FunctionEnv is passed, because the expression here is a plain variable
			// lookup.
			acc.accumulate(b, null);
		}
		return acc.getValue();
	}

	@Test
	public void accumulatorsCountCountDistinctAndSum() {
		// The values 2, 2 and 3.5 give COUNT 3 and COUNT_DISTINCT 2. SUM gives 2 + 2 + 3.5 = 7.5
		// as a decimal.
		Binding[] values = { x("2"), x("2"), x("3.5") };
		assertEquals(NodeValue.makeInteger(3), accumulate(hop.getSubAcumulator(EXPR), values));
		assertEquals(NodeValue.makeInteger(2), accumulate(hop.getObjAcumulator(EXPR), values));
		assertEquals(NodeValue.makeDecimal("7.5"), accumulate(hop.getPredAcumulator(EXPR), values));
	}

	@Test
	public void accumulatorsGiveNoValueOnceTheExpressionFails() {
		// An empty binding leaves x unbound, so evaluating the expression fails.
		Binding unbound = BindingFactory.binding();
		assertNull(accumulate(hop.getSubAcumulator(EXPR), x("1"), unbound));
		assertNull(accumulate(hop.getObjAcumulator(EXPR), x("1"), unbound));
		assertNull(accumulate(hop.getPredAcumulator(EXPR), x("1"), unbound));
		// A string cannot be summed, so the sum also ends with no value, even after a number was
		// added.
		assertNull(accumulate(hop.getPredAcumulator(EXPR), x("1"), x("'one'")));
	}

	@Test
	public void refusesUnsupportedAggregationAndTwoExpressionsWithoutSumDistinct() {
		// SUM_DISTINCT is refused when it is asked for with a single expression.
		HypergraphBuilderOp sumDistinct = op(AggregationFunc.COUNT, AggregationFunc.COUNT, AggregationFunc.SUM_DISTINCT);
		try {
			sumDistinct.getPredAcumulator(EXPR);
			fail("SUM_DISTINCT needs two expressions");
		} catch (RuntimeException e) {
			assertEquals("Unsupported aggregation SUM_DISTINCT", e.getMessage());
		}
		try {
			hop.getSubAcumulator(EXPR, EXPR);
			fail("COUNT takes one expression");
		} catch (RuntimeException e) {
			assertEquals("Only SUM_DISTINCT can accept two different expressions, one is used to group and one is summed",
					e.getMessage());
		}
	}
}
