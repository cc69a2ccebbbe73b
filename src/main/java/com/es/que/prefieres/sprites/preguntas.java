/*
 * Holds one question as read from the backend, with vote counts that start from the stored numbers
 * and grow locally as the player votes; both shares are recomputed from the two counts on every
 * call.
 */
package com.es.que.prefieres.sprites;

/** One question: its two options and their votes. */
public class preguntas {
	private final String key, op1, op2;
	private int op1_votes, op2_votes;
	private final int idQ, priority, reported, badgrammar;

	public preguntas(String key, String op1, String op2, Number op1_votes, Number op2_votes, int idQ, int priority, int reported, int badgrammar) {
		this.key = key;
		this.op1 = op1;
		this.op2 = op2;
		// A missing count reads as 0, and any other Number is cut to an int.
		this.op1_votes = op1_votes == null ? 0 : op1_votes.intValue();
		this.op2_votes = op2_votes == null ? 0 : op2_votes.intValue();
		this.idQ = idQ;
		this.priority = priority;
		this.reported = reported;
		this.badgrammar = badgrammar;
	}

	public String getKey() {
		return key;
	}

	public String getOp1() {
		return op1;
	}

	public String getOp2() {
		return op2;
	}

	public int getOp1_votes() {
		return op1_votes;
	}

	public int getOp2_votes() {
		return op2_votes;
	}

	public int getIdQ() {
		return idQ;
	}

	public int getPriority() {
		return priority;
	}

	public int getReported() {
		return reported;
	}

	public int getBadGrammar() {
		return badgrammar;
	}

	public void incrementOp1_votes() {
		op1_votes++;
	}

	public void incrementOp2_votes() {
		op2_votes++;
	}

	/** The first option's share of all votes, in %. */
	public float getPercentage1() {
		return share(op1_votes);
	}

	public float getPercentage2() {
		return share(op2_votes);
	}

	private float share(int votes) {
		int total = op1_votes + op2_votes;
		// With no votes both shares are 0 instead of a division by zero; e.g. 4 and 1 votes give
		// 80.0 and 20.0.
		return total == 0 ? 0 : votes * 100f / total;
	}
}
