/*
 * Plain serializable record of one real-time bus, holding its position text, remaining stops,
 * distance, times and sequence numbers, with no logic.
 */
package com.evnerel.entities;

import java.io.Serializable;

public class RealBus  implements Serializable{ 
	
	private static final long serialVersionUID = 1L;

	public String mBusLonLat;
	/** 剩余站数 */
	public int mStopCount;
	/** 距离 */
	public int mDist;
	/** 时间 */
	public int mTime;
	
	public int mThisStopDis;
	/** 车量编号 */
	public int mSerialNum;
	/** 下一辆时间 */
	public int mNextTime;	
	/** 位置 */
	public int mPosition;
	
	public boolean mIsFirst = false;
 
		
}
