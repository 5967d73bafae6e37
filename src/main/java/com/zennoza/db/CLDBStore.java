/*
 * Persists the app's local data in one SQLite database through a single open helper and four
 * nested store singletons: a one-row connection configuration, the ordered list of dashboard
 * dashlets, per-company tables that cache synchronized master records, units and sync timestamps,
 * and per-company voucher drafts. Store methods reach the database by fetching the helper with
 * getInstance(null), opening the shared handle through openDB, running their SQL and calling
 * closeDB, so getInstance must first have been called once with a real Context. Only the
 * configuration and dashlet tables are created with the database file; the per-company tables are
 * built on demand under names ending in CLMainActivity.getCompanyCode(), so a company code must be
 * available before those stores are used. Most methods catch exceptions, log them through CLLogger
 * and return false, null, -1 or a default instead of throwing.
 */
package com.zennoza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennoza.Constants;
import com.zennoza.ui.CLMainActivity;
import com.zennoza.ui.holder.CLBaseHld;
import com.zennoza.ui.holder.CLConfigHld;
import com.zennoza.ui.holder.CLDashletHld;
import com.zennoza.ui.holder.CLExtModDashletHld;
import com.zennoza.ui.holder.CLKeyValueSI;
import com.zennoza.ui.holder.CLKeyValueSSI;
import com.zennoza.ui.holder.CLSyncInfoHld;
import com.zennoza.ui.holder.CLTransDashletHld;
import com.zennoza.util.CLLogger;

import java.io.IOException;

/**
 * Open helper kept as a process-wide singleton; the nested stores share its one SQLiteDatabase
 * field, so opening and closing go through openDB and closeDB rather than through handles owned by
 * each store.
 */
