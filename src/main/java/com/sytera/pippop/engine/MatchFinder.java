/*
 * Finds runs of three or more same-type pieces on the 7x7 grid, scanning each column by y and then
 * each row by x. One stack holds the current run; when a run ends, checkCurrentSet records it if
 * it has at least three positions. Each run goes into MatchResults as its own list under vertical
 * or horizontal, and every matched position into piecesMatched.
 */
package com.sytera.pippop.engine;

import com.sytera.pippop.entity.pieces.Piece;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Stack;

public class MatchFinder {

    public static MatchResults findMatches(Piece[][] m_Pieces) {
        MatchResults results = new MatchResults();

        //search through vertically

        Stack<GridPos> currentSet = new Stack<GridPos>();

        Piece currentPiece;
        GridPos prevPiece;

        // Flushing at the start of each column stops runs joining across columns; the call after
        // the loop handles the last column.
        for (int x = 0; x < 7; x++) {

            checkCurrentSet(currentSet, results.piecesMatched, results.verticalMatches);
            currentSet.clear();

            for (int y = 0; y < 7; y++) {

                currentPiece = m_Pieces[x][y];
                // Empty, falling or swapping cells never take part in a match; they end the run
                // before them.
                if (currentPiece == null || currentPiece.isFalling() || currentPiece.isSwapping()) {
                    checkCurrentSet(currentSet, results.piecesMatched, results.verticalMatches);
                    currentSet.clear();
                    continue;
                }

                if (currentSet.size() == 0) {
                    currentSet.push(new GridPos(x, y));
                    continue;
                }

                prevPiece = currentSet.peek();

                // The stack's top is always the previous cell in this line, so this compares
                // neighbours.
                if (m_Pieces[prevPiece.x][prevPiece.y].getType() == currentPiece.getType()) {
                    currentSet.push(new GridPos(x, y));
                } else {
                    checkCurrentSet(currentSet, results.piecesMatched, results.verticalMatches);
                    currentSet.clear();
                    currentSet.push(new GridPos(x, y));
                }

            }
        }

        checkCurrentSet(currentSet, results.piecesMatched, results.verticalMatches);

        //search through horizontally

        for (int y = 0; y < 7; y++) {

            // A short run left from the vertical pass is dropped here: checkCurrentSet ignores it
            // and clear follows.
            checkCurrentSet(currentSet, results.piecesMatched, results.horizontalMatches);
            currentSet.clear();

            for (int x = 0; x < 7; x++) {

                currentPiece = m_Pieces[x][y];
                if (currentPiece == null || currentPiece.isFalling() || currentPiece.isSwapping()) {
                    checkCurrentSet(currentSet, results.piecesMatched, results.horizontalMatches);
                    currentSet.clear();
                    continue;
                }

                if (currentSet.size() == 0) {
                    currentSet.push(new GridPos(x, y));
                    continue;
                }

                prevPiece = currentSet.peek();

                if (m_Pieces[prevPiece.x][prevPiece.y].getType() == currentPiece.getType()) {
                    currentSet.push(new GridPos(x, y));
                } else {
                    checkCurrentSet(currentSet, results.piecesMatched, results.horizontalMatches);
                    currentSet.clear();
                    currentSet.push(new GridPos(x, y));
                }

            }
        }

        checkCurrentSet(currentSet, results.piecesMatched, results.horizontalMatches);


        return results;
    }

    /**
     * Runs under 3 stay in the stack for the caller to clear. Popping stores the group in reverse
     * scan order: a run at y 2,3,4 is listed 4,3,2.
     */
    private static void checkCurrentSet(Stack<GridPos> currentSet, Set<GridPos> piecesMatched, List<List<GridPos>> lineMatches) {
        if (currentSet.size() < 3) return;
        GridPos p;
        List<GridPos> currentGroup = new ArrayList<GridPos>();
        while (!currentSet.isEmpty()) {
            p = currentSet.pop();
            currentGroup.add(p);
            piecesMatched.add(p);
        }
        lineMatches.add(currentGroup);
    }
}
