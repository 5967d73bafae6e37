/*
 * Stand-in for the back-office server the app talks to, which can't be had here: its store. It is
 * loaded from the seed text shipped beside this file (seed.txt) at every server start, kept in
 * memory, and changed by what the app saves. Handlers read and change it through the typed lists
 * and accessors below; the server runs one request at a time against it (synchronized on it).
 */
package com.zennoza.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The store: typed lists of companies, users, voucher types, masters, master fields, batches,
 * report/chart/statistics definitions, vouchers and received locations, plus any other seed kind
 * as plain CLRecords (getRecords). Every list is public and mutable; the accessors are shortcuts.
 */
public class CLStore
{
	public static final String		SEED_FILE		= "seed.txt";
	public static final String		SEED_PATH		= "stubs/com/zennoza/server/" + SEED_FILE;
	/** The app's date format (CLDateView). */
	public static final DateTimeFormatter	DATE_FORMAT	= DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/** Kinds the loader builds typed records for, in build order. */
	static final List<String>		TYPED_KINDS		= List.of("server", "company", "user", "vtype", "field", "master",
			"mfield", "batch", "report", "chart", "stat", "dashlet", "voucher", "line");

	public final List<CLCompany>		lCompanies		= new ArrayList<CLCompany>();
	public final List<CLUser>			lUsers			= new ArrayList<CLUser>();
	public final List<CLVoucherType>	lVoucherTypes	= new ArrayList<CLVoucherType>();
	public final List<CLMaster>			lMasters		= new ArrayList<CLMaster>();
	public final List<CLMasterField>	lMasterFields	= new ArrayList<CLMasterField>();
	public final List<CLBatch>			lBatches		= new ArrayList<CLBatch>();
	/** Report (above 10000) and chart (5000-9999) definitions. */
	public final List<CLReportDef>		lReports		= new ArrayList<CLReportDef>();
	/** Rows of the statistics dashlet (id 1). */
	public final List<CLReportDef>		lStats			= new ArrayList<CLReportDef>();
	public final List<CLVoucher>		lVouchers		= new ArrayList<CLVoucher>();
	/** Locations received (saveLocation), oldest first. */
	public final List<CLLocation>		lLocations		= new ArrayList<CLLocation>();
	/** Seed kinds without a typed list (bin, currency, ...), by kind. */
	public final Map<String, List<CLRecord>>	mOthers	= new LinkedHashMap<String, List<CLRecord>>();
	/** Server-wide settings: the {@code server:} line (versioncode, demotemplate, demouser, demoprefix). */
	public CLRecord						clServer		= new CLRecord("server");
	/** The latest app version code, sent in the getNotifications reply. */
	public int							iLatestVersionCode;

	/** The seed lines as read, kept to build demo companies from the template company. */
	private final List<CLRecord>		lSeed			= new ArrayList<CLRecord>();
	private final Map<String, byte[]>	mLogos			= new HashMap<String, byte[]>();
	private final SecureRandom			clRandom		= new SecureRandom();

	/** A location the app uploaded (saveLocation). */
	public static class CLLocation
	{
		public final String	sCompany, sUser;
		public final double	dLatitude, dLongitude;
		/** The device time sent with it, and when the server got it (epoch ms). */
		public final long	lDate, lReceived;

		public CLLocation(String sCompany, String sUser, double dLatitude, double dLongitude, long lDate)
		{
			this.sCompany	= sCompany;
			this.sUser		= sUser;
			this.dLatitude	= dLatitude;
			this.dLongitude	= dLongitude;
			this.lDate		= lDate;
			this.lReceived	= System.currentTimeMillis();
		}

		@Override
		public String toString()
		{
			return sCompany + "/" + sUser + " " + dLatitude + "," + dLongitude + " @" + lDate;
		}
	}

	// ------------------------------------------------------------------ loading

	/**
	 * Loads the shipped seed: the class's own resource seed.txt if on the classpath, else the file
	 * named by the system property zennoza.seed, else stubs/com/zennoza/server/seed.txt under the
	 * working directory or one of its parents.
	 */
	public static CLStore load() throws IOException
	{
		InputStream in = CLStore.class.getResourceAsStream(SEED_FILE);
		if(in != null)
		{
			try(Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
			{
				return load(reader);
			}
		}
		return load(findSeed());
	}

	public static CLStore load(Path path) throws IOException
	{
		try(Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8))
		{
			return load(reader);
		}
	}

