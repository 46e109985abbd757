package com.miberex.daisho.vcard;

import com.miberex.daisho.core.utils.LevenshteinDistance;
import com.miberex.daisho.core.utils.Pair;
import com.miberex.daisho.vcard.parameters.Charset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.fortuna.ical4j.vcard.Group;
import net.fortuna.ical4j.vcard.Parameter;
import net.fortuna.ical4j.vcard.Property;

public class PropertyMatcher
{

	/**
	 * Scores similarity of two strings. Strings do not have to be non-null. Score is the
	 * number of changes needed to transform one string to another, so lower is more similar.
	 */
	public static int scoreStringSimilarity(String firstString, String secondString){
		return LevenshteinDistance.getDistance(firstString, secondString);
	}

	/**
	 * Scores similarity of two Property objects based on the strings themselves. An optional
	 * PropertySubString can be supplied to limit checks to a substring. subStringProvider can be
	 * null.
	 */
	public static int scorePropertySimilarity(Property prop1, Property prop2, PropertySubString subStringProvider){
		String firstString = null;
		String secondString = null;

		if(subStringProvider != null){
			firstString = prop1 != null ? subStringProvider.getSubString(prop1) : null;
			secondString = prop2 != null ? subStringProvider.getSubString(prop2) : null;

		}else{
			firstString = prop1 != null ? prop1.getValue() : null;
			secondString = prop2 != null ? prop2.getValue() : null;
		}

		return scoreStringSimilarity(firstString, secondString);
	}

	/**
	 * Calculates similarity of two Property objects based on their values
	 */
	public static int scorePropertySimilarity(Property prop1, Property prop2){
		return scorePropertySimilarity(prop1, prop2, null);
	}

	/**
	 * Scores the similarity of two properties based on their parameters. If the two parameter lists
	 * are identical then the similarity is 0 (most similar).
	 */
	public static int scoreParamSimilarity(Property first, Property second){
		return scoreParamSimilarity(first.getParameters(), second.getParameters());
	}

	/**
	 * Scores the similarity of two properties based on their parameters. If the two parameter lists
	 * are identical then the similarity is 0 (most similar).
	 */
	public static int scoreParamSimilarity(List<Parameter> firstParams, List<Parameter> secondParams){
		// Two empty lists score 0 without being copied.
		if(firstParams.isEmpty() && secondParams.isEmpty())
			return 0;

		// The copies leave out ENCODING and CHARSET, so those parameters never count as
		// differences.
		List<Parameter> list1 = copyParams(firstParams);
		List<Parameter> list2 = copyParams(secondParams);

		// Matching uses the original lists, and its toString is compared without regard to case. A
		// parameter appearing twice on one side is removed only once from the copy, so duplicates
		// still count.
		for(Parameter p1 : firstParams){
			for(Parameter p2 : secondParams){
				String s1 = p1.toString();
				String s2 = p2.toString();
				if(s1.equalsIgnoreCase(s2)){
					list1.remove(p1);
					list2.remove(p2);
				}
			}
		}

		// The score is the number of leftover parameters on both sides; for example, TYPE=HOME
		// against TYPE=WORK gives 2.
		return list1.size() + list2.size();
	}

	/**
	 * Checks if the properties belong to the same Group. Null is a valid group.
	 */
	public static boolean hasSameGroup(Property first, Property second){
		Group g1 = first.getGroup();
		Group g2 = second.getGroup();

		// Having no group counts as its own group, which matches only another property with no
		// group.
		if(g1 == null && g2 == null){
			// They both share the default group.
			return true;
		}else if(g1 == null){
			// Not the same anymore
			return false;
		}else if(g2 == null){
			// Not the same anymore
			return false;
		}

		// Groups are compared by their string form, with case significant.
		String s1 = g1.toString();
		String s2 = g2.toString();
		return s1.equals(s2);
	}

	/**
	 * Checks if the two properties have the same parameters
	 */
	public static boolean hasSameParameters(Property first, Property second){
		if(scoreParamSimilarity(first, second) == 0){
			return true;
		}
		return false;
	}

