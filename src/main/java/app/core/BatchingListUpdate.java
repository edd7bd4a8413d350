package app.core;

/**
 * Collects list events so neighbouring ones reach the target as one. Inserts and removals are
 * merged by the caller through the public fields; type 0 none, 1 insert, 2 remove, 3 change.
 */
public final class BatchingListUpdate {
   public final ContentRequest target;
   public int lastEventType;
   public int lastEventPosition;
   public int lastEventCount;

   public BatchingListUpdate(ContentRequest target) {
      this.target = target;
   }

   public final void flush() {
      switch (this.lastEventType) {
         case 1:
            this.target.onInserted(this.lastEventPosition, this.lastEventCount);
            break;
         case 2:
            this.target.onRemoved(this.lastEventPosition, this.lastEventCount);
            break;
         case 3:
            this.target.onChanged(this.lastEventPosition, this.lastEventCount);
            break;
      }

      this.lastEventType = 0;
   }

   public final void notifyMoved(int fromPosition, int toPosition) {
      flush();
      this.target.onMoved(fromPosition, toPosition);
   }

   public final void notifyChanged(int position, int count) {
      // A change range that overlaps or touches the pending one is merged into it.
      if (this.lastEventType == 3 && position <= this.lastEventPosition + this.lastEventCount && position + count >= this.lastEventPosition) {
         int end = Math.max(this.lastEventPosition + this.lastEventCount, position + count);
         this.lastEventPosition = Math.min(this.lastEventPosition, position);
         this.lastEventCount = end - this.lastEventPosition;
      } else {
         flush();
         this.lastEventPosition = position;
         this.lastEventCount = count;
         this.lastEventType = 3;
      }
   }
}