	/** Loads seed text (for tests that want their own data). */
	public static CLStore fromText(String sSeed) throws IOException
	{
		return load(new StringReader(sSeed));
	}

	public static CLStore load(Reader reader) throws IOException
	{
		CLStore clStore = new CLStore();
		BufferedReader in = new BufferedReader(reader);
		String sLine;
		int iLine = 0;
		while((sLine = in.readLine()) != null)
		{
			iLine++;
			try
			{
				CLRecord clRec = parseLine(sLine);
				if(clRec != null)
					clStore.lSeed.addAll(expand(clRec));
			}
			catch(RuntimeException ex)
			{
				throw new IOException("seed line " + iLine + ": " + ex.getMessage() + ": " + sLine, ex);
			}
		}
		clStore.build(clStore.lSeed);
		return clStore;
	}

	static Path findSeed() throws IOException
	{
		String sProp = System.getProperty("zennoza.seed");
		if(sProp != null)
			return Paths.get(sProp);
		Path dir = Paths.get("").toAbsolutePath();
		for(int i = 0; i < 4 && dir != null; i++, dir = dir.getParent())
		{
			Path path = dir.resolve(SEED_PATH);
			if(Files.isRegularFile(path))
				return path;
		}
		throw new IOException("seed not found: " + SEED_PATH + " (run from the project folder or set -Dzennoza.seed=<file>)");
	}

	/**
	 * One seed line: {@code kind: key=value; key=value; ...}. '#' starts a comment line; "\;" is a
	 * literal ';' in a value. Keys are lower-cased, keys and values trimmed.
	 */
	static CLRecord parseLine(String sLine)
	{
		String sText = sLine.trim();
		if(sText.isEmpty() || sText.startsWith("#"))
			return null;
		int iColon = sText.indexOf(':');
		if(iColon <= 0)
			throw new IllegalArgumentException("no kind");
		CLRecord clRec = new CLRecord(sText.substring(0, iColon).trim().toLowerCase());
		for(String sPair : sText.substring(iColon + 1).split("(?<!\\\\);"))
		{
			sPair = sPair.replace("\\;", ";").trim();
			if(sPair.isEmpty())
				continue;
			int iEq = sPair.indexOf('=');
			if(iEq <= 0)
				throw new IllegalArgumentException("not key=value: " + sPair);
			clRec.set(sPair.substring(0, iEq).trim(), sPair.substring(iEq + 1).trim());
		}
		return clRec;
	}

	/**
	 * A comma list in company (any kind), user (dashlet), vtype (field) or mtype (mfield) makes one
	 * record per entry.
	 */
	static List<CLRecord> expand(CLRecord clRec)
	{
		List<CLRecord> lOut = new ArrayList<CLRecord>(List.of(clRec));
		Map<String, String> mListKeys = Map.of("company", "", "user", "dashlet", "vtype", "field", "mtype", "mfield");
		for(String sKey : List.of("company", "user", "vtype", "mtype"))
		{
			String sOnlyKind = mListKeys.get(sKey);
			if(!sOnlyKind.isEmpty() && !clRec.sKind.equals(sOnlyKind))
				continue;
			List<CLRecord> lNext = new ArrayList<CLRecord>();
			for(CLRecord clOne : lOut)
			{
				String[] sValues = clOne.getList(sKey);
				if(sValues.length <= 1)
				{
					lNext.add(clOne);
					continue;
				}
				for(String sValue : sValues)
					lNext.add(new CLRecord(clOne).set(sKey, sValue));
			}
			lOut = lNext;
		}
		return lOut;
	}

