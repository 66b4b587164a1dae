/*
 * Serializable record of one line's real-time state at a stop, with its list of real-time buses.
 */
package com.evnerel.entities;

import java.io.Serializable;
import java.util.List;

public class BusStop implements Serializable {

	private static final long serialVersionUID = 1L;
	public String mLineId;
	/** 状态 */
	public int mIsRtime;

	/**去实时 */
	public String mWaitStationId;

	public List<RealBus> mRealBuss;
}
