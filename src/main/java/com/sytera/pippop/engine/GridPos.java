/*
 * Holds a board cell as x and y plus a delay; equality and hash use only x and y, and x + 7·y
 * gives distinct hashes for cells on a 7-wide board.
 */
package com.sytera.pippop.engine;

public class GridPos {
    public int x;
    public int y;
    public float delay;

    public GridPos(){

    }

    public GridPos(int x, int y){
        this.x = x;
        this.y = y;
    }

    @Override
    public boolean equals(Object pos) {
        if(pos instanceof GridPos){
          GridPos gp = (GridPos)pos;
            return gp.x == x && gp.y == y;
        }else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        return x + (y * 7);
    }

    @Override
    public String toString(){
        return "GridPos x = "+x + " , y = "+y;
    }
}