	/** Builds typed records from seed records, kind by kind in dependency order. */
	void build(List<CLRecord> lRecs)
	{
		Map<String, List<CLRecord>> mByKind = new LinkedHashMap<String, List<CLRecord>>();
		for(CLRecord clRec : lRecs)
			mByKind.computeIfAbsent(clRec.sKind, k -> new ArrayList<CLRecord>()).add(clRec);

		for(CLRecord clRec : mByKind.getOrDefault("server", List.of()))
		{
			clServer = clRec;
			iLatestVersionCode = clRec.getInt("versioncode", 1);
		}
		for(CLRecord clRec : mByKind.getOrDefault("company", List.of()))
		{
			CLCompany clCompany = new CLCompany(clRec);
			if(clCompany.iId == 0)
				clCompany.iId = lCompanies.stream().mapToInt(c -> c.iId).max().orElse(0) + 1;
			lCompanies.add(clCompany);
		}
		for(CLRecord clRec : mByKind.getOrDefault("user", List.of()))
		{
			CLUser clUser = new CLUser(clRec);
			need(getCompany(clUser.sCompany), clRec, "company");
			if(clUser.iId == 0)
				clUser.iId = lUsers.stream().mapToInt(u -> u.iId).max().orElse(0) + 1;
			lUsers.add(clUser);
		}
		for(CLRecord clRec : mByKind.getOrDefault("vtype", List.of()))
			lVoucherTypes.add(new CLVoucherType(clRec));
		for(CLRecord clRec : mByKind.getOrDefault("field", List.of()))
		{
			CLVoucherType clVType = need(getVoucherType(clRec.getCompany(), clRec.get("vtype", "")), clRec, "vtype");
			CLTransField clField = new CLTransField(clRec);
			clVType.getFields(clField.sPart).add(clField);
		}
		for(CLRecord clRec : mByKind.getOrDefault("master", List.of()))
			lMasters.add(new CLMaster(clRec));
		for(CLRecord clRec : mByKind.getOrDefault("mfield", List.of()))
			lMasterFields.add(new CLMasterField(clRec));
		for(CLRecord clRec : mByKind.getOrDefault("batch", List.of()))
		{
			CLMaster clProduct = need(getMasterRef(clRec.getCompany(), CLMaster.MT_PRODUCT, clRec.get("product", "")), clRec, "product");
			lBatches.add(new CLBatch(clRec, clProduct.iId));
		}
		for(String sKind : List.of("report", "chart", "stat"))
		{
			for(CLRecord clRec : mByKind.getOrDefault(sKind, List.of()))
			{
				CLReportDef clDef = new CLReportDef(clRec);
				clDef.iVTypes = resolveVTypes(clDef.sCompany, clRec.getList("vtypes"));
				(sKind.equals("stat") ? lStats : lReports).add(clDef);
			}
		}
		// user rights, now that voucher types and reports are known
		for(CLRecord clRec : mByKind.getOrDefault("user", List.of()))
		{
			CLUser clUser = getUser(clRec.getCompany(), clRec.get("name"));
			String[] sReports = clRec.getList("reports");
			if(sReports.length == 1 && sReports[0].equalsIgnoreCase("all"))
				getReports(clUser.sCompany).forEach(r -> clUser.stReports.add(r.iId));
			else
				Arrays.stream(sReports).forEach(s -> clUser.stReports.add(Integer.parseInt(s)));
			String[] sAuth = clRec.getList("authorise");
			if(sAuth.length == 1 && sAuth[0].equalsIgnoreCase("all"))
				getVoucherTypes(clUser.sCompany).stream().filter(v -> v.isAuthorise).forEach(v -> clUser.stAuthorise.add(v.iId));
			else
				Arrays.stream(resolveVTypes(clUser.sCompany, sAuth)).forEach(clUser.stAuthorise::add);
		}
		for(CLRecord clRec : mByKind.getOrDefault("dashlet", List.of()))
		{
			CLUser clUser = need(getUser(clRec.getCompany(), clRec.get("user", "")), clRec, "user");
			int iId = clRec.getInt("id", 0);
			CLDashlet clDashlet = new CLDashlet(clRec, iId >= 5000 ? getReportDef(clUser.sCompany, iId) : null);
			if(clDashlet.isTrans())
			{
				CLVoucherType clVType = need(getVoucherType(clUser.sCompany, clRec.get("vtype", "")), clRec, "vtype");
				clDashlet.iType = clVType.iId;
				if(clDashlet.sAbbr.isEmpty())
					clDashlet.sAbbr = clVType.sAbbr;
				if(clDashlet.sTitle.isEmpty())
					clDashlet.sTitle = clVType.sName;
			}
			clDashlet.shSeq = (short)clUser.lSeedDashlets.size();
			clUser.lSeedDashlets.add(clDashlet);
			clUser.lDashlets.add(clDashlet.copy());
		}
		for(CLRecord clRec : mByKind.getOrDefault("voucher", List.of()))
		{
			String sCompany = clRec.getCompany();
			CLVoucherType clVType = need(getVoucherType(sCompany, clRec.get("vtype", "")), clRec, "vtype");
			CLMaster clAccount = clRec.has("account") ? need(getMasterRef(sCompany, CLMaster.MT_ACCOUNT, clRec.get("account")), clRec, "account") : null;
			lVouchers.add(new CLVoucher(clRec, clVType.iId, clAccount != null ? clAccount.iId : 0));
		}
		for(CLRecord clRec : mByKind.getOrDefault("line", List.of()))
		{
			String sCompany = clRec.getCompany();
			CLVoucherType clVType = need(getVoucherType(sCompany, clRec.get("vtype", "")), clRec, "vtype");
			CLVoucher clVoucher = need(getVoucher(sCompany, clVType.iId, clRec.get("no", "")), clRec, "voucher");
			CLMaster clProduct = clRec.has("product") ? need(getMasterRef(sCompany, CLMaster.MT_PRODUCT, clRec.get("product")), clRec, "product") : null;
			CLMaster clAccount = clRec.has("account") ? need(getMasterRef(sCompany, CLMaster.MT_ACCOUNT, clRec.get("account")), clRec, "account") : null;
			CLVoucher.CLLine clLine = new CLVoucher.CLLine(clRec, clProduct != null ? clProduct.iId : 0, clAccount != null ? clAccount.iId : 0);
			if(clLine.sUnit.isEmpty() && clProduct != null && !clProduct.lUnits.isEmpty())
				clLine.sUnit = clProduct.lUnits.get(0).sName;
			clVoucher.lLines.add(clLine);
		}
		for(Map.Entry<String, List<CLRecord>> entry : mByKind.entrySet())
		{
			if(!TYPED_KINDS.contains(entry.getKey()))
				mOthers.computeIfAbsent(entry.getKey(), k -> new ArrayList<CLRecord>()).addAll(entry.getValue());
		}
	}

