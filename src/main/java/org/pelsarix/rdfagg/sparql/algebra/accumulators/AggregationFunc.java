package org.pelsarix.rdfagg.sparql.algebra.accumulators;

public enum AggregationFunc {
	COUNT,

	/**
	 * Counts the distinct values.
	 */
	COUNT_DISTINCT, 

	/**
	 * Adds up every value, including repeated ones.
	 */
	SUM,

	/**
	 * Similar to distinct count but use the values to actually sum their values. 
	 */
	SUM_DISTINCT
}
