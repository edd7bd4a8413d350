package app.core;

/** A middle snake: one insert or delete step (or none) followed by matching items. */
public final class DiffSnake {
   public int startX;
   public int startY;
   public int endX;
   public int endY;
   public boolean reverse;

   public final int diagonalSize() {
      return Math.min(this.endX - this.startX, this.endY - this.startY);
   }
}
