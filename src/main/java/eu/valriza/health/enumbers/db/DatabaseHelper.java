/*
 * Creates the app's SQLite schema and fills it from string array resources when the database is
 * first created or after a version bump. onCreate builds the tables and then starts PopulateTask
 * on the same database. The task inserts languages, categories, category aliases, codes, notes,
 * ENumber rows and details in that order, because each later pass looks up ids of earlier rows by
 * code or name. Progress is shown in a non-cancelable spinner dialog as a 0 to 100 percent value,
 * and the end of the load is reported to the Handler given to the constructor as a message with
 * what 101. onUpgrade drops the tables in the reverse of creation order and calls onCreate again.
 */
package eu.valriza.health.enumbers.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import eu.valriza.health.enumbers.R;
import eu.valriza.health.enumbers.tools.AppUtils;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Runs the bulk load off the UI thread: onPreExecute, onProgressUpdate and onPostExecute run
     * on the UI thread, doInBackground runs on a worker thread, and publishProgress carries values
     * from one to the other.
     */
    public class PopulateTask extends AsyncTask<Void, Integer, Void>
    {
        private ProgressDialog progressDialog = null;
        private Context context = null;
        private SQLiteDatabase database;

        public PopulateTask(Context context, SQLiteDatabase database)
        {
            this.context = context;
            this.database = database;
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                // Being non-cancelable, the dialog stays up until onPostExecute dismisses it; it
                // needs the context passed at construction.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            catch (Exception ex)
            {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        	super.onProgressUpdate(progress);

            try
            {
            	// Only the first value is used, and clamping keeps the shown percentage within
            	// 0..100, e.g. a value of 120 would show as 100.
            	Integer progressValue = progress[0];

            	if (progressValue < 0) progressValue = 0;
            	if (progressValue > 100) progressValue = 100;

            	progressDialog.setMessage(context.getResources().getString(R.string.d_create_db) + " " + AppUtils.intToString(progressValue) + "%...");
            	progressDialog.setProgress(progressValue);
            }
            catch (Exception ex)
            {
            }
        }

        // Fills all tables from the string array resources; bulk inserts are committed in batches of 50
        @Override
        protected Void doInBackground(Void... arg0)
        {
            try
            {
                // Progress scale: 0 to 2 for languages, categories, aliases and codes, 2 onward
                // for notes, 5 to 10 for ENumber rows and 10 to 100 for details.
                publishProgress(0);

                // Languages go in first because every alias, note and detail row needs a language
                // id looked up by name.
                database.beginTransaction();
                LanguageDao languageDao = new LanguageDao(database);
                String[] languagesArray = context.getResources().getStringArray(R.array.array_languages);

                for (String language : languagesArray)
                {
                    languageDao.insert(new Language(0, language));
                }

                database.setTransactionSuccessful();
                database.endTransaction();

                CategoryDao categoryDao = new CategoryDao(database);
                String[] categoriesArray_en = context.getResources().getStringArray(R.array.array_categories_en);
                String[] categoriesArray_pl = context.getResources().getStringArray(R.array.array_categories_pl);
                String[] categoriesArray_es = context.getResources().getStringArray(R.array.array_categories_es);
                String[] categoriesArray_de = context.getResources().getStringArray(R.array.array_categories_de);
                String[] categoriesArray_fr = context.getResources().getStringArray(R.array.array_categories_fr);

                database.beginTransaction();

                for (String catType : categoriesArray_en)
                {
                    // Fields are separated by ~: [0] becomes the category code and [2] its stored
                    // text, while [1] is read in the alias pass as the alias text for English.
                    String[] split = catType.split("~");
                	categoryDao.insert(new Category(0, AppUtils.toLong(split[0]), split[2]));
                }

                database.setTransactionSuccessful();
                database.endTransaction();

                AliasDao aliasDao = new AliasDao(database);
                String[] array = null;

                for (String language : languagesArray)
                {
                	// The lookup gives the language's row id, and its name then picks the matching
                	// resource array; a name outside the five listed leaves array as set for the
                	// previous language.
                	Language la = languageDao.findByName(language);
                	
                	if (la.getName().equals("en")) array = categoriesArray_en;
                	if (la.getName().equals("pl")) array = categoriesArray_pl;
                	if (la.getName().equals("es")) array = categoriesArray_es;
                	if (la.getName().equals("de")) array = categoriesArray_de;
                	if (la.getName().equals("fr")) array = categoriesArray_fr;

                    database.beginTransaction();

                    for (String catType2 : array)
                    {
                        String[] split2 = catType2.split("~");
                    	// Each alias line is matched to its category by the code in field [0], so
                    	// the categories pass must already have inserted it; field [1] is the
                    	// alias text.
                    	Category c = categoryDao.findByCode(split2[0]);
                        aliasDao.insert(new Alias(0, la.getId(), c.getId(), split2[1]));
                    }

                    database.setTransactionSuccessful();
                    database.endTransaction();
                }

                publishProgress(1);

                CodeDao codeDao = new CodeDao(database);
                String[] codesArray_en = context.getResources().getStringArray(R.array.array_categories_details_en);
                String[] codesArray_pl = context.getResources().getStringArray(R.array.array_categories_details_pl);
                String[] codesArray_es = context.getResources().getStringArray(R.array.array_categories_details_es);
                String[] codesArray_de = context.getResources().getStringArray(R.array.array_categories_details_de);
                String[] codesArray_fr = context.getResources().getStringArray(R.array.array_categories_details_fr);

                database.beginTransaction();

                for (String codeT : codesArray_en)
                {
                    // Field [0] is the numeric code and field [1] is the code of the category it
                    // belongs to.
                    String[] splitT = codeT.split("~");

                    Category category = categoryDao.findByCode(splitT[1]);
                    codeDao.insert(new Code(0, category.getId(), AppUtils.toLong(splitT[0])));
                }

                database.setTransactionSuccessful();
                database.endTransaction();
                publishProgress(2);

                NoteDao noteDao = new NoteDao(database);

                // Notes come one per line of each language's code array, and the total assumes
                // every language array has the English array's length. The coefficient spreads
                // them over 4 progress points, e.g. 5 languages with 200 codes give 1000 steps at
                // 0.004 each, so note 500 reports 2 + 2 = 4.
                int noteSteps =  languagesArray.length * codesArray_en.length;
                int noteProgressModulo = 10;
                float noteCoefficient = 4.0f / noteSteps;

                int step = 0;
                int progressStep = 0;
                boolean dbTransactionActive = false;
                int dbTransactionSuccessfulCount = 0;

                array = null;

                for (String language : languagesArray)
                {
                    Language la = languageDao.findByName(language);

                    if (la.getName().equals("en")) array = codesArray_en;
                    if (la.getName().equals("pl")) array = codesArray_pl;
                    if (la.getName().equals("es")) array = codesArray_es;
                    if (la.getName().equals("de")) array = codesArray_de;
                    if (la.getName().equals("fr")) array = codesArray_fr;

                    for (String catType2 : array)
                    {
                        // Field [0] is matched to a Code row and field [2] is the note text.
                        String[] split2 = catType2.split("~");
                        Code code = codeDao.findByCode(split2[0]);

                        // The transaction is opened lazily before the first insert of each batch;
                        // the counters are not reset per language, so one batch can span two
                        // languages.
                        if (!dbTransactionActive)
                        {
        	                database.beginTransaction();
                        	dbTransactionActive = true;
                        }

	                    noteDao.insert(new Note(0, la.getId(), code.getId(), split2[2]));

	                    progressStep++;
	                    step++;
                        dbTransactionSuccessfulCount++;

	                    // Reports on every tenth insert and on the last one, which limits dialog
	                    // updates.
	                    if (progressStep == noteProgressModulo || step == noteSteps)
	                    {
		                    progressStep = 0;
		                    publishProgress(2 + (int) (step * noteCoefficient));
	                    }

                        // Commits after every 50 inserts, and the step == noteSteps test commits
                        // the final partial batch, e.g. 1000 notes give twenty commits of 50.
                        if (dbTransactionSuccessfulCount == 50 || step == noteSteps)
                        {
                            database.setTransactionSuccessful();
            	            database.endTransaction();

                        	dbTransactionActive = false;
                        	dbTransactionSuccessfulCount = 0;
                        }
                    }
                }

                publishProgress(5);
                ENumberDao eNumberDao = new ENumberDao(database);
                String[] eNumberArray = context.getResources().getStringArray(R.array.array_codes_substances);

                int substancesSteps =  eNumberArray.length;
                int substancesProgressModulo = 10;
                float substancesCoefficient = 5.0f / substancesSteps;
                dbTransactionActive = false;
                dbTransactionSuccessfulCount = 0;

                step = 0;
                progressStep = 0;

                for (String substance : eNumberArray)
                {
                    // Field [1] links to a Code row, [0] is the ENumber's own code, [2] to [10]
                    // parse as longs and [11] as a double.
                    String[] split3 = substance.split("~");
                    Code code = codeDao.findByCode(split3[1]);

                    if (!dbTransactionActive)
                    {
                        database.beginTransaction();
                        dbTransactionActive = true;
                    }

                    eNumberDao.insert(
                    		new ENumber(
	                    		0,
	                    		code.getId(),
	                    		split3[0],
	                    		AppUtils.toLong(split3[2]),
	                    		AppUtils.toLong(split3[3]),
	                    		AppUtils.toLong(split3[4]),
	                    		AppUtils.toLong(split3[5]),
	                    		AppUtils.toLong(split3[6]),
	                    		AppUtils.toLong(split3[7]),
	                    		AppUtils.toLong(split3[8]),
	                    		AppUtils.toLong(split3[9]),
	                    		AppUtils.toLong(split3[10]),
	                    		AppUtils.toDouble(split3[11])
                    		)
                    );

                    progressStep++;
                    step++;
                    dbTransactionSuccessfulCount++;

                    if (progressStep == substancesProgressModulo || step == substancesSteps)
                    {
                        progressStep = 0;
                        publishProgress((int) (step * substancesCoefficient) + 5);
                    }

                    if (dbTransactionSuccessfulCount == 50 || step == substancesSteps)
                    {
                        database.setTransactionSuccessful();
                        database.endTransaction();

                        dbTransactionActive = false;
                        dbTransactionSuccessfulCount = 0;
                    }
                }

                publishProgress(10);
                DetailDao detailDao = new DetailDao(database);

                String[] detailsArray_en = context.getResources().getStringArray(R.array.array_codes_substances_languages_en);
                String[] detailsArray_pl = context.getResources().getStringArray(R.array.array_codes_substances_languages_pl);
                String[] detailsArray_es = context.getResources().getStringArray(R.array.array_codes_substances_languages_es);
                String[] detailsArray_de = context.getResources().getStringArray(R.array.array_codes_substances_languages_de);
                String[] detailsArray_fr = context.getResources().getStringArray(R.array.array_codes_substances_languages_fr);

                // Details span progress 10 to 100, e.g. 5 languages of 400 lines give 2000 steps
                // at 0.045 each, so step 1000 reports 10 + 45 = 55.
                int detailSteps =  languagesArray.length * detailsArray_en.length;

                int detailProgressModulo = 10;
                int detailStartProgress = 10;
                float detailCoefficient = (100.0f - detailStartProgress) / detailSteps;

                step = 0;
                progressStep = 0;
                dbTransactionActive = false;
                dbTransactionSuccessfulCount = 0;

                array = null;

                for (String language : languagesArray)
                {
                    Language la = languageDao.findByName(language);

                    if (la.getName().equals("en")) array = detailsArray_en;
                    if (la.getName().equals("pl")) array = detailsArray_pl;
                    if (la.getName().equals("es")) array = detailsArray_es;
                    if (la.getName().equals("de")) array = detailsArray_de;
                    if (la.getName().equals("fr")) array = detailsArray_fr;

                    // Resetting here makes the tenth-line report count from each language's start;
                    // the batch counter is not reset, so a batch can still span two languages.
                    progressStep = 0;

                    for (String detailEntry : array)
                    {
                        // The limit of 7 keeps any further ~ inside field [6] instead of splitting
                        // it off; [1] finds the ENumber by its code and [2] to [6] are the detail
                        // texts.
                        String[] split3 = detailEntry.split("~", 7);
                        ENumber eNumber = eNumberDao.findByENumberCode(split3[1]);

                        if (!dbTransactionActive)
                        {
                            database.beginTransaction();
                            dbTransactionActive = true;
                        }

	                    detailDao.insert(new Detail(0, la.getId(), eNumber.getId(), split3[2], split3[3], split3[4], split3[5], split3[6]));

                        progressStep++;
                        step++;
                        dbTransactionSuccessfulCount++;

	                    if (progressStep == detailProgressModulo || step == detailSteps)
                        {
                            publishProgress(detailStartProgress + (int) (step * detailCoefficient));
                            progressStep = 0;
                        }

	                    if (dbTransactionSuccessfulCount == 50 || step == detailSteps)
                        {
                            database.setTransactionSuccessful();
                            database.endTransaction();

                            dbTransactionActive = false;
                            dbTransactionSuccessfulCount = 0;
                        }
                    }
                }

                publishProgress(100);
		        // Tells the handler's thread that the load finished, with what 101 and arg1 1; an
		        // exception earlier in the load skips this message.
		        sendProgress(101, 1);
            }
            catch (Exception ex)
            {
                // Rolls back the open batch, so the connection is free for the list's queries.
                if (database.inTransaction())
                    database.endTransaction();
            }

            return(null);
        }

        @Override
        protected void onPostExecute(Void result)
        {
            try
            {
                // Dismisses only a dialog that is showing; any failure here, e.g. when
                // onPreExecute could not create the dialog, is swallowed.
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }

                isCancelled();
            }
            catch (Exception ex)
            {
            }
        }
    } // PopulateTask

	/**
	 * Receives the completion message sent from the worker thread.
	 */
	private Handler handler;
	private Context context;
	/**
	 * Raising this triggers onUpgrade, which acts only on a move to this version from a lower one.
	 */
	private static final int DATABASE_VERSION = 16;
    /**
     * Static, so it holds the most recently started task across helper instances.
     */
    private static PopulateTask populateTask = null;

	DatabaseHelper(Context context, Handler handler)
    {
	    // SQLiteOpenHelper compares this version with the one stored in the database to choose
	    // between onCreate and onUpgrade.
	    super(context, "healthenumbersdb", null, DATABASE_VERSION);
	    this.context = context;
		this.handler = handler;
    }

	private void sendProgress(int action, int step)
	{
		// obtainMessage takes a pooled Message bound to this handler; sendMessage may be called
		// from the worker thread and is delivered on the handler's looper.
		Message msg = handler.obtainMessage();
		msg.what = action;
		msg.arg1 = step;
		msg.arg2 = 0;
		handler.sendMessage(msg);
	}

	private void startPopulate(Context context, SQLiteDatabase database)
    {
        try
        {
            // The task is given the database that is being created, so it writes through the same
            // connection SQLiteOpenHelper is opening.
            populateTask = new PopulateTask(context, database);
            populateTask.execute();
        }
        catch (Exception ex)
        {
        }
    }

	@Override
    public void onCreate(SQLiteDatabase database)
    {
        try
        {
	        // Languages and categories are created before the tables that refer to their ids.
	        LanguageTable.createTable(database);
	        AliasSchema.createTable(database);
	        CategoryTable.createTable(database);
	        CodeSchema.createTable(database);
            NoteSchema.createTable(database);
            ENumberSchema.createTable(database);
            DetailSchema.createTable(database);

            // Population runs asynchronously, so onCreate returns with empty tables and the rows
            // arrive later.
            startPopulate(context, database);
        }
        catch (Exception ex)
        {
        }
    }

	@Override
	public void onOpen(SQLiteDatabase database)
	{
		super.onOpen(database);
	}

	@Override
    public void onUpgrade(SQLiteDatabase db, int inVersion, int newVersion)
    {
        // Acts only when moving up to exactly DATABASE_VERSION, e.g. 15 to 16; any other pair of
        // versions leaves the database as it is.
        if (inVersion < DATABASE_VERSION && newVersion == DATABASE_VERSION)
        {
            try
            {
                // Tables are dropped in the reverse of their creation order, then onCreate
                // rebuilds them and restarts the full load, discarding all existing rows.
                DetailSchema.upgrade(db, inVersion, newVersion);
                ENumberSchema.upgrade(db, inVersion, newVersion);
                NoteSchema.upgrade(db, inVersion, newVersion);

	            CodeSchema.upgrade(db, inVersion, newVersion);
	            AliasSchema.upgrade(db, inVersion, newVersion);
	            CategoryTable.upgradeTable(db, inVersion, newVersion);
	            LanguageTable.upgradeTable(db, inVersion, newVersion);

                onCreate(db);
            }
            catch (Exception ex)
            {
            }
        }
    }
}
