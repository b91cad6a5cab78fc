/*
 * Loads level data once from the Firebase Realtime Database through the gdx-fireapp library and
 * keeps it. The first call to loadLevels starts one asynchronous read; its consumer builds a
 * Levels object and hands it through a private callback, which stores it in the levels field.
 * Every call returns that field as it stands at that moment.
 */
package com.symetra.Database.FirebaseRead;

import com.symetra.Database.Level;
import com.symetra.Database.Levels;

import java.util.HashMap;
import java.util.List;

import pl.mk5.gdx.fireapp.GdxFIRDatabase;
import pl.mk5.gdx.fireapp.annotations.MapConversion;
import pl.mk5.gdx.fireapp.functional.Consumer;

public class _FbRead {
   private Levels levels;
   private boolean sendRequest = false;

   public _FbRead() {
   }

   public Levels loadLevels() {

      // The flag is set before the read starts, so later calls never send a second request, even
      // while the first has not answered yet.
      if(!sendRequest){
         sendRequest = true;
         readData(new FirebaceCallback() {

            @Override
            public void onCallback(Levels levels) {
               _FbRead.this.levels = levels;
            }
         });
      }


      // Stays null until the callback has stored a result, so early callers must be ready for null
      // and ask again later.
      return levels;
   }


   private void readData(final FirebaceCallback firebaceCallback) {
      // Reads the root reference as a List; the MapConversion annotation below asks the library to
      // turn each element into an _FbUserLevel.
      GdxFIRDatabase.inst().inReference("").readValue(List.class).then(new Consumer<List<_FbUserLevel>>() {
         @Override
         @MapConversion(_FbUserLevel.class)
         public void accept(List<_FbUserLevel> data) {
            HashMap<String, Level> levels = new HashMap();
            Levels fbLevels = new Levels();

            fbLevels.loadLevels(levels);

            firebaceCallback.onCallback(fbLevels);
         }
      });
   }

   private interface FirebaceCallback {
      void onCallback(Levels levels);
   }


}