public class CLDBStore extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the framework run onUpgrade the next time an older database file
	 * is opened.
	 */
	private final static int DB_VERSION = 3;
	
	/**
	 * The constructor picks the demo file name when Constants.IS_DEMO is set, so demo and live
	 * data sit in separate database files.
	 */
	private static final String DB_NAME = "FocusDB";
	private static final String DB_NAME_DEMO = "FocusDemoDB";
	
	/**
	 * Created on the first getInstance call and reused afterwards; later calls ignore their
	 * Context, which is why the stores can pass null.
	 */
	private static CLDBStore clInstacne = null;
	/**
	 * Handle most recently returned by openDB; all stores share it, so closeDB closes whatever was
	 * opened last, whichever store opened it.
	 */
	private SQLiteDatabase db;
	
	private CLDBStore(Context context) {
		super(context, (Constants.IS_DEMO ? DB_NAME_DEMO :DB_NAME), null, DB_VERSION);
	}

	/**
	 * The first call must carry a non-null Context because the helper is built from it then; calls
	 * after that may pass null, as the nested stores do.
	 */
	public static CLDBStore getInstance(Context context) {
		if (clInstacne == null) {
			clInstacne = new CLDBStore(context);
		}
		return clInstacne;
	}

	/**
	 * Accessors for the four nested store singletons; the stores hold no reference to this helper
	 * and reach the database again through getInstance(null).
	 */
	public CLDBStore.CLConfigStore getConfigStore() { return CLDBStore.CLConfigStore.getInstance();	}
	public CLDBStore.CLDashletStore getDashletStore() { return CLDBStore.CLDashletStore.getInstance(); }
	public CLDBStore.CLSyncInfoStore getSyncInfoStore() { return CLDBStore.CLSyncInfoStore.getInstance(); }
	public CLDBStore.CLDraftStore getDraftStore() { return CLDBStore.CLDraftStore.getInstance(); }
	
	/**
	 * Opens a writable or readable database, stores it in the shared field and returns it. If
	 * opening throws, the stack trace is printed and the previous value of the field is returned,
	 * which is null before any successful open.
	 */
	public SQLiteDatabase openDB(boolean isForWrite) {
		try {
			if (isForWrite)
				db = getWritableDatabase();
			else
				db = getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
	
	/**
	 * Closes the shared handle if one was ever opened; store methods call this at the end of their
	 * work.
	 */
	public void closeDB() {
		if (db != null) {
			db.close();
		}
	}	
	
	/**
	 * Runs once when the database file is first created; only the configuration and dashlet tables
	 * are made here, while sync, units and draft tables appear later for each company.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CLDBStore.CLConfigStore.getInstance().getTableDef());
		db.execSQL(CLDBStore.CLDashletStore.getInstance().getTableDef());
	}

	/**
	 * Dropping must come before onCreate because onCreate uses plain CREATE TABLE, which would
	 * fail on a table that still exists.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int was, int became) {
		// Any version change drops the config and dashlet tables and creates them anew, so the
		// company is configured again; the per-company tables are kept.
		db.execSQL("DROP TABLE IF EXISTS C_STORE");
		db.execSQL("DROP TABLE IF EXISTS D_STORE");
		onCreate(db);
	}
		
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}
	
	/**
	 * Looks in sqlite_master for an entry of type table with exactly this name and reports whether
	 * the count is above zero. Any query error is logged and reported as false, so callers that
	 * create on absence will attempt a CREATE. The cursor is closed in finally, while the database
	 * handle is left to the caller.
	 */
	public boolean isTableExists(SQLiteDatabase db, String sTableName) {
		boolean isExists = false;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name = ? and type='table'",
					new String[] { sTableName });
			if (cursor.moveToFirst()) {
				if (cursor.getShort(0) > 0) {
					isExists = true;
				}
			}
		} catch (Exception e) {
			CLLogger.logErrorEvent(e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExists;
	}
	
	/**
	 * Keeps the server connection settings and printer choice as a single row of C_STORE
	 * identified by CONFIG_ID; every method here reads or writes only that row.
	 */
	public static class CLConfigStore {
	
		private static CLConfigStore clInstance = null;
		
		/**
		 * Fixed primary key of the only configuration row; inserts, updates, deletes and reads all
		 * target IID equal to this value.
		 */
		private final static int CONFIG_ID = 1;
	
		private CLConfigStore() {
			
		}
	
		/**
		 * Lazily created singleton with no state of its own, so one instance serves all callers.
		 */
		public static CLConfigStore getInstance() {
			if (clInstance == null) {
				clInstance = new CLConfigStore();
			}
			return clInstance;
		}
		
		/**
		 * Column order matters because addRecord inserts positional values without naming the
		 * columns.
		 */
		public String getTableDef() {
			return "CREATE TABLE C_STORE ( IID INTEGER PRIMARY KEY, IPORT INTEGER, SURL TEXT, SCOMPANYCODE TEXT, SCOMPANYNAME TEXT, SUSER TEXT,SPWD TEXT, SPRINTERNAME TEXT);";
		}
		
		/**
		 * Inserts the configuration row with IID CONFIG_ID and SPRINTERNAME set to '0'. A second
		 * call while the row exists breaks the primary key; the exception is logged and false is
		 * returned, so setRecord is the way to change an existing row.
		 */
		public boolean addRecord(CLConfigHld clConfigHld) throws IOException {
			boolean isSuccess = true;
			try {
				CLDBStore.getInstance(null).openDB(true).execSQL("insert into C_STORE values(" +
								CONFIG_ID
								+ ",?,?,?,?,?,?,'0')",
						new Object[] { clConfigHld.getPort(),
								String.valueOf(clConfigHld.getUrl()),
								String.valueOf(clConfigHld.getCompanyCode()),
								String.valueOf(clConfigHld.getCompanyName()),
								String.valueOf(clConfigHld.getUser()),
								String.valueOf(clConfigHld.getPwd()) });
				CLDBStore.getInstance(null).closeDB();
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			}
			return isSuccess;
		}
		
		/**
		 * Overwrites every field of the configuration row except the printer name. execSQL reports
		 * no affected-row count, so true is returned even when no row with CONFIG_ID exists yet;
		 * addRecord has to run first.
		 */
		public boolean setRecord(CLConfigHld clConfigHld) {
			boolean isSuccess = true;
			try {
				CLDBStore.getInstance(null).openDB(true).execSQL("update C_STORE set " +
								" IPORT = ?"
								+ ", SURL = ?"
								+ ", SCOMPANYCODE = ?"
								+ ", SCOMPANYNAME = ?"
								+ ", SUSER = ?"
								+ ", SPWD = ? where IID = " + CONFIG_ID,
						new Object[] { clConfigHld.getPort(),
								String.valueOf(clConfigHld.getUrl()),
								String.valueOf(clConfigHld.getCompanyCode()),
								String.valueOf(clConfigHld.getCompanyName()),
								String.valueOf(clConfigHld.getUser()),
								String.valueOf(clConfigHld.getPwd()) });
				CLDBStore.getInstance(null).closeDB();
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			}
			return isSuccess;
		}
		
		/**
		 * Removes the configuration row; returns false both on error and when no row was there to
		 * delete.
		 */
		public boolean deleteRecord() {
			boolean isSuccess = true;
			try {
				int iDeletedRows = CLDBStore.getInstance(null).openDB(true).delete("C_STORE", "IID = ?",
						new String[] { String.valueOf(CONFIG_ID) });
				CLDBStore.getInstance(null).closeDB();
				if (iDeletedRows <= 0) {
					isSuccess = false;
				}
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			}
			return isSuccess;
		}
	
		/**
		 * Rebuilds a CLConfigHld from the six connection columns in the order port, URL, company
		 * code, company name, user, password. Returns null when the row is absent or the query
		 * fails.
		 */
		public CLConfigHld getRecord() {
			CLConfigHld clConfigHld = null;
			try {
				Cursor cursor = CLDBStore.getInstance(null).openDB(true).rawQuery(
						"select IPORT, SURL, SCOMPANYCODE, SCOMPANYNAME, SUSER, SPWD from  C_STORE "
								+ " where  IID = ?", new String[] { String.valueOf(CONFIG_ID) });
				if (cursor.moveToFirst()) {
					clConfigHld = new CLConfigHld(cursor.getInt(0), cursor.getString(1), cursor.getString(2), 
							cursor.getString(3), cursor.getString(4), cursor.getString(5));
				}
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				clConfigHld = null;
				CLLogger.logErrorEvent(e.toString());
			}
			return clConfigHld;
		}
		
		/**
		 * Writes only SPRINTERNAME on the configuration row; like setRecord it returns true even
		 * if the row does not exist.
		 */
		public boolean setPrinterName(String sPrinterName) {
			boolean isSuccess = true;
			try {
				CLDBStore.getInstance(null).openDB(true).execSQL("update C_STORE set  SPRINTERNAME = ?"
						+ " where IID = " + CONFIG_ID, new Object[] { String.valueOf(sPrinterName) });
				CLDBStore.getInstance(null).closeDB();
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			}
			return isSuccess;
		}
		
		/**
		 * Returns the stored printer name, or an empty string when the row is absent or the query
		 * fails.
		 */
		public String getPrinterName() {
			String sPrinterName = "";
			try {
				Cursor cursor = CLDBStore.getInstance(null).openDB(true).rawQuery(
						"select SPRINTERNAME from C_STORE "
								+ " where  IID = ?", new String[]{String.valueOf(CONFIG_ID)});
				if (cursor.moveToFirst()) {
					sPrinterName = cursor.getString(0);
				}
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}
			return sPrinterName;
		}
		
		/**
		 * Parses the stored printer name as a byte. Anything not parseable, such as "", null or
		 * "300", leaves the default BLUETOOTH_PRINTER (2). The '0' written by addRecord yields 0.
		 */
		public byte getPrinterType() {
			byte byPrinterType = Constants.PrinterType.BLUETOOTH_PRINTER;
			try {
				byPrinterType = Byte.parseByte(getPrinterName());
			} catch (Exception e) { }
			return byPrinterType;
		}
	}

	/**
	 * Holds the dashboard's dashlets in D_STORE, one row per dashlet, ordered by the auto-assigned
	 * ISEQUENCEID. Three kinds share the table and reuse columns differently: transaction and
	 * master dashlets keep their voucher type in BYPERIODTYPE and their misc value in BYCHARTTYPE;
	 * external-module dashlets keep their index in IFLAGS, subtitle in SVKEY and class name in
	 * SCLASSNAME; plain dashlets use each column for its own field.
	 */
	public static class CLDashletStore {
	
		private static CLDBStore.CLDashletStore clInstance = null;
	
		private CLDashletStore() {
			
		}
	
		public static CLDBStore.CLDashletStore getInstance() {
			if (clInstance == null) {
				clInstance = new CLDBStore.CLDashletStore();
			}
			return clInstance;
		}
		
		/**
		 * ISEQUENCEID is AUTOINCREMENT, so it follows insertion order and is not reused after
		 * deletes; it serves as the display order and as the key for getDashlet, getNext and
		 * getPrevious.
		 */
		public String getTableDef() {
			return "CREATE TABLE D_STORE( ISEQUENCEID INTEGER PRIMARY KEY AUTOINCREMENT, IDASHLETID INTEGER, STITLE TEXT, BYPERIODTYPE INTEGER, BYCHARTTYPE INTEGER, IFLAGS INTEGER, BYDISPTYPE INTEGER, BYASKPROMPT INTEGER, ISEQUENCE INTEGER, IRIGHTS INTEGER, SVKEY TEXT, ILAYOUTID INTEGER,SCLASSNAME TEXT );";
		}
		
		/**
		 * Inserts one dashlet row, choosing the column layout by dashlet id. Transaction, master
		 * and external-module rows are not checked for duplicates, so several rows can share an id
		 * and are told apart later by BYPERIODTYPE or IFLAGS. For those kinds a holder whose class
		 * does not match the branch writes no row, and true is still returned.
		 */
		public boolean addRecord(CLBaseHld clDashletHld) {
			boolean isSuccess = true;
			try {
				if (clDashletHld.getId() == Constants.Dashlet_Trans
						|| clDashletHld.getId() == Constants.Dashlet_Master) {
					// Trans/master layout: IFLAGS is written as -1, BYDISPTYPE, BYASKPROMPT and
					// ISEQUENCE as 0, ILAYOUTID as -1 and SCLASSNAME empty; only title and voucher
					// abbreviation are bound, the numbers are concatenated into the SQL.
					if (clDashletHld instanceof CLTransDashletHld) {
						CLDBStore.getInstance(null).openDB(true).execSQL("insert into D_STORE values(NULL,"
								+ clDashletHld.getId()
								+ ",?," + ((CLTransDashletHld) clDashletHld).getType()
								+ "," + ((CLTransDashletHld) clDashletHld).getMisc()
								+ "," + -1
								+ ",0,0,0,"
								+ clDashletHld.getRights()
								+ ",?,-1,'')",
								new Object[] { String.valueOf(clDashletHld.getTitle()),
										String.valueOf(clDashletHld.getVoucherAbbr()) });
					}
				} else if (clDashletHld.getId() == Constants.Dashlet_Ext_Module) {
					// External-module layout: period and chart type are 0, IFLAGS carries
					// getIndex(), SVKEY carries the subtitle rather than a voucher abbreviation,
					// and SCLASSNAME carries getClassName().
					if (clDashletHld instanceof CLExtModDashletHld) {
						CLDBStore.getInstance(null).openDB(true).execSQL("insert into D_STORE values(NULL,"
								+ clDashletHld.getId()
								+ ",?," + 0
								+ "," + 0
								+ "," + ((CLExtModDashletHld)clDashletHld).getIndex()
								+ ",0,0,0,"
								+ clDashletHld.getRights()
								+ ",?," + -1
								+ ",?)",
								new Object[] { String.valueOf(clDashletHld.getTitle()),
										String.valueOf(((CLExtModDashletHld)clDashletHld).getSubTitle()),
										String.valueOf(((CLExtModDashletHld)clDashletHld).getClassName()) });
					}
				} else {
					// Plain dashlets may appear only once per id: getRecord with type 0 finds any
					// existing row for this id, since the type is ignored for such ids, and the
					// insert is refused with false. getRecord closes the shared handle, so the
					// insert below reopens it.
					CLBaseHld clStoredHld = getRecord(clDashletHld.getId(), 0);
					if (clStoredHld != null) {
						CLLogger.logErrorEvent("Record already exist");
						return false;
					}
					// The holder is cast to CLDashletHld here; any other class makes the cast
					// throw, which the catch turns into a logged false.
					CLDBStore.getInstance(null).openDB(true).execSQL("insert into D_STORE values(NULL,"
									+ clDashletHld.getId()
									+ ",?," + ((CLDashletHld) clDashletHld).getPeriodType()
									+ "," + ((CLDashletHld) clDashletHld).getChartType()
									+ "," + ((CLDashletHld) clDashletHld).getFlags()
									+ "," + ((CLDashletHld) clDashletHld).getDispType()
									+ "," + ((CLDashletHld) clDashletHld).getAskPrompt()
									+ "," + ((CLDashletHld) clDashletHld).getSequence()
									+ "," + clDashletHld.getRights()
									+ ",?," + ((CLDashletHld) clDashletHld).getLayoutId() + ",'')",
									new Object[] { String.valueOf(clDashletHld.getTitle()),
											String.valueOf(clDashletHld.getVoucherAbbr()) });
				}
				CLDBStore.getInstance(null).closeDB();
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			}
			return isSuccess;
		}
		
		/**
		 * Deletes every row with this dashlet id, so for a transaction or master id all its
		 * voucher-type rows go together; false when nothing matched or on error.
		 */
		public boolean deleteRecord(int id) {
			boolean isSuccess = true;
			try {
				int iDeletedRows = CLDBStore.getInstance(null).openDB(true).delete("D_STORE", "IDASHLETID=?",
						new String[] { String.valueOf(id) });
				CLDBStore.getInstance(null).closeDB();
				if (iDeletedRows <= 0) {
					isSuccess = false;
				}
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			}
			return isSuccess;
		}
		
		/**
		 * Empties D_STORE; because of AUTOINCREMENT, dashlets added afterwards still get sequence
		 * ids above the deleted ones.
		 */
		public boolean deleteAll() {
			boolean isSuccess = true;
			try {
				CLDBStore.getInstance(null).openDB(true).delete("D_STORE", null,
						null);
				CLDBStore.getInstance(null).closeDB();
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			}
			return isSuccess;
		}

		/**
		 * Loads one dashlet by id, with iType narrowing the match: BYPERIODTYPE for transaction
		 * and master ids, IFLAGS for external modules, and no effect for other ids. Each branch
		 * selects its own column list, so the indexes read below differ per branch. Only the first
		 * row the cursor yields is used; null is returned when none matches or on error.
		 */
		public CLBaseHld getRecord(int iDashletId, int iType) {
			CLBaseHld clDashletHld = null;
			try {
				Cursor cursor;
	
				if (iDashletId == Constants.Dashlet_Trans	|| iDashletId == Constants.Dashlet_Master) {
					cursor = CLDBStore.getInstance(null).openDB(false).rawQuery("select IDASHLETID, STITLE, BYPERIODTYPE, "
										+ "IRIGHTS, SVKEY, BYCHARTTYPE from D_STORE where IDASHLETID=? and BYPERIODTYPE=?",
										new String[] { String.valueOf(iDashletId), String.valueOf(iType) });
				} else if (iDashletId == Constants.Dashlet_Ext_Module) {
					cursor = CLDBStore.getInstance(null).openDB(false).rawQuery(
							"select IDASHLETID, STITLE, SVKEY, SCLASSNAME,IFLAGS from D_STORE where IDASHLETID=? and IFLAGS=?",
							new String[] { String.valueOf(iDashletId), String.valueOf(iType) });
				} else {
					cursor = CLDBStore.getInstance(null).openDB(false).rawQuery(
							"select IDASHLETID, STITLE, IFLAGS, BYPERIODTYPE, BYCHARTTYPE, "
							+ "ISEQUENCE, BYDISPTYPE, BYASKPROMPT, IRIGHTS, SVKEY, ILAYOUTID from D_STORE where IDASHLETID=?",
							new String[] { String.valueOf(iDashletId) });
				}
	
				if (cursor.moveToFirst()) {
					if (iDashletId == Constants.Dashlet_Trans
							|| iDashletId == Constants.Dashlet_Master) {
						// Column 2 here is BYPERIODTYPE, the voucher type, and column 5 is
						// BYCHARTTYPE, read back as the misc value written by addRecord.
						clDashletHld = new CLTransDashletHld(iDashletId,
								cursor.getString(1), cursor.getInt(2));
						clDashletHld.setRights(cursor.getInt(3));
						clDashletHld.setVoucherAbbr(cursor.getString(4));
						((CLTransDashletHld) clDashletHld).setMisc((short) cursor.getInt(5));
					} else if (iDashletId == Constants.Dashlet_Ext_Module) {
						// IFLAGS at index 4 is the module index and SVKEY at index 2 the subtitle;
						// this branch sets no rights or voucher abbreviation.
						clDashletHld = new CLExtModDashletHld(
								iDashletId, cursor.getString(1),(short) cursor.getInt(4));
						((CLExtModDashletHld)clDashletHld).setSubTitle(cursor.getString(2));
						((CLExtModDashletHld)clDashletHld).setClassName(cursor.getString(3));
					} else {
						// Narrowing casts keep only the low bits, so a stored period type of 200
						// arrives as byte -56 and a sequence of 40000 as short -25536.
						clDashletHld = new CLDashletHld(
								cursor.getInt(0),
								cursor.getString(1), cursor.getInt(2), (byte) cursor.getInt(3),
								(byte) cursor.getInt(4), (short) cursor.getInt(5), (byte) cursor.getInt(6),
								(byte) cursor.getInt(7));
						clDashletHld.setRights(cursor.getInt(8));
						clDashletHld.setVoucherAbbr(cursor.getString(9));
						((CLDashletHld) clDashletHld).setLayoutId(cursor.getInt(10));
					}
				}
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				clDashletHld = null;
				CLLogger.logErrorEvent(e.toString());
			}
			return clDashletHld;
		}
	
		/**
		 * Reads all dashlets in ISEQUENCEID order into an array sized from the cursor count,
		 * building the holder class that matches each row's id. Rights and voucher abbreviation
		 * are applied to every kind afterwards, so an external module's voucher abbreviation
		 * becomes its subtitle from SVKEY. Returns null, not an empty array, when the table is
		 * empty or the query fails.
		 */
		public CLBaseHld[] getTotalRecords() {
	
			CLBaseHld[] clDashletHlds = null;
			try {
				// Column indexes used below: 0 id, 1 title, 2 IFLAGS, 3 BYPERIODTYPE, 4
				// BYCHARTTYPE, 5 ISEQUENCE, 6 BYDISPTYPE, 7 BYASKPROMPT, 8 IRIGHTS, 9 SVKEY, 10
				// ILAYOUTID, 11 SCLASSNAME; the other whole-row readers below select the columns
				// in the same order.
				Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery("select IDASHLETID, STITLE, IFLAGS, BYPERIODTYPE, BYCHARTTYPE, "
								+ "ISEQUENCE, BYDISPTYPE, BYASKPROMPT, IRIGHTS, SVKEY, ILAYOUTID, SCLASSNAME from D_STORE ORDER BY ISEQUENCEID ASC", null);
	
				if (cursor.moveToFirst()) {
					clDashletHlds = new CLBaseHld[cursor.getCount()];
					short iCount = 0;
					int iDashletId;
					do {
						iDashletId = cursor.getInt(0);
						if (iDashletId == Constants.Dashlet_Trans	|| iDashletId == Constants.Dashlet_Master) {
							clDashletHlds[iCount] = new CLTransDashletHld(
									iDashletId, cursor.getString(1), cursor.getInt(3));
							((CLTransDashletHld) clDashletHlds[iCount]).setMisc((short) cursor.getInt(4));
						} else if (iDashletId == Constants.Dashlet_Ext_Module) {
							clDashletHlds[iCount] = new CLExtModDashletHld(
									iDashletId, cursor.getString(1),(short) cursor.getInt(2));
							((CLExtModDashletHld)clDashletHlds[iCount]).setSubTitle(cursor.getString(9));
							((CLExtModDashletHld)clDashletHlds[iCount]).setClassName(cursor.getString(11));
						} else {
							clDashletHlds[iCount] = new CLDashletHld(
									iDashletId,
									cursor.getString(1),
									cursor.getInt(2),
									(byte) cursor.getInt(3),
									(byte) cursor.getInt(4),
									(short) cursor.getInt(5),
									(byte) cursor.getInt(6),
									(byte) cursor.getInt(7));
							((CLDashletHld) clDashletHlds[iCount]).setLayoutId(cursor.getInt(10));
						}
						// Applied after the kind-specific construction so all three holder kinds
						// receive rights and the SVKEY value.
						clDashletHlds[iCount].setRights(cursor.getInt(8));
						clDashletHlds[iCount].setVoucherAbbr(cursor.getString(9));
						iCount++;
					} while (cursor.moveToNext());
				}
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				clDashletHlds = null;
				CLLogger.logErrorEvent(e.toString());
			}
			return clDashletHlds;
		}
	
		/**
		 * Fetches the dashlet whose ISEQUENCEID equals iSeqId, or null when no row has it or the
		 * query fails; the holder class is chosen from the row's id as in getTotalRecords.
		 */
		public CLBaseHld getDashlet(short iSeqId) {
			CLBaseHld clDashletHld = null;
			try {
				Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery("select IDASHLETID, STITLE, IFLAGS, BYPERIODTYPE, BYCHARTTYPE, "
								+ "ISEQUENCE,BYDISPTYPE, BYASKPROMPT, IRIGHTS, SVKEY,ILAYOUTID, SCLASSNAME from D_STORE where ISEQUENCEID = "
								+ iSeqId, null);				
	
				if (cursor.moveToFirst()) {
					int iDashletId = cursor.getInt(0);
					if (iDashletId == Constants.Dashlet_Trans	|| iDashletId == Constants.Dashlet_Master) {
						clDashletHld = new CLTransDashletHld(
								iDashletId, cursor.getString(1), cursor.getInt(3));
						((CLTransDashletHld) clDashletHld).setMisc((short) cursor.getInt(4));
					} else if (iDashletId == Constants.Dashlet_Ext_Module) {
						clDashletHld = new CLExtModDashletHld(iDashletId, cursor.getString(1),(short) cursor.getInt(2));
						((CLExtModDashletHld)clDashletHld).setSubTitle(cursor.getString(9));
						((CLExtModDashletHld)clDashletHld).setClassName(cursor.getString(11));
					} else {
						clDashletHld = new CLDashletHld(
								iDashletId,
								cursor.getString(1),
								cursor.getInt(2),
								(byte) cursor.getInt(3),
								(byte) cursor.getInt(4),
								(short) cursor.getInt(5),
								(byte) cursor.getInt(6),
								(byte) cursor.getInt(7)
								);
						((CLDashletHld) clDashletHld).setLayoutId(cursor.getInt(10));
					}
					clDashletHld.setRights(cursor.getInt(8));
					clDashletHld.setVoucherAbbr(cursor.getString(9));
				}
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				clDashletHld = null;
				CLLogger.logErrorEvent(e.toString());
			}
			return clDashletHld;
		}
	
		/**
		 * Returns the ISEQUENCEID of the first row matching the same rules as getRecord, with
		 * iVoucherType compared to BYPERIODTYPE or IFLAGS or ignored, and -1 when none matches or
		 * on error.
		 */
		public short getSeqId(int iDashletId, int iVoucherType) {
			short iSeqId = -1;
			try {
				Cursor cursor;
				if (iDashletId == Constants.Dashlet_Trans
						|| iDashletId == Constants.Dashlet_Master) {
					cursor = CLDBStore.getInstance(null).openDB(false)
							.rawQuery("select ISEQUENCEID from D_STORE "
									+ "where IDASHLETID = " + iDashletId
									+ " and BYPERIODTYPE = " + iVoucherType, null);
				}else if (iDashletId == Constants.Dashlet_Ext_Module) {
					cursor = CLDBStore.getInstance(null).openDB(false)
							.rawQuery("select ISEQUENCEID from D_STORE "
									+ "where IDASHLETID = " + iDashletId
									+ " and IFLAGS = " + iVoucherType, null);
				}else {
					cursor = CLDBStore.getInstance(null).openDB(false)
							.rawQuery("select ISEQUENCEID from D_STORE "
									+ "where IDASHLETID = " + iDashletId, null);
				}
				if (cursor.moveToFirst()) {
					iSeqId = cursor.getShort(0);
				}
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}
			return iSeqId;
		}
	
		/**
		 * Finds a dashlet by SVKEY compared in lower case. Only the stored side is lowered, so the
		 * argument must already be lower case: a stored "Sales" matches "sales" but not "Sales".
		 * External-module rows can match too, since their subtitle is kept in SVKEY.
		 */
		public CLBaseHld getDashlet(String sVouvherAbbr) {
			CLBaseHld clDashletHld = null;
			try {
				String sQry = "select IDASHLETID, STITLE, IFLAGS, BYPERIODTYPE, BYCHARTTYPE, ISEQUENCE, BYDISPTYPE, BYASKPROMPT, IRIGHTS,"
						+ "SVKEY, ILAYOUTID,SCLASSNAME from D_STORE where LOWER(SVKEY) = ?";
				Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery(sQry,
						new String[] { String.valueOf(sVouvherAbbr) });
				if (cursor.moveToFirst()) {
					int iDashletId = cursor.getInt(0);
					if (iDashletId == Constants.Dashlet_Trans || iDashletId == Constants.Dashlet_Master) {
						clDashletHld = new CLTransDashletHld(iDashletId, cursor.getString(1), cursor.getInt(3));
						((CLTransDashletHld) clDashletHld).setMisc((short) cursor.getInt(4));
					} else if (iDashletId == Constants.Dashlet_Ext_Module) {
						clDashletHld = new CLExtModDashletHld(iDashletId, cursor.getString(1),(short) cursor.getInt(2));
						((CLExtModDashletHld)clDashletHld).setSubTitle(cursor.getString(9));
						((CLExtModDashletHld)clDashletHld).setClassName(cursor.getString(11));
					} else {
						clDashletHld = new CLDashletHld(iDashletId, cursor.getString(1), cursor.getInt(2),
								(byte) cursor.getInt(3), (byte) cursor.getInt(4), (short) cursor.getInt(5),
								(byte) cursor.getInt(6), (byte) cursor.getInt(7));
						((CLDashletHld) clDashletHld).setLayoutId(cursor.getInt(10));
					}
					clDashletHld.setRights(cursor.getInt(8));
					clDashletHld.setVoucherAbbr(cursor.getString(9));
				}
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				clDashletHld = null;
				CLLogger.logErrorEvent(e.toString());
			}
			return clDashletHld;
		}
	
		/**
		 * Smallest sequence id in D_STORE. MIN over an empty table still yields one row holding
		 * NULL, hence the isNull check that keeps the -1 default. There is no try block here, so
		 * database errors reach the caller.
		 */
		public short getFirstSeqId() {
			short iFirstSeqId = -1;
			Cursor cursor = CLDBStore.getInstance(null).openDB(false)
					.rawQuery("select MIN(ISEQUENCEID) from D_STORE", null);
			if (cursor.moveToFirst() && !cursor.isNull(0))
				iFirstSeqId = cursor.getShort(0);
			CLDBStore.getInstance(null).closeDB();
			cursor.close();
			return iFirstSeqId;
		}
	
		/**
		 * Largest sequence id, with the same NULL handling and -1 default as getFirstSeqId and
		 * likewise no catch of errors.
		 */
		public short getLastSeqId() {
			short iLastSeqId = -1;
			Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery(
							"select MAX(ISEQUENCEID) from D_STORE", null);
			if (cursor.moveToFirst() && !cursor.isNull(0))
				iLastSeqId = cursor.getShort(0);
			CLDBStore.getInstance(null).closeDB();
			cursor.close();
			return iLastSeqId;
		}
	
		/**
		 * Loads the dashlet with the lowest sequence id through a subquery; an empty table yields
		 * no row and so null. Errors are not caught here.
		 */
		public CLBaseHld getFirstDashlet() {
			CLBaseHld clDashletHld = null;
			Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery(
							"select IDASHLETID, STITLE, IFLAGS, BYPERIODTYPE, BYCHARTTYPE, "
							+ "ISEQUENCE, BYDISPTYPE, BYASKPROMPT, IRIGHTS, SVKEY, ILAYOUTID, SCLASSNAME from D_STORE "
							+ "where ISEQUENCEID ="
							+ "(select MIN(ISEQUENCEID) from D_STORE)", null);
			if (cursor.moveToFirst()) {
				int iDashletId = cursor.getInt(0);
				if (iDashletId == Constants.Dashlet_Trans	|| iDashletId == Constants.Dashlet_Master) {
					clDashletHld = new CLTransDashletHld(
							iDashletId, cursor.getString(1), cursor.getInt(3));
					((CLTransDashletHld) clDashletHld).setMisc((short) cursor.getInt(4));
				} else if (iDashletId == Constants.Dashlet_Ext_Module) {
					clDashletHld = new CLExtModDashletHld(iDashletId, cursor.getString(1),(short) cursor.getInt(2));
					((CLExtModDashletHld)clDashletHld).setSubTitle(cursor.getString(9));
					((CLExtModDashletHld)clDashletHld).setClassName(cursor.getString(11));
				} else { 
					clDashletHld = new CLDashletHld(
							iDashletId,
							cursor.getString(1),
							cursor.getInt(2),
							(byte) cursor.getInt(3),
							(byte) cursor.getInt(4),
							(short) cursor.getInt(5),
							(byte) cursor.getInt(6),
							(byte) cursor.getInt(7));
					((CLDashletHld) clDashletHld).setLayoutId(cursor.getInt(10));
				}
				clDashletHld.setRights(cursor.getInt(8));
				clDashletHld.setVoucherAbbr(cursor.getString(9));
			}
	
			CLDBStore.getInstance(null).closeDB();
			cursor.close();
			return clDashletHld;
	
		}
	
		/**
		 * Same as getFirstDashlet but for the highest sequence id, again without catching errors.
		 */
		public CLBaseHld getLastDashlet() {
			CLBaseHld clDashletHld = null;
			Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery(
							"select IDASHLETID, STITLE, IFLAGS, BYPERIODTYPE, BYCHARTTYPE, "
							+ "ISEQUENCE, BYDISPTYPE, BYASKPROMPT,IRIGHTS,SVKEY,ILAYOUTID, SCLASSNAME  from D_STORE "
									+ "where ISEQUENCEID="
									+ "(select MAX(ISEQUENCEID) from D_STORE)",
							null);
			if (cursor.moveToFirst()) {
				int iDashletId = cursor.getInt(0);
				if (iDashletId == Constants.Dashlet_Trans	|| iDashletId == Constants.Dashlet_Master) {
					clDashletHld = new CLTransDashletHld(
							iDashletId, cursor.getString(1), cursor.getInt(3));
					((CLTransDashletHld) clDashletHld).setMisc((short) cursor.getInt(4));
				} else if (iDashletId == Constants.Dashlet_Ext_Module) {
					clDashletHld = new CLExtModDashletHld(iDashletId, cursor.getString(1),(short) cursor.getInt(2));
					((CLExtModDashletHld)clDashletHld).setSubTitle(cursor.getString(9));
					((CLExtModDashletHld)clDashletHld).setClassName(cursor.getString(11));
				} else { 
					clDashletHld = new CLDashletHld(
							iDashletId,
							cursor.getString(1),
							cursor.getInt(2),
							(byte) cursor.getInt(3),
							(byte) cursor.getInt(4),
							(short) cursor.getInt(5),
							(byte) cursor.getInt(6),
							(byte) cursor.getInt(7));
					((CLDashletHld) clDashletHld).setLayoutId(cursor.getInt(10));
				}
				clDashletHld.setRights(cursor.getInt(8));
				clDashletHld.setVoucherAbbr(cursor.getString(9));
			}
	
			CLDBStore.getInstance(null).closeDB();
			cursor.close();
			return clDashletHld;
		}
	
		/**
		 * Steps forward through the dashlet order, skipping external-module rows: candidates above
		 * iSeqId are sorted ascending and the first is taken. With rows 1 transaction, 2 external
		 * module and 3 plain, getNext(1) returns the plain dashlet of row 3 and getNext(3) returns
		 * null. Since external modules are filtered out, only the two holder kinds below can
		 * occur.
		 */
		public CLBaseHld getNext(short iSeqId) {
			CLBaseHld clDashletHld = null;
			try {
				Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery("select IDASHLETID, STITLE, IFLAGS, "
								+ "BYPERIODTYPE, BYCHARTTYPE, ISEQUENCE, BYDISPTYPE, BYASKPROMPT,IRIGHTS, SVKEY, ILAYOUTID "
								+ "from D_STORE where ISEQUENCEID > " + iSeqId
								+ " and IDASHLETID !=" + Constants.Dashlet_Ext_Module
								+ " ORDER BY ISEQUENCEID", null);
				if (cursor.moveToFirst()) {
					int iDashletId = cursor.getInt(0);
					if (iDashletId == Constants.Dashlet_Trans
							|| iDashletId == Constants.Dashlet_Master) {
						clDashletHld = new CLTransDashletHld(
								iDashletId, cursor.getString(1), cursor.getInt(3));
						((CLTransDashletHld) clDashletHld).setMisc((short) cursor.getInt(4));
					} else {
						clDashletHld = new CLDashletHld(
								iDashletId,
								cursor.getString(1),
								cursor.getInt(2),
								(byte) cursor.getInt(3),
								(byte) cursor.getInt(4),
								(short) cursor.getInt(5),
								(byte) cursor.getInt(6),
								(byte) cursor.getInt(7));
						((CLDashletHld) clDashletHld).setLayoutId(cursor.getInt(10));
					}
					clDashletHld.setRights(cursor.getInt(8));
					clDashletHld.setVoucherAbbr(cursor.getString(9));
				}
				
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				clDashletHld = null;
				CLLogger.logErrorEvent(e.toString());
			}
	
			return clDashletHld;
		}
	
		/**
		 * Steps backward: candidates below iSeqId are still sorted ascending, so moveToLast picks
		 * the nearest one. With rows 1 transaction, 2 external module and 3 plain, getPrevious(3)
		 * skips row 2 and returns the transaction dashlet of row 1.
		 */
		public CLBaseHld getPrevious(short iSeqId) {
			CLBaseHld clDashletHld = null;
			try {
				Cursor cursor = CLDBStore.getInstance(null).openDB(false).rawQuery("select IDASHLETID, STITLE, IFLAGS, "
								+ "BYPERIODTYPE, BYCHARTTYPE, ISEQUENCE, BYDISPTYPE, BYASKPROMPT, IRIGHTS, SVKEY, ILAYOUTID "
								+ "from D_STORE where ISEQUENCEID < " + iSeqId
								+ " and IDASHLETID !=" + Constants.Dashlet_Ext_Module
								+ " ORDER BY ISEQUENCEID", null);
				if (cursor.moveToLast()) {
					int iDashletId = cursor.getInt(0);
					if (iDashletId == Constants.Dashlet_Trans
							|| iDashletId == Constants.Dashlet_Master) {
						clDashletHld = new CLTransDashletHld(
								iDashletId, cursor.getString(1), cursor.getInt(3));
						((CLTransDashletHld) clDashletHld).setMisc((short) cursor.getInt(4));
					} else {
						clDashletHld = new CLDashletHld(
								iDashletId,
								cursor.getString(1),
								cursor.getInt(2),
								(byte) cursor.getInt(3),
								(byte) cursor.getInt(4),
								(short) cursor.getInt(5),
								(byte) cursor.getInt(6),
								(byte) cursor.getInt(7));
						((CLDashletHld) clDashletHld).setLayoutId(cursor.getInt(10));
					}
					clDashletHld.setRights(cursor.getInt(8));
					clDashletHld.setVoucherAbbr(cursor.getString(9));
				}
	
				CLDBStore.getInstance(null).closeDB();
				cursor.close();
			} catch (Exception e) {
				clDashletHld = null;
				CLLogger.logErrorEvent(e.toString());
			}
	
			return clDashletHld;
		}
	}
	
	/**
	 * Caches data pulled during synchronization in per-company tables: one master table per sync
	 * type, a units table for products, and a tracking table holding one count and timestamp row
	 * per sync type. Table names end with the current company code, so another company reads and
	 * writes its own tables while the old ones stay. The create methods must run before the add
	 * methods, which do not create tables themselves.
	 */
	public static class CLSyncInfoStore {
	
		private static CLSyncInfoStore clInstance = null;
	
		private CLSyncInfoStore() {
			
		}
	
		public static CLSyncInfoStore getInstance() {
			if (clInstance == null) {
				clInstance = new CLSyncInfoStore();
			}
			return clInstance;
		}
		
		/**
		 * Builds the master table name from the sync type minus 5; a sync type of 7 gives "mr002_"
		 * followed by the company code, while a type below 5 puts a negative number in the name,
		 * e.g. 3 gives "mr00-2_".
		 */
		public String getSyncMasterTableName(byte bySyncType) {
			return "mr00" + (bySyncType - 5) + "_" + CLMainActivity.getCompanyCode();
		}
		
		public String getSyncTableName() {
			return "tSyncInfo_" + CLMainActivity.getCompanyCode();
		}
		
		public String getUnitsTableName() {
			return "mUnits_" + CLMainActivity.getCompanyCode();
		}
		
		/**
		 * Creates the tracking table for this company if missing; when it exists and
		 * isClearIfExists is true its rows are deleted instead, keeping the schema. With false an
		 * existing table is left as is.
		 */
		public void createSyncTable(boolean isClearIfExists) {
			SQLiteDatabase db = null;
			try {
				db = CLDBStore.getInstance(null).openDB(true);
				String sSyncTableName = getSyncTableName();
				boolean isTableExists = CLDBStore.getInstance(null).isTableExists(db, sSyncTableName);
				if (!isTableExists) {
					db.execSQL(getSyncTableDef());
				} else if (isClearIfExists) {
					db.delete(sSyncTableName, null, null);
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (db != null) {
					CLDBStore.getInstance(null).closeDB();
					db.close();
				}
			}
		}
		
		/**
		 * Same create-or-clear logic as createSyncTable, applied to the master table of the given
		 * sync type.
		 */
		public void createSyncMasterTable(byte bySyncType, boolean isClearIfExists) {
			SQLiteDatabase db = null;
			try {
				CLDBStore clDbStore = CLDBStore.getInstance(null);
				db = clDbStore.openDB(true);
				String sTableName = getSyncMasterTableName(bySyncType);
				boolean isTableExists = clDbStore.isTableExists(db, sTableName);
				if (!isTableExists) {
					db.execSQL(getSyncMasterTableDef(sTableName));
				} else if (isClearIfExists) {
					db.delete(sTableName, null, null);
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (db != null) {
					CLDBStore.getInstance(null).closeDB();
					db.close();
				}
			}
		}
		
		/**
		 * Resets one sync type: empties its master table, empties the units table too for
		 * products, and removes that type's row from the tracking table so isMasterSynchronized
		 * reports false afterwards. Tables that do not exist are skipped; false only on error.
		 */
		public boolean clearSyncMasterInfo(byte bySyncType) {
			boolean isSuccess = true;
			SQLiteDatabase db = null;
			try {
				CLDBStore clDbStore = CLDBStore.getInstance(null);
				db = clDbStore.openDB(true);
				String sTableName = null;
				// this sync type also keeps a units table
				if (bySyncType == Constants.M_PRODUCTS) {
					sTableName = getUnitsTableName();
					if (clDbStore.isTableExists(db, sTableName)) {
						db.delete(sTableName, null, null);
					}
				}
				sTableName = getSyncMasterTableName(bySyncType);
				if (clDbStore.isTableExists(db, sTableName)) {
					db.delete(sTableName, null, null);
				}
				sTableName = getSyncTableName();
				if (clDbStore.isTableExists(db, sTableName)) {
					db.delete(sTableName, "iSyncType = ?", new String[] { String.valueOf(bySyncType) });
				}
			} catch (Exception e) {
				isSuccess = false;
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (db != null) {
					CLDBStore.getInstance(null).closeDB();
				}
			}
			return isSuccess;
		}
		
		/**
		 * Create-or-clear for the company's units table, following createSyncTable.
		 */
		public void createUnitsTable(boolean isClearIfExists) {
			SQLiteDatabase db = null;
			try {
				db = CLDBStore.getInstance(null).openDB(true);
				String sTableName = getUnitsTableName();
				boolean isTableExists = CLDBStore.getInstance(null).isTableExists(db, sTableName);
				if (!isTableExists) {
					db.execSQL(getUnitsTableDef());
				} else if (isClearIfExists) {
					db.delete(sTableName, null, null);
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (db != null) {
					CLDBStore.getInstance(null).closeDB();
				}
			}
		}
		
		/**
		 * dtDatetime defaults to local time at insert; addSync writes it again on update, so it
		 * tracks the latest sync of that type.
		 */
		public String getSyncTableDef() {
			return "CREATE TABLE " + getSyncTableName() + "( iSyncId INTEGER PRIMARY KEY AUTOINCREMENT, dtDatetime  DATETIME DEFAULT " +
					"(datetime('now','localtime')), iSyncType TINYINT, iCount INTEGER);";
		}
	
		/**
		 * iMasterId is the primary key, so adding the same master twice fails; bit 128 of iType is
		 * the flag getSyncMasters filters on.
		 */
		public String getSyncMasterTableDef(String sTableName) {
			return "CREATE TABLE " + sTableName
				+ "( iMasterId INTEGER PRIMARY KEY, sName VARCHAR(100),  sCode VARCHAR(100), iL2 INTEGER, iType INTEGER);";
		}
		
		/**
		 * The key is the unit and product pair, so one unit id may serve several products, but the
		 * same pair cannot be stored twice.
		 */
		public String getUnitsTableDef() {
			return "CREATE TABLE " + getUnitsTableName()
				+ "(iUnitId INTEGER, sUnitName  VARCHAR(30),  iProductId INTEGER, PRIMARY KEY (iUnitId, iProductId));";
		}
		
		/**
		 * Records that a sync of this type brought iCount items: updates the type's row with a
		 * fresh timestamp if it exists and inserts one otherwise, keeping one row per type. The
		 * tracking table must exist already, created by createSyncTable; if it does not, the
		 * insert fails and is only logged.
		 */
		public void addSync(byte bySyncType, int iCount) {
			try {
				// isMasterSynchronized opens and closes the shared handle itself, so the openDB
				// call that follows opens it afresh.
				if (isMasterSynchronized(bySyncType)) {
					CLDBStore.getInstance(null).openDB(true)
						.execSQL("update " + getSyncTableName() + " set iCount = " + iCount + ", "
							+ "dtDatetime = datetime('now','localtime') where iSyncType = " + bySyncType);
				} else {
					CLDBStore.getInstance(null).openDB(true)
						.execSQL("insert into " + getSyncTableName() + "(iSyncType,iCount) values(" 
							+ bySyncType + ","  +iCount + ")");
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				CLDBStore.getInstance(null).closeDB();
			}
		}
		
		/**
		 * True when the tracking table exists and holds at least one row for the type; a missing
		 * table or any error gives false. Existence is checked on a writable handle and the query
		 * runs on a readable one, both through the shared field.
		 */
		public boolean isMasterSynchronized(byte bySyncType) {
			Cursor cursor = null;
			String sSyncTableName;
			boolean isAvail = false;
			try {
				sSyncTableName = getSyncTableName();
				boolean isInfoTableExists = CLDBStore.getInstance(null)
						.isTableExists(CLDBStore.getInstance(null).openDB(true), sSyncTableName);
				if (isInfoTableExists) {
					cursor = CLDBStore.getInstance(null).openDB(false)
							.rawQuery("select count(*) from " + sSyncTableName + " where iSyncType = ?",
									new String[] { String.valueOf(bySyncType) });
					if (cursor.moveToFirst()) {
						isAvail = (cursor.getShort(0) > 0 ? true : false);
					}
				}
			} catch (Exception e) {
				isAvail = false;
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				CLDBStore.getInstance(null).closeDB();
			}
			return isAvail;
		}
		
		/**
		 * Stores one unit for a product, taking the id from getValue() and the name from
		 * toString(); a repeated unit and product pair fails the key and is only logged.
		 */
		public void addUnit(int iProductId, CLKeyValueSI clUnit) {
			try {
				CLDBStore.getInstance(null).openDB(true)
					.execSQL("insert into " + getUnitsTableName() + "(iUnitId,sUnitName,iProductId) values(" 
						+ clUnit.getValue() + ",?," + iProductId + ")",
						new Object[] { String.valueOf(clUnit.toString()) });
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				CLDBStore.getInstance(null).closeDB();
			}
		}
		
		/**
		 * Inserts one master record; name and code are bound as parameters while ids and type are
		 * concatenated. A repeated iMasterId fails the primary key and is only logged.
		 */
		public void addSyncMaster(byte bySyncType, CLSyncInfoHld clSyncInfoHld) {
			try {
				CLDBStore.getInstance(null).openDB(true)
					.execSQL("insert into " + getSyncMasterTableName(bySyncType) + "( iMasterId, sName, sCode, iL2, iType ) values(" 
							+ clSyncInfoHld.getMasterId() + ",?,?,"
							+ clSyncInfoHld.getL2() + "," + clSyncInfoHld.getType() + ")",
							new Object[] { String.valueOf(clSyncInfoHld.getName()),
									String.valueOf(clSyncInfoHld.getCode()) });
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				CLDBStore.getInstance(null).closeDB();
			}
		}
		
		/**
		 * Searches a sync type's master table by name prefix, ignoring case: the pattern is the
		 * lower-cased text followed by %, so "ab" matches "Abbey". Only rows with bit 128 of iType
		 * set are returned, at most 50, sorted by name. Trimming only detects blank input, so "ab
		 * " searches with its trailing space. Returns null when nothing matches, when the table is
		 * missing or when sSearchText is null.
		 */
		public CLSyncInfoHld[] getSyncMasters(byte bySyncType, String sSearchText) {
			Cursor cursor = null;
			CLSyncInfoHld[] clSyncInfoHlds = null;
			try {
				String sTableName = getSyncMasterTableName(bySyncType);
				String sQry;
				String[] sArgs;
				if (sSearchText.trim().length() > 0) {
					sQry = "select iMasterId, sName, sCode, iL2, iType from " + sTableName
							+ " where lower(sName) LIKE ?"
							+ "  and (iType&128)!=0  ORDER BY sName LIMIT 50";
					sArgs = new String[] { sSearchText.toLowerCase() + "%" };
				} else {
					// With no search text, sName >= '' selects every row whose name is not NULL,
					// since a comparison with NULL is never true.
					sQry = "select iMasterId, sName, sCode, iL2, iType from " + sTableName
							+ " where sName >= ''"
							+ " and (iType&128)!=0  ORDER BY sName LIMIT 50";
					sArgs = null;
				}
				cursor = CLDBStore.getInstance(null).openDB(false).rawQuery(sQry, sArgs);
				if (cursor.moveToFirst()) {
					clSyncInfoHlds = new CLSyncInfoHld[cursor.getCount()];
					short iCount = 0;
					do {
						clSyncInfoHlds[iCount] = new CLSyncInfoHld(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
								cursor.getInt(3), cursor.getInt(4));
						iCount++;
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				clSyncInfoHlds = null;
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				CLDBStore.getInstance(null).closeDB();
			}
			return clSyncInfoHlds;
		}
		
		/**
		 * Lists a product's units; when none are stored a single unit named Default with value 0
		 * is returned, so the result is null only on error.
		 */
		public CLKeyValueSI[] getUnits(int iProductId) {
			Cursor cursor = null;
			CLKeyValueSI[] clUnits = null;
			try {
				cursor = CLDBStore.getInstance(null).openDB(false)
						.rawQuery("select iUnitId, sUnitName from " + getUnitsTableName()
							+ " where iProductId = ?", new String[] { String.valueOf(iProductId) });
				if (cursor.moveToFirst()) {
					clUnits = new CLKeyValueSI[cursor.getCount()];
					short iCount = 0;
					do {
						clUnits[iCount] = new CLKeyValueSI(cursor.getString(1), cursor.getShort(0));
						iCount++;
					} while (cursor.moveToNext());
				} else { // no units stored: fall back to a "Default" unit
					clUnits = new CLKeyValueSI[] {
						new CLKeyValueSI("Default", 0)
					};
				}
			} catch (Exception e) {
				clUnits = null;
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				CLDBStore.getInstance(null).closeDB();
			}
			return clUnits;
		}
		
		/**
		 * Joins the units into one string, each as its toString() text, a pipe and its getValue(),
		 * with commas between entries but none after the last. Returns null when getUnits fails.
		 */
		public String getUnitsAsString(int iProductId) {
			String sUnits = null;
			CLKeyValueSI[] clUnits = getUnits(iProductId);
			if (clUnits != null) {
				sUnits = "";
				short i;
				for (i = 0; i < clUnits.length; i++) {
					sUnits += clUnits[i].toString() + "|" + clUnits[i].getValue();
					if (i != (clUnits.length - 1)) {
						sUnits += ",";
					}	
				}
			}
			return sUnits;
		}
		
		/**
		 * Returns the latest sync of a type as its timestamp formatted day/month/year
		 * hour:minute:second paired with its item count, read as a short; null when the table or
		 * the row is missing or on error.
		 */
		public CLKeyValueSI getLastSyncInfo(byte bySyncType) {
			String sSyncTableName;
			CLKeyValueSI clSyncData = null;
			Cursor cursor = null;
			try {
				sSyncTableName = getSyncTableName();
				boolean isTableExists = CLDBStore.getInstance(null)
						.isTableExists(CLDBStore.getInstance(null).openDB(true), sSyncTableName);
				if (isTableExists) {
					cursor = CLDBStore.getInstance(null).openDB(false)
							.rawQuery("select strftime('%d/%m/%Y %H:%M:%S',dtDatetime),iCount from " + sSyncTableName + 
									" where iSyncType = ?",
									new String[] { String.valueOf(bySyncType) });
					if (cursor.moveToFirst()) {
						clSyncData = new CLKeyValueSI(cursor.getString(0), cursor.getShort(1));
					}
				}
			} catch (Exception e) {
				clSyncData = null;
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				CLDBStore.getInstance(null).closeDB();
			}
			return clSyncData;
		}
	}
	
	/**
	 * Keeps voucher drafts in a per-company drafts table that addDraft creates on first use; the
	 * readers return 0 or null for a company without that table rather than failing.
	 */
	public static class CLDraftStore {
	
		private static CLDBStore.CLDraftStore clInstance = null;
		
		private CLDraftStore() {
			
		}
	
		public static CLDBStore.CLDraftStore getInstance() {
			if (clInstance == null) {
				clInstance = new CLDBStore.CLDraftStore();
			}
			return clInstance;
		}
		
		/**
		 * dtDatetime defaults to local time, giving each draft its creation time; iDraftId is
		 * AUTOINCREMENT so ids keep rising and MIN and MAX find the oldest and newest draft.
		 */
		private String getDraftsTableDef() {
			return "CREATE TABLE " + "drafts_" + CLMainActivity.getCompanyCode()
					+ "( iDraftId INTEGER PRIMARY KEY AUTOINCREMENT, iVoucherType INTEGER, "
					+ "sVoucherTitle VARCHAR(100),  dtDatetime  DATETIME DEFAULT (datetime('now','localtime')))";
		}
		
		/**
		 * Creates the drafts table if needed, inserts the draft and returns its id, read as the
		 * highest iDraftId right after the insert; returns -1 when the table creation or insert
		 * fails.
		 */
		public int addDraft(int iVoucherType, String sVoucherTitle) {
			SQLiteDatabase db = null;
			int iDraftId = -1;
			try {
				db = CLDBStore.getInstance(null).openDB(true);
				String sTableName = "drafts_" + CLMainActivity.getCompanyCode();
				boolean isTableExists = CLDBStore.getInstance(null).isTableExists(db, sTableName);
				if (!isTableExists) {
					db.execSQL(getDraftsTableDef());
				}
				db.execSQL("insert into " + sTableName + "(iVoucherType,sVoucherTitle) values(" 
						+ iVoucherType + ",?)", new Object[] { String.valueOf(sVoucherTitle) });
				iDraftId = getLastDraftId();
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (db != null) {
					CLDBStore.getInstance(null).closeDB();
					db.close();
				}
			}
			return iDraftId;
		}
		
		/**
		 * Number of drafts for the current company, 0 when the table does not exist or on error.
		 */
		public int getDraftCount() {
			Cursor cursor = null;
			int iDraftsCount = 0;
			try {
				String sTableName = "drafts_" + CLMainActivity.getCompanyCode();
				boolean isTableExists = CLDBStore.getInstance(null)
						.isTableExists(CLDBStore.getInstance(null).openDB(true), sTableName);
				if (isTableExists) {
					cursor = CLDBStore.getInstance(null).openDB(false).rawQuery("select count(*) from " + sTableName, null);
					if (cursor.moveToFirst()) {
						iDraftsCount = cursor.getInt(0);
					}
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				CLDBStore.getInstance(null).closeDB();
				if (cursor != null) {
					cursor.close();
				}
			}
			return iDraftsCount;
		}
		
		/**
		 * Highest draft id via the MAX aggregate, which is the newest draft; 0 when the table does
		 * not exist or on error.
		 */
		public int getLastDraftId() {
			Cursor cursor = null;
			int iLastDraftId = 0;
			try {
				String sTableName = "drafts_" + CLMainActivity.getCompanyCode();
				boolean isTableExists = CLDBStore.getInstance(null)
						.isTableExists(CLDBStore.getInstance(null).openDB(true), sTableName);
				if (isTableExists) {
					String[] sColumns = { "MAX(iDraftId)" };
					cursor = CLDBStore.getInstance(null).openDB(false).query(sTableName,
							sColumns, null, null, null, null, null);
					if (cursor.moveToFirst()) {
						iLastDraftId = cursor.getInt(0);
					}
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				CLDBStore.getInstance(null).closeDB();
				if (cursor != null) {
					cursor.close();
				}
			}
			return iLastDraftId;
		}
		
		/**
		 * Lowest draft id, which is the oldest draft; 0 when the table does not exist or on error.
		 */
		public int getOldDraftId() {
			Cursor cursor = null;
			int iOldDraftId = 0;
			try {
				String sTableName = "drafts_" + CLMainActivity.getCompanyCode();
				boolean isTableExists = CLDBStore.getInstance(null)
						.isTableExists(CLDBStore.getInstance(null).openDB(true), sTableName);
				if (isTableExists) {
					cursor = CLDBStore.getInstance(null).openDB(false)
							.rawQuery("select MIN(iDraftId) from " + sTableName, null);
					if (cursor.moveToFirst()) {
						iOldDraftId = cursor.getInt(0);
					}
				}
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			} finally {
				CLDBStore.getInstance(null).closeDB();
				if (cursor != null) {
					cursor.close();
				}
			}
			return iOldDraftId;
		}
		
		/**
		 * Deletes the draft with this id; an unknown id changes nothing and a missing table is
		 * only logged.
		 */
		public void deleteDraft(int iDraftId) {
			try {
				CLDBStore.getInstance(null).openDB(true)
					.delete("drafts_" + CLMainActivity.getCompanyCode(), "iDraftId = ?",
						new String[] { String.valueOf(iDraftId) });
	
				CLDBStore.getInstance(null).closeDB();
			} catch (Exception e) {
				CLLogger.logErrorEvent(e.toString());
			}
		}
		
		/**
		 * Returns every draft as a display label, title and id: the label shows the title in bold,
		 * the id in small type in parentheses and the creation time on a second line. Null when
		 * the table is missing or empty or on error. No ORDER BY is given, so rows come in
		 * whatever order SQLite returns them.
		 */
		public CLKeyValueSSI[] getAllDrafts() {
			CLKeyValueSSI[] clDrafts = null;
			Cursor cursor = null;
			try {
				String sTableName = "drafts_" + CLMainActivity.getCompanyCode();
				boolean isTableExists = CLDBStore.getInstance(null)
						.isTableExists(CLDBStore.getInstance(null).openDB(true), sTableName);
				if (isTableExists) {
					cursor = CLDBStore.getInstance(null).openDB(false)
						.rawQuery("select iDraftId,sVoucherTitle,strftime('%d/%m/%Y %H:%M:%S',dtDatetime) from " + sTableName, null);
					if (cursor.moveToFirst()) {
						clDrafts = new CLKeyValueSSI[cursor.getCount()];
						short iCount = 0;
						String sTitle;
						int iDraftId;
						do {
							iDraftId = cursor.getInt(0);
							sTitle = cursor.getString(1);
							clDrafts[iCount] = new CLKeyValueSSI("<b>" + sTitle + "</b> <small>"
								+ "(" + iDraftId + ")"
								+ "</small><br /><small>" + cursor.getString(2) + "</small>", sTitle, iDraftId);
							iCount++;
						} while (cursor.moveToNext());
					}
				}
			} catch (Exception e) {
				clDrafts = null;
				CLLogger.logErrorEvent(e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				CLDBStore.getInstance(null).closeDB();
			}
			return clDrafts;
		}
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal: it's becomes
	 * it''s. Input without quotes is returned unchanged, and null input throws.
	 */
	public static String escapeValue(String sValue) {
		String sReturnValue = sValue;
		int iCharIndex = sReturnValue.indexOf('\'');
		if (iCharIndex >= 0) {
			sReturnValue = sReturnValue.replaceAll( "'", "''" );
		}
		return sReturnValue;
	}
}
