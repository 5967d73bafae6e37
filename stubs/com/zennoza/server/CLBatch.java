/*
 * Stand-in for the back-office server the app talks to, which can't be had here: a batch of a
 * product (batch pick list, batch validation, stock per batch).
 */
package com.zennoza.server;

import java.time.LocalDate;

/**
 * A batch. Seed: {@code batch: company=; product=<product code or id>; no=; qty=<opening quantity
 * in base units>; mfg=; expiry=; warehouse=<id>; bin=<bin id>}. Its stock is the opening quantity
 * less the outward voucher lines that name it (CLStore.getBatchStock).
 */
public class CLBatch extends CLRecord
{
	public String		sCompany;
	public int			iProductId;
	public String		sBatchNo;
	public double		dOpeningQty;
	public LocalDate	dtMfg, dtExpiry;
	public int			iWarehouseId, iBinId;

	public CLBatch(CLRecord clRec, int iProductId)
	{
		super(clRec);
		sCompany		= get("company");
		this.iProductId	= iProductId;
		sBatchNo		= get("no", "");
		dOpeningQty		= getDouble("qty", 0);
		dtMfg			= getDate("mfg", null);
		dtExpiry		= getDate("expiry", null);
		iWarehouseId	= getInt("warehouse", 0);
		iBinId			= getInt("bin", 0);
	}

	@Override
	public String toString()
	{
		return "batch " + iProductId + "/" + sBatchNo;
	}
}
