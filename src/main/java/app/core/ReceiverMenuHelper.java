/*
 * Two helpers share two untyped fields, and the constructor used decides how they are read. With
 * an ActivityDelegate, register and unregister attach a receiver to the delegate's context for the
 * filter a subclass builds. With a Context, wrapMenuItem wraps CompatMenuItem instances and caches
 * one wrapper per item.
 */
package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.view.MenuItem;

public abstract class ReceiverMenuHelper {
   // the Context for menu wrapping, or the registered receiver
   public Object contextOrReceiver;
   // the owning delegate, or the cache of wrapped menu items
   public Object ownerOrItemCache;

   public ReceiverMenuHelper(Context context) {
      this.contextOrReceiver = context;
   }

   public ReceiverMenuHelper(ActivityDelegate activity) {
      this.ownerOrItemCache = activity;
   }

   public abstract IntentFilter createIntentFilter();

   public abstract int getRequestCode();

   public abstract void onReceived();

   /**
    * Unregisters first, so calling this twice never leaves two registrations; a filter with no
    * actions leaves the receiver unregistered.
    */
   public void register() {
      this.unregister();
      IntentFilter filter = this.createIntentFilter();
      if (filter.countActions() == 0) {
         return;
      }

      // The receiver object is created on first registration and dropped again by unregister.
      if ((HelperReceiver) this.contextOrReceiver == null) {
         this.contextOrReceiver = new HelperReceiver(this);
      }

      ((ActivityDelegate) this.ownerOrItemCache).context.registerReceiver((HelperReceiver) this.contextOrReceiver, filter);
   }

   public void unregister() {
      HelperReceiver receiver = (HelperReceiver) this.contextOrReceiver;
      if (receiver != null) {
         try {
            ((ActivityDelegate) this.ownerOrItemCache).context.unregisterReceiver(receiver);
         } catch (IllegalArgumentException ignored) {
            // the receiver was not registered
         }

         this.contextOrReceiver = null;
      }

   }

   /**
    * Items other than CompatMenuItem are returned as they are; the same CompatMenuItem always gets
    * back the same cached wrapper.
    */
   public MenuItem wrapMenuItem(MenuItem item) {
      if (item instanceof CompatMenuItem) {
         CompatMenuItem compatItem = (CompatMenuItem) item;
         if ((CompactMap) this.ownerOrItemCache == null) {
            this.ownerOrItemCache = new CompactMap(0);
         }

         MenuItem wrapped = (MenuItem) ((CompactMap) this.ownerOrItemCache).get(compatItem);
         if (wrapped == null) {
            wrapped = new WrappedMenuItem((Context) this.contextOrReceiver, compatItem);
            ((CompactMap) this.ownerOrItemCache).put(compatItem, wrapped);
         }

         return wrapped;
      } else {
         return item;
      }
   }
}
