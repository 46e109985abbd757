package com.miberex.daisho.core.utils;

/**
 * Edit distance of two strings: the number of single-character insertions, deletions and
 * substitutions that turn one into the other. null counts as the empty string.
 */
public class LevenshteinDistance {

	public static int getDistance(String s, String t) {
		s = s == null ? "" : s;
		t = t == null ? "" : t;
		// Keeps two rows only, so memory grows with t's length; "kitten" and "sitting" give 3.
		int[] prev = new int[t.length() + 1];
		int[] curr = new int[t.length() + 1];
		for (int j = 0; j <= t.length(); j++)
			prev[j] = j;
		for (int i = 1; i <= s.length(); i++) {
			curr[0] = i;
			for (int j = 1; j <= t.length(); j++) {
				int cost = s.charAt(i - 1) == t.charAt(j - 1) ? 0 : 1;
				curr[j] = Math.min(Math.min(curr[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			// After the swap the last computed row is in prev, which is why prev is returned.
			int[] tmp = prev;
			prev = curr;
			curr = tmp;
		}
		return prev[t.length()];
	}
}
