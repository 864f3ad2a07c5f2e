/*
 * Rearranges a 7×7 grid of pieces addressed as m_Pieces[x][y], and checks neighbouring cells for
 * near-matches. shuffleBoard pulls out each idle, shufflable piece, seeds one near-match from the
 * commonest type, then refills the gaps at random. placeSet drops three new pieces of one random
 * type into a near-match layout. Both take their layout from the shared offset table and size the
 * random origin so every offset stays on the board. getWarnings reports, for one cell, which type
 * would complete a line of three through it in each direction.
 */
package com.sytera.pippop.engine;

import com.sytera.core.AVScreen;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.Layer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoardShuffler {

    // Three-piece layouts that are one swap away from making a match.
    private static GridPos[][] m_FutureMatchCombinations = {
            {new GridPos(0, 0), new GridPos(1, 0), new GridPos(2, 1)},
            {new GridPos(0, 1), new GridPos(1, 1), new GridPos(2, 0)},
            {new GridPos(0, 0), new GridPos(1, 1), new GridPos(2, 1)},
            {new GridPos(0, 1), new GridPos(1, 0), new GridPos(2, 0)},
            {new GridPos(1, 0), new GridPos(1, 1), new GridPos(0, 2)},
            {new GridPos(0, 0), new GridPos(0, 1), new GridPos(1, 2)},
            {new GridPos(0, 0), new GridPos(1, 1), new GridPos(1, 2)},
            {new GridPos(1, 0), new GridPos(0, 1), new GridPos(0, 2)},
            {new GridPos(1, 0), new GridPos(0, 1), new GridPos(1, 2)},
            {new GridPos(0, 0), new GridPos(1, 1), new GridPos(0, 2)},
            {new GridPos(0, 1), new GridPos(1, 0), new GridPos(2, 1)},
            {new GridPos(0, 0), new GridPos(1, 1), new GridPos(2, 0)},
    };

    /**
     * Re-deals every movable piece, first seeding three of the most common type in a layout one
     * swap from a match where the freed cells allow it, then filling the rest at random. Every
     * cell must hold a piece on entry, since each one is queried before any null check.
     */
    public static void shuffleBoard(Piece[][] m_Pieces, AVScreen m_Screen) {

        List<Piece> piecesToShuffle = new ArrayList<Piece>();

        // Pieces that are falling, swapping or refuse to shuffle stay put; every other cell is
        // emptied here, so later passes can tell free cells by null.
        for (int y = 0; y < m_Pieces.length; y++) {
            for (int x = 0; x < m_Pieces[y].length; x++) {
                if (!m_Pieces[x][y].isFalling() && !m_Pieces[x][y].isSwapping() && m_Pieces[x][y].canShuffle()) {
                    piecesToShuffle.add(m_Pieces[x][y]);
                    m_Pieces[x][y] = null;
                }
            }
        }

        Map<Integer, List<Piece>> pieces = new HashMap<Integer, List<Piece>>();

        for (int i = 0; i < piecesToShuffle.size(); i++) {
            if (pieces.containsKey(piecesToShuffle.get(i).getType())) {
                pieces.get(piecesToShuffle.get(i).getType()).add(piecesToShuffle.get(i));
            } else {
                List<Piece> list = new ArrayList<Piece>();
                list.add(piecesToShuffle.get(i));
                pieces.put(piecesToShuffle.get(i).getType(), list);
            }
        }
        List<Piece> biggestType = null;
        for (int typeKey : pieces.keySet()) {
            List<Piece> typeSet = pieces.get(typeKey);

            // Strict less-than keeps the first list met on a tie, and map iteration order decides
            // which that is.
            if (biggestType == null || biggestType.size() < typeSet.size()) {
                biggestType = typeSet;
            }
        }

        // Seeding needs at least three of one type; with two or fewer, every collected piece goes
        // to the random fill.
        if (biggestType.size() > 2) {
            Piece p1 = biggestType.get(0);
            Piece p2 = biggestType.get(1);
            Piece p3 = biggestType.get(2);


            // Taken out of the shared list so the random fill cannot place the same piece a second
            // time.
            piecesToShuffle.remove(p1);
            piecesToShuffle.remove(p2);
            piecesToShuffle.remove(p3);
            biggestType.remove(p1);
            biggestType.remove(p2);
            biggestType.remove(p3);

            //pick a match combination.
            GridPos[] combo = m_FutureMatchCombinations[(int) (Math.random() * m_FutureMatchCombinations.length)];

            // These hold the largest x and y offsets, not counts: for {(0,0),(1,0),(2,1)} width is
            // 2 and height is 1.
            int comboWidth = 0;
            int comboHeight = 0;

            for (int i = 0; i < combo.length; i++) {
                if (combo[i].x > comboWidth) {
                    comboWidth = combo[i].x;
                }
                if (combo[i].y > comboHeight) {
                    comboHeight = combo[i].y;
                }
            }

            List<GridPos> possiblePositions = new ArrayList<GridPos>();

            // Origins stop at 7 minus the extent so origin plus offset stays within 0..6; with
            // width 2 and height 1, x runs 0..4 and y runs 0..5.
            for (int y = 0; y < 7 - comboHeight; y++) {
                for (int x = 0; x < 7 - comboWidth; x++) {
                    boolean positionValid = true;
                    for (int i = 0; i < combo.length && positionValid; i++) {
                        // A cell counts as free only if the collection pass nulled it, so pieces
                        // left in place are never overwritten.
                        if (m_Pieces[combo[i].x + x][combo[i].y + y] != null) {
                            positionValid = false;
                        }
                    }
                    if (positionValid) {
                        possiblePositions.add(new GridPos(x, y));
                    }
                }
            }

            // With no origin free for this layout, the three go back to the random fill.
            if (possiblePositions.isEmpty()) {
                piecesToShuffle.add(p1);
                piecesToShuffle.add(p2);
                piecesToShuffle.add(p3);
            } else {
                GridPos targetPos = possiblePositions.get((int) (Math.random() * possiblePositions.size()));

                // Each piece is sent to its target cell and the array is updated to match, keeping
                // board and pieces in step.
                p1.shuffleTo(targetPos.x + combo[0].x, targetPos.y + combo[0].y);
                p2.shuffleTo(targetPos.x + combo[1].x, targetPos.y + combo[1].y);
                p3.shuffleTo(targetPos.x + combo[2].x, targetPos.y + combo[2].y);

                m_Pieces[targetPos.x + combo[0].x][targetPos.y + combo[0].y] = p1;
                m_Pieces[targetPos.x + combo[1].x][targetPos.y + combo[1].y] = p2;
                m_Pieces[targetPos.x + combo[2].x][targetPos.y + combo[2].y] = p3;
            }
        }

        // On a 7×7 board the empty cells here equal the pieces left, since each collected piece
        // vacated one cell and the seeded three filled three cells and left the list.
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                if (m_Pieces[x][y] == null) {
                    int randomPiece = (int) (Math.random() * piecesToShuffle.size());
                    piecesToShuffle.get(randomPiece).shuffleTo(x, y);
                    m_Pieces[x][y] = piecesToShuffle.get(randomPiece);
                    // Removal by index drops exactly the piece just placed.
                    piecesToShuffle.remove(randomPiece);
                }
            }
        }
    }
    
    /**
     * Creates three pieces of one random type in a random layout and origin, replacing whatever
     * the array held in those cells, and adds each to the layer.
     */
    public static void placeSet(Piece[][] m_Pieces, Layer m_GridHolder, AVScreen m_Screen) {
        GridPos[] combo = m_FutureMatchCombinations[(int) (Math.random() * m_FutureMatchCombinations.length)];

        int comboWidth = 0;
        int comboHeight = 0;

        for (int i = 0; i < combo.length; i++) {
            if (combo[i].x > comboWidth) {
                comboWidth = combo[i].x;
            }
            if (combo[i].y > comboHeight) {
                comboHeight = combo[i].y;
            }
        }

        int xPos = (int) (Math.random() * (7 - comboWidth));
        int yPos = (int) (Math.random() * (7 - comboHeight));

        int type = Piece.getRandomType();

        for (int i = 0; i < combo.length; i++) {
            int pX = xPos + combo[i].x;
            int pY = yPos + combo[i].y;

            Piece p = new Piece(pX, pY, type, true);
            m_Pieces[pX][pY] = p;
            m_GridHolder.addChild(p);
        }
    }

	/**
	 * Returns six types in the order left, down, right, up, horizontal, vertical; each is the type
	 * that would make three in a row with cell (x,y), or -1 when none does.
	 */
	public static int[] getWarnings(int x, int y, Piece[][] m_Pieces) {

        int leftWarn = getLeftWarning(x, y, m_Pieces);
        int downWarn = getDownWarning(x, y, m_Pieces);
        int rightWarn = getRightWarning(x, y, m_Pieces);
        int upWarn = getUpWarning(x, y, m_Pieces);

        int horizWarn = getHorizontalWarning(x, y, m_Pieces);

        int vertWarn = getVerticalWarning(x, y, m_Pieces);

        return new int[]{leftWarn, downWarn, rightWarn, upWarn, horizWarn, vertWarn};

    }

    private static int getHorizontalWarning(int x, int y, Piece[][] m_Pieces) {
        // Needs a neighbour on both sides, so x must be 1..5; an empty neighbour gives -1.
        if (x > 0 && x < 6) {
            if (m_Pieces[x + 1][y] != null && m_Pieces[x - 1][y] != null) {
                if (m_Pieces[x + 1][y].getType() == m_Pieces[x - 1][y].getType()) {
                    return m_Pieces[x + 1][y].getType();
                }
            }
        }
        return -1;
    }

    private static int getVerticalWarning(int x, int y, Piece[][] m_Pieces) {
        if (y > 0 && y < 6) {
            if (m_Pieces[x][y + 1] != null && m_Pieces[x][y - 1] != null) {
                if (m_Pieces[x][y + 1].getType() == m_Pieces[x][y - 1].getType()) {
                    return m_Pieces[x][y + 1].getType();
                }
            }
        }
        return -1;
    }

    private static int getRightWarning(int x, int y, Piece[][] m_Pieces) {
        // x below 5 keeps x+2 on the board; at x = 4 it reads columns 5 and 6.
        if (x < 5) {
            if (m_Pieces[x + 1][y] != null && m_Pieces[x + 2][y] != null) {
                if (m_Pieces[x + 1][y].getType() == m_Pieces[x + 2][y].getType()) {
                    return m_Pieces[x + 1][y].getType();
                }
            }
        }
        return -1;
    }

    private static int getLeftWarning(int x, int y, Piece[][] m_Pieces) {
        // x above 1 keeps both x-1 and x-2 at zero or more.
        if (x > 1) {
            if (m_Pieces[x - 1][y].getType() == m_Pieces[x - 2][y].getType()) {
                return m_Pieces[x - 1][y].getType();
            }
        }
        return -1;
    }

    private static int getDownWarning(int x, int y, Piece[][] m_Pieces) {
        if (y > 1) {
            if (m_Pieces[x][y - 1].getType() == m_Pieces[x][y - 2].getType()) {
                return m_Pieces[x][y - 2].getType();
            }
        }
        return -1;
    }

    private static int getUpWarning(int x, int y, Piece[][] m_Pieces) {
        // y below 5 keeps y+2 on the board; an empty cell gives -1.
        if (y < 5) {
            if (m_Pieces[x][y + 1] != null && m_Pieces[x][y + 2] != null) {
                if (m_Pieces[x][y + 1].getType() == m_Pieces[x][y + 2].getType()) {
                    return m_Pieces[x][y + 2].getType();
                }
            }
        }
        return -1;
    }
}
