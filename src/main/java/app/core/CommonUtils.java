package app.core;

import java.util.Comparator;
import java.util.Objects;

public final class CommonUtils {
   // Diff diagonals in the order of their start in the old list.
   public static final Comparator<DiffChange> diagonalComparator = (a, b) -> Integer.compare(a.startOld, b.startOld);

   public static boolean areEqual(Object first, Object second) {
      return Objects.equals(first, second);
   }

   /** An album's identity in lists: its path, or "artist:title" when it has no path. */
   public static String albumKey(AlbumItem album) {
      String path = album.path;
      return path.length() != 0 ? path : album.artist + ":" + album.title;
   }
}
