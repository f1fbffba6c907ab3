package org.pelsarix.rdfagg.sparql.algebra;

import com.hp.hpl.jena.graph.Node;

import java.util.List;

/**
 * Key for predicate accumulators, equal when property and both dimension lists are equal; the hash
 * multiplies the three parts' hashes, so equal keys hash alike.
 */
class HypergraphTriple {
	/**
	 * Shared with the subject and object maps as their keys, so these lists must not change after
	 * the triple is stored.
	 */
	List<Node> nodes1;
	List<Node> nodes2;
	final Node property;

	HypergraphTriple(List<Node> ns1, List<Node> ns2, Node prop) {
		this.nodes1 = ns1;
		this.nodes2 = ns2;
		this.property = prop;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (!obj.getClass().equals(this.getClass()))
			return false;
		HypergraphTriple other = (HypergraphTriple) obj;
		if (other.property.equals(this.property) && other.nodes1.equals(this.nodes1)
				&& other.nodes2.equals(this.nodes2))
			return true;
		else
			return false;
	}

	@Override
	public int hashCode() {
		return this.property.hashCode() * this.nodes1.hashCode() * this.nodes2.hashCode();
	}

	@Override
	public String toString() {
		return nodes1 + " -- " + property + " --> " + nodes2;
	}
}
