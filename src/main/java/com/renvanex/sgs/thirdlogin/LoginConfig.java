/*
 * Integer IDs: a PLATFORM_ value becomes a login class's platform field and the platform of every
 * event it sends, and a CLASS_ID_ value fills classID.
 */
package com.renvanex.sgs.thirdlogin;

public class LoginConfig{
	/* 平台ID */
	public static final int PLATFORM_QQ_ID = 1;
	public static final int PLATFORM_WEIXIN_ID = 2;
	public static final int PLATFORM_FB_ID = 3;
	public static final int PLATFORM_LINE_ID = 4;
	public static final int PLATFORM_TWITTER_ID = 5;


	/* 客户端版 */
	public static final int CLASS_ID_SGS = 1;
	/* 中文版 */
	public static final int CLASS_ID_ZH = 2;
	/* 日文版 */
	public static final int CLASS_ID_JP = 3;
	/* 英文版 */
	public static final int CLASS_ID_EN = 4;
}
