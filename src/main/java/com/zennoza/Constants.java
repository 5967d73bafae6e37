/*
 * Gives the program its shared numeric codes as static fields and nested interfaces. They are
 * grouped by area: stock direction, report periods, login results, account and field types,
 * document screen field ids, document-type masks, permission flags and menu ids. Nothing here runs
 * logic; each number means something only by agreement with the code that reads it, so editing a
 * value changes its meaning for every user of that name. Most fields are final compile-time
 * constants, which Java copies into each class that uses them, so a changed value reaches those
 * classes only when they are recompiled. The dashlet and demo fields that lack final are mutable
 * shared state instead.
 */
package com.zennoza;

public class Constants {
    /**
     * Stock direction codes run 0 to 4 with no gaps; STOCK_WARD_NONE is 0, so a short field left
     * at Java's default value reads as none.
     */
    public static final short STOCK_WARD_NONE = 0;
    public static final short STOCK_WARD_IN = 1;
    public static final short STOCK_WARD_OUT = 2;
    public static final short STOCK_WARD_IN_ORDERS = 3;
    public static final short STOCK_WARD_OUT_ORDERS = 4;

    /**
     * Period selectors take the distinct values 1 to 7 but are declared out of numeric order; for
     * example LAST_MONTH is 1 and TODAY is 6, so anything sorted by value follows these numbers,
     * not the order of the lines.
     */
    public static final byte TODAY = 6;
    public static final byte THIS_MONTH = 3;
    public static final byte THIS_QUATER = 4;
    public static final byte YEAR_TO_DATE = 7;
    public static final byte LAST_MONTH = 1;
    public static final byte THIS_WEEK = 5;
    public static final byte LAST_FORNIGHT = 2;
    /**
     * Apart from ALL, these are single bits (IGNORE_RESTRICTION 16, GROUPSONLY 32), so they can be
     * ORed together: GROUPSONLY | IGNORE_RESTRICTION is 48, and (v & GROUPSONLY) != 0 tests one of
     * them; ALL, being 0, can only mean that no bit is set.
     */
    public static final short ALL = 0;
    public static final short GROUPSONLY = 1 << 5;
    public static final short IGNORE_RESTRICTION = 1 << 4;