	/**
	 * Attempts to match the properties in the two list using the group information.
	 */
	public static List<Pair<Property, Property>> matchPropertiesOnGroupAndParams(List<Property> firstList,
			List<Property> secondList){

		firstList = firstList == null ? new ArrayList<Property>() : firstList;

		secondList = secondList == null ? new ArrayList<Property>() : secondList;

		// Each result pair holds one property from each list, or null on the side with no partner.
		if(firstList.isEmpty() && secondList.isEmpty()){
			return new LinkedList<Pair<Property, Property>>();
		}

		List<Pair<Property, Property>> pairs = new LinkedList<Pair<Property, Property>>();

		// The key null stands for properties with no group; HashMap accepts a null key.
		HashMap<String, List<Property>> firstMap = buildGroupMap(firstList);
		HashMap<String, List<Property>> secondMap = buildGroupMap(secondList);

		List<String> keys = new LinkedList<String>(firstMap.keySet());
		for(String group : keys){
			// Keys whose groups matched are removed from secondMap, so what is left afterwards
			// exists only in the second list.
			List<Property> props1 = firstMap.remove(group);

			if(secondMap.containsKey(group)){
				// Have a match
				List<Property> props2 = secondMap.remove(group);
				List<Pair<Property, Property>> pairs2 = matchPropertiesOnParams(props1, props2);
				pairs.addAll(pairs2);

			}else{
				// Don't have a match
				for(Property p : props1){
					Pair<Property, Property> pair = new Pair<Property, Property>(p, null);
					pairs.add(pair);
				}
			}
		}

		if(!secondMap.isEmpty()){
			// not matched in first list so just add them
			for(String group : secondMap.keySet()){
				for(Property p : secondMap.get(group)){
					Pair<Property, Property> pair = new Pair<Property, Property>(null, p);
					pairs.add(pair);
				}
			}
		}

		return pairs;
	}

	/**
	 * Attempts to match the properties in the two list using the parameters. These lists should be
	 * of the same group. Matching will occur to best match.
	 */
	public static List<Pair<Property, Property>> matchPropertiesOnParams(List<Property> firstList, List<Property> secondList){

		// make copies as there will be destructive operations on these
		// lists
		firstList = new LinkedList<Property>(firstList);
		secondList = new LinkedList<Property>(secondList);

		List<Pair<Property, Property>> pairs = new LinkedList<Pair<Property, Property>>();

		// Greedy matching: the closest pair left is taken first, then both of its members are
		// removed and the search runs again.
		Pair<Property, Property> pair = findBestMatch(firstList, secondList);

		while(pair != null){
			// They are the best pair left. So do a pop and push to avoid
			// having to specify comparators
			pairs.add(pair);
			firstList.remove(pair.getE1());
			secondList.remove(pair.getE2());

			pair = findBestMatch(firstList, secondList);
		}

		for(Property p : firstList){
			pairs.add(new Pair<Property, Property>(p, null));
		}

		for(Property p : secondList){
			pairs.add(new Pair<Property, Property>(null, p));
		}

		return pairs;
	}

	/**
	 * Find the pair of properties that have the same parameters. In the case of multiple properties
	 * matching a set of parameters the pair with the best value match will be returned.If no criteria
	 * are matched then this method returns null.
	 */
	public static Pair<Property, Property> findBestMatch(List<Property> firstList, List<Property> secondList){

		if(firstList.isEmpty() || secondList.isEmpty())
			return null;

		// Pairs with a value distance of 50 or more are never matched; they end up as unpaired
		// entries.
		int bestValueScore = 50;
		Property best1 = null;
		Property best2 = null;

		for(Property p1 : firstList){
			for(Property p2 : secondList){
				// Only properties with matching parameters can pair; on a tie in distance, the
				// first pair found wins.
				if(hasSameParameters(p1, p2)){
					int valueScore = scorePropertySimilarity(p1, p2);
					if(valueScore < bestValueScore){
						bestValueScore = valueScore;
						best1 = p1;
						best2 = p2;
					}
				}
			}
		}

		if(bestValueScore < 50)
			return new Pair<Property, Property>(best1, best2);

		return null;
	}

	/**
	 * Creates a map of properties keyed by group
	 */
	private static HashMap<String, List<Property>> buildGroupMap(List<Property> properties){
		HashMap<String, List<Property>> map = new HashMap<String, List<Property>>();

		for(Property prop : properties){
			Group group = prop.getGroup();
			String groupName = group != null ? group.toString() : null;
			List<Property> props = map.get(groupName);

			if(props == null){
				props = new LinkedList<Property>();
				map.put(groupName, props);
			}

			props.add(prop);
		}

		return map;
	}

	private static List<Parameter> copyParams(List<Parameter> parameters){
		LinkedList<Parameter> params = new LinkedList<Parameter>();
		for(Parameter parameter : parameters){

			// Skip ENCODING, CHARSET parameters, these are special parameters
			// that shouldn't be included in comparisons.
			if(!parameter.getId().equals(Parameter.Id.ENCODING) && !(parameter instanceof Charset)){

				params.add(parameter);
			}
		}
		return params;
	}

	/**
	 * Allows a property to provide a substring to limit the comparison performed by
	 * scorePropertySimilarity(Property, Property).
	 */
	public static interface PropertySubString {

		public String getSubString(Property prop);
	}

}