	private static <T> T need(T obj, CLRecord clRec, String sWhat)
	{
		if(obj == null)
			throw new IllegalArgumentException("unknown " + sWhat + " in " + clRec);
		return obj;
	}

	/** Voucher type ids from abbreviations or ids. */
	public int[] resolveVTypes(String sCompany, String[] sRefs)
	{
		int[] iIds = new int[sRefs.length];
		for(int i = 0; i < sRefs.length; i++)
		{
			CLVoucherType clVType = getVoucherType(sCompany, sRefs[i]);
			if(clVType == null)
				throw new IllegalArgumentException("unknown voucher type " + sRefs[i] + " in " + sCompany);
			iIds[i] = clVType.iId;
		}
		return iIds;
	}

	// ------------------------------------------------------------------ companies and users

	public List<CLCompany> getCompanies()
	{
		return lCompanies;
	}

	/** By code, ignoring case; null if none. */
	public CLCompany getCompany(String sCode)
	{
		if(sCode == null)
			return null;
		for(CLCompany clCompany : lCompanies)
			if(clCompany.sCode.equalsIgnoreCase(sCode.trim()))
				return clCompany;
		return null;
	}

	public List<CLUser> getUsers(String sCompany)
	{
		return lUsers.stream().filter(u -> u.sCompany.equalsIgnoreCase(sCompany)).collect(Collectors.toList());
	}

	/** By company code and user name, both ignoring case; null if none. */
	public CLUser getUser(String sCompany, String sName)
	{
		if(sCompany == null || sName == null)
			return null;
		for(CLUser clUser : lUsers)
			if(clUser.sCompany.equalsIgnoreCase(sCompany.trim()) && clUser.sName.equalsIgnoreCase(sName.trim()))
				return clUser;
		return null;
	}

	/** The user if company, name and password match and the user is not blocked; else null. */
	public CLUser authenticate(String sCompany, String sName, String sPwd)
	{
		CLUser clUser = getUser(sCompany, sName);
		return (clUser != null && !clUser.isBlocked && clUser.isPassword(sPwd == null ? "" : sPwd)) ? clUser : null;
	}

	/** The company logo (a PNG drawn from the company's initials), or null without logo. */
	public byte[] getLogo(CLCompany clCompany)
	{
		if(!clCompany.isLogo)
			return null;
		return mLogos.computeIfAbsent(clCompany.sCode, k -> drawLogo(clCompany));
	}