    /**
     * Every login result here is zero or negative (0, -1 to -6, -10, -11), so a positive result
     * can never be mistaken for one of them.
     */
    public static final byte USERS_EXCEEDED = -10;
    public static final byte USER_ALREADY_LOGGED_IN = -11;
    public static final byte Authentication_Failed = -1;
    public static final byte Restricted_Multiple_Logins = -3;
    public static final byte Failed_To_Initialise = 0;
    public static final byte DateTime_Restriction_Failed = -2;
    public static final byte NOT_REGISTERED_INF = -6;
    public static final byte BLOCKED_USER = -4;
    public static final byte Failed_To_Load_Rights = -5;
    /**
     * The l suffix is required because the literal is larger than the int range; without it the
     * line does not compile.
     */
    public static final long GUID = 27110715780705553l;
    /**
     * IMasters repeats these three names with the same values 0, 1 and 2.
     */
    public static final byte COMBO_NAME = 0;
    public static final byte COMBO_CODE = 1;
    public static final byte COMBO_ALIAS = 2;
    public static final int REPORTS_RANGE = 10000;
    public static final int GRAPHS_RANGE = 6000;
    public static final int STD_GRAPHS_RANGE = 5000;
    public static final byte CHART_BAR = 1;
    public static final byte CHART_PIE = 2;
    public static final byte CHART_LINE = 3;
    public static final byte CHART_RING = 4;
    /**
     * Matches the eight TAG1 to TAG8 codes declared both in the FFT block and in IMasters.
     */
    public static final byte MAXTAGS = 8;
    /**
     * Account types run 0 to 10 with no gaps, eleven codes in all.
     */
    public static final byte TYPE_Cash_account = 0;
    public static final byte TYPE_Bank_account = 1;
    public static final byte TYPE_Employee_account = 2;
    public static final byte TYPE_Customer_account = 3;
    public static final byte TYPE_Assets_Liabilities_account = 4;
    public static final byte TYPE_Sales_account = 5;
    public static final byte TYPE_Purchases_account = 6;
    public static final byte TYPE_Income_Expense_account = 7;
    public static final byte TYPE_Fixed_Assets = 8;
    public static final byte TYPE_Trading_Expenses = 9;
    public static final byte TYPE_TDS_account = 10;
    public static final byte Action_Warn_AllowEntry = 0;
    public static final byte Action_StopEntry = 1;
    public static final byte Action_Suspend = 2;
    /**
     * These dashlet ids and the two options below are not final, so an assignment anywhere changes
     * them for every reader, and they cannot be used as switch case labels; the options use -2 and
     * -1, so they never collide with the positive ids 1 to 9.
     */
    public static byte STD_Dashlet_Stats = 0x0001;
    public static byte STD_Dashlet_Snapshot = 0x0002;
    public static byte STD_Dashlet_Alerts = 0x0003;
    public static byte STD_OPTION_SETTINGS = -2;
    public static byte STD_OPTION_LOGOUT = -1;
    public static byte STD_Dashlet_Speedometer = 0x0004;
    public static byte STD_Dashlet_KPI = 0x0005;
    public static byte STD_Dashlet_Drafts = 0x0007;
    public static byte STD_Dashlet_Workflow = 0x0009;
    /**
     * The VW flags run 11 to 21 with no gaps.
     */
    public static final byte VW_CantExceedBase = 11;
    public static final byte VW_LoadOnly = 12;
    public static final byte VW_LoadBaseDetails = 13;
    public static final byte VW_CloseLinkOnExp = 14;
    public static final byte VW_Load_productsdetails = 15;
    public static final byte VW_NOTEPAD_EXSISTS = 16;
    public static final byte VW_POSTTDS = 17;
    public static final byte VW_VIEW_BODYREADONLY = 18;
    public static final byte VW_Restrict_Item_Repeat = 19;
    public static final byte VW_NOTEPAD_BODY_EXSISTS = 20;
    public static final byte VW_INPUT_BINS = 21;
    /**
     * Not final: setting IS_DEMO, the server or the port at run time changes the value seen by all
     * code that reads these fields afterwards.
     */
    public static boolean IS_DEMO = true;
    public static String DEMO_SERVER = "203.0.113.10";
    public static int DEMO_SERVER_PORT = 8585;
    /**
     * Like the STD_ ids above, these are plain static fields, not constants; values 5 to 7 are
     * unused among them.
     */
    public static byte Dashlet_Report = 0;
    public static byte Dashlet_Graph = 1;
    public static byte Dashlet_Spreedsheet = 2;
    public static byte Dashlet_Kpi_Window = 3;
    public static byte Dashlet_Trans = 4;
    public static byte Dashlet_Ext_Module = 8;
    public static byte Dashlet_Master = 9;
    public static final byte NO_REFRESH_DASHLET = 0;
    public static final byte REFRESH_DASHLET = 1;

    /**
     * By value the order is ERROR 50, INFO 51, WARN 53, which differs from the declaration order;
     * 52 is unused.
     */
    public static final byte INFO = 51;
    public static final byte ERROR = 50;
    public static final byte WARN = 53;

    public static final byte INIT_COMPANY_ERROR = 100;

    /**
     * Body field codes 5001 to 5016 are consecutive; the later body codes 5030, 5032, 5070 and
     * 5900 sit outside that run.
     */
    public static final short FDF_BODYCODE = 5001;
    public static final short FDF_BODYPRODUCT = 5002;
    public static final short FDF_BODYRCTISSUE = 5003;
    public static final short FDF_BODYQUANTITY = 5004;
    public static final short FDF_BODYRATE = 5005;
    public static final short FDF_BODYEXCHANGERATE = 5006;
    public static final short FDF_BODYGROSS = 5007;
    public static final short FDF_BODYBATCHNO = 5008;
    public static final short FDF_BODYBATCHEXPIRY = 5009;
    public static final short FDF_BODYBATCHMANUFDATE = 5010;
    public static final short FDF_BODYAMOUNT = 5011;
    public static final short FDF_BODYJRNDEBIT = 5012;
    public static final short FDF_BODYJRNCREDIT = 5013;
    public static final short FDF_BODYUNITS = 5014;
    public static final short FDF_BODYDUEDATE = 5015;
    public static final short FDF_BODY_LINKID = 5016;
    /**
     * These two fall into the small 1 to 18 range shared with the header field codes further down,
     * not into the 5000s.
     */
    public static final short FDF_BOMSIZE = 12;
    public static final short FDF_BOMSELECTION = 9;
    public static final short FDF_BODYTAGS = 5900;
    public static final short FDF_BOOKNO = 4;
    public static final short FDF_RMANO = 5030;
    public static final short FDF_BODYBATCHNO_ISSUE = 5032;
    public static final short FDF_BODY_BIN = 5070;
    /**
     * Document actions run 1 to 3, with 0 unused.
     */
    public static final byte Document_Authorise = 1;
    public static final byte Document_Reject = 2;
    public static final byte Document_Suspend = 3;

