/*
 * Reads back the three encrypted preference values written by LicenseChecker.saveLicenseState,
 * decrypts them, and packs them into a Record together with minute arithmetic. readRecord returns
 * null when no timestamp is stored or reading throws, and checkStatus treats null as -1.
 */
package eu.valriza.health.enumbers.tools;

import java.util.Calendar;

import eu.valriza.health.enumbers.prefs.AppPreferences;

public class RecordReader {

    private AppPreferences prefs;

    public RecordReader(AppPreferences prefs){
        this.prefs = prefs;
    }

    public Record readRecord(){

        Record obj = null;

        try{
            String firstValue = prefs.getString(AppPreferences.downloadLanguage, "");
            // Empty entries stay "" without being decrypted; a value that fails to decrypt also
            // becomes "", because decrypt returns that on error.
            if(!firstValue.equals(""))
                firstValue = CryptoUtils.decrypt(CryptoUtils.getSecretKey(), firstValue);

            String secondValue = prefs.getString(AppPreferences.downloadVersion, "");
            if(!secondValue.equals(""))
                secondValue = CryptoUtils.decrypt(CryptoUtils.getSecretKey(), secondValue);

            String timestamp = prefs.getString(AppPreferences.downloadDetails, "");
            // Only a stored timestamp produces a Record, so an id and version stored without one
            // still give null.
            if(!timestamp.equals("")){
                timestamp = CryptoUtils.decrypt(CryptoUtils.getSecretKey(), timestamp);

                long minutesSaved = 0;
                long minutesNow = 0;
                long minutesElapsed = 0;
                Calendar calendar = null;
                try{
                    calendar = Calendar.getInstance();
                    // If the decrypted timestamp is not a number, e.g. "", parsing throws and all
                    // three minute values stay 0. A Record is still returned, and checkStatus then
                    // rejects it through its empty-string checks.
                    minutesSaved = Long.parseLong(timestamp);
                    minutesNow = calendar.getTimeInMillis()/60000;
                    // Example: saved 30,000,000 and now 30,000,003 give 3 elapsed minutes.
                    minutesElapsed = minutesNow - minutesSaved;
                } catch (Exception e) { }

                obj = new Record(firstValue, timestamp, secondValue, minutesSaved, minutesNow, minutesElapsed);
            }
        } catch (Exception e) { }

        return obj;
    }

    /**
     * Non-static inner class, so creating one requires an enclosing RecordReader instance.
     */
    public class Record{
        public String firstValue;
        /**
         * Decrypted minutes since the epoch, as text; checkStatus only tests it for emptiness.
         */
        public String timestamp;
        public String secondValue;
        public long savedMinutes = 0;
        public long nowMinutes = 0;
        public long elapsedMinutes = 0;

        public Record(String firstValue, String timestamp, String secondValue, long savedMinutes, long nowMinutes, long elapsedMinutes){
            this.firstValue = firstValue;
            this.timestamp = timestamp;
            this.secondValue = secondValue;

            this.savedMinutes = savedMinutes;
            this.nowMinutes = nowMinutes;
            this.elapsedMinutes = elapsedMinutes;
        }
    }
}
