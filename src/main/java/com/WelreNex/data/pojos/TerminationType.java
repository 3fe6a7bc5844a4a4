/*
 * Holds one ad source's settings: source and partner ids, an account id, priority, refresh
 * interval, trigger id, first and subsequent percentages, a KitKat flag and an ordered list of ad
 * types. Two instances compare equal whenever their sourceTypeID matches, whatever their other
 * fields hold.
 */
package com.WelreNex.data.pojos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TerminationType implements Serializable {
	private static final long serialVersionUID = -4358485432175755322L;

	private final List<Integer> adTypePriority;

	/**
	 * The default of 100 never survives, because the only constructor always overwrites it with
	 * pFirstPercentage; the same holds for subsequentPercentage.
	 */
	private int firstPercentage = 100;

	private final boolean kitkatRMEnable;

	private final String partnerAdSourceAccountId;

	private final int partnerAdSourceId;

	private final int priority;

	private final int refreshInterval;

	private final int sourceTypeID;

	private int subsequentPercentage = 100;

	private final int triggerID;

	public TerminationType(final int pSourceTypeID, final int pPartnerAdSourceId, final String pPartnerAdSourceAccountId, final int pPriority,
						   final int pRefreshInterval, final List<Integer> pAdTypePriority, final int pTriggerID, final int pFirstPercentage,
						   final int pSubsequentPercentage, final boolean kitkatRMEnable) {
		this.kitkatRMEnable = kitkatRMEnable;
		this.firstPercentage = pFirstPercentage;
		this.subsequentPercentage = pSubsequentPercentage;
		// The list is copied so later changes to the caller's list do not affect this object; a
		// null list makes the ArrayList constructor throw NullPointerException.
		this.adTypePriority = new ArrayList<Integer>(pAdTypePriority);
		this.refreshInterval = pRefreshInterval;
		this.sourceTypeID = pSourceTypeID;
		this.partnerAdSourceAccountId = pPartnerAdSourceAccountId;
		this.partnerAdSourceId = pPartnerAdSourceId;
		this.priority = pPriority;
		this.triggerID = pTriggerID;
	}

	@Override
	public boolean equals(final Object o) {
		if (o instanceof TerminationType) {
			return ((TerminationType) o).getSourceTypeID() == this.getSourceTypeID();
		}
		return false;
	}

	public List<Integer> getAdTypePriority() {
		// Returns a fresh copy on each call, so callers cannot modify the stored order.
		return new ArrayList<Integer>(this.adTypePriority);
	}

	public int getFirstPercentage() {
		return this.firstPercentage;
	}

	public String getPartnerAdSourceAccountId() {
		return this.partnerAdSourceAccountId;
	}

	public int getPartnerAdSourceId() {
		return this.partnerAdSourceId;
	}

	public int getPriority() {
		return this.priority;
	}

	public int getRefreshInterval() {
		return this.refreshInterval;
	}

	public int getSourceTypeID() {
		return this.sourceTypeID;
	}

	public int getSubsequentPercentage() {
		return this.subsequentPercentage;
	}

	public int getTriggerID() {
		return this.triggerID;
	}

	@Override
	public int hashCode() {
		// Hashes the decimal string of sourceTypeID, which keeps hashCode consistent with equals;
		// for example, id 7 gives "7".hashCode(), which is 55.
		return String.valueOf(this.getSourceTypeID()).hashCode();
	}

	public boolean isKitkatRMEnable() {
		return kitkatRMEnable;
	}
}