    /**
     * Date format codes are spaced four apart: 0, 4 and 8.
     */
    public static final byte DDMMYYYY = 0;
    public static final byte DDMMYY = 4;
    public static final byte MMDDYYYY = 8;

    public static final byte NOOFLINKSPERVOUCHER_RENN = 3;
    public static final byte NOOFLINKSPERVOUCHER_RT = 8;

    /**
     * Each document-type mask is a small number shifted left by eight, leaving the low eight bits
     * clear, so none overlaps bits 4, 5 and 7 used by GROUPSONLY, IGNORE_RESTRICTION and
     * LEAVESONLY; for example M_JOURNALENTRIES is 512 | 1024 | 2048 = 3584 = 14 << 8, and
     * M_PAYMENTS is 4096 | 512 | 256 = 4864 = 19 << 8.
     */
    public static final short M_OPENINGBALANCES = 1 << 8;
    public static final short M_JOURNALENTRIES = 1 << 9 | 1 << 10 | 1 << 11;
    public static final short M_PAYMENTS = 1 << 12 | 1 << 9 | 1 << 8;
    public static final short M_PETTYCASH = 1 << 12 | 1 << 10;
    public static final short M_RECIEPTS = 1 << 12 | 1 << 9;
    public static final short M_DEBITNOTES = 1 << 8 | 1 << 9 | 1 << 10 | 1 << 11;
    public static final short M_STOCKTRANSFERS = 1 << 10 | 1 << 11;
    public static final short M_EXCESSESINSTOCKS = 1 << 11;
    /**
     * Built from M_PETTYCASH (5120), giving 5120 | 512 = 5632 = 22 << 8; changing M_PETTYCASH also
     * changes this value and M_POSTRECIPTS.
     */
    public static final short M_SALESORDERS = M_PETTYCASH | 1 << 9;
    public static final short M_SALESINVOICES = 1 << 11 | 1 << 10 | 1 << 8;
    public static final short M_CREDITNOTES = 1 << 12;
    public static final short M_DELIVERYNOTES = 1 << 12 | 1 << 11;
    public static final short M_RECIEPT_PROD = 1 << 10;
    public static final short M_MATERIALRECIEPTNOTES =  1 << 8 | 1 << 10;
    public static final short M_PURCHASEVOUCHERS = 1 << 8 | 1 << 9;

    public static final short M_PRUCHASEQUOTATIONS = 1 << 8 | 1 << 11;

    /**
     * 5120 | 512 | 256 = 5888 = 23 << 8.
     */
    public static final short M_POSTRECIPTS = M_PETTYCASH | 1 << 9 | 1 << 8;
    public static final short M_PURCHASERETURNS = 1 << 12 | 1 << 11 | 1 << 8;
    /**
     * All five bits 8 to 12 are set: 7936 = 31 << 8.
     */
    public static final short M_MATERIALREQUISITION = 1 << 8 | 1 << 9 | 1 << 10 | 1 << 11 | 1 << 12;
    public static final short M_ISSUES_PROD = 1 << 9 | 1 << 11 | 1 << 12;
    public static final short M_PURCHASEOREDER =  1 << 9 | 1 << 11;  // 10
    public static final short M_SHORTAGEINSTOCKS = 1 << 8 | 1 << 10 | 1 << 12;
    public static final short M_POSTPAYMENTS = 1 << 10 | 1 << 11 | 1 << 12;
    /**
     * Master codes use the bytes 5 to 14, far below the smallest shifted document mask of 256, so
     * the two sets never share a value.
     */
    public static final byte M_PRODUCTS = 6;
    public static final byte M_ACCOUNTS = 5;
    public static final byte M_WAREHOUSE = 9;
    public static final byte M_SITE = 10;
    public static final byte M_EMPLOYEE = 11;
    public static final byte M_REGION = 13;
    public static final byte M_MACHINE = 12;
    public static final byte M_FIXEDASSETS = 14;
    public static final byte M_COSTCENTER = 8;
    public static final byte M_DEPARTMENT = 7;
    /**
     * Uses bit 13 as well: 8192 + 2048 + 1024 + 512 + 256 = 12032 = 47 << 8, the largest mask here
     * and still within the short limit of 32767; a 1 << 15 term would not fit a short.
     */
    public static final short M_INTENT = (1 << 13 | 1 << 11 | 1 << 10 | 1 << 9 | 1 << 8);

