package com.torbedor.iReader.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CollectionUtil {
	
	/**
	 * 比较两个集合的差集(不等于补集)
	 * 如a集合1,2,3,b集合2,3,4
	 * 返回(1,4)
	 * 另一种为补集(a减b)时返回(1)
	 * @return 如果一个参数为null或size==0，返回另一个参数，否则返回差集相应的集合
	 */
    public static <T> List<T> getDifferent(List<T> a, List<T> b) {
    	// Returns the other list itself, not a copy, so changes to the result affect the caller's
    	// list.
    	if (a == null || a.size() == 0) {
			return b;
		}
    	if (b == null || b.size() == 0) {
			return a;
		}
    	List<T> tmp = new ArrayList<>();
		// Equal sizes pick b as small. Example: a = [1,2,3] and b = [2,3,4] give [4, 1]:
		// small-only elements come first in list order, then large-only ones in HashMap order.
		List<T> small = a.size() >= b.size() ? b : a;
		List<T> large = small == a ? b : a;
		Map<T, Integer> map = new HashMap<>(large.size());
		for (T t : large) {//大集合对应为1
			map.put(t, 1);
		}
		for (T t : small) {
			Integer count = map.get(t);
			// A duplicate in small that is absent from large is added once per occurrence.
			// Duplicates in large collapse to one.
			if (count == null) {//小集合不存在时，出值为(小集合)
				tmp.add(t);
			}else {
				map.put(t, 2);//大集合中已存在，设为2
			}
		}
		for (java.util.Map.Entry<T, Integer> entry : map.entrySet()) {
			if (entry.getValue() == 1) {//大集合中没有被减去的，初值为(大集合中不存在)
				tmp.add(entry.getKey());
			}
		}
		return tmp;
    }
    
    /**
     * Creates a <i>mutable</i> <tt>HashSet</tt> instance containing the given elements in unspecified order.
     *
     * @param elements the elements that the set should contain
     * @return a newly created <tt>HashSet</tt> containing those elements (minus duplicates)
     */
    public static <E> HashSet<E> newHashSet(E... elements) {
      // A null array throws NullPointerException; repeated elements are kept once.
      HashSet<E> set = new HashSet<E>(elements.length);
      Collections.addAll(set, elements);
      return set;
    }
}
