/*
 * Suggests moves by trying each swap of a piece with an orthogonal neighbour on an int copy of the
 * grid and measuring the run the moved piece would make. getPieceSwapValues gives each cell its
 * best score, 0 or 3 to 7. findBestMove and findWorstMove return a random piece among those with
 * the highest or lowest non-zero score, and findPieceMove chooses which neighbour a piece should
 * swap with.
 */
package com.sytera.pippop.engine;

import com.sytera.pippop.entity.pieces.Piece;

import java.util.ArrayList;
import java.util.List;

public class MoveSuggestor {
    public static Piece findBestMove(Piece[][] m_Pieces) {
        int[][] maxValue = getPieceSwapValues(m_Pieces);

        // 7 is a full row or column; null comes back when no swap makes any match.
        for (int lookingFor = 7; lookingFor >= 3; lookingFor--) {
            List<GridPos> suggestions = new ArrayList<GridPos>();
            boolean foundSome = false;

            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 7; x++) {
                    if (maxValue[x][y] == lookingFor) {
                        GridPos gp = new GridPos();
                        gp.x = x;
                        gp.y = y;
                        suggestions.add(gp);
                        foundSome = true;
                    }
                }
            }

            if (foundSome) {
                GridPos gp = suggestions.get((int) (Math.random() * suggestions.size()));
                return m_Pieces[gp.x][gp.y];
            }
        }

        return null;
    }

    public static Piece findWorstMove(Piece[][] m_Pieces) {
        int[][] maxValue = getPieceSwapValues(m_Pieces);

        // Same search as findBestMove, from the smallest match upward.
        for (int lookingFor = 3; lookingFor <= 7; lookingFor++) {
            List<GridPos> suggestions = new ArrayList<GridPos>();
            boolean foundSome = false;

            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 7; x++) {
                    if (maxValue[x][y] == lookingFor) {
                        GridPos gp = new GridPos();
                        gp.x = x;
                        gp.y = y;
                        suggestions.add(gp);
                        foundSome = true;
                    }
                }
            }

            if (foundSome) {
                GridPos gp = suggestions.get((int) (Math.random() * suggestions.size()));
                return m_Pieces[gp.x][gp.y];
            }
        }

        return null;
    }

    /**
     * Takes getRow() as x and getColumn() as y; ties go to left, then y+1, then right, then y-1.
     */
    public static Piece findPieceMove(Piece piece, Piece[][] m_Pieces) {
        int x = piece.getRow();
        int y = piece.getColumn();

        int leftVal = 0, upVal = 0, downVal = 0, rightVal = 0;

        if (x > 0) leftVal = getSwapValue(x, y, x - 1, y, m_Pieces);
        if (y < 6) upVal = getSwapValue(x, y, x, y + 1, m_Pieces);
        if (y > 0) downVal = getSwapValue(x, y, x, y - 1, m_Pieces);
        if (x < 6) rightVal = getSwapValue(x, y, x + 1, y, m_Pieces);

        if (firstIsBiggestValue(leftVal, upVal, downVal, rightVal)) return m_Pieces[x - 1][y];
        if (firstIsBiggestValue(upVal, leftVal, downVal, rightVal)) return m_Pieces[x][y + 1];
        if (firstIsBiggestValue(rightVal, upVal, leftVal, downVal)) return m_Pieces[x + 1][y];
        if (firstIsBiggestValue(downVal, upVal, leftVal, rightVal)) return m_Pieces[x][y - 1];

        return null;
    }

    /**
     * Using >= lets an equal value count as biggest, so call order in findPieceMove breaks ties.
     */
    private static boolean firstIsBiggestValue(int val1, int val2, int val3, int val4) {
        return val1 >= val2 && val1 >= val3 && val1 >= val4;
    }

    /**
     * Snapshot of piece types so a swap can be tried without moving real pieces. An empty cell
     * is -1.
     */
    public static int[][] getGrid(Piece[][] m_Pieces) {
        int[][] grid = new int[7][7];

        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                grid[x][y] = m_Pieces[x][y] == null ? -1 : m_Pieces[x][y].getType();
            }
        }
        return grid;
    }

    /**
     * Scores only the run the swapper's type forms at (x2, y2); what the swappee forms at (x1, y1)
     * is not counted. Counts each way plus 1 for the moved piece: two matching cells right and one
     * left give 4; lengths under 3 become 0.
     */
    private static int getSwapValue(int x1, int y1, int x2, int y2, Piece[][] m_Pieces) {
        Piece swapper = m_Pieces[x1][y1];
        Piece swappee = m_Pieces[x2][y2];

        //nulls and falling or swapping pieces can't be swapped
        if (swapper == null || swapper.isFalling() || swapper.isSwapping()) return 0;
        if (swappee == null || swappee.isFalling() || swappee.isSwapping()) return 0;

        //if same value, no move to be made, so return 0
        if (swapper.getType() == swappee.getType()) return 0;

        //set up the new grid
        int[][] futureGrid = getGrid(m_Pieces);
        futureGrid[x1][y1] = swappee.getType();
        futureGrid[x2][y2] = swapper.getType();

        int type = swapper.getType();

        //check horizontal and vertical to see if we get a result (will return 0 or 3+)
        int horizontal = getMatchValue(x2, y2, 1, 0, type, futureGrid, m_Pieces) + 1 + getMatchValue(x2, y2, -1, 0, type, futureGrid, m_Pieces);
        int vertical = getMatchValue(x2, y2, 0, -1, type, futureGrid, m_Pieces) + 1 + getMatchValue(x2, y2, 0, 1, type, futureGrid, m_Pieces);

        if (horizontal < 3) horizontal = 0;
        if (vertical < 3) vertical = 0;

        return Math.max(horizontal, vertical);
    }

    private static int findPieceMaxValueSwap(int x, int y, Piece[][] m_Pieces) {

        Piece p = m_Pieces[x][y];
        if (p == null || p.isFalling() || p.isSwapping()) return 0;

        int maxValue = 0;

        int leftVal = 0, upVal = 0, downVal = 0, rightVal = 0;

        if (x > 0) leftVal = getSwapValue(x, y, x - 1, y, m_Pieces);
        if (y < 6) upVal = getSwapValue(x, y, x, y + 1, m_Pieces);
        if (y > 0) downVal = getSwapValue(x, y, x, y - 1, m_Pieces);
        if (x < 6) rightVal = getSwapValue(x, y, x + 1, y, m_Pieces);


        maxValue = Math.max(downVal, Math.max(upVal, Math.max(leftVal, rightVal)));
        return maxValue;
    }

    /**
     * Starts one step past (sX, sY) and counts consecutive cells of the type in futureGrid,
     * stopping at the edge, at an empty, falling or swapping real piece, or at another type.
     */
    private static int getMatchValue(int sX, int sY, int moveX, int moveY, int type, int[][] futureGrid, Piece[][] m_Pieces) {
        int matchSize = 0;
        int checkX = sX;
        int checkY = sY;
        boolean moving = true;

        while (moving) {
            checkX += moveX;
            checkY += moveY;
            if (checkX < 0 || checkX >= 7 || checkY < 0 || checkY >= 7) {
                moving = false;
                continue;
            }

            Piece p = m_Pieces[checkX][checkY];
            if (p == null || p.isFalling() || p.isSwapping()) {
                moving = false;
                continue;
            }

            if (futureGrid[checkX][checkY] == type) {
                matchSize++;
            } else {
                moving = false;
            }
        }

        return matchSize;
    }

    /**
     * Each adjacent pair is tried from both sides, and each try copies the grid again.
     */
    private static int[][] getPieceSwapValues(Piece[][] m_Pieces) {
        int[][] maxValue = new int[7][7];

        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                maxValue[x][y] = findPieceMaxValueSwap(x, y, m_Pieces);
            }
        }

        return maxValue;
    }

}
