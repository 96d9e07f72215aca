/*
 * Keeps the app's in-memory copy of download records and profile history, split into saved and
 * other items, and keeps it in step with DatabaseHelper as items are added, removed or re-marked.
 * onCreate sets the static instance and creates the database helper, so getInstance, loadData and
 * removeItem only work once the Application has been created. MainActivity runs loadData on a
 * worker thread, appends finished downloads through addItem and addHistoryEntry, and empties
 * everything through clearAll when it is destroyed.
 */
package privatia.instadownloader.ui;

import android.app.Application;
import android.util.Log;

import com.squareup.leakcanary.LeakCanary;
import com.google.firebase.crash.FirebaseCrash;

import privatia.instadownloader.data.DatabaseHelper;
import privatia.instadownloader.data.model.InstaObject;
import privatia.instadownloader.data.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application {

   /**
    * Every loaded record; only loadData and addItem add to it, only clearAll empties it, and
    * removeItem and markUndownloaded leave it unchanged.
    */
   private List<InstaObject> allItems = new ArrayList<>();
   private ArrayList<InstaObject> downloadedItems = new ArrayList<>();
   private ArrayList<InstaObject> otherItems = new ArrayList<>();
   private List<Profile> historyEntries = new ArrayList<>();
   private DatabaseHelper dataManager;
   private static AppMain instance;

   /**
    * Null until onCreate has run.
    */
   public static AppMain getInstance() {
      return instance;
   }

   /**
    * The row is deleted first, then the object leaves whichever split list holds it; an item in
    * neither list is only deleted from storage.
    */
   public void removeItem(InstaObject instaObject) {
      dataManager.deleteDownloadItem(instaObject);
      if (downloadedItems.contains(instaObject)) {
         downloadedItems.remove(instaObject);
      } else if (otherItems.contains(instaObject)) {
         otherItems.remove(instaObject);
      }
   }

   public void addHistoryEntry(Profile profile) {
      // Inserting at index 0 keeps the newest profile first.
      historyEntries.add(0, profile);
   }

   /**
    * The two split lists are replaced, while allItems and historyEntries are appended to.
    */
   public void loadData() {
      downloadedItems = new ArrayList<>();
      otherItems = new ArrayList<>();
      allItems.addAll(dataManager.getAllDownloadItems());
      Log.d("AppMain", "loadData: instaObjectList size=" + allItems.size());
      for (InstaObject instaObject : allItems) {
         if (instaObject.isSaved()) {
            downloadedItems.add(instaObject);
         } else {
            otherItems.add(instaObject);
         }
      }
      historyEntries.addAll(dataManager.getProfiles());
   }

   /**
    * A new item always counts as saved here, so it goes to the front of downloadedItems and never
    * to otherItems.
    */
   public void addItem(InstaObject instaObject) {
      allItems.add(0, instaObject);
      downloadedItems.add(0, instaObject);
   }

   public ArrayList<InstaObject> getDownloadedItems() {
      return downloadedItems;
   }

   /**
    * Acts only on saved items, and the object returned by updateSaveToSdCard is the one put at the
    * front of otherItems.
    */
   public void markUndownloaded(InstaObject instaObject) {
      if (downloadedItems.contains(instaObject)) {
         downloadedItems.remove(instaObject);
         otherItems.add(0, dataManager.updateSaveToSdCard(instaObject));
      }
   }

   public ArrayList<InstaObject> getOtherItems() {
      return otherItems;
   }

   public List<Profile> getHistoryEntries() {
      return historyEntries;
   }

   /**
    * Lists are emptied in place, so lists already handed out by the getters become empty too.
    */
   public void clearAll() {
      allItems.clear();
      downloadedItems.clear();
      otherItems.clear();
      historyEntries.clear();
   }

   @Override
   public void onCreate() {
      super.onCreate();
      instance = this;
      // Reports an uncaught exception, then hands it on to the previous handler, which ends the
      // process.
      final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
         @Override
         public void uncaughtException(Thread t, Throwable e) {
            FirebaseCrash.report(e);
            if (previousHandler != null) previousHandler.uncaughtException(t, e);
         }
      });
      downloadedItems = new ArrayList<>();
      otherItems = new ArrayList<>();
      // Must exist before loadData or removeItem is called.
      dataManager = new DatabaseHelper(this);
      // LeakCanary analyses heaps in its own process, where installing it again is skipped.
      if (!LeakCanary.isInAnalyzerProcess(this))
         LeakCanary.install(this);
   }
}
