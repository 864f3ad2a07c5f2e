/*
 * Holds one findMatches result: each run as a position list by direction, plus all matched
 * positions in one set.
 */
package com.sytera.pippop.engine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MatchResults {

    public List<List<GridPos>> horizontalMatches = new ArrayList<List<GridPos>>();
    public List<List<GridPos>> verticalMatches = new ArrayList<List<GridPos>>();
    public Set<GridPos> piecesMatched = new HashSet<GridPos>();

}