    /**
     * 256 + 512 + 1024 = 1792 = 7 << 8.
     */
    public static final short M_SALESRETURNS = 1 << 8 | 1 << 9 | 1 << 10;
    /**
     * Built from M_POSTPAYMENTS (7168): 7168 | 256 = 7424 = 29 << 8.
     */
    public static final short M_SALESQUOTATIONS = M_POSTPAYMENTS | 1 << 8;


    /**
     * Bit 13 alone, 8192 = 32 << 8; M_INTENT also has this bit set.
     */
    public static final short Request_For_Quote = 1 << 13;


    /**
     * REP_ALLOWGROUPS and LEAVESONLY are both bit 7 (128), as is IMasters.LEAVESONLY, so a test
     * for one also matches the others.
     */
    public static final short REP_ALLOWGROUPS = 1 << 7;
    public static final short LEAVESONLY = 1 << 7;

    /**
     * Report prompt kinds run 0 to 4.
     */
    public static final byte REP_ASKACCTREE = 0;
    public static final byte REP_ASKPRODTREE = 1;
    public static final byte REP_ASKDEPCODE = 2;
    public static final byte REP_ASKACCCODE = 3;
    public static final byte REP_ASKPRODCODE = 4;

    /**
     * The small field codes in this file, with FDF_DOCUMENTNO, FDF_DATE, FDF_CODE, FDF_DUEDATE,
     * FDF_BOOKNO and the BOM ones above, fill 1 to 18 once each, so a new one must take a value
     * outside that range.
     */
    public static final short FDF_RESERVEQUANTITY = 7;

    public static final short FDF_UPDATESTOCKS = 6;
    public static final short FDF_STKTRANSFERWAREHOUSE = 14;
    public static final short FDF_STKTRANSFERWAREHOUSE2 = 15;

    public static final short FDF_CURRENCY = 16;
    public static final short FDF_CURRENCY_CONVERSION = 17;

    public static final short FDF_PRODBATCH = 8;
    public static final short FDF_RCTISSUESELECTION = 13;
    public static final short FDF_MACHINESELECTION = 11;

    public static final short FDF_RAISE_CASH_RECIEPT = 18;

    public static final short FDF_BATCHSUBPROCESSES = 10;

    //FOOTER
    public static final short FDF_FOOTERSALESCOLUMN = 7000;
    /**
     * The larger field codes in this file lie between 900 and 11000, all well inside the short
     * range.
     */
    public static final short FDF_FOOTERSALESCOLUMNACCOUNTS = 7500;

	//HEADER
    public static final short FDF_HEADERTAGS = 900;
    public static final short FDF_DISPLAYPRODUCT = 9200;
    public static final short FDF_HEADEREXTRAFLDS = 1000;

    //BODY FLAGS
    public static final short FDF_BODYDISPLAYACCOUNT = 9000;
    public static final short FDF_BODYDISPLAYTAGS = 9400;
    public static final short FDF_BODYEXTRAFLD = 8000;
    public static final short FDF_BODYSALESSCREENCOLUMN = 6000;
    public static final short FDF_BODYDISPLAYMISCELLANEOUS = 11000;

    // Params
    public static final short FDF_CODE = 3;
    public static final short FDF_DOCUMENTNO = 1;
    public static final short FDF_DATE = 2;
    public static final short FDF_DUEDATE = 5;
    public static final short FDF_DISPLAYMASTERSGAP = 200;
    public static final int Documents_Pending_Autorization = 1669;