	static byte[] drawLogo(CLCompany clCompany)
	{
		if(System.getProperty("java.awt.headless") == null)
			System.setProperty("java.awt.headless", "true");
		String sInitials = Arrays.stream(clCompany.sName.split("\\s+")).filter(s -> !s.isEmpty()).limit(2)
				.map(s -> s.substring(0, 1).toUpperCase()).collect(Collectors.joining());
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(0x00, 0x66, 0x99));
		g.fillRoundRect(0, 0, 96, 96, 24, 24);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		int iWidth = g.getFontMetrics().stringWidth(sInitials);
		g.drawString(sInitials, (96 - iWidth) / 2, 62);
		g.dispose();
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			javax.imageio.ImageIO.write(image, "png", bout);
			return bout.toByteArray();
		}
		catch(IOException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Makes a demo company and user from the demo form: the company is a copy of the seed data of
	 * the template company (server line demotemplate), the user gets the dashlets and rights of its
	 * template user (demouser). The same e-mail again gives the same demo user back.
	 */
	public CLUser createDemo(String sFirstName, String sLastName, String sEmail, String sContactNo, String sCompanyName)
	{
		for(CLUser clUser : lUsers)
			if(clUser.sEmail != null && clUser.sEmail.equalsIgnoreCase(sEmail) && getCompany(clUser.sCompany).isDemo)
				return clUser;

		String sTemplate = clServer.get("demotemplate", lCompanies.get(0).sCode);
		String sTemplateUser = clServer.get("demouser", "admin");
		String sPrefix = clServer.get("demoprefix", "DM");
		int iSeq = 1;
		while(getCompany(String.format("%s%02d", sPrefix, iSeq)) != null)
			iSeq++;
		String sCode = String.format("%s%02d", sPrefix, iSeq);
		String sUser = sFirstName.toLowerCase().replaceAll("[^a-z0-9]", "");
		if(sUser.isEmpty())
			sUser = "demo";
		String sPwd = randomText(8);

		List<CLRecord> lRecs = new ArrayList<CLRecord>();
		for(CLRecord clRec : lSeed)
		{
			String sOwner = clRec.sKind.equals("company") ? clRec.get("code", "") : clRec.getCompany();
			if(!sOwner.equalsIgnoreCase(sTemplate))
				continue;
			CLRecord clCopy = new CLRecord(clRec).set("company", sCode);
			if(clRec.sKind.equals("company"))
			{
				clCopy.set("code", sCode).set("name", sCompanyName).set("demo", "1");
				clCopy.mAttrs.remove("id");
			}
			else if(clRec.sKind.equals("user"))
			{
				if(!clRec.get("name", "").equalsIgnoreCase(sTemplateUser))
					continue;
				clCopy.set("name", sUser).set("pwd", sPwd).set("fullname", sFirstName + " " + sLastName)
						.set("email", sEmail).set("contactno", sContactNo).set("blocked", "0");
				clCopy.mAttrs.remove("id");
			}
			else if(clRec.sKind.equals("dashlet"))
			{
				if(!clRec.get("user", "").equalsIgnoreCase(sTemplateUser))
					continue;
				clCopy.set("user", sUser);
			}
			else if(clRec.sKind.equals("voucher") || clRec.sKind.equals("line"))
			{
				// the template users do not exist in the demo company: the demo user made them
				if(clRec.has("by"))
					clCopy.set("by", sUser);
			}
			lRecs.add(clCopy);
		}
		build(lRecs);
		return getUser(sCode, sUser);
	}

	String randomText(int iLen)
	{
		String sChars = "abcdefghjkmnpqrstuvwxyz23456789";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < iLen; i++)
			sb.append(sChars.charAt(clRandom.nextInt(sChars.length())));
		return sb.toString();
	}

	// ------------------------------------------------------------------ voucher types, masters

	public List<CLVoucherType> getVoucherTypes(String sCompany)
	{
		return lVoucherTypes.stream().filter(v -> v.sCompany.equalsIgnoreCase(sCompany)).collect(Collectors.toList());
	}

	public CLVoucherType getVoucherType(String sCompany, int iVType)
	{
		for(CLVoucherType clVType : lVoucherTypes)
			if(clVType.sCompany.equalsIgnoreCase(sCompany) && clVType.iId == iVType)
				return clVType;
		return null;
	}

	/** By abbreviation (ignoring case) or id as text; null if none. */
	public CLVoucherType getVoucherType(String sCompany, String sRef)
	{
		for(CLVoucherType clVType : lVoucherTypes)
			if(clVType.sCompany.equalsIgnoreCase(sCompany) && (clVType.sAbbr.equalsIgnoreCase(sRef.trim()) || String.valueOf(clVType.iId).equals(sRef.trim())))
				return clVType;
		return null;
	}

	/** Masters of a type (groups included). */
	public List<CLMaster> getMasters(String sCompany, int iMasterType)
	{
		return lMasters.stream().filter(m -> m.sCompany.equalsIgnoreCase(sCompany) && m.iMasterType == iMasterType).collect(Collectors.toList());
	}

	public CLMaster getMaster(String sCompany, int iMasterType, int iId)
	{
		for(CLMaster clMaster : lMasters)
			if(clMaster.sCompany.equalsIgnoreCase(sCompany) && clMaster.iMasterType == iMasterType && clMaster.iId == iId)
				return clMaster;
		return null;
	}

	/** A master of any type by id (ids are unique per company in the seed). */
	public CLMaster getMaster(String sCompany, int iId)
	{
		for(CLMaster clMaster : lMasters)
			if(clMaster.sCompany.equalsIgnoreCase(sCompany) && clMaster.iId == iId)
				return clMaster;
		return null;
	}

	public CLMaster getMasterByCode(String sCompany, int iMasterType, String sCode)
	{
		for(CLMaster clMaster : lMasters)
			if(clMaster.sCompany.equalsIgnoreCase(sCompany) && clMaster.iMasterType == iMasterType && clMaster.sCode.equalsIgnoreCase(sCode.trim()))
				return clMaster;
		return null;
	}

	/** By code, else by id as text. */
	public CLMaster getMasterRef(String sCompany, int iMasterType, String sRef)
	{
		CLMaster clMaster = getMasterByCode(sCompany, iMasterType, sRef);
		if(clMaster == null && sRef.trim().matches("\\d+"))
			clMaster = getMaster(sCompany, iMasterType, Integer.parseInt(sRef.trim()));
		return clMaster;
	}

	/** A free id for a new master of the company. */
	public int nextMasterId(String sCompany)
	{
		return lMasters.stream().filter(m -> m.sCompany.equalsIgnoreCase(sCompany)).mapToInt(m -> m.iId).max().orElse(0) + 1;
	}

	public List<CLMasterField> getMasterFields(String sCompany, int iMasterType)
	{
		return lMasterFields.stream().filter(f -> f.sCompany.equalsIgnoreCase(sCompany) && f.iMasterType == iMasterType).collect(Collectors.toList());
	}

	public List<CLBatch> getBatches(String sCompany, int iProductId)
	{
		return lBatches.stream().filter(b -> b.sCompany.equalsIgnoreCase(sCompany) && b.iProductId == iProductId).collect(Collectors.toList());
	}

	public CLBatch getBatch(String sCompany, int iProductId, String sBatchNo)
	{
		for(CLBatch clBatch : getBatches(sCompany, iProductId))
			if(clBatch.sBatchNo.equalsIgnoreCase(sBatchNo.trim()))
				return clBatch;
		return null;
	}

	/** Plain records of a seed kind without a typed list (bin, currency, ...) of a company. */
	public List<CLRecord> getRecords(String sKind, String sCompany)
	{
		return mOthers.getOrDefault(sKind, List.of()).stream().filter(r -> r.getCompany().equalsIgnoreCase(sCompany)).collect(Collectors.toList());
	}

	public void addRecord(CLRecord clRec)
	{
		mOthers.computeIfAbsent(clRec.sKind, k -> new ArrayList<CLRecord>()).add(clRec);
	}

	// ------------------------------------------------------------------ reports

	/** Report and chart definitions of a company. */
	public List<CLReportDef> getReports(String sCompany)
	{
		return lReports.stream().filter(r -> r.sCompany.equalsIgnoreCase(sCompany)).collect(Collectors.toList());
	}

	public CLReportDef getReportDef(String sCompany, int iId)
	{
		for(CLReportDef clDef : lReports)
			if(clDef.sCompany.equalsIgnoreCase(sCompany) && clDef.iId == iId)
				return clDef;
		return null;
	}

	/** Statistics rows of a company, in seed order. */
	public List<CLReportDef> getStats(String sCompany)
	{
		return lStats.stream().filter(r -> r.sCompany.equalsIgnoreCase(sCompany)).collect(Collectors.toList());
	}

	// ------------------------------------------------------------------ vouchers

	public List<CLVoucher> getVouchers(String sCompany)
	{
		return lVouchers.stream().filter(v -> v.sCompany.equalsIgnoreCase(sCompany)).collect(Collectors.toList());
	}

	public List<CLVoucher> getVouchers(String sCompany, int iVType)
	{
		return lVouchers.stream().filter(v -> v.sCompany.equalsIgnoreCase(sCompany) && v.iVType == iVType).collect(Collectors.toList());
	}

	public CLVoucher getVoucher(String sCompany, int iVType, String sNo)
	{
		for(CLVoucher clVoucher : lVouchers)
			if(clVoucher.sCompany.equalsIgnoreCase(sCompany) && clVoucher.iVType == iVType && clVoucher.sNo.equalsIgnoreCase(sNo.trim()))
				return clVoucher;
		return null;
	}

	/** By the app's key "abbr:no,..." (any case); null if none. */
	public CLVoucher getVoucherByKey(String sCompany, String sKey)
	{
		int iColon = sKey.indexOf(':');
		int iComma = sKey.indexOf(',', iColon + 1);
		if(iColon < 0)
			return null;
		CLVoucherType clVType = getVoucherType(sCompany, sKey.substring(0, iColon));
		if(clVType == null)
			return null;
		return getVoucher(sCompany, clVType.iId, sKey.substring(iColon + 1, iComma < 0 ? sKey.length() : iComma));
	}

	/** The key the app uses for a stored voucher: "abbr:no,vtype". */
	public String getKey(CLVoucher clVoucher)
	{
		return getVoucherType(clVoucher.sCompany, clVoucher.iVType).getKey(clVoucher.sNo);
	}

	/** The next free number of a voucher type: 1 + the highest numeric number. */
	public String nextVoucherNo(String sCompany, int iVType)
	{
		int iMax = 0;
		for(CLVoucher clVoucher : getVouchers(sCompany, iVType))
			if(clVoucher.sNo.matches("\\d+"))
				iMax = Math.max(iMax, Integer.parseInt(clVoucher.sNo));
		return String.valueOf(iMax + 1);
	}

	public void addVoucher(CLVoucher clVoucher)
	{
		lVouchers.add(clVoucher);
	}

	/** Pending (unauthorised) vouchers of a type, oldest first. */
	public List<CLVoucher> getPendingVouchers(String sCompany, int iVType)
	{
		return getVouchers(sCompany, iVType).stream().filter(CLVoucher::isPending).collect(Collectors.toList());
	}

	/** Pending vouchers a user authorises, by voucher type (types without any are left out). */
	public Map<CLVoucherType, List<CLVoucher>> getPendingForUser(CLUser clUser)
	{
		Map<CLVoucherType, List<CLVoucher>> mPending = new LinkedHashMap<CLVoucherType, List<CLVoucher>>();
		for(int iVType : clUser.stAuthorise)
		{
			List<CLVoucher> lPending = getPendingVouchers(clUser.sCompany, iVType);
			if(!lPending.isEmpty())
				mPending.put(getVoucherType(clUser.sCompany, iVType), lPending);
		}
		return mPending;
	}

	/** Conversion of a product unit to its base unit (1 if unknown). */
	public double getUnitConv(CLMaster clProduct, String sUnit)
	{
		for(CLMaster.CLUnit clUnit : clProduct.lUnits)
			if(clUnit.sName.equalsIgnoreCase(sUnit))
				return clUnit.shConv;
		return 1;
	}

	/**
	 * Stock of a product in base units: its opening stock plus inward (inout 1) less outward (inout
	 * 2) lines of vouchers dated up to dtUpTo (null: all) that are not rejected.
	 */
	public double getStock(String sCompany, int iProductId, LocalDate dtUpTo)
	{
		CLMaster clProduct = getMaster(sCompany, CLMaster.MT_PRODUCT, iProductId);
		if(clProduct == null)
			return 0;
		double dStock = clProduct.getOpening();
		for(CLVoucher clVoucher : getVouchers(sCompany))
		{
			int iSign = getStockSign(clVoucher);
			if(iSign == 0 || (dtUpTo != null && clVoucher.dtDate.isAfter(dtUpTo)))
				continue;
			for(CLVoucher.CLLine clLine : clVoucher.lLines)
				if(clLine.iProductId == iProductId)
					dStock += iSign * clLine.dQty * getUnitConv(clProduct, clLine.sUnit);
		}
		return dStock;
	}

	/** Stock of a batch: its opening quantity plus inward less outward lines naming it. */
	public double getBatchStock(String sCompany, int iProductId, String sBatchNo)
	{
		CLMaster clProduct = getMaster(sCompany, CLMaster.MT_PRODUCT, iProductId);
		CLBatch clBatch = getBatch(sCompany, iProductId, sBatchNo);
		double dStock = clBatch != null ? clBatch.dOpeningQty : 0;
		for(CLVoucher clVoucher : getVouchers(sCompany))
		{
			int iSign = getStockSign(clVoucher);
			if(iSign == 0)
				continue;
			for(CLVoucher.CLLine clLine : clVoucher.lLines)
				if(clLine.iProductId == iProductId && clLine.sBatchNo.equalsIgnoreCase(sBatchNo))
					dStock += iSign * clLine.dQty * (clProduct != null ? getUnitConv(clProduct, clLine.sUnit) : 1);
		}
		return dStock;
	}

	/** +1 for an inward, -1 for an outward voucher that counts (not rejected), else 0. */
	int getStockSign(CLVoucher clVoucher)
	{
		if(clVoucher.byStatus == CLVoucher.STATUS_REJECTED)
			return 0;
		CLVoucherType clVType = getVoucherType(clVoucher.sCompany, clVoucher.iVType);
		return clVType == null ? 0 : clVType.byInOut == 1 ? 1 : clVType.byInOut == 2 ? -1 : 0;
	}

	/**
	 * Balance of an account (debit positive): its opening balance, plus acctsign × net of vouchers
	 * whose header account it is, less acctsign × amount of lines that name it (the other side),
	 * over vouchers dated up to dtUpTo (null: all) that are not rejected.
	 */
	public double getAccountBalance(String sCompany, int iAccountId, LocalDate dtUpTo)
	{
		CLMaster clAccount = getMaster(sCompany, CLMaster.MT_ACCOUNT, iAccountId);
		double dBalance = clAccount != null ? clAccount.getOpening() : 0;
		for(CLVoucher clVoucher : getVouchers(sCompany))
		{
			CLVoucherType clVType = getVoucherType(sCompany, clVoucher.iVType);
			if(clVType == null || clVType.iAcctSign == 0 || clVoucher.byStatus == CLVoucher.STATUS_REJECTED
					|| (dtUpTo != null && clVoucher.dtDate.isAfter(dtUpTo)))
				continue;
			if(clVoucher.iAccountId == iAccountId)
				dBalance += clVType.iAcctSign * clVoucher.getNet();
			for(CLVoucher.CLLine clLine : clVoucher.lLines)
				if(clLine.iAccountId == iAccountId)
					dBalance -= clVType.iAcctSign * clLine.dAmount;
		}
		return dBalance;
	}

	// ------------------------------------------------------------------ locations

	public CLLocation addLocation(CLUser clUser, double dLatitude, double dLongitude, long lDate)
	{
		CLLocation clLocation = new CLLocation(clUser.sCompany, clUser.sName, dLatitude, dLongitude, lDate);
		lLocations.add(clLocation);
		return clLocation;
	}

	public List<CLLocation> getLocations(CLUser clUser)
	{
		return lLocations.stream().filter(l -> l.sCompany.equalsIgnoreCase(clUser.sCompany) && l.sUser.equalsIgnoreCase(clUser.sName)).collect(Collectors.toList());
	}

	// ------------------------------------------------------------------ dates

	/** Today in the default time zone (the app's and the tests'). */
	public static LocalDate today()
	{
		return LocalDate.now();
	}

	/**
	 * "yyyy-MM-dd", "dd/MM/yyyy", epoch ms, or "today", "today-N", "today+N" (days), so the seed
	 * stays inside the app's periods (today, this month, ...).
	 */
	public static LocalDate parseDate(String sDate)
	{
		String sText = sDate.trim().toLowerCase();
		if(sText.startsWith("today"))
		{
			String sRest = sText.substring(5).trim();
			return sRest.isEmpty() ? today() : today().plusDays(Long.parseLong(sRest.replace("+", "")));
		}
		if(sText.matches("\\d{4}-\\d{2}-\\d{2}"))
			return LocalDate.parse(sText);
		if(sText.matches("\\d{1,2}/\\d{1,2}/\\d{4}"))
			return LocalDate.parse(sText, DateTimeFormatter.ofPattern("d/M/yyyy"));
		if(sText.matches("-?\\d+"))
			return fromMillis(Long.parseLong(sText));
		throw new IllegalArgumentException("bad date " + sDate);
	}

	/** The app's text form, dd/MM/yyyy. */
	public static String formatDate(LocalDate dtDate)
	{
		return dtDate == null ? "" : dtDate.format(DATE_FORMAT);
	}

	/** Local midnight of a date, epoch ms. */
	public static long toMillis(LocalDate dtDate)
	{
		return dtDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	public static LocalDate fromMillis(long lMillis)
	{
		return java.time.Instant.ofEpochMilli(lMillis).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
