/*
 * Builds analytics events for a game and sends each one through AnalyticsHWSdk.onEvent with a
 * numeric event id, an event name and a flat String-to-Object parameter map. Callers fill a small
 * public-field holder (LoginInfo, LevelInfo, CurrencyInfo and the rest) and pass it to the
 * matching static sender. Nearly every holder grabs the shared UserInfo singleton when it is
 * constructed, so player fields set once on that singleton show up in most events. The new-user,
 * new-game and new-area flags live as statics in BaseInfo, filled by BaseInfo.init from
 * SharedPreferences; holders built before init runs copy false. The online-time event depends on
 * setLoginTimeRecord having stored a start time first.
 */
package com.obvivex.analyticshwsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvent {

	/**
	 * Start of the current online period in epoch milliseconds, shared by all callers.
	 * setLoginTimeRecord sets it and logout reads it and then resets it; until either runs it
	 * keeps the default 0.
	 */
	private static long loginTime;
	
	// === 登录、注册 ===

	/**
	 * 开始注册，注册前调用
	 */
	public static class RegisterInfo {
		/** 开始注册 */
		public static final int REG_TYPE_START = 1;
		/** 注册成功 */
		public static final int REG_TYPE_SUCCESS = 0;
		/** 注册失败 */
		public static final int REG_TYPE_FAILURE = -1;
		
		public static final String USER_TYPE_NORMAL = "normal";
		public static final String USER_TYPE_QUICK_REG = "quickReg";
		public static final String USER_TYPE_SMS_TOKEN = "smsToken";
		// 当前玩家
		public UserInfo user = UserInfo.sharedUserInfo();
	}

	/**
	 * Sends only the three identity fields of the user snapshot taken when the RegisterInfo was
	 * built, under id "6", name "register".
	 */
	public static void onRegister(Context context, RegisterInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		AnalyticsHWSdk.onEvent(context, "6", "register", eventParams);
	}

	/**
	 * 开始登陆，开始登录与登录结果都需要统计（一次登录过程会有2次事件）
	 */
	public static class LoginInfo {
		public static final String USER_TYPE_NORMAL = "normal";
		public static final String USER_TYPE_SMS_TOKEN = "smsToken";

		public static final int LOGIN_TYPE_START = 1;
		public static final int LOGIN_TYPE_SUCCESS = 0;
		public static final int LOGIN_TYPE_FAILURE = -1;

		public int type; // 登录状态1开始，0成功，-1失败
		public String failReason; // 登录失败原因
		// 当前玩家
		public UserInfo user = UserInfo.sharedUserInfo();
		
		public boolean isUserNew;
		public boolean isGameNew;
		public boolean isAreaNew;
		
		/**
		 * Copies the BaseInfo static flags at construction time, so an object built before
		 * BaseInfo.init has all three false, and a later init does not change objects that already
		 * exist.
		 */
		public LoginInfo() {
			isUserNew = BaseInfo.userNew;
			isGameNew = BaseInfo.gameNew;
			isAreaNew = BaseInfo.areaNew;
		}
	}

	/**
	 * failReason is put on every call, including start and success; it is null unless set, which
	 * HashMap accepts. The three new-flags go out as 1 or 0 through toInt.
	 */
	public static void onLogin(Context context, LoginInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.type);
		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		eventParams.put("leaderRank", info.user.leaderRank);
		eventParams.put("stage", info.user.stage);
		eventParams.put("eliteStage", info.user.eliteStage);
		eventParams.put("areaName", info.user.areaName);
		
		eventParams.put("isUserNew", toInt(info.isUserNew));
		eventParams.put("isGameNew", toInt(info.isGameNew));
		eventParams.put("isAreaNew", toInt(info.isAreaNew));
		
		eventParams.put("reason", info.failReason);
		AnalyticsHWSdk.onEvent(context, "4", "login", eventParams);
	}

	/**
	 * 启动游戏，执行次数
	 */
	public static class LaunchInfo {
		
		public boolean isUserNew;
		public boolean isGameNew;
		public boolean isAreaNew;
		
		public LaunchInfo() {
			isUserNew = BaseInfo.userNew;
			isGameNew = BaseInfo.gameNew;
			isAreaNew = BaseInfo.areaNew;
		}
	}

	/**
	 * Sends only the three new-flags, as 1 or 0, under id "53", name "launch"; the holder carries
	 * no user fields.
	 */
	public static void onLaunch(Context context, LaunchInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("isUserNew", toInt(info.isUserNew));
		eventParams.put("isGameNew", toInt(info.isGameNew));
		eventParams.put("isAreaNew", toInt(info.isAreaNew));
		AnalyticsHWSdk.onEvent(context, "53", "launch", eventParams);
	}

	/**
	 * 在线时长
	 */
	public static void setLoginTimeRecord(){
		// Must run before the first logout, because logout measures its duration from this stored
		// value.
		loginTime = System.currentTimeMillis();
	}
	
	public static void logout(Context context, LoginInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		// Duration is in whole seconds since loginTime. The reset after sending means a second
		// logout with no new setLoginTimeRecord reports the time since the previous logout, not
		// since login.
		eventParams.put("duration", diffTimeFormCurrentTime(loginTime));
		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		eventParams.put("areaName", info.user.areaName);
		AnalyticsHWSdk.onEvent(context, "55", "onlinetime", eventParams);
		loginTime = System.currentTimeMillis();
	}
	
	// 获取时间差 与当前时间差
	private static int diffTimeFormCurrentTime(long time){
		// Wrapping the timestamps in Date and reading them back gives the same millisecond values.
		// Example: start 1,000,000 ms, now 1,125,500 ms, difference 125,500 ms, result 125 s,
		// because integer division drops the 500 ms.
		Date userDate = new Date(System.currentTimeMillis());
		long currentTimestamp = userDate.getTime();
		Date orderDate = new Date(time);
		long oldTimestamp = orderDate.getTime();
		long diffTimestamp = (currentTimestamp - oldTimestamp);
		// A negative difference, which happens when the stored time is later than now, is clamped
		// to 0.
		return diffTimestamp < 0 ? 0 : (int)(diffTimestamp / 1000);
	}
	
	/**
	 * The event parameters carry the boolean flags as 1 or 0 rather than true or false.
	 */
	private static int toInt(boolean b){
		return b ? 1 : 0;
	}

	// === 关卡与成长 ===

	/**
	 * pve成功与失败，不限于主副本，全部事FB都能进行统计
	 */
	public static class LevelInfo {
		public UserInfo user = UserInfo.sharedUserInfo();
		public String level;// 关卡 stagename
		public int isSuccess; // pve成功与失败，不限于主副本，全部事FB都能进行统计，成功为1，失败为0
		public int playerFight; // 角色战力值
	}

	/**
	 * The level name goes out under "stage", not user.stage, and playerFight goes under
	 * "efficiency". isSuccess is sent as given, with 1 or 0 expected.
	 */
	public static void gameLevel(Context context, LevelInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("isSuccess", info.isSuccess);
		eventParams.put("stage", info.level);
		eventParams.put("efficiency", info.playerFight);

		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("areaName", info.user.areaName);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		AnalyticsHWSdk.onEvent(context, "22", "stage", eventParams);
	}

	/**
	 * 任务统计
	 */
	public static class TaskInfo {
		public UserInfo user = UserInfo.sharedUserInfo();
		public String taskName; // 任务名
		public String taskType; // 任务类型:新手,主线,支线
	}

	/**
	 * Sends the task name and type plus the user's name, type, id, area and levels under id "17",
	 * name "gameTask".
	 */
	public static void gameTask(Context context, TaskInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("taskName", info.taskName);
		eventParams.put("taskType", info.taskType);

		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("areaName", info.user.areaName);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		AnalyticsHWSdk.onEvent(context, "17", "gameTask", eventParams);
	}

	// === 产出与消耗 ===

	/**
	 * 获得道具（邮件发送，恢复商城购买等）
	 */
	public static class ItemInfo {
		public UserInfo user = UserInfo.sharedUserInfo();
		public String type; // 获得道具渠道：商城，聊天，日常等
		public int itemId; // 消费道具Id，没有填0
		public String itemType; // 消费道具类型
		public String itemName; // 消费道具名称
		public int itemNum; // 消费道具数量
		public int getItemId; // 获得道具Id
		public String getItemType; // 获得道具类型
		public String getItemName; // 获得道具名称
		public int getItemNum; // 获得道具数量
	}

	// 消费道具
	public static void consumeItem(Context context, ItemInfo info){
		// Sends both sides of an exchange, what was spent (item*) and what was gained (get_*),
		// under id "61", name "itemConsume". The gained count is sent under the key "get_num".
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.type);
		eventParams.put("itemId", info.itemId);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);

		eventParams.put("get_itemId", info.getItemId);
		eventParams.put("get_itemType", info.getItemType);
		eventParams.put("get_itemName", info.getItemName);
		eventParams.put("get_num", info.getItemNum);

		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		eventParams.put("areaName", info.user.areaName);
		AnalyticsHWSdk.onEvent(context, "61", "itemConsume", eventParams);
	}

	// 获得道具
	public static void getItem(Context context, ItemInfo info){
		// Puts only the item* fields; the getItem* fields of the same ItemInfo are not sent under
		// this "output" event.
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.type);
		eventParams.put("itemId", info.itemId);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);

		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		eventParams.put("areaName", info.user.areaName);
		AnalyticsHWSdk.onEvent(context, "21", "output", eventParams);
	}

	public static class CurrencyInfo {
		public UserInfo user = UserInfo.sharedUserInfo();
		public String type; // 消耗模块： 角色，技能 ，好友等
		public double num; // 消耗货币，或是获得货币的数量

		public int itemId; // 消费道具Id，没有填0
		public String itemType; // 消费道具类型
		public String itemName; // 消费道具名称
		public int itemNum; // 消费道具数量
	}

	// 货币，将不同类型的消耗（魂力，金币，培养..)统一
	public static void consumeCurrencyWithType(Context context, CurrencyInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.type);
		// Forces the amount to zero or below: 50 is sent as -50, -50 stays -50, and 0 stays 0.
		eventParams.put("consume", info.num > 0.0 ? -(info.num) : info.num);

		eventParams.put("itemId", info.itemId);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);

		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		eventParams.put("leaderRank", info.user.leaderRank);
		eventParams.put("stage", info.user.stage);
		eventParams.put("eliteStage", info.user.eliteStage);
		eventParams.put("areaName", info.user.areaName);
		AnalyticsHWSdk.onEvent(context, "62", "silverConsume", eventParams);
	}

	// 获取货币,将不同类型的获取（魂力，金币，培养..)统一
	public static void getCurrencyWithType(Context context, CurrencyInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("type", info.type);
		// Forces the amount to zero or above: -30 is sent as 30. The event id, name and keys match
		// consumeCurrencyWithType, so the sign of "consume" is the only thing that separates a
		// gain from a spend in the payload.
		eventParams.put("consume", info.num < 0.0 ? -(info.num) : info.num);

		eventParams.put("itemId", info.itemId);
		eventParams.put("itemType", info.itemType);
		eventParams.put("itemName", info.itemName);
		eventParams.put("itemNum", info.itemNum);

		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		eventParams.put("leaderRank", info.user.leaderRank);
		eventParams.put("stage", info.user.stage);
		eventParams.put("eliteStage", info.user.eliteStage);
		eventParams.put("areaName", info.user.areaName);
		AnalyticsHWSdk.onEvent(context, "62", "silverConsume", eventParams);
	}

	// === 充值统计
	/**
	 * 现金充值统计，事件名：rmbRecharge
	 * 
	 * 现金充卡时调用
	 */
	public static class PurchaseInfo {
		public UserInfo user = UserInfo.sharedUserInfo();
		public double payPrice;// 购买价格
		public double currencyNum;// 获得的游戏货币数
		public String orderId; // 订单号

		public double cardPrice; // 充值卡面值
		public String cardType;// 充值有类型：公用，卡号，趣金，短信，支付宝等
		public String cardId;// 充值卡号
		public double cardRebate; // 充值卡折扣
		public String rechargeType; // 充值渠道(支付链)

		public boolean isUserNew;
		public boolean isGameNew;
		public boolean isAreaNew;

		public PurchaseInfo() {
			isUserNew = BaseInfo.userNew;
			isGameNew = BaseInfo.gameNew;
			isAreaNew = BaseInfo.areaNew;
		}
	}

	public static void onPurchase(Context context, PurchaseInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		// The wire keys differ from the field names: payPrice goes under "sellPrice" and
		// currencyNum under "cardValue". The new-flags copied at construction go out as 1 or 0.
		eventParams.put("sellPrice", info.payPrice);
		eventParams.put("cardValue", info.currencyNum);
		eventParams.put("orderId", info.orderId);
		eventParams.put("cardPrice", info.cardPrice);
		eventParams.put("cardType", info.cardType);
		eventParams.put("cardId", info.cardId);
		eventParams.put("cardRebate", info.cardRebate);
		eventParams.put("rechargeType", info.rechargeType);

		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		eventParams.put("leaderRank", info.user.leaderRank);
		eventParams.put("stage", info.user.stage);
		eventParams.put("eliteStage", info.user.eliteStage);
		eventParams.put("areaName", info.user.areaName);

		eventParams.put("isUserNew", toInt(info.isUserNew));
		eventParams.put("isGameNew", toInt(info.isGameNew));
		eventParams.put("isAreaNew", toInt(info.isAreaNew));

		AnalyticsHWSdk.onEvent(context, "14", "rmbRecharge", eventParams);
	}

	// === 角色 ===

	public static void onRole(Context context, UserInfo user){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("userName", user.userName);
		eventParams.put("userType", user.userType);
		eventParams.put("userId", user.userId);
		eventParams.put("areaName", user.areaName);
		// The role id is sent under the key "playerName".
		eventParams.put("playerName", user.userRoleId);
		AnalyticsHWSdk.onEvent(context, "63", "role", eventParams);
	}

	// === 按钮点击 ===

	public static class ButtonInfo {
		public UserInfo user = UserInfo.sharedUserInfo();
		public String btnName;// 按钮名称
		public String btnLocation;// 脚本使用,多触发点按钮使用
	}

	public static void onBtnPress(Context context, ButtonInfo info){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("button_name", info.btnName);
		eventParams.put("button_location", info.btnLocation);
		eventParams.put("userName", info.user.userName);
		eventParams.put("userType", info.user.userType);
		eventParams.put("userId", info.user.userId);
		eventParams.put("areaName", info.user.areaName);
		eventParams.put("userLev", info.user.userLev);
		eventParams.put("vipLev", info.user.vipLev);
		// The button name and location go under snake_case keys, unlike the camelCase keys of the
		// other events.
		AnalyticsHWSdk.onEvent(context, "1307", "click", eventParams);
	}

	/**
	 * 游戏开始，进入某些界面(战斗前 与战斗后)
	 */
	public static void gameStart(Context context, UserInfo user){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		eventParams.put("userName", user.userName);
		eventParams.put("userType", user.userType);
		eventParams.put("userId", user.userId);
		eventParams.put("userLev", user.userLev);
		eventParams.put("vipLev", user.vipLev);
		eventParams.put("areaName", user.areaName);
		AnalyticsHWSdk.onEvent(context, "15", "gameBegin", eventParams);
	}

	// 自定义事件
	public static class CustomInfo {
		public UserInfo user = UserInfo.sharedUserInfo();
		public Map<String, Object> custom = new HashMap<String, Object>();
	}

	/**
	 * @param value 事件次数
	 */
	public static void setCustomEvent(Context context, String eventID,String name,CustomInfo info,String value){
		Map<String, Object> eventParams = new HashMap<String, Object>();
		
		// user is a public field and can be set to null, so the user fields are added only when it
		// is present.
		if (info.user != null) {
			eventParams.put("userName", info.user.userName);
			eventParams.put("userType", info.user.userType);
			eventParams.put("userId", info.user.userId);
			eventParams.put("userLev", info.user.userLev);
		}
		
		if (info.custom != null) {
			// Custom entries are merged after the user fields, so a custom key such as "userName"
			// replaces the user value.
			eventParams.putAll(info.custom);
		}
		
		if (value != null) {
			// Added last, so it overrides any "value" key placed in the custom map. When value is
			// null any custom "value" stays.
			eventParams.put("value", value);
		}
		AnalyticsHWSdk.onEvent(context, eventID, name, eventParams);
	}
	
	// === 数据汇总结构体 ===

	/**
	 * 游戏记录玩家信息，影响统计精准度，应该时刻更新
	 */
	public static class UserInfo {

		/**
		 * Created lazily by sharedUserInfo, or replaced wholesale by updateUserInfo.
		 */
		private static UserInfo sharedInfo;

		/**
		 * @deprecated 不使用
		 */
		@Deprecated
		public String userId;// 玩家账号

		public String userName;// 玩家昵称(roleName)
		public String userType;// 账号种类：官方还是渠道
		public String userRoleId; // 角色id
		public int userLev;// 角色等级
		public String vipLev; // VIP等级
		public String leaderRank; // 主角等级
		public String stage; // 主副本名称
		public String eliteStage;// 精英副本名称
		public String areaName;// 角色所属区服

		private UserInfo() {
		}

		/**
		 * Every holder's user field initializer calls this, so all holders built between two
		 * updateUserInfo calls share one object.
		 */
		public static UserInfo sharedUserInfo() {
			if (sharedInfo == null) {
				sharedInfo = new UserInfo();
			}
			return sharedInfo;
		}
	}

	/**
	 * Only userName, userType, areaName and vipLev are turned from null into an empty string.
	 * userId, userRoleId, leaderRank, stage and eliteStage are kept as given, possibly null. A
	 * null user throws NullPointerException on the first field read.
	 */
	public static void updateUserInfo(UserInfo user){
		if (user.userName == null)
			user.userName = "";
		if (user.userType == null)
			user.userType = "";
		if (user.areaName == null)
			user.areaName = "";
		if (user.vipLev == null)
			user.vipLev = "";
		// Only the reference is swapped. Holders already built keep pointing at the previous
		// UserInfo; new holders pick up this one.
		UserInfo.sharedInfo = user;
	}

	/**
	 * 基础事件结构 其他事件内部包含
	 */
	public static class BaseInfo {
		public String channelName;// 平台名
		protected static boolean userNew;
		protected static boolean gameNew;
		protected static boolean areaNew;
		
		/**
		 * These instance copies are taken when a BaseInfo is built, so later changes to the static
		 * flags do not reach them.
		 */
		public boolean isUserNew = userNew;
		public boolean isGameNew = gameNew;
		public boolean isAreaNew = areaNew;
		
		protected BaseInfo() {
		}
		
		/**
		 * Returns true only the first time a given name is checked for this app's private
		 * preferences file. After that the "notNew" + name flag is stored and later calls return
		 * false. Any exception also yields false, so a preferences failure reports "not new".
		 */
		static boolean inaccuracyNew(Context ctx, String name){
			boolean ok = false;
			try {
				SharedPreferences prefs = ctx.getSharedPreferences("inaccuracy_cfg", Context.MODE_PRIVATE);
				String notNext = "notNew" + name;
				if (prefs.getBoolean(notNext, false)) { // 已经处理过了
					ok = false;
				} else {
					ok = true;
					// commit writes synchronously, so a check that follows at once reads the flag
					// already set.
					prefs.edit().putBoolean(notNext, true).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
			return ok;
		}
		
		/**
		 * 记录事件，不准确判断是否第一次
		 */
		static void init(Context ctx){
			// Each name is checked once per call, and each call to inaccuracyNew sets its flag.
			// Calling init a second time in the same install sets all three statics to false.
			userNew = inaccuracyNew(ctx, "User");
			gameNew = inaccuracyNew(ctx, "Game");
			areaNew = inaccuracyNew(ctx, "Area");
		}
	}

}