    // Field types
    public static final byte FFT_TEXT = 1;
    /**
     * Field types 1 to 14 are consecutive except that 15 is skipped before FFT_STTDNARRATION 16;
     * the rest fall into the 50s, 85 to 87, and 100.
     */
    public static final byte FFT_NUMBER = 2;
    public static final byte FFT_FRACTION = 3;
    public static final byte FFT_DATE = 4;
    public static final byte FFT_ACCOUNTS = 5;
    public static final byte FFT_PRODUCT = 6;
    /**
     * FFT_TAGn equals 6 + n and is always 5 more than IMasters.TAGn; for example FFT_TAG3 is 9 and
     * IMasters.TAG3 is 4.
     */
    public static final byte FFT_TAG1 = 7;
    public static final byte FFT_TAG2 = 8;
    public static final byte FFT_TAG3 = 9;
    public static final byte FFT_TAG4 = 10;
    public static final byte FFT_TAG5 = 11;
    public static final byte FFT_TAG6 = 12;
    public static final byte FFT_TAG7 = 13;
    public static final byte FFT_TAG8 = 14;
    public static final byte FFT_STTDNARRATION = 16;
    public static final byte FFT_HIJRIDATE = 17;
    public static final byte FFT_TIME = 18;
    public static final byte FFT_SELECTION = 19;
    public static final byte FFT_AMOUNT = 50;
    public static final byte FFT_QUANTITY = 51;
    public static final byte FFT_CURRENCY = 52;
    public static final byte FFT_RATE = 53;
    public static final byte FFT_PRODUCT_LEVEL_0 = 85;
    public static final byte FFT_PRODUCT_LEVEL_1 = 86;
    public static final byte FFT_SCHEMES = 87;
    public static final byte FFT_ACCOUNTTYPES = 100;

    /**
     * Fields in an interface are implicitly public static final, so the explicit modifiers on
     * these members change nothing.
     */
    public interface PrinterType {
        public static final byte NONE = 0;
        public static final byte PRINT_SERVICE = 1;
        public static final byte BLUETOOTH_PRINTER = 2;
    }

    /**
     * Transaction permission codes run 0 to 16 with no gaps, seventeen values.
     */
    public interface ITransactionFlags {
        public static final byte Access = 0;
        public static final byte Edit = 1;
        public static final byte Delete = 2;
        public static final byte Print = 3;
        public static final byte RePrintDocs = 4;
        public static final byte EditDocsEnteredByOtherLogins = 5;
        public static final byte EditDocsThatAreReconciled = 6;
        public static final byte EditDocsThatAreChecked = 7;
        public static final byte EditDocsThatAreAuthorisedByHigherUps = 8;
        public static final byte EditDocsThatExceedLimit = 9;
        public static final byte EditDocsThatMakeCashOrBankBalanceNegative = 10;
        public static final byte EditDocsThatARePrinted = 11;
        public static final byte AccessThroughAPI = 12;
        public static final byte AlwaysSuspendOnSaving = 13;
        public static final byte EditPrintLayout = 14;
        public static final byte PrintUnAuthorisedDocuments = 15;
        public static final byte Unused = 16;

        /**
         * Unlike the outer flags, these start at 1 and run to 10; they are reached as
         * Constants.ITransactionFlags.IMisc.
         */
        public interface IMisc {
            public static final byte DoNotAllowNewPostings = 1;
            public static final byte AllowVerificationOfBinsAndBatches = 2;
            public static final byte MAKEBODYREADONLY = 3;
            public static final byte AcquireSignature = 4;
            public static final byte DisplayAccountBalance = 5;
            public static final byte DispProdStockBal = 6;
            public static final byte EnableMapView = 7;
            public static final byte DontShowVouchersList = 8;
            public static final byte CaptureImage = 9;
            public static final byte ShowProdSpecFiles = 10;
        }
    }

    public interface IMasters {
        public static final byte COMBO_NAME = 0;
        public static final byte COMBO_CODE = 1;
        public static final byte COMBO_ALIAS = 2;

        /**
         * Account-type filters for combos use 0 to 4 and 7.
         */
        public static final byte COMBO_ALLTYPES = 0;
        public static final byte COMBO_CASH_BANK_PETTY = 1;
        public static final byte COMBO_CASH_BANK_PARTY = 2;
        public static final byte COMBO_SALES = 3;
        public static final byte COMBO_PRUCHASES = 4;
        public static final byte COMBO_ASSETS = 4;
        public static final byte COMBO_TDS_ACCOUNTS = 7;

        /**
         * Duplicate-check results are -100 to -103, distinct from the login results -1 to -11
         * above.
         */
        public static final byte ALIAS_EXSISTS = -102;
        public static final byte CODE_EXSISTS = -101;
        public static final byte NAME_EXSISTS = -100;
        public static final byte INVALID_SEQID = -103;

        /**
         * ACCOUNT 0 and PRODUCT 1, followed by TAG1 to TAG8 as 2 to 9, give ten consecutive master
         * kinds 0 to 9.
         */
        public static final short ALL = 0;
        public static final byte ACCOUNT = 0;
        public static final byte PRODUCT = 1;

