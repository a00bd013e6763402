package appmain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Analytics {

   private static int defaultDelay = 5000;
   /** A new events file is started once the current one has this many lines. */
   private static int maxLinesPerFile = 10;
   private static String filePrefix = "tes_";

   private static ExecutorService executor;
   private static String appId;
   private static ContextLogger logger = new ContextLogger("EVENTS");
   private static Map globalParams;

   /**
    * Starts recording events for the app id: each event gets the global params and is written on
    * one background daemon thread.
    */
   public static void start(String id, Map params) {
      globalParams = params;
      executor = Executors.newSingleThreadExecutor(runnable -> {
         Thread thread = new Thread(runnable, "Analytics");
         thread.setDaemon(true);
         return thread;
      });
      appId = id;
   }

   public static void reportError(String errorType, Object... objects) {
      // Any "type" entry among objects is overwritten by errorType.
      Map params = HtmlPaneUtils.mapOf(objects);
      // add the error type
      params.put("type", errorType);

      queueEvent("AppError", params);
   }

   public static void logEvent(String event, Object... objects) {
      queueEvent(event, HtmlPaneUtils.mapOf(objects));
   }

   public static void queueEvent(String event, Map params) {
      // Events are dropped silently until appId is set. The timestamp is taken here, so it records
      // queue time, not write time.
      if (appId == null) return;

      long timestamp = System.currentTimeMillis();
      try {
         // A failure to submit, including a missing executor, is logged and the event is lost.
         executor.submit(new WriteEventTask(event, timestamp, params));
      } catch (Exception e) {
         logger.error("Failed to queue analytics event for name: " + event, e);
      }
   }

   static void writeEvent(String event, long timestamp, Map eventParams) {
      logger.withContext("Queuing: " + event);

      // Appends to the newest events file. A file with maxLinesPerFile or more lines, or whose
      // lines could not be counted, makes a new one start.
      File eventsFile = pickEventFile(true);
      int lineCount = countLines(eventsFile);
      if (lineCount >= maxLinesPerFile) {
         // we filled up this file, so start a new one
         eventsFile = FileLocator.getDataDir().fileFor(newFileName());
         Log.info("Need to start a new file since so events are really queuing up: " + eventsFile);
      }

      // Global params go into the caller's map and replace event params of the same name.
      addGlobalParams(eventParams);
      String queryString = UrlQuery.toQueryString(eventParams);
      // to prevent conflicts, replace any commas with comma hex
      queryString = queryString.replace(",", "%2C");

      // write the event to storage
      try (FileOutputStream fos = new FileOutputStream(eventsFile, true)) {
         // One line per event: name, timestamp and encoded query, joined by commas.
         fos.write((event + "," + timestamp + "," + queryString + "\n").getBytes());
      } catch (Exception ex) {
         logger.error("Failed to write event to file: " + eventsFile, ex);
      }
   }

   private static void addGlobalParams(Map eventParams) {
      // add the global params
      eventParams.putAll(globalParams);
   }

   /**
    * Returns the events file to use: the newest one when newest is set, otherwise the
    * first one listed. A new file is used when none exist yet.
    */
   private static File pickEventFile(boolean newest) {
      List files = FileLocator.getDataDir().listFiles(filePrefix);
      if (files.isEmpty()) {
         // no files yet, so go ahead and create a new one
         return FileLocator.getDataDir().fileFor(newFileName());
      }

      if (newest) {
         // pick the last file, so return the greatest pick
         Collections.sort(files);
         return FileLocator.getDataDir().fileFor((String) files.get(files.size() - 1));
      } else {
         // return the first in the list
         return FileLocator.getDataDir().fileFor((String) files.get(0));
      }
   }

   private static String newFileName() {
      return filePrefix + System.currentTimeMillis();
   }

   private static int countLines(File eventsFile) {
      // An empty or missing file counts as 0 without being opened.
      if (eventsFile.length() == 0) {
         return 0;
      }
      try (BufferedReader reader = new BufferedReader(new FileReader(eventsFile))) {
         int count = 0;
         while (reader.readLine() != null) {
            count++;
         }
         return count;
      } catch (Exception e) {
         logger.error("Failed to read number of lines in file: " + eventsFile, e);
         return Integer.MAX_VALUE;
      }
   }

}
