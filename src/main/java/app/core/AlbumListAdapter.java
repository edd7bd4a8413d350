/*
 * Shows albums as cards in a RecyclerView-style list and keeps that list current by diffing.
 * updateItems compares the old and new album lists with an inline Myers diff, turns the matched
 * runs into sorted diagonals, then walks them from back to front to send batched insert, remove,
 * move and change events. Binding fills each card's title, format or track count, quality badge
 * and cover thumbnail using the positionOffset and stableIds state, which updateItems replaces
 * together with the items. Item IDs and indexOfAlbum both come from CommonUtils.albumKey, so an
 * album keeps its ID across updates.
 */
package app.core;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.tv.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class AlbumListAdapter extends RecyclerAdapter {
   public final RemoteFileClient imageLoader;
   public final MainActivityCallback onItemClick;
   public final MainActivityCallback onItemLongClick;
   /**
    * AlbumItem list shown by the adapter; it starts as the shared empty list and is replaced only
    * in updateItems.
    */
   public List items;
   /**
    * When true, cover thumbnails are indexed by positionOffset plus position; when false, by the
    * album's own index.
    */
   public boolean stableIds;
   /**
    * Added to the adapter position for the fallback title number and, while stableIds is set, for
    * the cover index.
    */
   public int positionOffset;

   public AlbumListAdapter(RemoteFileClient fileClient, MainActivityCallback itemClickCallback, MainActivityCallback itemLongClickCallback) {
      this.imageLoader = fileClient;
      this.onItemClick = itemClickCallback;
      this.onItemLongClick = itemLongClickCallback;
      this.items = EmptyLists.INSTANCE;
      this.stableIds = true;
      // Stable IDs may only be switched while nothing observes the adapter, so this runs in the
      // constructor, before any observer can register.
      if (this.observers.hasObservers()) {
         ThrowHelper.throwIllegalState("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
         throw null;
      } else {
         this.hasStableIds = true;
      }
   }

   /**
    * Linear scan that returns the position of the first album whose key equals albumPath, or -1
    * when the path is null, empty or not found.
    */
   public final int indexOfAlbum(String albumPath) {
      if (albumPath == null || albumPath.length() == 0) {
         return -1;
      } else {
         int index = 0;

         for (AlbumItem album : (List<AlbumItem>) this.items) {
            if (CommonUtils.albumKey(album).equals(albumPath)) {
               return index;
            }

            ++index;
         }

         return -1;
      }
   }

   /**
    * Replaces the shown list and notifies observers with the changes found by diffing; the diff
    * callback receives both lists along with the old and new flags and offsets.
    */
   public final void updateItems(List newItems, boolean newStableIds, int newOffset) {
      List oldItems = this.items;
      boolean oldStableIds = this.stableIds;
      int oldOffset = this.positionOffset;
      // Nothing is dispatched when the flag, the offset and the list contents are all unchanged.
      if (oldStableIds != newStableIds || oldOffset != newOffset || !CommonUtils.areEqual(oldItems, newItems)) {
         DiffCallbackWrapper diffCallback = new DiffCallbackWrapper(oldItems, newItems, this, oldStableIds, newStableIds, oldOffset, newOffset);
         int oldSize = oldItems.size();
         int newSize = newItems.size();
         ArrayList diagonals = new ArrayList<>();
         ArrayList pendingRanges = new ArrayList<>();
         DiffRange initialRange = new DiffRange();
         initialRange.oldStart = 0;
         initialRange.oldEnd = oldSize;
         initialRange.newStart = 0;
         initialRange.newEnd = newSize;
         pendingRanges.add(initialRange);
         // One slot per diagonal k, for k from -D to D, where D is at most half the combined size.
         // Old 3 and new 4 give (8/2)*2+1 = 9 slots and offset 4, so k+offset stays within 0..8
         // even when k+1 or k-1 is read.
         int arraySize = (oldSize + newSize + 1) / 2 * 2 + 1;
         int[] forward = new int[arraySize];
         int offset = arraySize / 2;
         int[] backward = new int[arraySize];
         // Ranges that produced no snake are kept here and reused as the left part of a later
         // split.
         ArrayList recycledRanges = new ArrayList<>();

         // Myers diff: split each range at its middle snake until no range is left
         while (!pendingRanges.isEmpty()) {
            // Ranges are taken from the end, so this list works as a stack.
            DiffRange range = (DiffRange) pendingRanges.remove(pendingRanges.size() - 1);
            DiffSnake snake;
            search: {
               // A range with no old items or no new items has nothing to match, so it ends with
               // no snake.
               if (range.oldSize() >= 1 && range.newSize() >= 1) {
                  int oldRangeSize = range.oldSize();
                  // The forward and backward searches meet within half of the range's combined
                  // size, rounded up; sizes 3 and 4 give 4 steps.
                  int maxSteps = (range.newSize() + oldRangeSize + 1) / 2;
                  // Seeding diagonal 1 lets step 0 start the forward path at oldStart and the
                  // backward path at oldEnd.
                  forward[1 + offset] = range.oldStart;
                  backward[1 + offset] = range.oldEnd;

                  for (int step = 0; step < maxSteps; step++) {
                     // With an odd size difference the two paths can only meet during the forward
                     // search; with an even one, only during the backward search.
                     boolean checkForward = Math.abs(range.oldSize() - range.newSize()) % 2 == 1;
                     int delta = range.oldSize() - range.newSize();
                     int minK = -step;
                     int k = minK;

                     while (true) {
                        if (k > step) {
                           snake = null;
                           break;
                        }

                        int startX;
                        int x;
                        // Step right (x+1) from diagonal k-1 when that path reaches further;
                        // otherwise step down from diagonal k+1 and keep its x.
                        if (k != minK && (k == step || forward[k + 1 + offset] <= forward[k - 1 + offset])) {
                           startX = forward[k - 1 + offset];
                           x = startX + 1;
                        } else {
                           startX = forward[k + 1 + offset];
                           x = startX;
                        }

                        // y follows from the diagonal, since k equals (x - oldStart) - (y -
                        // newStart).
                        int y = x - range.oldStart + range.newStart - k;
                        int startY;
                        // After a downward step the edge began one row above y; at step 0 there is
                        // no edge.
                        if (step != 0 && x == startX) {
                           startY = y - 1;
                        } else {
                           startY = y;
                        }

                        // Follow the snake for as long as old and new items match.
                        for (; x < range.oldEnd && y < range.newEnd && diffCallback.areItemsTheSame(x, y); x++, y++) {
                        }

                        forward[k + offset] = x;
                        if (checkForward) {
                           int backwardK = delta - k;
                           // A backward path from the previous step that has reached x or less on
                           // the mirrored diagonal overlaps this one, so this edge plus its run is
                           // the middle snake.
                           if (backwardK >= minK + 1 && backwardK <= step - 1 && backward[backwardK + offset] <= x) {
                              snake = new DiffSnake();
                              snake.startX = startX;
                              snake.startY = startY;
                              snake.endX = x;
                              snake.endY = y;
                              snake.reverse = false;
                              break;
                           }
                        }

                        k += 2;
                     }

                     if (snake != null) {
                        break search;
                     }

                     boolean checkBackward = (range.oldSize() - range.newSize()) % 2 == 0;
                     int backwardDelta = range.oldSize() - range.newSize();
                     int backK = minK;

                     while (true) {
                        if (backK > step) {
                           snake = null;
                           break;
                        }

                        int startX;
                        int x;
                        // Mirror of the forward choice: step left from k-1 or up from k+1,
                        // whichever path has come less far toward the start.
                        if (backK != minK && (backK == step || backward[backK + 1 + offset] >= backward[backK - 1 + offset])) {
                           startX = backward[backK - 1 + offset];
                           x = startX - 1;
                        } else {
                           startX = backward[backK + 1 + offset];
                           x = startX;
                        }

                        // Backward diagonals are counted from the end corner, since backK equals
                        // (oldEnd - x) - (newEnd - y).
                        int y = range.newEnd - (range.oldEnd - x - backK);
                        int startY = step != 0 && x == startX ? y + 1 : y;

                        for (; x > range.oldStart && y > range.newStart && diffCallback.areItemsTheSame(x - 1, y - 1); x--, y--) {
                        }

                        backward[backK + offset] = x;
                        if (checkBackward) {
                           int forwardK = backwardDelta - backK;
                           // A forward path at or beyond x on the same diagonal meets this one;
                           // the snake is stored start to end, and reverse marks that its extra
                           // edge sits at the end.
                           if (forwardK >= minK && forwardK <= step && forward[forwardK + offset] >= x) {
                              snake = new DiffSnake();
                              snake.startX = x;
                              snake.startY = y;
                              snake.endX = startX;
                              snake.endY = startY;
                              snake.reverse = true;
                              break;
                           }
                        }

                        backK += 2;
                     }

                     if (snake != null) {
                        break search;
                     }
                  }
               }

               snake = null;
            }

            if (snake != null) {
               // Only the matched run of a snake becomes a diagonal; a snake that is a lone edge
               // adds none.
               if (snake.diagonalSize() > 0) {
                  int endY = snake.endY;
                  int startY = snake.startY;
                  int ySpan = endY - startY;
                  int endX = snake.endX;
                  int startX = snake.startX;
                  int xSpan = endX - startX;
                  // When the spans differ, the snake holds one insert or delete edge. A forward
                  // snake has it at the start, so its diagonal begins one row later (larger ySpan)
                  // or one column later; a reverse snake has it at the end. E.g. start (2,3) and
                  // end (5,7): ySpan 4 is greater than xSpan 3, so the forward diagonal starts at
                  // (2,4).
                  diagonals.add(ySpan != xSpan
                        ? snake.reverse ? new DiffChange(startX, startY, snake.diagonalSize())
                        : ySpan > xSpan ? new DiffChange(startX, startY + 1, snake.diagonalSize()) : new DiffChange(startX + 1, startY, snake.diagonalSize())
                        : new DiffChange(startX, startY, xSpan));
               }

               DiffRange left;
               if (recycledRanges.isEmpty()) {
                  left = new DiffRange();
               } else {
                  left = (DiffRange) recycledRanges.remove(recycledRanges.size() - 1);
               }

               // The part before the snake is pushed to be diffed on its own.
               left.oldStart = range.oldStart;
               left.newStart = range.newStart;
               left.oldEnd = snake.startX;
               left.newEnd = snake.startY;
               pendingRanges.add(left);
               // The part after the snake reuses the current range object.
               range.oldStart = snake.endX;
               range.newStart = snake.endY;
               pendingRanges.add(range);
            } else {
               recycledRanges.add(range);
            }
         }

         // Ranges are split in stack order, so the diagonals arrive unordered and must be sorted
         // before they are walked.
         Collections.sort(diagonals, CommonUtils.diagonalComparator);
         ListDiffResult diffResult = new ListDiffResult(diffCallback, diagonals, forward, backward);
         // Stored after the diff, which kept its own references to the old list, and before any
         // event is sent.
         this.items = newItems;
         this.stableIds = newStableIds;
         this.positionOffset = newOffset;
         ContentRequest updateTarget = new ContentRequest(3, this);
         // Holds one pending event and merges the following events of the same kind into it; it
         // forwards the event when it is flushed or when an unmergeable event arrives.
         BatchingListUpdate batchingCallback = new BatchingListUpdate(updateTarget);
         // Moves whose other end has not been reached yet wait here.
         ArrayDeque postponedUpdates = new ArrayDeque<>();
         // The walk runs from the end of both lists toward the start, so positions before the
         // current one are not shifted by events already sent; currentListSize tracks the length
         // as events apply.
         int currentListSize = diffResult.oldSize;
         int posNew = diffResult.newSize;
         int posOld = currentListSize;

         // the diff result reuses the forward array for the old item statuses
         for (int diagonalIndex = diagonals.size() - 1; diagonalIndex >= 0; --diagonalIndex) {
            // For each diagonal, old items after it are handled first, then new items after it,
            // then changed items on it.
            DiffChange change = (DiffChange) diagonals.get(diagonalIndex);
            int startOld = change.startOld;
            int startNew = change.startNew;
            int size = change.size;
            int endOld = startOld + size;
            int endNew = startNew + size;

            while (posOld > endOld) {
               --posOld;
               int status = forward[posOld];
               // Bits 4 and 8 mark an item with a counterpart in the other list; the counterpart's
               // position is in the bits above the lowest four.
               if ((status & 12) != 0) {
                  DeferredUpdate update = ListDiffResult.findMatchingItem(postponedUpdates, status >> 4, false);
                  if (update != null) {
                     // Queued positions are stored as distances from the list's end, which events
                     // nearer the start do not shift. With size 10 and a stored 3, the target is
                     // 10-3-1 = 6.
                     int movedTo = currentListSize - update.currentPos - 1;
                     batchingCallback.notifyMoved(posOld, movedTo);
                     if ((status & 4) != 0) {
                        batchingCallback.notifyChanged(movedTo, 1);
                     }
                  } else {
                     // No counterpart is queued yet, so this old item waits, its position kept as
                     // a distance from the end.
                     postponedUpdates.add(new DeferredUpdate(posOld, currentListSize - posOld - 1, true));
                  }
               } else {
                  // removal, merged into the pending removal when adjacent
                  int lastPosition;
                  // A removal at posOld joins the pending removal when that one starts at posOld
                  // or posOld+1; removing 5 and then 4 gives one removal of 2 at position 4.
                  if (batchingCallback.lastEventType == 2 && (lastPosition = batchingCallback.lastEventPosition) >= posOld && lastPosition <= posOld + 1) {
                     batchingCallback.lastEventCount++;
                     batchingCallback.lastEventPosition = posOld;
                  } else {
                     batchingCallback.flush();
                     batchingCallback.lastEventPosition = posOld;
                     batchingCallback.lastEventCount = 1;
                     batchingCallback.lastEventType = 2;
                  }

                  currentListSize--;
               }
            }

            while (posNew > endNew) {
               --posNew;
               int status = diffResult.newItemStatuses[posNew];
               if ((status & 12) != 0) {
                  DeferredUpdate update = ListDiffResult.findMatchingItem(postponedUpdates, status >> 4, true);
                  if (update == null) {
                     // Queued until the matching old item is reached.
                     postponedUpdates.add(new DeferredUpdate(posNew, currentListSize - posOld, false));
                  } else {
                     // The old item queued earlier moves into posOld, which is the insertion point
                     // for this new item.
                     batchingCallback.notifyMoved(currentListSize - update.currentPos - 1, posOld);
                     if ((status & 4) != 0) {
                        batchingCallback.notifyChanged(posOld, 1);
                     }
                  }
               } else {
                  // insertion, merged into the pending insertion when adjacent
                  int lastPosition = batchingCallback.lastEventPosition;
                  // An insertion at posOld joins the pending one when posOld lies inside it or
                  // directly after it; the range keeps the lower start.
                  if (batchingCallback.lastEventType == 1 && posOld >= lastPosition && posOld <= lastPosition + batchingCallback.lastEventCount) {
                     batchingCallback.lastEventCount++;
                     batchingCallback.lastEventPosition = Math.min(posOld, lastPosition);
                  } else {
                     batchingCallback.flush();
                     batchingCallback.lastEventPosition = posOld;
                     batchingCallback.lastEventCount = 1;
                     batchingCallback.lastEventType = 1;
                  }

                  currentListSize++;
               }
            }

            int position = startOld;

            for (int i = 0; i < size; i++) {
               // A low-bit value of 2 marks an item that kept its place but changed content.
               if ((forward[position] & 15) == 2) {
                  batchingCallback.notifyChanged(position, 1);
               }

               position++;
            }

            // Continue with the items before this diagonal in both lists.
            posOld = startOld;
            posNew = startNew;
         }

         // Sends whatever event the batcher is still holding.
         batchingCallback.flush();
      }
   }

   @Override
   public final int getItemCount() {
      return this.items.size();
   }

   @Override
   public final long getItemId(int position) {
      AlbumItem album = (AlbumItem) kotlin.collections.CollectionsKt.getOrNull(this.items, position);
      long id;
      if (album == null) {
         id = -1L;
      } else {
         id = CommonUtils.albumKey(album).hashCode() & 4294967295L;
      }

      return id;
   }

   @Override
   public final RecyclerHolder onCreateViewHolder(ViewGroup parent) {
      // Inflated against the parent for its layout params, but not attached to it.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_card, parent, false);
      AlbumViewHolder holder = new AlbumViewHolder(Objects.requireNonNull(view));
      view.setOnFocusChangeListener(new AlbumFocusListener(holder, this));
      // One actions object per card, shared by long-press and key handling so both act on the same
      // holder.
      AlbumCardActions actions = new AlbumCardActions(holder, this);
      view.setOnLongClickListener(new AlbumLongClickListener(actions));
      view.setOnKeyListener(new AlbumKeyListener(holder, actions));
      return holder;
   }

   @Override
   public final void onBindViewHolder(RecyclerHolder holder, int position) {
      AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
      RemoteFileClient loader = this.imageLoader;
      TextView qualityView = albumHolder.qualityView;
      ImageView coverView = albumHolder.coverView;
      AlbumItem album = (AlbumItem) this.items.get(position);
      View itemView = albumHolder.itemView;
      boolean hasFocus = itemView.hasFocus();
      // The marquee state is set on every bind from the item view's current focus.
      updateTitleMarquee(albumHolder, hasFocus);
      TextView titleView = albumHolder.titleView;
      String title = album.title;
      int format = album.format;
      List tracks = album.tracks;
      String text;
      // Untitled albums are numbered from 1 across offsets; with positionOffset 20, position 0
      // shows Album #21.
      if (title.length() == 0) {
         text = "Album #" + (this.positionOffset + position + 1);
      } else {
         text = title;
      }

      titleView.setText(text);
      // The format name shows only when the album has no track list; otherwise the localized track
      // count takes its place. Unknown format codes give an empty label.
      if (tracks.isEmpty()) {
         switch (format) {
            case 1:
               text = "FLAC";
               break;
            case 2:
               text = "WAV";
               break;
            case 3:
               text = "AIFF";
               break;
            case 4:
               text = "DSF";
               break;
            case 5:
               text = "DFF";
               break;
            case 6:
               text = "MP3";
               break;
            case 7:
               text = "AAC";
               break;
            case 8:
               text = "ALAC";
               break;
            case 9:
               text = "VORBIS";
               break;
            case 10:
               text = "OPUS";
               break;
            case 11:
               text = "WV";
               break;
            case 12:
               text = "CUE";
               break;
            case 13:
               text = "SACD";
               break;
            default:
               text = "";
         }
      } else {
         text = UiStrings.translateFormat("tracks_count", tracks.size());
      }

      albumHolder.formatView.setText(text);
      String qualityLabel;
      // The DSD flag wins first, then any rate from 2822400 Hz. Next comes Hi-Res for 88200 Hz or
      // 24 bits and above, and otherwise the format name. E.g. 96000 Hz at 16 bits is Hi-Res,
      // while 44100 Hz at 16 bits falls back to the format.
      if (album.isDsd) {
         qualityLabel = "DSD";
      } else {
         int sampleRate = album.sampleRate;
         if (sampleRate < 2822400) {
            if (sampleRate >= 88200 || album.bitDepth >= 24) {
               qualityLabel = "Hi-Res";
            } else {
               switch (format) {
                  case 1:
                     qualityLabel = "FLAC";
                     break;
                  case 2:
                     qualityLabel = "WAV";
                     break;
                  case 3:
                     qualityLabel = "AIFF";
                     break;
                  case 4:
                     qualityLabel = "DSF";
                     break;
                  case 5:
                     qualityLabel = "DFF";
                     break;
                  case 6:
                     qualityLabel = "MP3";
                     break;
                  case 7:
                     qualityLabel = "AAC";
                     break;
                  case 8:
                     qualityLabel = "ALAC";
                     break;
                  case 9:
                     qualityLabel = "VORBIS";
                     break;
                  case 10:
                     qualityLabel = "OPUS";
                     break;
                  case 11:
                     qualityLabel = "WV";
                     break;
                  case 12:
                     qualityLabel = "CUE";
                     break;
                  case 13:
                     qualityLabel = "SACD";
                     break;
                  default:
                     qualityLabel = "";
               }
            }
         } else {
            qualityLabel = "DSD";
         }
      }

      // An empty label hides the badge with GONE, so it takes no space.
      if (qualityLabel.length() > 0) {
         qualityView.setText(qualityLabel);
         qualityView.setVisibility(View.VISIBLE);
      } else {
         qualityView.setVisibility(View.GONE);
      }

      int coverIndex;
      if (this.stableIds) {
         coverIndex = this.positionOffset + position;
      } else {
         coverIndex = album.index;
      }

      String coverUrl = loader.buildCoverUrl(coverIndex, album);
      // The view's tag holds the URL last requested for it, so rebinding the same cover does not
      // reload it; a view with a different URL first shows the default cover.
      if (!CommonUtils.areEqual(coverView.getTag(), coverUrl)) {
         coverView.setTag(coverUrl);
         coverView.setImageResource(R.drawable.default_album_cover);
         // A null URL leaves the default cover in place.
         if (coverUrl != null) {
            loader.loadThumbnail(coverUrl, 240, new ResponseCallback(albumHolder, 0, coverUrl));
         }
      }

      // The click listener is rebuilt on every bind for the current holder.
      itemView.setOnClickListener(new SwitchClickListener(albumHolder, 0, this));
   }

   /**
    * Titles scroll as a marquee only while focused and end in an ellipsis otherwise.
    */
   public static void updateTitleMarquee(AlbumViewHolder holder, boolean isFocused) {
      TextView titleView = holder.titleView;
      // Deselecting first stops any running marquee before the ellipsize mode changes.
      titleView.setSelected(false);
      TextUtils.TruncateAt truncateAt;
      if (isFocused) {
         truncateAt = TextUtils.TruncateAt.MARQUEE;
      } else {
         truncateAt = TextUtils.TruncateAt.END;
      }

      titleView.setEllipsize(truncateAt);
      if (isFocused) {
         // The marquee is started only on a title already laid out with no pending layout, and
         // only while the item view still has focus.
         if (titleView.isLaidOut() && !titleView.isLayoutRequested()) {
            View itemView = holder.itemView;
            if (itemView.hasFocus()) {
               titleView.setSelected(true);
            }
         } else {
            // start the marquee once the title has been laid out
            titleView.addOnLayoutChangeListener(new MarqueeLayoutListener(holder, titleView));
         }
      }

   }
}