        public static final byte TAG1 = 2;
        public static final byte TAG2 = 3;
        public static final byte TAG3 = 4;
        public static final byte TAG4 = 5;
        public static final byte TAG5 = 6;
        public static final byte TAG6 = 7;
        public static final byte TAG7 = 8;
        public static final byte TAG8 = 9;


        /**
         * The general kinds 56 to 58 sit apart from the 0 to 9 master kinds.
         */
        public static final byte Genernal_StaticValues = 56;
        public static final byte Genernal_Narration = 57;
        public static final byte Genernal_Master = 58;

        /**
         * The same values as the outer LEAVESONLY (128) and GROUPSONLY (32), so bit tests give the
         * same result with either name.
         */
        public static final short LEAVESONLY = 1 << 7;
        public static final short GROUPSONLY = 1 << 5;
    }

    public interface IFields {
        public interface IDisplayStyle {
            /**
             * Normal is 0, so an unset byte reads as the normal style.
             */
            public static final byte Normal = 0;
            public static final byte ReadOnly = 1;
            public static final byte Hidden = 2;
            public static final byte UnEditable = 3;
            public static final byte ValueMandatory = 4;
        }

        public interface InputStyle {
            public static final byte Default = 0;
            public static final byte Multi_line = 1;
            public static final byte Combo_Box = 2;
            public static final byte Radio_Button = 3;
            public static final byte Check_Box = 4;
        }
    }

    public interface FormulaType {
        public static final byte Screen = 0;
        public static final byte Footer = 1;
    }

    public interface IProductTypes {
        public static final byte Service = 0;
        public static final byte Raw_Meterial = 1;
        public static final byte Intermediate_Product = 2;
        public static final byte Finished_Goods = 3;
    }


    public interface IReportMisc{
        public static final byte ShowLogoAsWaterMark = 1;
    }


    //AppScreen MenuIDS
    public interface AppScreen_MenuType {
        /**
         * Menu types run 1 to 12; the values 8 to 12 are listing screens.
         */
        public static final byte OTHERS_DASHLET = 1;
        public static final byte CHART_DASHLET = 2;
        public static final byte REPORT_DASHLET = 3;
        public static final byte VOUCHER_DASHLET = 4;
        public static final byte VOUCHER_DASHLET_AUTHORIZATION = 5;
        public static final byte ALERTS_AUTHORIZATION = 6;
        public static final byte ALERTS_AUTHORIZATION_VOUCHER = 7;
        //listings
        public static final byte VOUCHERS_LIST = 8;
        public static final byte VOUCHER_INFO = 9;
        public static final byte WORKFLOW_LIST = 10;
        public static final byte MASTERS_LIST = 11;
        public static final byte MASTERS_INFO = 12;

        /**
         * Member interfaces of an interface are implicitly public and static, so these are
         * reachable from outside even without the modifier.
         */
        interface IVoucher_LIST{
            public static final byte NEW = 1;
        }

        interface IVoucher{
            /**
             * IVoucher and IMaster both use 1 for SAVE and 2 for SAVE_NEW, so only the interface
             * name, not the value, tells them apart.
             */
            public static final byte SAVE = 1;
            public static final byte SAVE_NEW = 2;
            public static final byte PRINT = 3;
            public static final byte VERIFY = 4;
            public static final byte LOAD_LINKS = 5;
        }

        interface IMaster {
            /**
             * Without modifiers these are still public static final, like every interface field.
             */
            byte SAVE = 1;
            byte SAVE_NEW = 2;
        }
    }

    //Alerts MenuIDS
    public interface Alerts_MenuType {
        /**
         * These reuse 1 to 3, which also appear in AppScreen_MenuType, so the values mean
         * different things depending on which interface they belong to.
         */
        public static final byte REPORT = 1;
        public static final byte REPORT_BACKTRACK_VOUCHER = 2;
        public static final byte SINGLE_VOUCHER = 3;
    }

    public interface ImageLoadStatus{
        /**
         * Success is positive and every failure is negative, so a sign test separates the
         * outcomes.
         */
        public static final byte SUCCESS = 1;
        public static final byte FILE_TOO_BIG = -1;
        public static final byte FILE_NOT_FOUND = -2;
    }

    public interface SyncType {
        /**
         * Sync kinds 1 and 2; 0 is unused.
         */
        public static final byte Products = 1;
        public static final byte Accounts = 2;
    }
}
